/*
 * An image button shown inside a QuickAction popup. ActionItemSet gives it an id, a square size of
 * twice FrontEnd.fontSize and an image tile from ReBar.bmpicons, and a click hands the popup and
 * the button's own id to the listener.
 */
package com.tallatia.renjusolver;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class ActionItem extends ImageButton {
	private int icon = -1;
	private CharSequence title;
	
	public ActionItem(Context context) 
	{
		super(context);
	}
	
	 /**
	  * Needs ReBar.bmpicons to be built already, and bmpid must index it; bmpid -1 leaves the
	  * button without an image.
	  */
	 public void ActionItemSet(final int id, final CharSequence title, final int bmpid, final ReBar.OnActionItemClickListener listener, final QuickAction qa)
	{
		setId(id);
		this.title = title;
		this.icon = bmpid;
		final int iconsize = (int) (FrontEnd.fontSize * 2);
		this.setLayoutParams(new ViewGroup.LayoutParams(iconsize,iconsize));
		if (this.icon != -1)
			this.setImageBitmap(ReBar.bmpicons[this.icon]);
		
			
        this.setOnClickListener(new OnClickListener() {
	           @Override
	           public void onClick(View v) {
	               if ( listener != null ) 
	            	   listener.onItemClick(qa, v.getId());
	           }
        });
    }
}
