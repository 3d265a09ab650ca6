/*
 * Exercises the Js2Java jobs that fetch over HTTP: the update check and apk install, image
 * download with its cache lookup, cancelling a queued image download, and the start image. They
 * run against a loopback server that TestApp.server builds from the files map, and each test fills
 * that map before it calls Js2Java. Every test begins with the shared request log cleared, a new
 * server on a free port and an activity started as on a later run, and the server is stopped
 * afterwards. Outcomes are read from the scripts the app handed to the JS bridge, from the
 * server's request log and from the files the jobs wrote.
 */
package org.cocos2dx.jsjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rallebex.utils.STLocalStorage;
import com.rallebex.utils.StartImageUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.TestApp;

/** The jobs that fetch from the app's servers (a loopback server of the test's own). */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * Maps each path to the body text served with 200; it is a concurrent map because the server's
     * handler threads read it while a test writes it.
     */
    private final Map<String, String> files = new ConcurrentHashMap<>();
    private HttpServer server;
    private AppActivity app;

    @Before
    public void start() throws Exception {
        // The request log is static and shared by all tests, so it is emptied before each one.
        TestApp.requests.clear();
        // Port 0 lets the system pick a free port, and TestApp.url reads the bound port back into
        // each URL.
        server = TestApp.server(0, files);
        // false makes the node's repo count as already made, so the activity does not take the
        // first-start path.
        app = TestApp.start(false);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void updateIsOfferedOnlyForANewerVersionThenInstalled() throws Exception {
        files.put("/same.json", "{\"versionCode\":1,\"versionName\":\"1.0\",\"url\":\"" + TestApp.url(server, "/old.apk") + "\"}");
        files.put("/new.json", "{\"versionCode\":2,\"versionName\":\"1.1\",\"url\":\"" + TestApp.url(server, "/new.apk") + "\"}");
        files.put("/new.apk", "NEW APK");
        Js2Java.startCheckUpdate(TestApp.url(server, "/same.json"));
        // Waits until the first check has reached the server so the two checks do not race; a
        // timeout here is not asserted.
        TestApp.waitFor(() -> TestApp.requests.contains("GET /same.json"), 5000);
        Js2Java.startCheckUpdate(TestApp.url(server, "/new.json"));
        // The JSON is passed inside a quoted JS string, so its quotes arrive escaped, hence the
        // backslashes in the expected text.
        assertTrue(TestApp.waitForJs("st.Java2Js.onNotifyUpdate(", 5000).contains("\\\"versionCode\\\":2"));
        // Exactly one notification means the check of the versionCode 1 file offered nothing.
        assertEquals(1, TestApp.js().stream().filter(s -> s.startsWith("st.Java2Js.onNotifyUpdate(")).count());

        Js2Java.confirmUpdate();
        // The install starts an activity once the apk is downloaded, and only then is the progress
        // expected to read 100.
        assertTrue(TestApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        assertEquals(100, Js2Java.queryDownLoadProgress());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("NEW APK", Files.readString(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void imagesAreCachedUnderTheirWholeUrl() throws Exception {
        files.put("/poster.png", "PNG");
        String url = TestApp.url(server, "/poster.png?w=200&h=300");
        // An image not yet downloaded gives an empty path.
        assertEquals("", Js2Java.checkImageExist(url));
        Js2Java.downLoadImage(url);
        assertNotNull(TestApp.waitForJs("st.Java2Js.onImageDownFinished(\"" + url + "\")", 5000));
        assertEquals("PNG", Files.readString(new File(Js2Java.checkImageExist(url)).toPath()));
        // The server looks bodies up by path alone, so this shows the query still reached the
        // server, while checkImageExist above found the file under the whole URL.
        assertTrue(TestApp.requests.contains("GET /poster.png?w=200&h=300"));
    }

    @Test
    public void aStoppedQueuedDownloadNeverStarts() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // This context is more specific than "/", so these requests block until release is counted
        // down and then get 404; they are not added to the request log.
        server.createContext("/slow", exchange -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        // The three blocked downloads are meant to keep the fourth one waiting in the queue.
        for (int i = 0; i < 3; i++) {
            Js2Java.downLoadImage(TestApp.url(server, "/slow/" + i + ".png"));
        }
        String queued = TestApp.url(server, "/poster.png");
        Js2Java.downLoadImage(queued);
        Js2Java.stopDownLoadImage(queued);
        release.countDown();
        // A condition that never holds turns waitFor into a 1000 ms pause that still advances the
        // main looper, giving a wrongly started download time to reach the server.
        TestApp.waitFor(() -> false, 1000);
        assertFalse(TestApp.requests.contains("GET /poster.png"));
        assertEquals("", Js2Java.checkImageExist(queued));
    }

    @Test
    public void startImageIsKeptForTheNextStart() throws Exception {
        // Empties the stored value so the wait below notices when the job writes a new one.
        STLocalStorage.getInstance(app).setStringItem("start_image", "");
        files.put("/start.jpg", "JPEG");
        Js2Java.updateStartImage(TestApp.url(server, "/start.jpg"));
        File image = new File(app.getFilesDir(), "start_image.jpg");
        assertTrue(TestApp.waitFor(() -> !STLocalStorage.getInstance(app).getStringItem("start_image").equals(""), 5000));
        assertEquals("JPEG", Files.readString(image.toPath()));
        // A new instance made through the non-public constructor reads what a later start would
        // read, rather than state kept by the running app.
        Constructor<StartImageUtil> nextStart = StartImageUtil.class.getDeclaredConstructor();
        nextStart.setAccessible(true);
        assertEquals(image.getPath(), nextStart.newInstance().getLocalStartImage());
    }
}
