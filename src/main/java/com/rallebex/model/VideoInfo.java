package com.rallebex.model;

import java.util.List;

/**
 * A video as JS hands it to the player (parsed with Gson; JSON names are the field names).
 */
public class VideoInfo {
	private String img;
	private String title;
	private String director;
	private String performer;
	private int videoId;
	private int videoIndex;
	private int videoType;
	private int type_4k;
	private String quality;
	private List<UrlItem> list;

	public static class UrlItem {
		private String hash;

		public String getHash() {
			return hash;
		}
	}

	public String getImg() {
		return img;
	}

	public String getTitle() {
		return title;
	}

	public String getDirector() {
		return director;
	}

	public String getPerformer() {
		return performer;
	}

	public int getVideoId() {
		return videoId;
	}

	public int getVideoIndex() {
		return videoIndex;
	}

	public void setVideoIndex(int videoIndex) {
		this.videoIndex = videoIndex;
	}

	public int getVideoType() {
		return videoType;
	}

	public int getType_4k() {
		return type_4k;
	}

	public String getQuality() {
		return quality;
	}

	public List<UrlItem> getList() {
		return list;
	}
}
