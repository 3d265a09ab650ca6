// Stand-in for the Cocos2d-x engine's video view (not available here): a SurfaceView around the
// platform's MediaPlayer. Like the engine's view, its getters answer 0/false and its controls do
// nothing while the player is not prepared or has been released.
package org.cocos2dx.lib;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class Cocos2dxVideoView extends SurfaceView {

    public interface OnVideoEventListener {
        void onVideoEvent(int tag, int event);
    }

    private static final int EVENT_COMPLETED = 3;

    private final int mViewTag;
    private MediaPlayer mPlayer = new MediaPlayer();
    private boolean mPrepared = false;
    private MediaPlayer.OnPreparedListener mOnPreparedListener = null;
    private OnVideoEventListener mOnVideoEventListener = null;

    public Cocos2dxVideoView(Context context, int tag) {
        super(context);
        mViewTag = tag;
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mOnVideoEventListener != null) {
                    mOnVideoEventListener.onVideoEvent(mViewTag, EVENT_COMPLETED);
                }
            }
        });
    }

    public void setVideoFileName(String path) {
        if (mPlayer == null) {
            return;
        }
        reset();
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e("Cocos2dxVideoView", "cannot open " + path, e);
        }
    }

    // the picture is always scaled to the view's rect
    public void setKeepRatio(boolean keepRatio) {
    }

    /**
     * In this stub the body is empty and the arguments are ignored, whereas the engine's view
     * resizes itself to the full-screen size when enabled and returns to its rect when disabled.
     */
    public void setFullScreenEnabled(boolean enabled, int width, int height) {
    }

    public void setVideoRect(int left, int top, int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = left;
        params.topMargin = top;
        setLayoutParams(params);
    }

    private boolean isReady() {
        return mPlayer != null && mPrepared;
    }

    public void start() {
        if (isReady()) {
            mPlayer.start();
        }
    }

    public void pause() {
        if (isReady()) {
            mPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return isReady() && mPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return isReady() ? mPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return isReady() ? mPlayer.getDuration() : 0;
    }

    public void seekTo(int msec) {
        if (isReady()) {
            mPlayer.seekTo(msec);
        }
    }

    public void reset() {
        if (mPlayer != null) {
            mPrepared = false;
            mPlayer.reset();
        }
    }

    // releases the player; the view is dropped after this
    public void stop() {
        if (mPlayer != null) {
            mPrepared = false;
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        mPlayer.setOnSeekCompleteListener(listener);
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mPlayer.setOnInfoListener(listener);
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mPlayer.setOnErrorListener(listener);
    }

    public void setOnCompletionListener(OnVideoEventListener listener) {
        mOnVideoEventListener = listener;
    }
}
