/*
 * Calls JavaScript functions in the Cocos2d-x runtime from Java. Each callJsFunc overload builds a
 * source string such as name("arg",true). It then posts evaluation of that string to the GL thread
 * of the activity stored by setApp. setApp must run before any call, because mApp is dereferenced
 * without a check. The notify and event methods pass fixed function names with one string
 * argument, which is empty when there is nothing to send.
 */
package org.cocos2dx.jsjava;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class Java2Js {

	protected static final String TAG = "Java2Js";
	public static Java2Js java2js = null;
	public static Cocos2dxActivity mApp = null;

	/**
	 * Creates the instance on first call. mApp is static, so it is shared regardless of which
	 * instance set it.
	 */
	public static Java2Js getInstance() {
		if (java2js == null) {
			java2js = new Java2Js();
		}
		return java2js;
	}
	
	public void setApp(Cocos2dxActivity app) {
		mApp = app;
	}
	
	public void callJsFunc(final String func) {
		// Evaluation is deferred to the GL thread, so the arguments are captured as final values
		// and read when the runnable runs.
		mApp.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString(func + "()");
			}
		});
	}
	
	public void callJsFunc(final String func, final boolean bool) {
		mApp.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// The boolean is inserted as the literal true or false, giving for example
				// f(true).
				Cocos2dxJavascriptJavaBridge.evalString(func + "(" + bool + ")");
			}
		});
	}

	public void callJsFunc(final String func, final String jsonStr, final boolean bool) {
		mApp.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// escape for a double-quoted JS string literal
				String arguments = jsonStr.replace("\\", "\\\\").replace("\"", "\\\"")
						.replace("\n", "\\n").replace("\r", "\\r");
				// For jsonStr {"a":1} and true, the evaluated text is f("{\"a\":1}",true).
				Cocos2dxJavascriptJavaBridge.evalString(func + "(\"" + arguments + "\"," + bool + ")");
			}
		});
	}

	public void callJsFunc(final String func, final String jsonStr) {
		mApp.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// escape for a double-quoted JS string literal
				String arguments = jsonStr.replace("\\", "\\\\").replace("\"", "\\\"")
						.replace("\n", "\\n").replace("\r", "\\r");
				Cocos2dxJavascriptJavaBridge.evalString(func + "(\"" + arguments + "\")");
			}
		});
	}

	public void notifyImageDownFinished(String url) {
		callJsFunc("st.Java2Js.onImageDownFinished", url);
	}
	
	public void whenWaitOver() {
		// An empty argument still produces a quoted argument, whenWaitOver("").
		callJsFunc("st.Java2Js.whenWaitOver", "");
	}

	public void notifyUpdate(String jsonstr) {
		callJsFunc("st.Java2Js.onNotifyUpdate", jsonstr);
	}

	public void onTryPlayEnd(){
		callJsFunc("st.Java2Js.onTryPlayEnd", "");
	}

	public void notifyWxCode(String code) {
		callJsFunc("st.Java2Js.onWxCodeResp", code);
	}

}
