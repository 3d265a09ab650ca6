/*
 * Full-screen player screen. It reads the chosen video from the VideoInfoManager singleton and
 * plays it from the local IPFS gateway in a Cocos2dxVideoView. It stacks three layers in the
 * static mLayout: the video, the PlayerUI controls and a spinning loading overlay on top. Once
 * built it registers itself with STMediaPlayer. remove() hides the overlay, playNext swaps in the
 * next episode's URL, and stopPlay, removeVideoview and changeView tear down the video view, the
 * controls or both. Back takes two presses within two seconds to leave when PlayerUI allows it;
 * other keys go to PlayerUI.
 */
package com.rallebex.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rallebex.utils.STLocalStorage;
import com.rallebex.utils.ToastUtil;
import com.rallebex.videoinfo.VideoInfoManager;
import com.tv.antmovie.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxVideoView;

/**
 * 视频播放Activity
 *
 */
public class PlayerActivity extends Activity {
	
    private Cocos2dxVideoView m_videoView = null;                                  // 播放窗口
    private String m_videoImg = null;															// 视频Img
    private String m_videoUrl = null;															// 视频URL
    private String m_videoTitle = null;															// 视频名字
    private String m_directors = null;															// 视频导演
    private String m_performers = null;															// 视频演员
    private int m_videoId = 0;																	// 视频Id
    private int m_videoIndex = 0;																// 视频第几集

    private PlayerUI m_playerUi = null;																// PlayUi
    private boolean m_bExitFlag  = false;														// 退出视频标志

    private boolean m_bIsTry = false;
    
    private int m_type_4k = 0;
    private int m_videoType = 0;

    private LinearLayout loadingLayout = null;													// 菊花
	public static FrameLayout mLayout;

	private int screenWidth = 0;																// 获取屏幕宽高
	private int screenHeight = 0;


