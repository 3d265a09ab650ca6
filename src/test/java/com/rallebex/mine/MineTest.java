/*
 * Runs the mining service end to end against two local HTTP servers that both answer from one
 * shared path-to-body map: one on port 4002 serves the node API paths, and one on a free port
 * takes the report. Js2Java.startMine queues MineService, and the test then starts it by hand. It
 * waits for the report's reply to reach JavaScript, then decrypts the signed report and checks the
 * user id, upload and storage figures.
 */
package com.rallebex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.jsjava.Js2Java;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.TestApp;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

    @Test
    public void minedStorageIsReportedEveryFiveMinutes() throws Exception {
        Map<String, String> answers = new ConcurrentHashMap<>();
        // The ID given here is expected back as the key query parameter of the report request.
        answers.put("/api/v0/id", "{\"ID\":\"QmMiner\",\"PublicKey\":\"PK\"}");
        answers.put("/api/v0/config/Datastore.StorageMax", "{\"Value\":\"10GB\"}");
        // RepoSize 2500000000 is expected to be reported as storage "2.5", that is, divided by
        // 10^9.
        answers.put("/api/v0/repo/stat", "{\"RepoSize\":2500000000,\"StorageMax\":10000000000}");
        // 3145728 is 3 × 1048576, so TotalOut is expected as up_flow "3.0".
        answers.put("/api/v0/stats/bw", "{\"TotalOut\":3145728}");
        answers.put("/mine", "{\"ok\":1}");
        HttpServer node = TestApp.server(4002, answers);
        HttpServer reports = TestApp.server(0, answers);
        try {
            AppActivity app = TestApp.start(false);
            Js2Java.startMine(TestApp.url(reports, "/mine"), "u7", "0123456789abcdef", "fedcba9876543210");
            Intent intent = shadowOf(app).getNextStartedService();
            // Other services may be queued before it, so intents are skipped until the one for
            // MineService.
            while (!intent.getComponent().getClassName().equals(MineService.class.getName())) {
                intent = shadowOf(app).getNextStartedService();
            }
            Robolectric.buildService(MineService.class, intent).create().startCommand(0, 1);

            // 330000 ms, which is five and a half minutes, covers one full five-minute report
            // period with margin. The /mine reply body reaches JS as a quoted, escaped string.
            assertEquals("st.Java2Js.onMine(\"{\\\"ok\\\":1}\")", TestApp.waitForJs("st.Java2Js.onMine(", 330000));
            String request = TestApp.requests.stream().filter(r -> r.startsWith("POST /mine?")).findFirst().get();
            assertNotNull(request);
            // The sign parameter comes last in the request line, so everything after the six
            // characters of "&sign=" is URL-decoded into base64 text.
            String sign = URLDecoder.decode(request.substring(request.indexOf("&sign=") + 6), StandardCharsets.UTF_8);
            assertEquals("POST /mine?key=QmMiner", request.substring(0, request.indexOf("&sign=")));
            // The report is AES-CBC with PKCS5 padding, using the same key and IV strings that
            // were passed to startMine.
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(), "AES"),
                    new IvParameterSpec("fedcba9876543210".getBytes()));
            JSONObject report = new JSONObject(new String(aes.doFinal(Base64.getDecoder().decode(sign)), StandardCharsets.UTF_8));
            assertEquals("u7", report.getString("uid"));
            assertEquals("3.0", report.getString("up_flow"));
            assertEquals("2.5", report.getString("storage"));
        } finally {
            node.stop(0);
            reports.stop(0);
        }
    }
}
