/*
 * Bridges the JavaScript side of a Cocos2d-x app to Android. Each static entry point forwards to
 * the IPFS daemon, the update manager, crypto helpers, the media player, file storage or Umeng
 * analytics. The constructor, reached through getInstance, fills the shared static fields, starts
 * a three-thread pool and creates the ImageCache directory. Nearly every helper dereferences mApp,
 * so setApp has to run before them. Image downloads are tracked by URL in m_callableMap, written
 * to a ".tmp" file, renamed to their cache name, and then reported to JS. Asynchronous results go
 * back to JS through Java2Js.callJsFunc, using a callback name supplied by the caller.
 */
package org.cocos2dx.jsjava;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.lansato.IPFSDaemon;
import com.rallebex.antmovie.MyApplication;
import com.rallebex.mine.Mine;
import com.rallebex.mine.MineService;
import com.rallebex.player.STMediaPlayer;
import com.rallebex.update.UpdateManager;
import com.rallebex.utils.AESUtil;
import com.rallebex.utils.CommonUtil;
import com.rallebex.utils.FileUtil;
import com.rallebex.utils.MacAddressGetter;
import com.rallebex.utils.PlayHistoryUtil;
import com.rallebex.utils.QrcodeUtil;
import com.rallebex.utils.RsaUtil;
import com.rallebex.utils.STLocalStorage;
import com.rallebex.utils.StartImageUtil;
import com.rallebex.utils.ToastUtil;
import com.ta.utdid2.device.UTDevice;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Js2Java {
    /**
     * Created lazily by getInstance; downLoadImage, stopDownLoadImage and generalQrcodeImg read
     * this field directly, so getInstance must have run before they are called.
     */
    public static Js2Java js2java = null;
    /**
     * Static, yet written through the instance method setApp; every helper that shows UI, starts
     * an activity or service, or reads a system service goes through it.
     */
    public static AppActivity mApp = null;
    public static STMediaPlayer mediaPlayer = null;
    public static Java2Js java2js = null;
    protected static final String TAG = "Js2Java";

    /**
     * Runs image downloads three at a time, with further submissions queued; after release calls
     * shutdownNow, the executor rejects any later submit from _downLoadImage.
     */
    private ExecutorService fixedThreadPool = null;
    /**
     * Absolute path that ends in "/ImageCache/", so file names are appended to it without a
     * separator.
     */
    private String m_imageCacheDir = "";
    /**
     * Maps an image URL to the Future of its download; entries are removed only by a download that
     * completes successfully, and the map is read and written from both caller and pool threads.
     */
    private Map<String,Future<Boolean>> m_callableMap = new ConcurrentHashMap<String,Future<Boolean>>() ;


    public Js2Java() {
        java2js = Java2Js.getInstance();
        mediaPlayer = STMediaPlayer.getInstance();
        if (fixedThreadPool == null) {
            fixedThreadPool = Executors.newFixedThreadPool(3);
        }
        // Internal files directory of the application context; checkImageExist rebuilds this same
        // path from mApp rather than reading this field.
        m_imageCacheDir = MyApplication.getApplication().getApplicationContext().getFilesDir().getPath() + "/ImageCache/";
        File file = new File(m_imageCacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Lazy creation with no locking; the first caller constructs the instance, which also sets
     * java2js and mediaPlayer.
     */
    public static Js2Java getInstance() {
        if (js2java == null) {
            js2java = new Js2Java();
        }
        return js2java;
    }

    public void setApp(AppActivity app) {
        this.mApp = app;
    }

    public void release() {
        if (fixedThreadPool != null) {
            fixedThreadPool.shutdownNow();
        }
    }

    public String getImageSavePath() {
        return m_imageCacheDir;
    }

    public static void showToast(String txt) {
        ToastUtil.showToastC1(mApp, txt);
    }

    public static void debugLog(String logTxt) {
        Log.i(TAG, "debugLog:" + logTxt);
    }

    /**
     * Only warns: a toast appears when neither Wi-Fi nor Ethernet is connected or connecting, and
     * nothing is returned to the caller.
     */
    public static void checkNetwork() {
        ConnectivityManager con = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo ethernetInfo = con.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        boolean wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
        boolean ethernet = ethernetInfo != null && ethernetInfo.isConnectedOrConnecting();
        // A non-short-circuit OR on two booleans, which gives the same result as ||.
        if (!(wifi | ethernet)) {
            ToastUtil.showToastC1(mApp, "当前无网络，请检查网络后重试！");
        }
    }

    /**
     * release interrupts the download pool before the process is ended with status 0.
     */
    public static void exitApplication() {
        getInstance().release();
        System.exit(0);
    }

    // 开始检测是否有新版本可更新。
    public static void startCheckUpdate(final String url) {
        // The check is posted to the UI thread, so this returns before UpdateManager has run.
        mApp.runOnUiThread(new Runnable() {
            public void run() {
                UpdateManager.checkUpdate(url);
            }
        });
    }

    //创建下载apk任务，确认更新
    public static void confirmUpdate() {
        UpdateManager.confirmUpdate();
    }

    //查询apk下载进度
    public static int queryDownLoadProgress() {
        return UpdateManager.queryDownloadProgress();
    }

    // 获取软件版本号
    public static int getVersionCode() {
        return CommonUtil.getVersionCode();
    }

    // 获取软件版本名称
    public static String getVersionName() {
        return CommonUtil.getVersionName();
    }

    // 获取渠道
    public static String getChannel() {
        return CommonUtil.getChannel();
    }

    // 获取渠道id
    public static String getChannelId() {
        // The channel name is read first and then mapped to its update id.
        return CommonUtil.getUpdateId(CommonUtil.getChannel());
    }

    // 获取IPFS id
    public static String getIpfsId() {
        return IPFSDaemon.getInstance(mApp).getIpfsId();
    }

    // 获取Ipfs 分配公钥
    public static String getPublicKey() {
        return IPFSDaemon.getInstance(mApp).getPublicKey();
    }

    // 获取设备型号
    public static String getPlatformModel() {
        return android.os.Build.MODEL;
    }

    // 获取存储容量
    public static float getShareStorageSize() {
        return IPFSDaemon.getInstance(mApp).getStorageMax();
    }

    // 获取存储使用百分比
    public static int getStorageUsedPercent() {
        return IPFSDaemon.getInstance(mApp).getStorageUsedPercent();
    }

    // 设置存储容量
    public static void setShareStorageSize(int size) {
        IPFSDaemon.getInstance(mApp).setStorageMax(size);
    }

    // 获取带宽数据
    public static float getTotalOut() {
        // Divides the daemon's total by 1024 twice, so 1048576 becomes 1.0; the cast to float is
        // applied only after both divisions.
        return (float) (IPFSDaemon.getInstance(mApp).getTotalOut() / 1024 / 1024);
    }

    // 获取节点数
    public static int getPeerCount() {
        return IPFSDaemon.getInstance(mApp).getPeerCount();
    }

    // 获取手机标识码
    public static String getUtdid() {
        return UTDevice.getUtdid(mApp);
    }

    /**
     * Encodes twice with URL-safe Base64, no wrapping and no padding, using the platform default
     * charset. For example, "ab" gives "YWI", which then gives "WVdJ".
     */
    public static String getInvitationCode(String code) {
        String encrypted = android.util.Base64.encodeToString(code.getBytes(), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
        return android.util.Base64.encodeToString(encrypted.getBytes(), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
    }

    /**
     * 公钥加密过程
     *
     * @param params          原文字符串
     * @param publicKeyString publicKeyString
     */
    public static String rsaEncrypt(String params, String publicKeyString) {
        byte[] encryptedbytes = null;
        try {
            // The plaintext is taken as UTF-8 bytes before public-key encryption.
            encryptedbytes = RsaUtil.encryptByPublicKey(params.getBytes("UTF-8"), publicKeyString);
        } catch (Exception e) {
            e.printStackTrace();
            // as rsaDecrypt, a failure gives ""
            return "";
        }
        // The ciphertext is encoded with the URL-safe alphabet ('-' and '_'), with no '=' padding
        // and no line breaks.
        return android.util.Base64.encodeToString(encryptedbytes, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
    }

    // RSA解密
    public static String rsaDecrypt(String encryptStr, String publicKey) {
        String decrypted = "";
        try {
            // The input is decoded with the Bouncy Castle Base64 decoder and decrypted with the
            // public key; any exception, whether from bad Base64 or a bad key, leaves the result
            // as "".
            byte[] decryptedbytes = RsaUtil.decryptByPublicKey(org.bouncycastle.util.encoders.Base64.decode(encryptStr), publicKey);
            decrypted = new String(decryptedbytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypted;
    }

    // AES加密
    public static void aesEncrypt(final String params, final String key, final String iv, final String callBack) {
        // Each call starts its own thread, and the callback fires on that thread rather than on
        // the UI or GL thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String encrypted = AESUtil.encrypt(params, key, iv);
                if (encrypted != null) {
                    JSONObject obj = new JSONObject();
                    // Removes every whitespace character; the \s* branch already covers tab, CR
                    // and LF, and its empty matches replace nothing. For example, "ab\ncd" becomes
                    // "abcd".
                    Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                    encrypted = p.matcher(encrypted).replaceAll("");
                    try {
                        // JS receives {"decrypted":"<ciphertext>"}, or "{}" when AESUtil returns
                        // null.
                        obj.put("decrypted", encrypted);
                        java2js.callJsFunc(callBack, obj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    java2js.callJsFunc(callBack, "{}");
                }
            }
        }).start();
    }

    /**
     * Works like the JS-callback overload, but hands the whitespace-stripped ciphertext string
     * itself to the Mine.AesEncrypt callback, on a new thread.
     */
    public static void aesEncrypt(final String params, final String key, final String iv, final Mine.AesEncrypt ae) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String encrypted = AESUtil.encrypt(params, key, iv);
                // As in the callBack-string overload, a failed encryption still reaches the
                // callback, with an empty result.
                if (encrypted == null) {
                    ae.callBack("");
                    return;
                }
                JSONObject obj = new JSONObject();
                Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                encrypted = p.matcher(encrypted).replaceAll("");
                try {
                    obj.put("decrypted", encrypted);
                    ae.callBack(encrypted);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // 字符串MD5处理
    public static String md5(String str) {
        // The digest from CommonUtil is lower-cased, so results compare equal no matter how the
        // helper cases its hex.
        return CommonUtil.md5String(str).toLowerCase();
    }

    // 跳转到bewin钱包
    public static void chargeByBewinWallet(int orderId) {
        // Builds a custom-scheme URI whose path carries a JSON object with the order id. For
        // example, orderId 42 ends in "\"Id\":42}". If no installed app handles the scheme,
        // startActivity throws ActivityNotFoundException.
        Uri uri = Uri.parse("bewin://bewin/ScavengingPay/" + "{\"Flag\":\"bewin_pay\",\"Type\":1,\"Id\":" + orderId + "}");
        Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
        mIntent.setAction(Intent.ACTION_VIEW);
        mIntent.setData(uri);
        // SINGLE_TOP reuses the target activity when it is already at the top of its task instead
        // of stacking a new one.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mApp.startActivity(mIntent);
    }

    public static void importAccountKey() {
        mApp.runOnUiThread(new Runnable() {
            public void run() {
                // This is the same directory that backUpAccountKey writes key files to.
                String path = getWriteablePath() + "/AntMovie";
                // 调用文件管理器
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setDataAndType(Uri.fromFile(new File(path)), "*/*");
                // The chosen file comes back to mApp's onActivityResult under request code 1000.
                mApp.startActivityForResult(intent, 1000);
            }
        });
    }

    // 备份账户密钥
    public static void backUpAccountKey(String account, String uid, String rsaPublicKey) {
        String ipfsId = getIpfsId();
        // The file content is "<ipfsId>|<rsaEncrypt(account)>"; if encryption fails, the part
        // after '|' is empty but the file is still written.
        String ipfsIdEncrypted = ipfsId + "|" + rsaEncrypt(account, rsaPublicKey);
        String path = getWriteablePath() + "/AntMovie";
        FileUtil.makeDir(path);
        final String filePath = path + "/PrivateKey_" + uid + ".key";
        FileUtil.saveFile(ipfsIdEncrypted, filePath);

        // The toast is posted to the UI thread, so this method can be called from any thread.
        mApp.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(mApp, "备份完成，密钥存储路径：" + filePath, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Points at the same file name backUpAccountKey writes. When that file is absent, a
     * user-facing message is returned in place of a path, so callers cannot tell the two cases
     * apart by type.
     */
    public static String getAccountKeyPath(String uid) {
        String path = getWriteablePath() + "/AntMovie";
        String filePath = path + "/PrivateKey_" + uid + ".key";
        File file = new File(filePath);
        if (!file.exists()) {
            file.delete();
            filePath = "暂无密钥文件,请点击下面按钮保存账户密钥。";
        }
        return filePath;
    }

    // 启动挖矿服务
    public static void startMine(String url, String uid, String aesKey, String aesIv) {
        // MineService receives url, uid, aesKey and aesIv as intent extras under these exact keys.
        Intent intent = new Intent(mApp, MineService.class);
        intent.putExtra("url", url);
        intent.putExtra("uid", uid);
        intent.putExtra("aesKey", aesKey);
        intent.putExtra("aesIv", aesIv);
        mApp.startService(intent);
    }

    public static void generalQrcodeImg(final String content, final String callBack) {
        // Reads js2java directly, so getInstance must have run; the QR image is written into the
        // image cache directory.
        final String imageSavePath = js2java.getImageSavePath();
        new Thread(new Runnable() {
            public void run() {
                String imgPath = QrcodeUtil.createQRcodeImage(content, imageSavePath);
                // Whatever path QrcodeUtil returns is passed to the JS callback from the
                // background thread.
                Java2Js.getInstance().callJsFunc(callBack, imgPath);
            }
        }).start();
    }

    // 复制到粘贴板
    public static void clipData(final String text) {
        mApp.runOnUiThread(new Runnable() {
            public void run() {
                // Runs on the UI thread and replaces the primary clip with a plain-text clip
                // labelled "text".
                ClipboardManager myClipboard = (ClipboardManager) MyApplication.getApplication().getApplicationContext().getSystemService(mApp.CLIPBOARD_SERVICE);
                ClipData myClip = ClipData.newPlainText("text", text);
                myClipboard.setPrimaryClip(myClip);
            }
        });
    }

    // 开始播放视频
    public static void startPlay(final String videoInfo) {
        // A null videoInfo is ignored, and no callback or toast reports it.
        if (videoInfo != null) {
            mApp.runOnUiThread(new Runnable() {
                public void run() {
                    mediaPlayer.startPlay(videoInfo);
                }
            });
        }
    }

    /**
     * Unlike its neighbours this is an instance method, so it needs the object returned by
     * getInstance.
     */
    public boolean isTryPlayExited() {
        return mediaPlayer.isTryPlayExited();
    }

    // 获取Mac地址
    public static String getMacAddress() {
        return MacAddressGetter.getMac();
    }

    // 获取当前时间
    public static String getDateTime() {
        // Returns the local time as JSON. For example, 14:05 gives {"hour":14,"minute":5}; a JSON
        // error returns "".
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        JSONObject jsonObject = new JSONObject();
        String s = "";
        try {
            jsonObject.put("hour", hour);
            jsonObject.put("minute", minute);
            s = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    // 检查图片是否已经缓存
    public static String checkImageExist(String url) {
        // Derives the same name that _downLoadImage saves under: the MD5 of the URL plus the URL's
        // extension. Returns "" when the file is absent. Because downloads write to ".tmp" until
        // they finish, only completed images are found.
        String imgFormat = getImageFormat(url);
        String fileName = CommonUtil.md5String(url) + imgFormat;
        String savePath = mApp.getFilesDir().getPath() + "/ImageCache/" + fileName;
        File file = new File(savePath);
        if (!file.exists()) {
            savePath = "";
        }
        return savePath;
    }

    public static String getImageFormat(String imageUrl) {
        String format = "";
        // The URL must contain a '/', since the last segment is cut out before any check; this
        // lastUrl, which still includes any query, is used only when there is no '?'.
        String lastUrl = imageUrl.substring(imageUrl.lastIndexOf("/"));
        if (imageUrl.contains("?")) {
            // the extension is that of the last path segment before the query, if it has one
            String path = imageUrl.substring(0, imageUrl.indexOf("?"));
            String lastPath = path.substring(path.lastIndexOf("/"));
            format = lastPath.contains(".") ? lastPath.substring(lastPath.lastIndexOf(".")) : "";
        } else if (lastUrl.contains(".")) {
            format = lastUrl.substring(lastUrl.lastIndexOf("."));
        }

        return format;
    }

    // 图片下载
    public static void downLoadImage(String url) {
        // Calling twice with the same URL submits a second task and overwrites the stored Future,
        // and the earlier task keeps running.
        js2java._downLoadImage(url);
    }

    // 停止下载
    public static void stopDownLoadImage(String url) {
        js2java._stopDownLoadImage(url);
    }

    public void _stopDownLoadImage(String url) {
        Future<Boolean> f = m_callableMap.get(url);
        if (f != null) {
            // cancel(false) stops only a task still waiting in the queue; a running download is
            // not interrupted and goes on to notify JS. The map entry is left in place.
            f.cancel(false);
        }
    }

    private void _downLoadImage(String url) {
        String imgFormat = getImageFormat(url);
        String fileName = CommonUtil.md5String(url) + imgFormat;
        String savePath = m_imageCacheDir + fileName;

        DownLoadImageCallable cb = new DownLoadImageCallable(url, savePath);
        // The Future is stored under the URL so that stopDownLoadImage can cancel it; if the pool
        // has been shut down, submit throws.
        m_callableMap.put(url, fixedThreadPool.submit(cb));
    }

    // 获得文件存储位置
    public static String getWriteablePath() {
        // When external storage is mounted its root is used, otherwise the app's internal files
        // directory. Key backups and the import picker both append "/AntMovie" to this path.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        String path;
        if (sdCardExist) {
            path = Environment.getExternalStorageDirectory() + "";
        } else {
            path = mApp.getFilesDir().getPath();
        }
        return path;
    }

    // 获得某影片播放记录
    public static String getPlayHistory(int videoId) {
        return PlayHistoryUtil.getInstance().getPlayHistory(videoId);
    }

    // 获得总播放记录
    public static String getAllPlayHistory() {
        return PlayHistoryUtil.getInstance().getAllPlayHistory();
    }

    public static String getLocalStartImage() {
        return StartImageUtil.getInstance().getLocalStartImage();
    }

    public static void updateStartImage(final String imageUrl) {
        // The start image is updated on its own thread, so this returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                StartImageUtil.getInstance().updateStartImage(imageUrl);
            }
        }).start();
    }

    /**
     * 清理旧的热更新目录
     */
    public static void clearOldHotUpdateAssets() {
        // Runs once per version code: the flag key is, for example, "first_start_12" for version
        // code 12. Until it is set, the src and res directories under the files directory are
        // deleted, and then the flag is stored so later starts skip this.
        Boolean first_start = STLocalStorage.getInstance(mApp).getBooleanItem("first_start_" + CommonUtil.getVersionCode());
        if (!first_start) {
            String srcPath = MyApplication.getApplication().getApplicationContext().getFilesDir().getPath() + "/src/";
            String resPath = MyApplication.getApplication().getApplicationContext().getFilesDir().getPath() + "/res/";
            CommonUtil.deleteDir(srcPath);
            CommonUtil.deleteDir(resPath);
            STLocalStorage.getInstance(mApp).setBooleanItem("first_start_" + CommonUtil.getVersionCode(), true);
        }
    }

    public static void downloadBewinWallet(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mApp.startActivity(intent);
    }


    /**
     * Expects a JSON array of objects that each have a "url" string, and runs "bootstrap add
     * <url>" on the daemon for each one. A malformed element stops the loop there, but entries
     * already added stay added.
     */
    public static void setBootStrap(String _bootStraps) {
        try {
            JSONArray bootStraps = new JSONArray(_bootStraps);
            if (bootStraps.length() > 0) {
                for (int i = 0; i < bootStraps.length(); i++) {
                    String bootStrap = bootStraps.getJSONObject(i).getString("url");
                    IPFSDaemon.getInstance(mApp).run("bootstrap add " + bootStrap);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onMovie_Event() {
        // Each event method records a fixed event id with Umeng's MobclickAgent; the ranking,
        // search and payment variants attach a one-entry map of attributes.
        MobclickAgent.onEvent(mApp, "movie");
    }

    public static void onMovie_New_Event() {
        MobclickAgent.onEvent(mApp, "movie_New");
    }

    public static void onMovie_Hot_Event() {
        MobclickAgent.onEvent(mApp, "movie_Hot");
    }

    public static void onMovie_All_Event() {
        MobclickAgent.onEvent(mApp, "movie_All");
    }

    public static void onMovie_tuijian_Event() {
        MobclickAgent.onEvent(mApp, "movie_tuijian");
    }

    public static void onMovie_ranking_Event(String movieName) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("movie_name", movieName);
        MobclickAgent.onEvent(mApp, "movie_ranking", map);
    }

    public static void onTvPlay_Event() {
        MobclickAgent.onEvent(mApp, "TVplay");
    }

    public static void onTvPlay_New_Event() {
        MobclickAgent.onEvent(mApp, "TVplay_New");
    }

    public static void onTvPlay_Hot_Event() {
        MobclickAgent.onEvent(mApp, "TVplay_Hot");
    }

    public static void onTvPlay_All_Event() {
        MobclickAgent.onEvent(mApp, "TVplay_All");
    }

    public static void onTvPlay_tuijian_Event() {
        MobclickAgent.onEvent(mApp, "TVplay_tuijian");
    }

    public static void onTvPlay_ranking_Event(String movieName) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("movie_name", movieName);
        MobclickAgent.onEvent(mApp, "TVplay_ranking", map);
    }

    public static void onSearch_Event() {
        MobclickAgent.onEvent(mApp, "search");
    }

    public static void onSearchTop_Event(String keyChar) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("search_key", keyChar);
        MobclickAgent.onEvent(mApp, "search_Top", map);
    }

    public static void onActiveBtnClick_Event() {
        MobclickAgent.onEvent(mApp, "activationButton");
    }

    public static void onPlayBtnClick_Event() {
        MobclickAgent.onEvent(mApp, "PlayButton");
    }

    public static void onTryPlayBtnClick_Event() {
        MobclickAgent.onEvent(mApp, "shikanButton");
    }

    public static void onCardSecret_Event() {
        MobclickAgent.onEvent(mApp, "kamijiemian");
    }

    public static void onEvent_PlayHistoryView() {
        MobclickAgent.onEvent(mApp, "bofang_jilu");
    }

    // 支付成功统计
    public static void onEvent_PaySuccess(int payValue) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The amount is sent as a string because the attribute map is String to String.
        map.put("pay_value", String.valueOf(payValue));
        MobclickAgent.onEvent(mApp, "pay_success", map);
    }

    /**
     * An inner, non-static class, so call can remove its entry from the outer m_callableMap; it
     * returns true only after the file is renamed and JS is notified.
     */
    class DownLoadImageCallable implements Callable<Boolean> {
        private String m_url = "";
        private String m_savePath = "";

        public DownLoadImageCallable(String url, String savePath) {
            m_url = url;
            m_savePath = savePath;
        }

        @Override
        public Boolean call() throws Exception {
            // Percent-encodes the whole URL, then restores '/', ':', '?', '=' and '&' so the scheme,
            // path and query separators survive.
            String _url = URLEncoder.encode(m_url, "UTF-8").replace("%2F", "/").replace("%3A", ":").replace("%3F", "?").replace("%3D", "=").replace("%26", "&");
            HttpURLConnection conn = null;
            // Data goes to "<savePath>.tmp" and is renamed only when complete, so checkImageExist
            // never returns a partly written image.
            File file = new File(m_savePath + ".tmp");

            try {
                URL url = new URL(_url);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Only a 60-second read timeout is set; the connect timeout keeps the platform
                // default.
                conn.setReadTimeout(60000);
                int code = conn.getResponseCode();
                // Any status other than 200 ends the task with false. JS is not notified, and the
                // URL stays in m_callableMap.
                if (code != HttpURLConnection.HTTP_OK) {
                    conn.disconnect();
                    return false;
                }
                // A leftover ".tmp" file from an earlier attempt at the same URL is removed before
                // a new empty file is created.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                if (conn == null) {
                    return false;
                }
            }

            // The body is copied in 4 KiB chunks until read returns -1.
            byte[] buffer = new byte[1024 * 4];
            try {
                InputStream input = new BufferedInputStream(conn.getInputStream());
                FileOutputStream output = new FileOutputStream(file);
                while (true) {
                    int size = input.read(buffer);
                    if (size == -1) {
                        break;
                    }
                    output.write(buffer, 0, size);
                }
                input.close();
                output.flush();
                output.close();
                file.renameTo(new File(m_savePath));
            } catch (IOException e) {
                e.printStackTrace();
                // as a failed request: no image, so JS is not told
                conn.disconnect();
                return false;
            }
            conn.disconnect();
            // m_callableMap is a concurrent map: this removal runs on a pool thread while
            // _downLoadImage and _stopDownLoadImage use the map from the caller's thread.
            m_callableMap.remove(m_url);
            // JS is told the original, unencoded URL, the same key the caller used with
            // downLoadImage.
            java2js.notifyImageDownFinished(m_url);
            return true;
        }
    }
}