    /**
     * Activity初始化函数
     * @param savedInstanceState Bundle 
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole session.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		STLocalStorage.getInstance(this); // 初始化本地存储
		
        m_videoImg = VideoInfoManager.getInstance().getImg();

        // The URL points at port 8080 on this device and names the video by its content hash.
        m_videoUrl = "http://127.0.0.1:8080/ipfs/" + VideoInfoManager.getInstance().getVideoHash();      // 本地 IPFS 网关地址

        m_videoTitle = VideoInfoManager.getInstance().getTitle();
        m_directors = VideoInfoManager.getInstance().getDirector();
        m_performers = VideoInfoManager.getInstance().getPerformer();
        m_videoId = VideoInfoManager.getInstance().getVideoId();
        m_videoIndex = VideoInfoManager.getInstance().getVideoIndex();
        m_videoType = VideoInfoManager.getInstance().getVideoType();
		m_type_4k = VideoInfoManager.getInstance().getType_4k();

		// 是否试用标识
		m_bIsTry = getIntent().getBooleanExtra("bIsTry", m_bIsTry);
		STMediaPlayer.getInstance().m_bTryPlay = m_bIsTry;

        m_videoView = new Cocos2dxVideoView(this, 1);
		m_videoView.setKeepRatio(true);
        m_videoView.setVideoFileName(m_videoUrl);

		// Must run before the two calls below, which size the view to the screen; if the height
		// lookup fails, the height stays at its earlier value, 0 on the first call.
		getScreenSize();
		m_videoView.setFullScreenEnabled(true, screenWidth, screenHeight);
		m_videoView.setVideoRect(0, 0, screenWidth, screenHeight);

        mLayout = new FrameLayout(this);
		mLayout.setBackgroundColor(Color.BLACK);

		// Added first so it is drawn beneath the controls and the overlay.
		mLayout.addView(m_videoView);

        m_playerUi = new PlayerUI(this);
        m_playerUi.setVideoInfo(m_videoId, m_videoImg, m_videoTitle, m_directors, m_performers, m_videoIndex, m_videoType);
        // Gives the controls focus and draws them above the video.
        m_playerUi.requestFocus();
        m_playerUi.bringToFront();

		mLayout.addView(m_playerUi);

        setContentView(mLayout);


		// Black cover with a centred spinner, added last so it sits on top of the video until
		// remove() hides it.
		loadingLayout = new LinearLayout(this);
		loadingLayout.setBackgroundColor(Color.BLACK);
		loadingLayout.setGravity(Gravity.CENTER);

		ImageView imageView = new ImageView(this);
		imageView.setBackgroundResource(R.drawable.loading);// 资源文件添加旋转图片

		AnimationSet animationSet = new AnimationSet(true);

		// The pivot is at half the image's own width and height, so it spins about its centre.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);// 旋转效果
		rotateAnimation.setDuration(1000);
		// The rotation repeats forever; one turn takes a second.
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		animationSet.addAnimation(rotateAnimation);

		imageView.startAnimation(animationSet);

		loadingLayout.addView(imageView);

		mLayout.addView(loadingLayout);

		STMediaPlayer.getInstance().setPlayActivity(this);
    }



	public void getScreenSize(){

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(metrics);

		screenWidth = metrics.widthPixels;

		// Level 13 uses getRealHeight, 14–16 use getRawHeight and 17 and up use getRealMetrics,
		// each through reflection; lower levels use metrics.heightPixels. On any reflection
		// exception the stack trace is printed and screenHeight keeps its earlier value.
		int ver = Build.VERSION.SDK_INT;
		// 按系统版本获取包含导航栏在内的屏幕真实高度
		if (ver == 13) {
			try {
				Method mt = display.getClass().getMethod("getRealHeight");
				screenHeight = (Integer) mt.invoke(display);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (ver > 13 && ver < 17) {
			try {
				Method mt = display.getClass().getMethod("getRawHeight");
				screenHeight = (Integer) mt.invoke(display);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (ver >= 17) {
			try {
				Method mt = display.getClass().getMethod("getRealMetrics",DisplayMetrics.class);
				mt.invoke(display, metrics);
				screenHeight = metrics.heightPixels;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			screenHeight = metrics.heightPixels;
		}
	}


	/**
	 * Hides the loading overlay so the video beneath shows through.
	 */
	public void remove(){
		loadingLayout.setVisibility(View.GONE);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Reports session resume and pause to Umeng analytics, paired with the call in onPause.
		MobclickAgent.onResume(this);

	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

    public Cocos2dxVideoView getVideoView() {
        return m_videoView;
    }

    public PlayerUI getPlayerUI() {
        return m_playerUi;
    }

    public void playNext() {
		// The index is advanced before the request, so it stays advanced even when the returned
		// URL is empty.
		VideoInfoManager.getInstance().getVideoUrlByIndex(++m_videoIndex, new VideoInfoManager.onGetVideoUrl() {
			@Override
			public void onGet(final String videoUrl) {
				// Hops to the UI thread, since view calls must run there whatever thread delivers
				// onGet.
				PlayerActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						m_videoUrl = videoUrl;
						// Writes the new index back into the singleton so other readers of
						// VideoInfoManager see the current episode.
						VideoInfoManager.getInstance().setVideoIndex(m_videoIndex);

						// An empty URL leaves the current video and its labels untouched.
						if (!m_videoUrl.equals("")) {
							if (null != m_videoView) {
								m_videoView.reset();
								if(m_type_4k==0) {
									m_videoView.setVideoFileName(m_videoUrl);
								}else if(m_type_4k==1){
									m_videoView.setVideoFileName(m_videoUrl);
								}
							}

							// none when playback was left while the URL was on its way
							if (null != m_playerUi) {
								m_playerUi.setVideoInfo(m_videoId, m_videoImg, m_videoTitle, m_directors, m_performers,
										m_videoIndex, m_videoType);
							}
						}
					}
				});
			}
		});
    }

    /**
     * Stops and detaches the video, destroys the controls, then closes the activity; the null
     * checks let it run after removeVideoview or changeView.
     */
    public void stopPlay() {
		if (null != m_videoView) {
			m_videoView.reset();
			m_videoView.stop();
			mLayout.removeView(m_videoView);
			m_videoView = null;
		}
		
		if (null != m_playerUi) {
			m_playerUi.destroy();
			m_playerUi = null;
		}
		finish();
    }
    
    // 移除播放窗口
    public void removeVideoview() {
        // The same video teardown as stopPlay, but the controls and the activity stay.
        if (null != m_videoView) {
        	m_videoView.reset();
			m_videoView.stop();
			mLayout.removeView(m_videoView);
			m_videoView = null;
		}
    }

    // 销毁播放界面并退出此界面
    public void changeView() {
    	// Only the controls are destroyed; the video view is left as it is before finish().
    	if (null != m_playerUi) {
			m_playerUi.destroy();
			m_playerUi = null;
		}
		finish();
    }

    /**
     * 按键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // true marks the key as handled.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Needs both views present and PlayerUI's consent, otherwise Back takes the
                // default branch.
                if ((null != m_videoView) && (null != m_playerUi) && m_playerUi.canExitPlay()) {
                    // 两秒内再按一次返回才退出
                    if (!m_bExitFlag) {
                    	ToastUtil.showToast(this, "再按一次\"返回\"退出播放!");
                    	m_bExitFlag = true;// 设为true
                        // Clears the flag after 2 seconds on a timer thread, so a second press
                        // must come within that window to exit; the timer then ends its thread.
                        final Timer exitTimer = new Timer();
                        exitTimer.schedule(new TimerTask() {
                            @Override  
                            public void run() {  
                            	m_bExitFlag = false;
                            	exitTimer.cancel();
                            }   
                        }, 2000);  
                    } else {// 为true时退出
                    	// A second press within the window.
                    	stopPlay();
                    }
                    return ret;
                }
                // 不能退出时交给默认处理

            default:
                // Without PlayerUI, keys go to the Activity's default handling.
                if (null != m_playerUi)
                    ret = m_playerUi.onKeyDown(keyCode, event);
                else
                    ret = super.onKeyDown(keyCode, event);
                break;
        }

        return ret;
    }

}
