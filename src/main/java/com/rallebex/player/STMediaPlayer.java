/*
 * Wraps a Cocos2dxVideoView behind a process-wide singleton so that the cocos2d-x main activity,
 * PlayerActivity and PlayerUI all drive one playback session. startPlay stores the video
 * description in VideoInfoManager and launches PlayerActivity. setPlayActivity, given the running
 * PlayerActivity, fetches its video view and PlayerUI and installs the listeners, so play, pause
 * and isPlaying need it to have run first. The listeners resume from saved history, show the
 * loading indicator while buffering, fall back to the next source on errors and move on to the
 * next episode on completion, while getCurrentPosition also applies the trial-play time limit.
 */
package com.rallebex.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.Toast;

import com.rallebex.constant.Constant;
import com.rallebex.utils.PlayHistoryUtil;
import com.rallebex.utils.ToastUtil;
import com.rallebex.videoinfo.VideoInfoManager;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.jsjava.Java2Js;
import org.cocos2dx.lib.Cocos2dxVideoView;
import org.json.JSONException;
import org.json.JSONObject;

public class STMediaPlayer
{
	/** Unspecified media player error. */
	public static final int MEDIA_ERROR_UNKNOWN = 1;

	/**
	 * Bitstream is conforming to the related coding standard or file spec, but
	 * the media framework does not support the feature.
	 */
	public static final int MEDIA_ERROR_UNSUPPORTED = -1010;

	/** Unspecified media player info. */
	public static final int MEDIA_INFO_UNKNOWN = 1;

	/** The video is too complex for the decoder: it can't decode frames fast enough. */
	public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;

	/** MediaPlayer is temporarily pausing playback internally in order to buffer more data. */
	public static final int MEDIA_INFO_BUFFERING_START = 701;

	/** MediaPlayer is resuming playback after filling buffers. */
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	
	
	/**
	 * Created lazily on the first getInstance call, with no synchronization.
	 */
	private static STMediaPlayer  mSingleton = null;
	
	/**
	 * Static, so they outlive any single caller; startPlay needs m_mainActivity, and the listeners
	 * need m_playActivity.
	 */
	private static AppActivity m_mainActivity = null;
	private static PlayerActivity m_playActivity = null;
	
	private  String TAG = "STMediaPlayer";
	
	private Cocos2dxVideoView m_videoView = null;
	
	private PlayerUI m_playUi = null;
	
	
	/**
	 * Public and also read through isTryPlay(); while true, PlayerUI disables D-pad seeking and
	 * getCurrentPosition cuts playback off after 480 s.
	 */
	public  boolean m_bTryPlay = false;
	/**
	 * Set when the trial limit is hit and cleared by the next isTryPlayExited() call.
	 */
	private boolean m_tryPlayExited = false;
	
	
	public static STMediaPlayer  getInstance(){
		
		if (mSingleton == null)
		{
			mSingleton = new STMediaPlayer();
		}
		
		return mSingleton;
	}
	
	public void setMainActivity(AppActivity app){
		
		m_mainActivity = app;
	}
	
	
	public void setPlayActivity(PlayerActivity app){
		
		m_playActivity = app;
		m_videoView = m_playActivity.getVideoView();
		m_playUi = m_playActivity.getPlayerUI();
		initVideoView();
	}
	
	
	public boolean isTryPlay(){
		
		return m_bTryPlay;
	}
	
	
	public void startPlay(String videoInfo){
		
		VideoInfoManager.getInstance().updateVideoInfo(videoInfo);
		
		Intent intent = new Intent();
		// This path always starts a full, non-trial playback.
		intent.putExtra("bIsTry", false);
		
		intent.setClass(m_mainActivity, PlayerActivity.class);
		m_mainActivity.startActivity(intent);
	}
	
	public void stopPlay(){
		
		if (m_playActivity != null)
		{
			m_playActivity.stopPlay();
		}
	}
	
	/**
	 * play, pause and isPlaying use m_videoView without a null check, so setPlayActivity must have
	 * been called first.
	 */
	public void play(){
		
		m_videoView.start();
	}
	
	public void pause(){
		
		m_videoView.pause();
	}
	
	public boolean isPlaying(){
		
		return m_videoView.isPlaying();
	}
	
	
	/**
	 * Read-once flag: returns true one time after a trial cut-off, then false until the limit is
	 * hit again.
	 */
	public boolean isTryPlayExited(){
		
		boolean exited = false;
		if (m_tryPlayExited)
		{
			m_tryPlayExited = false;
			exited = true;
		}
		
		return exited;
	}
	
	
	// also ends a trial playback once it passes 8 minutes
	public int getCurrentPosition(){
		
		int currentPosition = 0;
		if (m_videoView != null)
		{
			currentPosition = m_videoView.getCurrentPosition();
			
			// 480*1000 ms is 480 s; at 480001 ms in trial mode the video is paused, focus is
			// cleared, the activity is stopped and the script side is told the trial ended.
			if (currentPosition > 480*1000 && m_bTryPlay)
			{
				
				// Raised even when no activity is attached, so isTryPlayExited still reports the
				// cut-off.
				m_tryPlayExited = true;
				
				if (m_playActivity != null)
				{
					this.pause();
					m_playUi.clearFocus();
					
					m_playActivity.stopPlay();
					Java2Js.getInstance().onTryPlayEnd();
				}
			}
		}
		
		return currentPosition;
	}
	
