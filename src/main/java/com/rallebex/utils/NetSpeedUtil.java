/*
 * Samples the device's total received bytes on a background timer and publishes the receive rate
 * in KB per second, which callers poll through getNetSpeed.
 */
package com.rallebex.utils;

import android.net.TrafficStats;

import java.util.Timer;
import java.util.TimerTask;

public class NetSpeedUtil {
	
	private volatile long m_netSpeed = 0;
	private long lastTotalRxBytes = 0;
	private long lastTimeStamp = 0;
	
	public NetSpeedUtil(){
		lastTotalRxBytes = TrafficStats.getTotalRxBytes()/1024; //单位KB
		lastTimeStamp = System.currentTimeMillis();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				updateNetSpeed();
			}
			
		};
		Timer timer = new Timer();
		// The first sample runs at once, then every 2000 ms, and nothing in this class cancels the
		// timer.
		timer.schedule(task, 0, 2000);	//两秒钟
		
	}
	
	private void updateNetSpeed(){
		long nowTotalRxBytes = TrafficStats.getTotalRxBytes()/1024; //单位KB
		long nowTimeStamp = System.currentTimeMillis();
		
		long timeDelta = (nowTimeStamp - lastTimeStamp) > 0 ? (nowTimeStamp - lastTimeStamp) : 1; //时间差要大于1毫秒，不然就除0了
		
		// Example: 400 KB received over 2000 ms gives 400*1000/2000 = 200 KB/s.
		m_netSpeed = (nowTotalRxBytes - lastTotalRxBytes)*1000 / (timeDelta);	//毫秒转换
		
		lastTimeStamp = nowTimeStamp;
		lastTotalRxBytes = nowTotalRxBytes;
	}

	public long getNetSpeed(){
		return m_netSpeed;
	}
}
