package com.lansato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.jsjava.Js2Java;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import testing.TestApp;

/** The node's jobs: its API on 127.0.0.1:4002 (a server of the test's own) and its binary (a script that logs). */
@RunWith(RobolectricTestRunner.class)
public class IPFSDaemonTest {
    private final Map<String, String> api = new ConcurrentHashMap<>();
    private HttpServer server;
    private AppActivity app;
    private File calls;

    @Before
    public void start() throws Exception {
        server = TestApp.server(4002, api);
        app = TestApp.start(false);
        calls = new File(app.getFilesDir(), "calls.log");
        File binary = new File(app.getFilesDir(), "ipfsbin");
        Files.writeString(binary.toPath(), "#!/bin/sh\necho \"$@\" >> " + calls + "\necho \"ran $@\"\n");
        binary.setExecutable(true);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private List<String> calls(int count) throws Exception {
        TestApp.waitFor(() -> calls.exists() && lines().size() >= count, 8000);
        return lines();
    }

    private List<String> lines() {
        try {
            return Files.readAllLines(calls.toPath());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void nodeJobs() throws Exception {
        api.put("/api/v0/id", "{\"ID\":\"QmTestNode\",\"PublicKey\":\"CAASpgIw\"}");
        api.put("/api/v0/config/Datastore.StorageMax", "{\"Key\":\"Datastore.StorageMax\",\"Value\":\"10GB\"}");
        api.put("/api/v0/repo/stat", "{\"RepoSize\":3500000000,\"StorageMax\":10000000000,\"NumObjects\":3}");
        api.put("/api/v0/stats/bw", "{\"TotalOut\":3000000000}");
        api.put("/api/v0/swarm/peers", "{\"Peers\":[{\"Addr\":\"/ip4/127.0.0.1/tcp/1\"},{\"Addr\":\"/ip4/127.0.0.1/tcp/2\"}]}");
        assertEquals("QmTestNode", Js2Java.getIpfsId());
        assertEquals("CAASpgIw", Js2Java.getPublicKey());
        assertEquals(10.0f, Js2Java.getShareStorageSize(), 0);
        assertEquals(35, Js2Java.getStorageUsedPercent());
        assertEquals(2861.0f, Js2Java.getTotalOut(), 0);
        assertEquals(2, Js2Java.getPeerCount());

        Js2Java.setShareStorageSize(3);
        Js2Java.setBootStrap("[{\"url\":\"/ip4/127.0.0.1/tcp/4001/ipfs/QmPeer\"},{\"url\":\"/ip4/127.0.0.1/tcp/4003/ipfs/QmPeer2\"}]");
        List<String> calls = calls(3);
        assertTrue(calls.contains("config Datastore.StorageMax 3GB"));
        assertTrue(calls.contains("bootstrap add /ip4/127.0.0.1/tcp/4001/ipfs/QmPeer"));
        assertTrue(calls.contains("bootstrap add /ip4/127.0.0.1/tcp/4003/ipfs/QmPeer2"));
        IPFSDaemon.getInstance(app).execCommand("config Datastore.StorageMax");
        assertEquals("ran config Datastore.StorageMax\n", ShadowLog.getLogsForTag("IPFS").get(0).msg);
    }

    @Test
    public void usedPercentIsTheFloor() {
        api.put("/api/v0/repo/stat", "{\"RepoSize\":2999,\"StorageMax\":10000}");
        assertEquals(29, Js2Java.getStorageUsedPercent());
    }

    @Test
    public void missingAnswersReadAsEmpty() {
        api.put("/api/v0/id", "not json");
        assertEquals("", Js2Java.getIpfsId());
        server.stop(0);
        assertEquals("", Js2Java.getPublicKey());
        assertEquals(0.0f, Js2Java.getShareStorageSize(), 0);
        assertEquals(0, Js2Java.getStorageUsedPercent());
        assertEquals(0.0f, Js2Java.getTotalOut(), 0);
        assertEquals(0, Js2Java.getPeerCount());
    }

    @Test
    public void serviceRestartsANodeWithNoPeers() throws Exception {
        api.put("/api/v0/swarm/peers", "{\"Peers\":[]}");
        ServiceController<IPFSDaemonService> service = Robolectric.buildService(IPFSDaemonService.class).create().startCommand(0, 1);
        try {
            assertEquals(List.of("daemon --enable-gc"), calls(1));
            assertEquals(List.of("daemon --enable-gc", "daemon --enable-gc"), calls(2));
            api.put("/api/v0/swarm/peers", "{\"Peers\":[{\"Addr\":\"/ip4/127.0.0.1/tcp/1\"}]}");
            TestApp.waitFor(() -> false, 6000);
            assertEquals(2, lines().size());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void serviceKeepsARunningNodeAndStopsOneThatDidNotStart() throws Exception {
        api.put("/api/v0/swarm/peers", "{\"Peers\":[]}");
        File binary = new File(app.getFilesDir(), "ipfsbin");
        Files.writeString(binary.toPath(), "#!/bin/sh\necho \"$@\" >> " + calls + "\nexec sleep 60\n");
        ServiceController<IPFSDaemonService> service = Robolectric.buildService(IPFSDaemonService.class).create().startCommand(0, 1);
        TestApp.waitFor(() -> false, 6000);
        assertEquals(1, calls(1).size());
        service.destroy();
        binary.delete();
        Robolectric.buildService(IPFSDaemonService.class).create().startCommand(0, 1).destroy();
    }
}
