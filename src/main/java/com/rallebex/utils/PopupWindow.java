/*
 * Builds a focusable overlay from the popup_window layout, which holds seven buttons, and lets the
 * caller attach a click listener to each button through its own setter. The constructor inflates
 * the layout, makes every button focusable, adds the layout as the only child and then puts focus
 * on the pay8 button, so key navigation starts there. Every key press is passed straight to the
 * FrameLayout handling.
 */
package com.rallebex.utils;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tv.antmovie.R;

public class PopupWindow extends FrameLayout {
	private Button btn_8 = null;
	private Button btn_25 = null;
	private Button btn_60 = null;
	private Button btn_120 = null;
	private Button btn_198 = null;
	private Button btn_1999 = null;
	private Button btn_Close = null;
	private TextView tip_view = null;

	public PopupWindow(Context context) {	
		super(context);
		
		// Makes the container focusable, including in touch mode, so it can receive key input.
		setFocusableInTouchMode(true);
		setFocusable(true);

		FrameLayout popup_window = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.popup_window, null);
		
		btn_8 = (Button) popup_window.findViewById(R.id.pay8);
		btn_8.setFocusable(true);
		
		btn_25 = (Button) popup_window.findViewById(R.id.pay25);
		btn_25.setFocusable(true);
		
		btn_60 = (Button) popup_window.findViewById(R.id.pay60);
		btn_60.setFocusable(true);
		
		btn_120 = (Button) popup_window.findViewById(R.id.pay120);
		btn_120.setFocusable(true);
		
		btn_198 = (Button) popup_window.findViewById(R.id.pay198);
		btn_198.setFocusable(true);
		
		btn_1999 = (Button) popup_window.findViewById(R.id.pay1999);
		btn_1999.setFocusable(true);
		
		btn_Close = (Button) popup_window.findViewById(R.id.payclose);
		btn_Close.setFocusable(true);
		
		addView(popup_window);
		// Focus is requested only after addView, once the button is attached under this view.
		btn_8.requestFocus();
	}
	
	/**
	 * Each setter replaces any listener set earlier on that button; until one is set, a click does
	 * nothing from this class.
	 */
	public void setBtn_8ClickLis(View.OnClickListener listener){
		btn_8.setOnClickListener(listener);
	}

	public void setBtn_25ClickLis(View.OnClickListener listener){
		btn_25.setOnClickListener(listener);
	}
	
	public void setBtn_60ClickLis(View.OnClickListener listener){
		btn_60.setOnClickListener(listener);
	}
	
	public void setBtn_120ClickLis(View.OnClickListener listener){
		btn_120.setOnClickListener(listener);
	}
	
	public void setBtn_198ClickLis(View.OnClickListener listener){
		btn_198.setOnClickListener(listener);
	}
	
	public void setBtn_1999ClickLis(View.OnClickListener listener){
		btn_1999.setOnClickListener(listener);
	}
	public void setBtn_CloseClickLis(View.OnClickListener listener){
		btn_Close.setOnClickListener(listener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		switch (keyCode) {
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

}
