package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.lansato.IPFSDaemon;
import com.sun.net.httpserver.HttpServer;
import com.tv.antmovie.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.jsjava.Js2Java;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as the launcher does and plays the engine's and the servers' parts for tests. */
public final class TestApp {
    /**
     * Server threads add entries while tests read them, hence a copy-on-write list.
     */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    /** The app as started from the launcher; unless firstRun, the node's repo counts as made. */
    public static AppActivity start(boolean firstRun) throws Exception {
        // Clears the daemon singleton and the bridge instance so that each test starts with none
        // left over from the previous one.
        Field daemon = IPFSDaemon.class.getDeclaredField("instance");
        daemon.setAccessible(true);
        daemon.set(null, null);
        Js2Java.js2java = null;
        if (!firstRun) {
            // This file alone marks the repo as made: its presence skips first-run setup.
            File version = new File(RuntimeEnvironment.getApplication().getFilesDir(), ".ipfs_repo/version");
            version.getParentFile().mkdirs();
            version.createNewFile();
        }
        // setup() takes the activity through create, start and resume, as a launch would.
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Makes System.exit throw, as the process's end cannot be watched from inside it. */
    public static void trapExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
    }

    /** The text of the newest toast shown in the app's own layouts, null when none was shown. */
    public static String lastToast() {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        return toasts.isEmpty() ? null
                : ((TextView) toasts.get(toasts.size() - 1).getView().findViewById(R.id.TextViewInfo)).getText().toString();
    }

    /** The scripts the app handed to the JS engine. */
    public static List<String> js() {
        List<String> scripts = new ArrayList<>();
        // The bridge logs each script under this tag, so the list keeps the order of the calls.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /** Lets real time pass, the main looper's clock with it, until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        // last is how far the main looper's clock has been moved, and the timeout is measured
        // against it.
        long last = System.currentTimeMillis();
        long end = last + ms;
        while (!condition.getAsBoolean()) {
            if (last > end) {
                return false;
            }
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            // a frame at a time, so that work queued behind each frame's layout runs in its turn
            while (last < now) {
                // A 20 ms sleep gives two steps, 16 ms and then 4 ms.
                long step = Math.min(16, now - last);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
                last += step;
            }
        }
        return true;
    }

    public static String waitForJs(String prefix, long ms) throws InterruptedException {
        // The wait result is ignored: null comes back when no script matched in time.
        waitFor(() -> js().stream().anyMatch(s -> s.startsWith(prefix)), ms);
        return js().stream().filter(s -> s.startsWith(prefix)).findFirst().orElse(null);
    }

    /** A loopback server answering each path of bodies with 200 and that text, others with 404. */
    public static HttpServer server(int port, Map<String, String> bodies) throws IOException {
        // Bound to loopback only. A backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // Only the path picks the body, but the full URI, query included, is logged above.
            String body = bodies.get(exchange.getRequestURI().getPath());
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            // -1 sends no body at all, since a length of 0 would mean a chunked response.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        // A pool of threads, so that a handler held open does not stall other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        // Gives the port the system chose when 0 was asked for.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
