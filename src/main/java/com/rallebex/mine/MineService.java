package com.rallebex.mine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by Js2Java.startMine; hands the report address, user and AES key to Mine.
 */
public class MineService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Mine.getInstance().startMine(intent.getStringExtra("url"), intent.getStringExtra("uid"),
				intent.getStringExtra("aesKey"), intent.getStringExtra("aesIv"));
		return super.onStartCommand(intent, flags, startId);
	}
}
