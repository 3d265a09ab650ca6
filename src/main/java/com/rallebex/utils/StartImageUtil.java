/*
 * Keeps a start image on local storage: updateStartImage downloads an image URL into the app's
 * files directory and records the saved path in STLocalStorage under start_image. The eagerly
 * built singleton reads that path once, when the class loads. getLocalStartImage returns only that
 * loaded value, so a download made later in the same process is not reflected until the class is
 * loaded again.
 */
package com.rallebex.utils;

import android.content.Context;
import android.util.Log;

import com.rallebex.antmovie.MyApplication;

import org.cocos2dx.jsjava.Js2Java;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class StartImageUtil {
	private String			m_imagePath		= "";
	
	static private StartImageUtil instance = new StartImageUtil();
    
	static public StartImageUtil getInstance() {
        return instance;
    }
    
    StartImageUtil(){
    	m_imagePath = STLocalStorage.getInstance(MyApplication.getApplication().getApplicationContext()).getStringItem("start_image");
    	Log.i("StartImageUtil", "m_imagePath:"+m_imagePath);
    }
    
   
    public String getLocalStartImage(){
    	return m_imagePath;
    }
    
    /**
     * Runs the HTTP download on the calling thread; any URL or I/O failure is printed and
     * swallowed, and the path is stored only after the copy and rename steps finish.
     */
    public void updateStartImage(String fileUrl) {
		//获取文件后缀
		String suffix = Js2Java.getImageFormat(fileUrl);
		
		Log.i("StartImageUtil", "suffix:"+suffix);
		
		try {
			//创建URL对象
			URL myURL = new URL(fileUrl);
			//打开Http链接
			HttpURLConnection conn=(HttpURLConnection)myURL.openConnection();
			//连接资源
			conn.connect();
			//获取InputStream
			InputStream is = conn.getInputStream();
			
			Context context = MyApplication.getApplication().getApplicationContext();
			// Reuses one name per suffix; the download goes to a ".tmp" copy that replaces the old
			// one only when complete.
			File imageFile = new File(context.getFilesDir(), "start_image"+ suffix);
			File partFile = new File(imageFile.getPath() + ".tmp");
			if (partFile.exists()) {
				partFile.delete();
			}
			partFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(partFile);
			byte[] buf = new byte[1024];
	        int numread;
	        
	        // Copies in 1024-byte chunks until read reports the end of the stream.
	        while((numread = is.read(buf)) > 0) {
	          fos.write(buf, 0, numread);
	        }
		    
			fos.close();
			is.close();
			partFile.renameTo(imageFile);
			
			//本地缓存
			
			STLocalStorage.getInstance(MyApplication.getApplication().getApplicationContext()).setStringItem("start_image", imageFile.getPath());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
