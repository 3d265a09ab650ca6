/*
 * Shows the playback position, the total length and a seek preview for the shared STMediaPlayer,
 * and turns user moves of the seek bar into a delayed seek. A one-second Timer posts messages to
 * update_handler. Its handleMessage refreshes the bar through updateSeekBar, saves play history
 * every fifth second and counts down m_seekCount. onProgressChanged moves the thumb in growing
 * steps, stores the target in m_curSeekPosition and sets m_seekCount to 2, so onSeekEnd calls
 * seekTo on the second tick after the last move. The bar uses a 0–1000 scale, and
 * m_bSeekBarDraging keeps ticks from overwriting the thumb while a seek is pending.
 */
package com.rallebex.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rallebex.utils.PlayHistoryUtil;
import com.rallebex.utils.SizeUtils;
import com.rallebex.videoinfo.VideoInfoManager;
import com.tv.antmovie.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放视频的滚动条及相关控件
 *
 */
public class PlayProgressBar extends FrameLayout{
	private STMediaPlayer m_mediaPlayer = STMediaPlayer.getInstance();

	private TimerTask m_updateTask = null;							// 定时器任务
	private Timer m_updateTimer = null; 							// 定时器用来更新进度显示

	private LinearLayout m_seekTime = null; 						// seek 时时间控件
	private TextView m_seekTimeTxt = null;							// seek 时提示文本 00:00

	private LinearLayout m_videoInfo = null;
	private TextView m_videoDuration = null;						// 影片时间长度

	private SeekBar m_seekBar = null;								// 进度条
	private SimpleDateFormat m_sdf = null;							// 格式化时间显示
    /**
     * While true, updateSeekBar leaves the thumb and the seek text alone; user moves set it, and
     * only onStopTrackingTouch or setSeekBarDraging clear it.
     */
    private boolean m_bSeekBarDraging = false;                      // 表示是否正在拖动

    /**
     * Ticks left before the pending seek is sent. Each user move sets it to 2 and each tick lowers
     * it. onSeekEnd fires only when it reaches exactly 0, so after that it goes negative and stays
     * idle.
     */
    private int m_seekCount = 0;                                    // seek 的次数
    private int m_curSeekPosition = 0;                              // 点击选中时的位置，拖动时用到

    /**
     * Length of the current run of moves in one direction, positive for rightward and negative for
     * leftward; a change of direction restarts it from 0.
     */
    private int m_seekBarOffset = 0;

    /**
     * Last progress seen, used to tell the direction of a move and to skip relabelling when the
     * progress has not changed.
     */
    private int m_oldProgress = 0;

    private int m_videoId = 0;										// 当前视频ID
    private int m_subIndex = 0;										// 当前视频第几集
    private String m_videoImg = "";									// 当前视频IMAGE
    private String m_videoName = "";								// 当前视频名称
    private int m_videoType = 0;                                    // 当前节目的 type
	
