/*
 * Every five minutes, after a first delay of five minutes, reports this node's upload total and
 * used storage to a server. Each tick gathers the values through Js2Java and builds a JSON record
 * with the uid and current time. Js2Java then encrypts the record with the given AES key and IV.
 * Its callback POSTs to the URL with the IPFS id as key and the ciphertext as sign, and a 200
 * reply is parsed as JSON and passed to the JS function st.Java2Js.onMine. Each startMine call
 * adds another schedule to the single timer.
 */
package com.rallebex.mine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.jsjava.Java2Js;
import org.cocos2dx.jsjava.Js2Java;
import org.json.JSONException;
import org.json.JSONObject;

public class Mine {
	public static Mine instance = null;
	private Timer m_mineTimer = null;
	
	Mine() {
		if (m_mineTimer == null) {
			m_mineTimer = new Timer();
		}
	}
	
	public static Mine getInstance() {
		if (instance == null) {
			instance = new Mine();
		}
		
		return instance;
	}
	
	public interface AesEncrypt {
		public void callBack(String sign);
	}
	
	public void startMine(final String url, final String uid, final String aesKey, final String aesIv) {
        m_mineTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	String upFlow  = String.valueOf(Js2Java.getTotalOut());
            	// For example, a share size of 10 and 25 percent used give 10 × 25 / 100.0 = 2.5,
            	// in the share size's unit.
            	String storageUsed  = String.valueOf((Js2Java.getShareStorageSize() * Js2Java.getStorageUsedPercent()/ 100.0f));
            	long time = System.currentTimeMillis();
            	JSONObject obj = new JSONObject();
            	try {
            		obj.put("uid", uid);
					obj.put("up_flow", upFlow);
					obj.put("storage", storageUsed);
					obj.put("time", String.valueOf(time));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
            	
            	Js2Java.aesEncrypt(obj.toString(), aesKey, aesIv, new AesEncrypt() {
					
					@Override
					public void callBack(String sign) {
						String key = Js2Java.getIpfsId();
						try {
				            // Only sign is URL-encoded, so characters in the ciphertext that are
				            // reserved in query strings arrive intact.
				            String urlString = url + "?key=" + key + "&sign=" + URLEncoder.encode(sign, "UTF-8");
				            URL url1 = new URL(urlString);
				          	conn = (HttpURLConnection) url1.openConnection();
				            conn.setRequestMethod("POST");
				            conn.setReadTimeout(60000);
				            conn.connect();
				    		
				    		// Any status other than 200 only disconnects, without reading the
				    		// response body.
				    		int reponse = conn.getResponseCode();
				    		if (reponse == HttpURLConnection.HTTP_OK) {
				    			StringBuffer string = new StringBuffer();
				                String line = new String();
				                BufferedReader responseReader;
								responseReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
								while ((line = responseReader.readLine()) != null) {
					                string.append(line + "\n");
					            }
					            responseReader.close();
					            
					            System.out.println(string.toString());
					            JSONObject obj = new JSONObject(string.toString());
					            Java2Js.getInstance().callJsFunc("st.Java2Js.onMine", obj.toString());
				    		} else {
				    			conn.disconnect();
				    		}
						} catch (IOException | JSONException e) {
							e.printStackTrace();
						}

					}
				});
            }
        }, 5 * 60 * 1000, 5 * 60 * 1000);
	}
	
	/**
	 * One field shared by every callback; each request replaces the connection the previous one
	 * stored.
	 */
	private HttpURLConnection conn = null;

}
