package com.rallebex.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.rallebex.antmovie.MyApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

/**
 * Version, channel and small file and text helpers, all on the application's context.
 */
public class CommonUtil {

	private static PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
		Context context = MyApplication.getApplication();
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	public static int getVersionCode() {
		try {
			return getPackageInfo().versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static String getVersionName() {
		try {
			return getPackageInfo().versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	// 渠道：manifest 中的 UMENG_CHANNEL
	public static String getChannel() {
		Context context = MyApplication.getApplication();
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	// 渠道对应的更新 id，见 assets/update_ids.properties
	public static String getUpdateId(String channel) {
		Properties ids = new Properties();
		try {
			InputStream in = MyApplication.getApplication().getAssets().open("update_ids.properties");
			ids.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ids.getProperty(channel, "");
	}

	// 32 位大写十六进制 MD5
	public static String md5String(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// 删除目录及其全部内容
	public static void deleteDir(String path) {
		File dir = new File(path);
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child.getPath());
			}
		}
		dir.delete();
	}
}
