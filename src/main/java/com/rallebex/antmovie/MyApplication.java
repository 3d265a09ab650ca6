package com.rallebex.antmovie;

import android.app.Application;

/**
 * The app's Application, named in the manifest; keeps itself for the helpers that have no context
 * of their own.
 */
public class MyApplication extends Application {
	private static MyApplication m_application = null;

	@Override
	public void onCreate() {
		super.onCreate();
		m_application = this;
	}

	public static MyApplication getApplication() {
		return m_application;
	}
}
