/*
 * Wraps one private SharedPreferences file named LocalStorage with typed get and set calls, shared
 * through a lazily created instance.
 */
package com.rallebex.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class STLocalStorage {
	private static STLocalStorage instance = null;
	/**
	 * These are static, so every instance, even one built with the public constructor, uses the
	 * same preferences and editor.
	 */
	private static SharedPreferences m_stSharedPreferences = null;
	private static SharedPreferences.Editor m_editor = null;
	
	public static STLocalStorage getInstance(Context ctx) {
        if (instance == null) {
        	instance = new STLocalStorage(ctx);
        }
        return instance;
    }      
	
	public STLocalStorage(Context ctx){
		initInstance(ctx);
	}
	
	
	public void initInstance(Context ctx){
		
		m_stSharedPreferences = ctx.getSharedPreferences("LocalStorage", Context.MODE_PRIVATE);
		m_editor = m_stSharedPreferences.edit();
	}
	
	public void setStringItem(String key,String value){
		m_editor.putString(key, value);
		// Each setter commits synchronously before returning.
		m_editor.commit();
	}
	
	public String getStringItem(String key){
		// Missing keys read as an empty string, -1 or false, depending on the getter.
		return m_stSharedPreferences.getString(key, "");
	}
	
	public void setIntItem(String key,int value){
		m_editor.putInt(key, value);
		m_editor.commit();
	}
	
	public int getIntItem(String key){
		return m_stSharedPreferences.getInt(key, -1);
	}
	
	public void setBooleanItem(String key,boolean value){
		m_editor.putBoolean(key, value);
		m_editor.commit();
	}
	
	public boolean getBooleanItem(String key){
		return m_stSharedPreferences.getBoolean(key, false);
	}
}
