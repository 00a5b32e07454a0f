/*
 * A popup that shows a row of ActionItems below a toolbar button, centred across the screen. The
 * constructor sets up the content layout and makes an outside touch close the popup. addActionItem
 * fills the popup, and show measures it and places it below the anchor.
 */
package com.tallatia.renjusolver;

import android.content.Context;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class QuickAction extends PopupWindow {
	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_AUTO = 4;

	private FlowLayout mTrack;
	FrontEnd parent;
	int screenWidth;
	public QuickAction(Context context) 
	{
		super(context);
		// The context must be a FrontEnd, and its window manager supplies the screen width, which
		// is read only once here.
		parent=(FrontEnd)context;
		mTrack = new FlowLayout(context);
		setContentView(mTrack);
				
		this.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
	            // A touch outside the popup closes it and is consumed.
	            if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
	            	QuickAction.this.dismiss();
	                return true;
	            }
				return false;
			}
		});
		
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(true);

		WindowManager wm=parent.getWindowManager();
		Display d=wm.getDefaultDisplay();
		screenWidth = d.getWidth();
	}
	public void addActionItem(ActionItem action) {
		mTrack.addView(action);
	}
	
	public void show (View anchor) {

		int [] location=new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0],location[1],location[0]+anchor.getWidth(),location[1]+anchor.getHeight());

		mTrack.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

		mTrack.measure(ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
		int rootWidth  = mTrack.getMeasuredWidth();
		// Centres the popup by its measured width, so a screen of 720 and a popup of 300 give x
		// 210.
		int xPos 	= (screenWidth - rootWidth) / 2;
		
		// popup is centred horizontally, just below the anchor
		int yPos 	= anchorRect.bottom;
		showAtLocation(anchor, Gravity.NO_GRAVITY, xPos , yPos);
	}
}
