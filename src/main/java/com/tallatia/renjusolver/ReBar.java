/*
 * A toolbar of text buttons, each of which opens its own popup of icon actions. The first ReBar
 * built cuts the shared icon strip into tiles, which every ActionItem later reads from bmpicons.
 */
package com.tallatia.renjusolver;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ReBar extends FlowLayout {
	public OnActionItemClickListener mItemClickListener;
    Context context;
    static final int num_icon=72;
	
    public static Bitmap bmpall=null;
	public static Bitmap[] bmpicons=null;

	public ReBar(Context context) 
	{
		super(context);
		this.context = context;
		if (bmpall == null)
			bmpall = BitmapFactory.decodeResource(getResources(), R.drawable.icons);
		// Built once while the class stays loaded, using the fontSize at that time; later size
		// changes keep the cached tiles. A 2304 px strip gives 32 px tiles, scaled to 60 px when
		// fontSize is 30.
		if (bmpicons == null) {
			// slice the icon strip into equal-width tiles and scale each one
			bmpicons=new Bitmap[num_icon];
			for (int i=0;i<num_icon;i++) {
				int iconsize = (int) (FrontEnd.fontSize * 2);
				final int xsize=bmpall.getWidth()/num_icon;
				final int ysize=bmpall.getHeight();
				Bitmap bmptemp=Bitmap.createBitmap(bmpall,i*xsize,0,xsize,ysize);
				bmpicons[i]=Bitmap.createScaledBitmap(bmptemp, iconsize, iconsize, false);
				// A tile already at the icon size may come back as itself, and that one is kept.
				if (bmpicons[i] != bmptemp)
					bmptemp.recycle();
			}
		}
	}
	
	public interface OnActionItemClickListener {
        void onItemClick(QuickAction quickAction,final int pos);
    }
	
	/**
	 * Copies the current listener into the new button, so setOnActionItemClickListener must be
	 * called before this.
	 */
	public ToolBar addToolBar(final int id, final int bmpid,final CharSequence str) {
		final ToolBar item = new ToolBar(getContext());
	    item.setText(str);
	    item.setTextSize(FrontEnd.fontSize);
	    item.setListener(mItemClickListener);
	    addView(item);
	    return item;
	  }

    public void setOnActionItemClickListener(final OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
			super.onAttachedToWindow();
	}	

	@Override
	protected void onDetachedFromWindow() {
			removeAllViews();
		super.onDetachedFromWindow();
	}    
}
