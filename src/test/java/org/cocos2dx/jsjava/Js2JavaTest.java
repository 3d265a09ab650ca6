/*
 * Calls the static Js2Java entry points the way JavaScript does and checks what each one produces:
 * toasts, log lines, started intents, files, clipboard contents, crypto output, and calls back
 * into JS that TestApp records. Results sent back asynchronously are awaited with
 * TestApp.waitForJs or waitFor. Results posted to the main thread need the looper idled first. A
 * fresh AppActivity is started before each test.
 */
package org.cocos2dx.jsjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rallebex.utils.PlayHistoryUtil;
import com.rallebex.utils.STLocalStorage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import testing.TestApp;

/** The jobs JS calls straight through Js2Java. */
@RunWith(RobolectricTestRunner.class)
public class Js2JavaTest {
    private AppActivity app;

    @Before
    public void start() throws Exception {
        app = TestApp.start(false);
    }

    /**
     * Idles the looper first so toasts posted from other threads are counted.
     */
    private static List<Toast> toasts() {
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
    }

    private static String latestToast() {
        ShadowLooper.idleMainLooper();
        return TestApp.lastToast();
    }

    private static KeyPair rsaKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A small 1024-bit key keeps generation fast; the tests only need a pair that matches.
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    @Test
    public void toastAndDebugLog() {
        Js2Java.showToast("hello");
        assertEquals("hello", latestToast());
        // Log lines go under the Js2Java tag with a "debugLog:" prefix.
        Js2Java.debugLog("seen");
        assertEquals("debugLog:seen", ShadowLog.getLogsForTag("Js2Java").get(0).msg);
    }

