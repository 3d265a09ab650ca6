package com.rallebex.utils;

import com.rallebex.antmovie.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Play history, newest first, one record per video, kept in STLocalStorage as a JSON array.
 */
public class PlayHistoryUtil {
	private static final String KEY = "play_history";
	private static PlayHistoryUtil instance = null;

	public static PlayHistoryUtil getInstance() {
		if (instance == null) {
			instance = new PlayHistoryUtil();
		}
		return instance;
	}

	private STLocalStorage storage() {
		return STLocalStorage.getInstance(MyApplication.getApplication());
	}

	private JSONArray load() {
		String text = storage().getStringItem(KEY);
		try {
			return text.equals("") ? new JSONArray() : new JSONArray(text);
		} catch (JSONException e) {
			e.printStackTrace();
			return new JSONArray();
		}
	}

	// playTime and videoLength in seconds
	public void setPlayHistory(int videoId, int subIndex, String img, int playTime, int videoLength, String videoName, int videoType) {
		JSONArray history = new JSONArray();
		try {
			JSONObject record = new JSONObject();
			record.put("videoId", videoId);
			record.put("subIndex", subIndex);
			record.put("img", img);
			record.put("playTime", playTime);
			record.put("videoLength", videoLength);
			record.put("videoName", videoName);
			record.put("videoType", videoType);
			history.put(record);

			JSONArray old = load();
			for (int i = 0; i < old.length(); i++) {
				if (old.getJSONObject(i).getInt("videoId") != videoId) {
					history.put(old.getJSONObject(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		storage().setStringItem(KEY, history.toString());
	}

	// "" when the video has no record
	public String getPlayHistory(int videoId) {
		JSONArray history = load();
		for (int i = 0; i < history.length(); i++) {
			JSONObject record = history.optJSONObject(i);
			if (record != null && record.optInt("videoId") == videoId) {
				return record.toString();
			}
		}
		return "";
	}

	public String getAllPlayHistory() {
		return load().toString();
	}
}