	public int getDuration(){
		
		int duration = 0;
		if (m_videoView != null)
		{
			duration = m_videoView.getDuration();
		}
		
		return duration;
	}
	
	public void seekTo(int msec){
		
		if (m_videoView != null)
		{
			m_videoView.seekTo(msec);
		}
	}

	
	private void initVideoView()
	{
        m_videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{

            @Override
            public void onPrepared(MediaPlayer mp)
			{
            	// History is keyed by video id; the saved entry names the episode (subIndex) and
            	// the position in seconds.
            	int videoId = VideoInfoManager.getInstance().getVideoId();
            	
            	int videoIndex = VideoInfoManager.getInstance().getVideoIndex();
            	
            	//获取播放历史记录
            	String jsonstr = PlayHistoryUtil.getInstance().getPlayHistory(videoId);
            	// An empty string means no history, so playback starts from zero.
            	if (!jsonstr.equals(""))
				{
            		try {
						JSONObject jsonObj = new JSONObject(jsonstr);
						
						int playTime =  jsonObj.getInt("playTime");
						int subIndex = jsonObj.getInt("subIndex");
						
						// Resumes only when the saved episode is the one being opened, e.g.
						// playTime 125 with subIndex 2 seeks to 125000 ms only if videoIndex is 2.
						if (videoIndex == subIndex )
						{
							mp.seekTo(playTime*1000);
						}
					} catch (JSONException e) {

						// A malformed entry is logged and playback starts from the beginning.
						e.printStackTrace();
					}
				}
            	
               mp.start();
               
              if (m_playActivity != null)
			{
            	  m_playActivity.remove();
			}
             
            }
        });
        
        m_videoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
		{
			
			@Override
			public void onSeekComplete(MediaPlayer mp)
			{
				// Clears the bar's dragging state once a seek lands.
				m_playUi.setSeekBarDraging(false);
			}
		});
        
        m_videoView.setOnInfoListener(new MediaPlayer.OnInfoListener()
		{
			
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra)
			{
				// 701 and 702 bracket a buffering stall, shown as the spinner and speed label in
				// PlayerUI.
				if (what == MEDIA_INFO_BUFFERING_START)
				{
					if(m_playUi != null){
						m_playUi.showLoading();
					}
					
				} else if (what == MEDIA_INFO_BUFFERING_END)
				{
					 m_playUi.hideLoading();
					
				} else if (what == MEDIA_INFO_UNKNOWN)
				{
					Toast toast = Toast.makeText(m_playActivity, "播放影片出错了！" + "MEDIA_INFO_UNKNOWN", Toast.LENGTH_LONG);
					toast.show();
				} else if (what == MEDIA_INFO_VIDEO_TRACK_LAGGING)
				{
					Toast toast = Toast.makeText(m_playActivity, "播放影片出错了！" + "MEDIA_INFO_VIDEO_TRACK_LAGGING", Toast.LENGTH_LONG);
					toast.show();
				}
				// false reports the info as not handled.
				return false;
			}
		});
        

        m_videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
        		// Only these two codes get recovery; any other error just returns false.
        		if (what == MEDIA_ERROR_UNKNOWN || what == MEDIA_ERROR_UNSUPPORTED )
        		{
        			if (VideoInfoManager.getInstance().hasNextUrl())
					{
        				// If another source URL is left, switch to it and report the error as
        				// handled.
        				m_playActivity.playNext();
        				ToastUtil.showToastC1(m_playActivity, "播放出错，切换下一个播放源!");
        				return true;
					}else{
						
						// No source left: the video view is removed and a dialog that cannot be
						// cancelled reports the failure; its OK button calls changeView.
						m_playActivity.removeVideoview();
						
						AlertDialog alertDialog = new AlertDialog.Builder(m_playActivity).setTitle("视频问题").setMessage("无法播放此视频")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        m_playActivity.changeView();
                                    }
                                }).setCancelable(false).show();

                        // Focus is put on the OK button so it can be pressed with Enter or D-pad
                        // centre.
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setFocusable(true);
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
					}
        			
        		}
        		
        		return false;
			}
		});
        
        
        m_videoView.setOnCompletionListener(new Cocos2dxVideoView.OnVideoEventListener() {
			
			@Override
			public void onVideoEvent(int tag, int event) {
				
				switch (event) {
				case 3: // playback completed
					
					// Auto-advance happens only for TV-series videos with a next URL; films and
					// the last episode end through stopPlay().
					if (VideoInfoManager.getInstance().hasNextUrl() && VideoInfoManager.getInstance().getVideoType() == Constant.VideoType_TvPlay)
					{						
        				m_playActivity.playNext();
        				m_playUi.setSeekBarDraging(false);
        				ToastUtil.showToastC1(m_playActivity, "播放下一集");
					}else{
						
						stopPlay();
					}
					
					break;

				default:
					break;
				}
			}
		});
    }
}