	/**
	 * 构造函数
	 */
	public PlayProgressBar(Context context, final PlayerUI parent) {
		super(context);

		SizeUtils.getInstance();
		// GMT0 makes a millisecond count format as elapsed time with no local hour shift, e.g.
		// 3,725,000 ms gives 01:02:05.
		m_sdf = new SimpleDateFormat("HH:mm:ss");
		m_sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));

		LinearLayout seekLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.seek_widget,null);
		addView(seekLayout);

		m_seekBar = (SeekBar)findViewById(R.id.seekbar);
		m_seekBar.setFocusable(true);
		m_seekTime = (LinearLayout)findViewById(R.id.seekTime);
		m_seekTimeTxt = (TextView)findViewById(R.id.seekTimeTxt);
		m_videoInfo = (LinearLayout)findViewById(R.id.videoInfo1);
		m_videoDuration = (TextView)findViewById(R.id.playTimeTxt);

		// 清晰度
		ImageView qualityImage = (ImageView) findViewById(R.id.imageView4K);
		// Only 1080P and 720P, in any letter case after toUpperCase, swap the badge; any other
		// value keeps the image from the layout.
		String quality = VideoInfoManager.getInstance().getQuality().toUpperCase();
		if (quality.equals("1080P")) {
			Log.e("HAHA", quality);
			qualityImage.setImageResource(R.drawable._1080image);
		} else if (quality.equals("720P")) {
			Log.e("HAHA", quality);
			qualityImage.setImageResource(R.drawable._720image);
		}

		m_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
                m_bSeekBarDraging = false;
			}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                m_bSeekBarDraging = true;
            }
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (fromUser) {  // 用户拖动
                    parent.showProgressBar();   // 显示 控制条
                    parent.startHideUiTimer(2000);  // 启动一个 2 秒的 消失 定时器

                    // Outside a touch drag, such as key presses, the bar's own current value is
                    // the base for the step.
                    if (!m_bSeekBarDraging) {
                        progress = m_seekBar.getProgress();
                    }

                    m_bSeekBarDraging = true;
                    m_seekCount = 2;

                    if (m_oldProgress < progress) {
                        if (m_seekBarOffset < 0)
                            m_seekBarOffset = 0;
                        ++m_seekBarOffset;
                    } else {
                        if (m_seekBarOffset > 0)
                            m_seekBarOffset = 0;
                        --m_seekBarOffset;
                    }

                    // Integer division turns the run into extra steps: the third move in one
                    // direction adds 1 and the sixth adds 2, while the first two add nothing, so a
                    // held key speeds up.
                    progress += m_seekBarOffset / 3;

                    m_seekBar.setProgress(progress);

                    float percent = (float) (progress / 1000.0);
                    // Progress maps to milliseconds of the media: with a 7,200,000 ms duration,
                    // progress 250 gives 1,800,000, shown as 00:30:00.
                    m_curSeekPosition = (int) (m_mediaPlayer.getDuration() * percent);

                    if (m_oldProgress < progress) {
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));
                        m_seekTimeTxt.setText(sdf.format(new Date(m_curSeekPosition)));
                    } else if (m_oldProgress > progress) {
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));
                        m_seekTimeTxt.setText(sdf.format(new Date(m_curSeekPosition)));
                    }
                    m_oldProgress = progress;
                    // Centres the time bubble over the thumb: the bar width times progress/1000,
                    // plus the bar's x, minus half the bubble's width.
                    m_seekTime.setX(m_seekBar.getWidth() * progress / 1000 + m_seekBar.getX() - m_seekTime.getWidth()/2);
                }
			}
		});
		
		// update_handler is a field initialiser, so it already exists here, before the timer's
		// first message arrives.
		startProgressUpdateTimer();

	}

    public void setVideoInfo(int videoId, String img, String title, String directors, String performers, int videoIndex, int videoType) {
		m_videoId = videoId;
		m_subIndex = videoIndex;
		m_videoImg = img;
		m_videoName = title;

		TextView titleLabel = (TextView)findViewById(R.id.title);
		titleLabel.setText(title);
        // Types 0 and 1 get no episode label; other types show a 1-based number, so index 0 reads
        // 第1集.
        if (videoType != 0 && videoType != 1) {// 非电影
            TextView level = (TextView) findViewById(R.id.level);
            level.setText("第" + (videoIndex + 1) + "集");
        }

        m_videoType = videoType;
	}

	/**
	 * 更新进度条
	 */
    public void updateSeekBar(){
        int curPosition =  m_mediaPlayer.getCurrentPosition();
        int duration = m_mediaPlayer.getDuration();
        if (!m_bSeekBarDraging){
            // This is float division, so a zero duration gives NaN or infinity, which the int cast
            // turns into 0 or Integer.MAX_VALUE.
            float percent = (float)curPosition / duration;
            m_seekBar.setProgress((int)(percent*1000));
            m_seekTimeTxt.setText(m_sdf.format(new Date(curPosition)));
        }
        m_videoDuration.setText("     "+m_sdf.format(new Date(duration)));
        // Recorded on every tick so the next user move is compared against where the thumb is now.
        m_oldProgress = m_seekBar.getProgress();
        if (m_seekTime != null)
            m_seekTime.setX(m_oldProgress * m_seekBar.getWidth() / 1000 + m_seekBar.getX() - m_seekTime.getWidth()/2);
    }

    public void setSeekBarDraging(boolean bDraging) {
		m_bSeekBarDraging = bDraging;
	}

	/**
	 * 停止进度显示的timer
	 */
	public void stopProgressUpdateTimer() {
		// A cancelled Timer cannot be restarted, so both are nulled and startProgressUpdateTimer
		// builds new ones.
		if (null != m_updateTask) {
			m_updateTask.cancel();
			m_updateTask = null;
		}
		if (null != m_updateTimer) {
			m_updateTimer.cancel();
			m_updateTimer = null;
		}
	}
	
	/**
	 * 开始进度显示的timer
	 */
	public void startProgressUpdateTimer() {
		// Refreshes once right away; the timer then repeats the refresh every 1000 ms, starting
		// immediately.
		updateSeekBar();
		if(m_updateTask == null){
			m_updateTask = new TimerTask() {
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    update_handler.sendMessage(message);
                }
            };
		}
        if (m_updateTimer == null) {
            m_updateTimer = new Timer();
            m_updateTimer.schedule(m_updateTask, 0, 1000);
        }
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this view, so ticks
	 * from the Timer thread are handed back to that thread before any view is touched.
	 */
	Handler update_handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                updateSeekBar();

                int playTime = (int)Math.ceil(m_mediaPlayer.getCurrentPosition() / 1000);
                // Saves history on whole seconds divisible by 5 and skips second 0.
                if (playTime > 0 && playTime%5 == 0) {
                	// Within the last 10 seconds a position of 0 is saved, so the next play starts
                	// from the beginning.
                	if(m_mediaPlayer.getCurrentPosition()>(m_mediaPlayer.getDuration()-10000)){//如果播放时间大于总时间减去10秒钟
                		playTime = 0;//将保存的时间置为0
					}
                	int videoLength = (int) Math.ceil(m_mediaPlayer.getDuration() / 1000);

                    PlayHistoryUtil.getInstance().setPlayHistory(m_videoId, m_subIndex, m_videoImg, playTime, videoLength, m_videoName, m_videoType);
                }

                m_seekCount--;
                if (m_seekCount == 0) {
                    onSeekEnd();
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Clears the acceleration run and jumps to the last target computed in onProgressChanged.
     */
    private void onSeekEnd(){
        m_seekBarOffset = 0;
        m_mediaPlayer.seekTo(m_curSeekPosition);
    }

	public void setFocusEnable(boolean bEnable) {
		m_seekBar.setFocusable(bEnable);
		m_seekBar.setFocusableInTouchMode(bEnable);
	}

    public void setSeekEnable(boolean enabled) {
        if (m_seekBar != null) {
            m_seekBar.setEnabled(enabled);
        }
    }
}
