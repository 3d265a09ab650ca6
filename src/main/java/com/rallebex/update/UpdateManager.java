package com.rallebex.update;

import android.content.Intent;
import android.net.Uri;

import com.rallebex.antmovie.MyApplication;
import com.rallebex.utils.CommonUtil;
import com.rallebex.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cocos2dx.jsjava.Java2Js;
import org.cocos2dx.jsjava.Js2Java;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App update: the update JSON {"versionCode", "versionName", "url"} is offered to JS only when it
 * is newer than this build; after JS confirms, the apk is downloaded and handed to the installer.
 */
public class UpdateManager {
	private static String m_apkUrl = "";
	private static volatile int m_progress = 0;

	public static void checkUpdate(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					String body = FileUtil.readText(conn.getInputStream());
					conn.disconnect();
					JSONObject obj = new JSONObject(body);
					if (obj.getInt("versionCode") > CommonUtil.getVersionCode()) {
						m_apkUrl = obj.getString("url");
						Java2Js.getInstance().notifyUpdate(body);
					}
				} catch (IOException | JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public static void confirmUpdate() {
		m_progress = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(m_apkUrl).openConnection();
					long total = conn.getContentLength();
					File apk = new File(Js2Java.getWriteablePath(), "update.apk");
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[4096];
					long done = 0;
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
						done += len;
						if (total > 0) {
							m_progress = (int) (done * 100 / total);
						}
					}
					out.close();
					in.close();
					conn.disconnect();
					m_progress = 100;

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MyApplication.getApplication().startActivity(intent);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 0-100
	public static int queryDownloadProgress() {
		return m_progress;
	}
}
