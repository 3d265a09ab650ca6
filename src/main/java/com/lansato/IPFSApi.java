package com.lansato;

import com.rallebex.utils.FileUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the local node's HTTP API, on the address that IPFSDaemon.init configures.
 */
public class IPFSApi {
	private static final String API_ADDRESS = "http://127.0.0.1:4002";
	private static IPFSApi instance = null;

	public static IPFSApi getInstance() {
		if (instance == null) {
			instance = new IPFSApi();
		}
		return instance;
	}

	/**
	 * POSTs to the API path; null when the node does not answer, answers other than 200, or sends
	 * no JSON object.
	 */
	public JSONObject execApi(String path) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(API_ADDRESS + path).openConnection();
			conn.setRequestMethod("POST");
			// short: the daemon service asks every 5 seconds
			conn.setConnectTimeout(1000);
			conn.setReadTimeout(3000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return new JSONObject(FileUtil.readText(conn.getInputStream()));
		} catch (IOException | JSONException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
