/*
 * Tests the app's first start, which TestApp.start(true) brings about by not marking the node's
 * repo as made. The first test runs the node service that the activity starts, then waits for the
 * whenWaitOver script and a peer id, and stops the node. After that it checks what the start left
 * in the files folder: an executable binary, a repo holding the swarm key copied from the assets,
 * and the config values. The second test sets an ABI that has no binary and expects whenWaitOver
 * to be sent all the same, with no repo made.
 */
package org.cocos2dx.jsjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;

import com.lansato.IPFSDaemonService;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import testing.TestApp;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartUnpacksAndSetsUpTheNodeThenTellsJs() throws Exception {
        AppActivity app = TestApp.start(true);
        // Android starts the service at once: its node must come up on the API address init sets
        assertTrue(TestApp.waitFor(() -> shadowOf(app).peekNextStartedService() != null, 120000));
        // Robolectric only records a started service, so the test creates it and delivers one
        // start command (flags 0, start id 1) itself.
        ServiceController<IPFSDaemonService> node = Robolectric.buildService(IPFSDaemonService.class).create().startCommand(0, 1);
        try {
            assertNotNull(TestApp.waitForJs("st.Java2Js.whenWaitOver(\"\")", 120000));
            // Waits until Js2Java reports a peer id, which begins with "Qm".
            assertTrue(TestApp.waitFor(() -> Js2Java.getIpfsId().startsWith("Qm"), 10000));
        } finally {
            // The node is destroyed in finally so it stops even when a check fails; the wait for
            // the id to clear is not asserted.
            node.destroy();
            TestApp.waitFor(() -> Js2Java.getIpfsId().isEmpty(), 10000);
        }

        File files = app.getFilesDir();
        assertTrue(new File(files, "ipfsbin").canExecute());
        File repo = new File(files, ".ipfs_repo");
        assertTrue(new File(repo, "version").exists());
        // The repo's swarm.key must match the asset's text exactly.
        try (InputStream key = app.getAssets().open("ipfs/swarm.key")) {
            assertEquals(new String(key.readAllBytes()), Files.readString(new File(repo, "swarm.key").toPath()));
        }
        // The config is read as a properties file with dotted keys, and Bootstrap holds both
        // addresses separated by a space.
        Properties config = new Properties();
        try (InputStream in = Files.newInputStream(new File(repo, "config").toPath())) {
            config.load(in);
        }
        assertEquals("/ip4/203.0.113.1/tcp/4001/ipfs/QmYV7rN8hdzEA1PLfBu14DXWSB8bK51rgJYamcmNd2EDN5"
                + " /ip4/203.0.113.2/tcp/4001/ipfs/QmZCWaKcZnXoGmdAtGkoD95qMj2374f4ZrwDu8xVRuwd5Q",
                config.getProperty("Bootstrap"));
        assertEquals("1GB", config.getProperty("Datastore.StorageMax"));
        assertEquals("0.2h", config.getProperty("Datastore.GCPeriod"));
        assertEquals("/ip4/0.0.0.0/tcp/8080", config.getProperty("Addresses.Gateway"));
        assertEquals("/ip4/127.0.0.1/tcp/4002", config.getProperty("Addresses.API"));
        assertTrue(config.getProperty("Identity.PeerID").startsWith("Qm"));

        // Takes the intent that the first wait only peeked at and checks that it names the daemon
        // service.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(IPFSDaemonService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void firstStartWithNoBinaryForTheAbiStillTellsJs() throws Exception {
        // Build.CPU_ABI is a static field shared by the whole test run, so it is saved here and
        // put back in finally.
        String abi = Build.CPU_ABI;
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "mips");
        try {
            AppActivity app = TestApp.start(true);
            assertNotNull(TestApp.waitForJs("st.Java2Js.whenWaitOver(\"\")", 10000));
            // The missing repo version file shows that no node was set up.
            assertFalse(new File(app.getFilesDir(), ".ipfs_repo/version").exists());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", abi);
        }
    }
}
