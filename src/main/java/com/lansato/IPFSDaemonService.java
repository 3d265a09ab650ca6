package com.lansato;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class IPFSDaemonService extends Service {
	
	private Process daemon = null;
	private Handler handler = null;
	private Runnable runnable = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start command launches a new daemon process and a new polling loop, and the
		// previous references are overwritten.
		daemon = IPFSDaemon.getInstance(this).run("daemon --enable-gc");
		
		handler = new Handler();        
        runnable = new Runnable(){
            @Override
            public void run() {
                checkIpfsLink();
                // Reschedules itself every 5 seconds until onDestroy removes the callback.
                handler.postDelayed(this, 5000);    
            }
        };
		handler.postDelayed(runnable, 5000);
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void checkIpfsLink() {
        // No peers is taken as a dead link, so another daemon is launched and replaces the tracked
        // process once that has ended; one still running keeps its repo and stays tracked.
        if (IPFSDaemon.getInstance(this).getPeerCount() == 0) {
        	try {
        		// exitValue throws while the process still runs
        		if (daemon != null) {
        			daemon.exitValue();
        		}
        		daemon = IPFSDaemon.getInstance(this).run("daemon --enable-gc");
        	} catch (IllegalThreadStateException e) {
        	}
        }
	}

	@Override
	public void onDestroy() {
		// Only the most recently launched daemon is destroyed; none is tracked when it could not start.
		if (daemon != null) {
			daemon.destroy();
		}
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
}