    @Test
    public void checkNetworkToastsOnlyWithoutWifiAndEthernet() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is reported as disconnected and Ethernet as absent, so the no-network toast is
        // expected.
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, down);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, null);
        Js2Java.checkNetwork();
        assertEquals("当前无网络，请检查网络后重试！", latestToast());

        // The count before the second call is kept, so that any new toast would show up as a
        // change.
        int shown = toasts().size();
        // With a connected Ethernet network, checkNetwork is expected to stay silent even though
        // Wi-Fi is down.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        Js2Java.checkNetwork();
        assertEquals(shown, toasts().size());
    }

    @Test
    public void exitStopsTheDownloadsAndEndsTheProcess() {
        // The test expects the exit to surface as a SecurityException whose message carries the
        // status 0, instead of ending the JVM.
        TestApp.trapExit();
        try {
            Js2Java.exitApplication();
            throw new AssertionError("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The security manager is always removed so later tests are not affected by the exit
            // trap.
            System.setSecurityManager(null);
        }
        try {
            // After exit the download pool is shut down, so a new job is rejected at once.
            Js2Java.downLoadImage("http://127.0.0.1:9/a.png");
            throw new AssertionError("the download pool still runs");
        } catch (RejectedExecutionException expected) {
        }
    }

    @Test
    public void versionAndChannel() {
        assertEquals(1, Js2Java.getVersionCode());
        assertEquals("1.0", Js2Java.getVersionName());
        assertEquals("official", Js2Java.getChannel());
        assertEquals("1001", Js2Java.getChannelId());
    }

    @Test
    public void device() throws Exception {
        assertEquals(Build.MODEL, Js2Java.getPlatformModel());
        // The id is 24 characters long and comes back the same on a second call.
        String utdid = Js2Java.getUtdid();
        assertEquals(24, utdid.length());
        assertEquals(utdid, Js2Java.getUtdid());
        // An empty string is accepted, as is six lowercase hex pairs joined by colons.
        assertTrue(Js2Java.getMacAddress().matches("|([0-9a-f]{2}:){5}[0-9a-f]{2}"));
        JSONObject time = new JSONObject(Js2Java.getDateTime());
        assertTrue(time.getInt("hour") < 24 && time.getInt("minute") < 60);
    }

    @Test
    public void codesAndCrypto() throws Exception {
        assertEquals("UVVKRE1USXo", Js2Java.getInvitationCode("ABC123"));
        // This is the lowercase hex MD5 digest of "hello".
        assertEquals("5d41402abc4b2a76b9719d911017c592", Js2Java.md5("hello"));

        KeyPair keys = rsaKeys();
        String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        // rsaEncrypt returns URL-safe base64 of a PKCS1 RSA block made with the public key.
        byte[] sent = Base64.getUrlDecoder().decode(Js2Java.rsaEncrypt("account", publicKey));
        assertEquals("account", new String(rsa.doFinal(sent), StandardCharsets.UTF_8));
        // rsaDecrypt works the other way: it takes standard base64 of data encrypted with the
        // private key and opens it with the public key.
        rsa.init(Cipher.ENCRYPT_MODE, keys.getPrivate());
        String answer = Base64.getEncoder().encodeToString(rsa.doFinal("paid".getBytes(StandardCharsets.UTF_8)));
        assertEquals("paid", Js2Java.rsaDecrypt(answer, publicKey));
        // Input that is not base64 gives an empty string, not an exception.
        assertEquals("", Js2Java.rsaDecrypt("not base64 !", publicKey));

        // The result arrives in JS as cb("...") with a JSON string whose "decrypted" field holds
        // the base64 ciphertext.
        Js2Java.aesEncrypt("{\"a\":1}", "0123456789abcdef", "fedcba9876543210", "cb");
        String js = TestApp.waitForJs("cb(", 5000);
        // substring(4, length - 2) strips the four characters cb(" and the closing "), then the
        // escaped quotes and backslashes are undone before parsing.
        String sign = new JSONObject(js.substring(4, js.length() - 2).replace("\\\"", "\"").replace("\\\\", "\\"))
                .getString("decrypted");
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(), "AES"),
                new IvParameterSpec("fedcba9876543210".getBytes()));
        assertEquals("{\"a\":1}", new String(aes.doFinal(Base64.getDecoder().decode(sign)), StandardCharsets.UTF_8));
        // A key that is not 16 bytes fails, and the JS callback then receives an empty JSON
        // object.
        Js2Java.aesEncrypt("x", "short key", "iv", "bad");
        assertEquals("bad(\"{}\")", TestApp.waitForJs("bad(", 5000));
        List<String> signs = new CopyOnWriteArrayList<>();
        // The Java callback overload gets an empty string on the same failure.
        Js2Java.aesEncrypt("x", "short key", "iv", signs::add);
        assertTrue(TestApp.waitFor(() -> !signs.isEmpty(), 5000));
        assertEquals("", signs.get(0));
        assertEquals("", Js2Java.rsaEncrypt("account", "not a key"));
    }

    @Test
    public void walletLinks() {
        // The id is placed as Id inside a JSON payload in a VIEW intent's URI, with Type 1.
        Js2Java.chargeByBewinWallet(42);
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("bewin://bewin/ScavengingPay/{\"Flag\":\"bewin_pay\",\"Type\":1,\"Id\":42}", pay.getData().toString());
        // The download link is opened as given, in a VIEW intent.
        Js2Java.downloadBewinWallet("http://127.0.0.1/wallet.apk");
        assertEquals("http://127.0.0.1/wallet.apk", shadowOf(app).getNextStartedActivity().getData().toString());
    }

    @Test
    public void accountKeyBackUpAndImport() throws Exception {
        // Before any backup, this call returns a message instead of a path.
        assertEquals("暂无密钥文件,请点击下面按钮保存账户密钥。", Js2Java.getAccountKeyPath("u1"));
        KeyPair keys = rsaKeys();
        // The account text is encrypted with the given public key and written under the writeable
        // path.
        Js2Java.backUpAccountKey("account", "u1", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        String path = Js2Java.getAccountKeyPath("u1");
        assertEquals(Js2Java.getWriteablePath() + "/AntMovie/PrivateKey_u1.key", path);
        String saved = Files.readString(new File(path).toPath());
        // The file holds the IPFS id, a "|", then URL-safe base64 of the RSA ciphertext.
        assertTrue(saved.startsWith(Js2Java.getIpfsId() + "|"));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        byte[] account = Base64.getUrlDecoder().decode(saved.substring(saved.indexOf('|') + 1));
        assertEquals("account", new String(rsa.doFinal(account), StandardCharsets.UTF_8));

        // Import opens a GET_CONTENT picker for a result; idling lets the posted start run.
        Js2Java.importAccountKey();
        ShadowLooper.idleMainLooper();
        Intent picker = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // Returning the key file's URI is expected to pass its whole content to JS unchanged.
        shadowOf(app).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
        ShadowLooper.idleMainLooper();
        assertTrue(TestApp.js().contains("st.Java2Js.onImportAccountKey(\"" + saved + "\")"));
    }

    @Test
    public void playHistoryNewestFirst() throws Exception {
        // The stored history is cleared first, so the empty cases below see nothing.
        STLocalStorage.getInstance(app).setStringItem("play_history", "");
        assertEquals("[]", Js2Java.getAllPlayHistory());
        assertEquals("", Js2Java.getPlayHistory(1));
        PlayHistoryUtil.getInstance().setPlayHistory(1, 0, "a.png", 10, 100, "One", 1);
        PlayHistoryUtil.getInstance().setPlayHistory(2, 3, "b.png", 20, 200, "Two", 2);
        // Saving video 1 again replaces its entry and moves it to the front: three saves give two
        // entries, ordered 1 then 2.
        PlayHistoryUtil.getInstance().setPlayHistory(1, 1, "a.png", 30, 100, "One", 1);
        JSONArray all = new JSONArray(Js2Java.getAllPlayHistory());
        assertEquals(2, all.length());
        assertEquals(1, all.getJSONObject(0).getInt("videoId"));
        assertEquals(2, all.getJSONObject(1).getInt("videoId"));
        // The lookup returns the latest save for that id: play time 30 and sub-index 1.
        JSONObject one = new JSONObject(Js2Java.getPlayHistory(1));
        assertEquals(30, one.getInt("playTime"));
        assertEquals(1, one.getInt("subIndex"));
    }

    @Test
    public void qrCodeImageReadsBack() throws Exception {
        // The image file path comes back through the qr callback once the image is written.
        Js2Java.generalQrcodeImg("http://127.0.0.1/invite?c=1", "qr");
        String js = TestApp.waitForJs("qr(", 10000);
        // substring(4, length - 2) strips qr(" and the closing ") to leave the path.
        BufferedImage image = ImageIO.read(new File(js.substring(4, js.length() - 2)));
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        // ZXing reads the saved PNG back to prove it encodes the same text.
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
        assertEquals("http://127.0.0.1/invite?c=1", new QRCodeReader().decode(bitmap).getText());
    }

    @Test
    public void clipboard() {
        Js2Java.clipData("ABC123");
        // The clipboard is set on the main thread, so the looper is idled before reading.
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ABC123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void hotUpdateAssetsAreClearedOncePerVersion() throws Exception {
        // The per-version flag for version code 1 is reset, so the next call counts as the first
        // start of this version.
        STLocalStorage.getInstance(app).setBooleanItem("first_start_1", false);
        File src = new File(app.getFilesDir(), "src/main.js");
        File res = new File(app.getFilesDir(), "res/a/b.png");
        res.getParentFile().mkdirs();
        src.getParentFile().mkdirs();
        src.createNewFile();
        res.createNewFile();
        // The first call removes the src and res trees under the files directory, including the
        // nested files.
        Js2Java.clearOldHotUpdateAssets();
        assertFalse(new File(app.getFilesDir(), "src").exists());
        assertFalse(new File(app.getFilesDir(), "res").exists());
        src.getParentFile().mkdirs();
        src.createNewFile();
        // The second call for the same version leaves the newly made file alone.
        Js2Java.clearOldHotUpdateAssets();
        assertTrue(src.exists());
    }

    @Test
    public void analyticsEvents() {
        Js2Java.onMovie_Event();
        Js2Java.onSearchTop_Event("kw");
        Js2Java.onEvent_PaySuccess(25);
        // Each event is logged under the analytics tag with its event id, and with its parameter
        // map where there is one.
        assertEquals("onEvent movie", ShadowLog.getLogsForTag("MobclickAgent").get(0).msg);
        assertEquals("onEvent search_Top {search_key=kw}", ShadowLog.getLogsForTag("MobclickAgent").get(1).msg);
        assertEquals("onEvent pay_success {pay_value=25}", ShadowLog.getLogsForTag("MobclickAgent").get(2).msg);
    }

    @Test
    public void jsStringsAreEscaped() throws Exception {
        // Quote, backslash, newline and carriage return are all escaped so the JS string literal
        // stays intact.
        Java2Js.getInstance().callJsFunc("f", "a\"b\\c\nd\re");
        // A trailing boolean is appended as a bare literal after the quoted string.
        Java2Js.getInstance().callJsFunc("g", "{}", true);
        ShadowLooper.idleMainLooper();
        assertTrue(TestApp.js().contains("f(\"a\\\"b\\\\c\\nd\\re\")"));
        assertTrue(TestApp.js().contains("g(\"{}\",true)"));
    }

    @Test
    public void imageFormatWithAndWithoutQuery() {
        // The query is ignored, so only the last path segment decides the extension.
        assertEquals(".jpg", Js2Java.getImageFormat("http://h/img/a.jpg?w=1&h=2"));
        assertEquals(".png", Js2Java.getImageFormat("http://h/img/a.png"));
        assertEquals("", Js2Java.getImageFormat("http://h/img/a"));
        // A dot inside the query, as in v=1.2, does not count as an extension.
        assertEquals(".png", Js2Java.getImageFormat("http://h/img/a.png?v=1.2"));
        // With no dot in the path the result is empty, even when a query is present.
        assertEquals("", Js2Java.getImageFormat("http://127.0.0.1/img/a?w=1"));
    }
}
