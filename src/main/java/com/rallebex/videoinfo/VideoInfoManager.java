/*
 * Holds one parsed VideoInfo per process and serves its fields to callers. updateVideoInfo
 * replaces that object whenever Gson yields a non-null result. Every other method reads
 * m_videoInfo directly, so one successful update must come before any getter, setter or URL
 * lookup. The stored video index selects which UrlItem's hash getVideoHash returns and where
 * hasNextUrl looks for a following entry.
 */
package com.rallebex.videoinfo;

import android.util.Log;

import com.google.gson.Gson;
import com.rallebex.model.VideoInfo;
import com.rallebex.model.VideoInfo.UrlItem;

import java.util.List;

public class VideoInfoManager {
	public interface onGetVideoUrl {
		public void onGet(String url);
	}
	
	/**
	 * Created eagerly when the class loads, so getInstance always returns the same object.
	 */
	private static VideoInfoManager instance = new VideoInfoManager();
	/**
	 * Stays null until the first successful updateVideoInfo.
	 */
	private VideoInfo m_videoInfo = null;
	
	private VideoInfoManager() {
		
	}
	
	public static VideoInfoManager getInstance() {
		return instance;
	}

	public void updateVideoInfo(String videoInfoJson) {
		Log.i("VideoInfoManager", String.valueOf(videoInfoJson));
        try {
            // On malformed JSON (the exception is printed), or empty or null text, the previous
            // VideoInfo is kept, so a failed update leaves stale data rather than clearing it.
            VideoInfo videoInfo = new Gson().fromJson(videoInfoJson, VideoInfo.class);
            if (videoInfo != null) {
                m_videoInfo = videoInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    public String getImg() {
        return m_videoInfo.getImg();
    }

    public String getVideoHash() {
        int videoIndex = m_videoInfo.getVideoIndex();
        List<UrlItem> urlList = m_videoInfo.getList();
        String videoHash = "";
        // This checks only the upper bound. With three items, index 2 returns the third hash, and
        // index 3 falls through to the empty string.
        if (urlList.size() > 0 && videoIndex <= urlList.size() - 1) {
            videoHash = m_videoInfo.getList().get(videoIndex).getHash();
        }
        return videoHash;
    }

    /**
     * The callback runs synchronously, and only when the index is within the list. Otherwise it is
     * never called, so callers cannot rely on a reply. The URL is a fixed prefix followed by the
     * item's hash.
     */
    public void getVideoUrlByIndex(int index, onGetVideoUrl callback) {
        List<UrlItem> urlList = VideoInfoManager.getInstance().getList();
        if (urlList.size() > 0 && index <= urlList.size() - 1) {
            String hash = m_videoInfo.getList().get(index).getHash();
            String url = "http://127.0.0.1:8080/ipfs/" + hash;
            callback.onGet(url);
        }
    }
	
	public List<UrlItem> getList() {
		return m_videoInfo.getList();
	}
	
	public String getTitle() {
		return m_videoInfo.getTitle();
	}
	
	public String getDirector() {
		return m_videoInfo.getDirector();
	}
	
	public String getPerformer() {
		return m_videoInfo.getPerformer();
	}

	public int getVideoId() {
		return m_videoInfo.getVideoId();
	}
	
	public int getVideoIndex() {
		return m_videoInfo.getVideoIndex();
	}
	
	/**
	 * This writes into the shared VideoInfo, so it changes what getVideoHash and hasNextUrl see. A
	 * later updateVideoInfo replaces the object and the index along with it.
	 */
	public void setVideoIndex(int videoIndex) {
		m_videoInfo.setVideoIndex(videoIndex);
	}
	
	public int getVideoType() {
		return m_videoInfo.getVideoType();
	}
	
	public int getType_4k() {
		return m_videoInfo.getType_4k();
	}
	
	public String getQuality() { // 清晰度
		return m_videoInfo.getQuality();
	}
	
    /**
     * With an index of 1 and three items, 2 < 3 gives true. With an index of 2, 3 < 3 gives false.
     */
    public boolean hasNextUrl() {
    	int videoIndex = m_videoInfo.getVideoIndex();
        List<UrlItem> urlList = VideoInfoManager.getInstance().getList();
        return videoIndex + 1 < urlList.size();
    }
}
