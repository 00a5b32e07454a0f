/*
 * A text button that opens its own QuickAction popup below itself when clicked; addAction fills
 * that popup with ActionItems.
 */
package com.tallatia.renjusolver;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class ToolBar extends Button {
	QuickAction mQuickAction;
	private ReBar.OnActionItemClickListener listener;

	public ToolBar(Context context) 
	{
		super(context);
		mQuickAction=new QuickAction(context);
		
        this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mQuickAction.show (v);
			}
		});
       this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Each item keeps the listener that was set when it was added, so setListener must come first,
	 * as ReBar.addToolBar does.
	 */
	public void addAction(final int id, final int bmpid, final CharSequence str) {
		final ActionItem item = new ActionItem(this.getContext());
		item.ActionItemSet(id, str, bmpid, listener, mQuickAction);
		mQuickAction.addActionItem(item);
	}

	public void setListener(ReBar.OnActionItemClickListener listener) {
		this.listener = listener;
		
	}
}
