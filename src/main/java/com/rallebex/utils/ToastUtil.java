package com.rallebex.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tv.antmovie.R;

/**
 * Toasts in the app's own layouts; callers may be on any thread, so the toast is posted to the
 * main looper.
 */
public class ToastUtil {

	public static void showToastC1(Context context, String text) {
		show(context, R.layout.toast, text);
	}

	public static void showToast(Activity activity, String text) {
		show(activity, R.layout.tipstoast, text);
	}

	private static void show(final Context context, final int layout, final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				View view = LayoutInflater.from(context).inflate(layout, null);
				((TextView) view.findViewById(R.id.TextViewInfo)).setText(text);
				Toast toast = new Toast(context);
				toast.setView(view);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}
}
