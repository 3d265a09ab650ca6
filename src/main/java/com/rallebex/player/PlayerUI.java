/*
 * Builds the on-screen layer of the video player as a FrameLayout that stacks a pause overlay, a
 * PlayProgressBar, a spinning loading image, a network-speed label and a clock label, and turns
 * remote-control keys into calls on the shared STMediaPlayer. Two Timers owned here feed it: a
 * one-second tick whose handler refreshes the clock and speed labels, and a one-shot hide timer
 * that slides the progress bar away after a delay. Both timers only post Messages, and the two
 * Handlers, created on the thread that builds the view, do the view work. m_bProgressShow records
 * whether the bar is on screen; the show and hide methods, the Back key and the hide timer all
 * read or flip it. Call destroy() to stop the clock timer and the bar's update timer.
 */
package com.rallebex.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallebex.utils.NetSpeedUtil;
import com.rallebex.utils.SizeUtils;
import com.rallebex.utils.ToastUtil;
import com.tv.antmovie.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerUI extends FrameLayout
{
	private FrameLayout m_pauseIcon = null;
	private Context m_context = null;
	private PlayProgressBar m_playProgressBar = null;
	private ImageView m_loadingView = null;
	private TextView m_timeLabel = null;
	
	private TextView m_speedLabel = null;

	/**
	 * Starts true because the constructor adds the progress bar visible and starts its updates;
	 * the 5-second hide timer started in init() is what first slides it away.
	 */
	private boolean m_bProgressShow = true;
	private Timer m_checkTime = null;
	
	/**
	 * Task and timer are recreated together by startHideUiTimer; a cancelled Timer cannot schedule
	 * again, so stopHideUiTimer drops both to null.
	 */
	private TimerTask m_hideUiTask = null;
	private Timer m_hideUiTimer = null;
	
	/**
	 * Singleton shared with the activity; the key handlers pause, resume and check trial mode
	 * through it.
	 */
	private STMediaPlayer m_mediaPlayer = null;
	
	/**
	 * Polled once per second by checkTime_handler, but only while the speed label is visible.
	 */
	private NetSpeedUtil speedUtil =new NetSpeedUtil();

	public PlayerUI(Context paramContext)
	{
		super(paramContext);
		
		m_context = paramContext;
		SizeUtils sizeUtils = SizeUtils.getInstance();
				
		// init() runs before the labels exist, but its clock tick reaches them only through
		// checkTime_handler on this thread's looper, so the first tick is handled after the
		// constructor has returned and created m_timeLabel and m_speedLabel.
		init();

		//暂停图标
		if (m_pauseIcon == null)
		{
			m_pauseIcon = (FrameLayout) LayoutInflater.from(m_context).inflate(R.layout.state_pause,
	                null);
	        m_pauseIcon.setBackgroundColor(Color.parseColor("#962d2c2c"));
	        
	        ImageView pauseIcon = (ImageView)m_pauseIcon.findViewById(R.id.state_pause);
	        FrameLayout.LayoutParams lp = (LayoutParams) pauseIcon.getLayoutParams();
	        lp.width = sizeUtils.getWid(234);
	        lp.height = sizeUtils.getHei(234);
	        
	        addView(m_pauseIcon);
		}
		
		//播放进度条
		if (m_playProgressBar == null)
		{
			m_playProgressBar = new PlayProgressBar(m_context,this);
			addView(m_playProgressBar);
			// The bar is visible and updating from the start, matching the initial m_bProgressShow
			// = true.
			m_playProgressBar.startProgressUpdateTimer();
		}
		
		//loading菊花
		if (m_loadingView == null){
			
			m_loadingView = new ImageView(m_context);
			m_loadingView.setFocusable(false);
			m_loadingView.setFocusableInTouchMode(false);
			m_loadingView.setImageResource(R.drawable.loading);
			m_loadingView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					                                                        ViewGroup.LayoutParams.WRAP_CONTENT,
					                                                        Gravity.CENTER));
			addView(m_loadingView);
			// Stays hidden until showLoading(), which also reveals the speed label.
			m_loadingView.setVisibility(View.INVISIBLE);
		}
		
		//网速
		if (m_speedLabel == null){
			
			m_speedLabel = new TextView(m_context);
			m_speedLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			TextPaint textPaint = m_speedLabel.getPaint();
			textPaint.setFakeBoldText(true);
			m_speedLabel.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
																		ViewGroup.LayoutParams.WRAP_CONTENT,
																		Gravity.CENTER));
			// Both the spinner and the speed label use Gravity.CENTER; the top padding pushes the
			// speed text below the spinner.
			int paddingTop = SizeUtils.getInstance().getHei(300);
			m_speedLabel.setPadding(0,paddingTop,0,0);
			m_speedLabel.setVisibility(View.INVISIBLE);
			addView(m_speedLabel);
		}

		//系统时间label
		if (m_timeLabel == null){
			
			m_timeLabel = new TextView(m_context);
			m_timeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			TextPaint textPaint = m_timeLabel.getPaint();
			textPaint.setFakeBoldText(true);
			m_timeLabel.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
																		ViewGroup.LayoutParams.WRAP_CONTENT,
																		Gravity.RIGHT|Gravity.TOP));
			m_timeLabel.setPadding(0, 30, 80, 0);
			m_timeLabel.setVisibility(View.INVISIBLE);
			addView(m_timeLabel);
		}

		
		// The overlay starts hidden; only Enter or D-pad centre during playback reveals it.
		showPauseIcon(false);
	}

	
	private void init()
	{
		setFocusable(true);
		
		// Schedules the first auto-hide of the progress bar 5 s after creation.
		startHideUiTimer(5000);
		
		m_mediaPlayer = STMediaPlayer.getInstance();
		
		m_checkTime = new Timer();
		// Runs on a Timer thread, so it only posts message 1; the clock and speed labels are
		// updated on the UI thread by checkTime_handler.
		m_checkTime.schedule(new TimerTask() {
			public void run()
			{
				Message message = new Message();
				message.what = 1;
				checkTime_handler.sendMessage(message);
			}

		}, 0, 1000);
	}
	
	public void setVideoInfo(int videoId,String img,String title,String directors,String performers,int level,int videoType)
	{
		m_playProgressBar.setVideoInfo(videoId,img,title,directors,performers,level,videoType);
	}

	public void showPauseIcon(boolean bShow)
	{
		if (bShow)
		{
			m_pauseIcon.setVisibility(VISIBLE);
		}
		else
		{
			m_pauseIcon.setVisibility(INVISIBLE);
		}
	}

	public void showProgressBar()
	{
		// Acts only when the bar is hidden, so repeated key presses do not replay the slide.
		if (m_playProgressBar != null && !m_bProgressShow)
		{
			m_playProgressBar.startProgressUpdateTimer();
			
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.setFillEnabled(true);
			animationSet.setFillAfter(true);
			float startX = m_playProgressBar.getX();
			m_playProgressBar.getY();
			// Slides the bar up from 220 px below its place to its place over 500 ms; fill-after
			// keeps the end offset once the animation finishes.
			TranslateAnimation translateAnimation = new TranslateAnimation(startX,
					startX, 220, 0);
			translateAnimation.setDuration(500);
			animationSet.addAnimation(translateAnimation);
			m_playProgressBar.startAnimation(animationSet);
			m_bProgressShow = true;
		}
		
		// Focus goes to the bar on every call, even when it was already visible, so the following
		// keys are delivered to the bar.
		m_playProgressBar.requestFocus();
	}

	public void hideProgressBar()
	{
		if (m_playProgressBar != null && m_bProgressShow)
		{
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.setFillEnabled(true);
			animationSet.setFillAfter(true);
			float startX = m_playProgressBar.getX();
			m_playProgressBar.getY();
			// Reverse of the show slide: 0 to 220 px down in 500 ms, and fill-after leaves the bar
			// drawn off the bottom edge. Only its drawing moves; its layout position stays the
			// same.
			TranslateAnimation translateAnimation = new TranslateAnimation(startX,
					startX, 0, 220);
			translateAnimation.setDuration(500);
			animationSet.addAnimation(translateAnimation);
			m_playProgressBar.startAnimation(animationSet);
			// From here canExitPlay() returns true and a pending hide task posts nothing.
			m_bProgressShow = false;
		}
	}
	
	public void showLoading()
	{
		if (m_loadingView != null)
		{
			// One full turn about the view's centre per second, repeated forever, at constant
			// speed.
			Animation rotateAnimation = new RotateAnimation(0,360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

			rotateAnimation.setRepeatCount(Animation.INFINITE);
			rotateAnimation.setDuration(1000);

			rotateAnimation.setInterpolator(new LinearInterpolator());

			m_loadingView.setAnimation(rotateAnimation);
			rotateAnimation.startNow();
			m_loadingView.setVisibility(VISIBLE);
			
			// The speed label appears with the spinner and is refreshed every second while it is
			// visible.
			m_speedLabel.setVisibility(VISIBLE);
		}
	}
	
	public void hideLoading()
	{
		if (m_loadingView != null)
		{
			if (m_loadingView.getAnimation() != null)
			{
				// Cancelling stops the infinite rotation set in showLoading before the view lets
				// go of it.
				m_loadingView.getAnimation().cancel();
			}
			m_loadingView.setAnimation(null);
			m_loadingView.setVisibility(INVISIBLE);
			
			m_speedLabel.setVisibility(INVISIBLE);
		}
	}

	/**
	 * Shared by Back, Enter-to-resume and the hide timer; it hides just the progress bar.
	 */
	public void hideAllUi()
	{
		hideProgressBar();
	}
	
	/**
	 * Cancels the pending task and its timer thread and nulls both, so startHideUiTimer always
	 * builds fresh ones.
	 */
	public void stopHideUiTimer(){
		
		if (m_hideUiTask != null)
		{
			m_hideUiTask.cancel();
			m_hideUiTask = null;
		}
		
		if (m_hideUiTimer != null)
		{
			m_hideUiTimer.cancel();
			m_hideUiTimer = null;
		}
	}
	
	/**
	 * Restarts the countdown: each call discards any pending hide, so a key press 4 s into a 5 s
	 * delay gives a full 5 s again.
	 */
	public void startHideUiTimer(int delay)
	{
		stopHideUiTimer();
		
		if (m_hideUiTask == null)
		{
			m_hideUiTask = new TimerTask() {
				public void run()
				{
					// Checked on the timer thread when the task fires, so a bar already hidden by
					// a key press is not hidden twice.
					if (m_bProgressShow)
					{
						Message message = new Message();
						message.what = 1;
						hideUi_handler.sendMessage(message);
					}
				}
			};
		}

		if (m_hideUiTimer == null)
		{
			m_hideUiTimer = new Timer();
			m_hideUiTimer.schedule(m_hideUiTask, delay);
		}
	}
	
	public void setSeekBarDraging(boolean bDraging){
		
		m_playProgressBar.setSeekBarDraging(bDraging);
	}
	
	/**
	 * Back leaves the player only once the progress bar is hidden; while it is visible the first
	 * press just hides it.
	 */
	public boolean canExitPlay(){
		
		return !m_bProgressShow;
	}
	
	
	/**
	 * Timer threads keep running until they are cancelled, so call this when the player view is
	 * discarded.
	 */
	public void destroy(){
		
		if (m_playProgressBar != null)
		{
			m_playProgressBar.stopProgressUpdateTimer();
		}	
		
		if (m_checkTime != null)
		{
			m_checkTime.cancel();
			m_checkTime = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// true marks the key as consumed; only the paths that break out of the switch pass it to
		// the superclass.
		boolean retValue = true;
		
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			if (!canExitPlay())
			{
				// First Back with the bar shown hides it and consumes the key; a second Back
				// breaks out so the default handling can leave.
				hideAllUi();
				return retValue;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_LEFT:
			
			// In trial mode seeking is switched off and a toast is shown; otherwise seeking and
			// focus on the bar are enabled. Either way the bar is shown and the 5 s auto-hide
			// restarts.
			if (m_mediaPlayer.isTryPlay())
			{
				ToastUtil.showToast((Activity)m_context, "未激活，无法快进退！");
				m_playProgressBar.setSeekEnable(false);
			}else{
				m_playProgressBar.setSeekEnable(true);
				m_playProgressBar.setFocusEnable(true);
			}
			
			startHideUiTimer(5000);
			showProgressBar();
			break;
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// Toggles playback: pausing shows the bar and the pause overlay and takes focus back
			// to this layout, whose onKeyDown resumes on the next Enter; resuming hides both.
			if (m_mediaPlayer.isPlaying())
			{
				m_mediaPlayer.pause();
				
				showProgressBar();
				showPauseIcon(true);
				requestFocus();
			}else{
				showPauseIcon(false);
				m_mediaPlayer.play();
				hideAllUi();
			}
			return retValue;
		default:
			break;
		}

		retValue = super.onKeyDown(keyCode, event);

		return retValue;
	}


	Handler checkTime_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {

				// show the clock from 30 seconds before to 30 seconds after the full hour
				if ( (new Date().getMinutes() >= 59 && new Date().getSeconds() > 30) || (new Date().getMinutes() < 1 && new Date().getSeconds() < 30)) {
					// The displayed time is formatted in GMT+8 as hours, minutes and seconds, e.g.
					// 23:59:45.
					SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
					df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
					m_timeLabel.setVisibility(VISIBLE);
					m_timeLabel.setText(df.format(new Date()));
				} else {
					m_timeLabel.setVisibility(INVISIBLE);
				}

				if (m_speedLabel.getVisibility() == VISIBLE) {
					// Shows the NetSpeedUtil reading with a KB/S suffix, e.g. 512 becomes
					// "512KB/S".
					m_speedLabel.setText(Long.toString(speedUtil.getNetSpeed())+"KB/S");
				}
			}
			super.handleMessage(msg);
		}
	};


	Handler hideUi_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				
				// Hides the bar, then cancels the timer whose task posted this message, which ends
				// its thread.
				hideAllUi();
				stopHideUiTimer();
			}
			super.handleMessage(msg);
		}
	};
}
