package com.rallebex.utils;

import android.util.DisplayMetrics;

import com.rallebex.antmovie.MyApplication;

/**
 * Scales lengths drawn for a 1920x1080 screen to this display.
 */
public class SizeUtils {
	private static SizeUtils instance = null;
	private int m_width;
	private int m_height;

	public static SizeUtils getInstance() {
		if (instance == null) {
			instance = new SizeUtils();
		}
		return instance;
	}

	private SizeUtils() {
		DisplayMetrics metrics = MyApplication.getApplication().getResources().getDisplayMetrics();
		m_width = metrics.widthPixels;
		m_height = metrics.heightPixels;
	}

	public int getWid(int width) {
		return width * m_width / 1920;
	}

	public int getHei(int height) {
		return height * m_height / 1080;
	}
}
