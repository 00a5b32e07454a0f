/*
 * A view group that places its visible children one after another along its orientation and wraps
 * to a new row or column when the next child would pass the room available. flow does the walk for
 * both passes: onMeasure calls it with place false to learn the size, onLayout calls it with place
 * true and the laid-out size minus padding as the limit. Each line is as thick as its thickest
 * child, and lines are stacked by adding those thicknesses.
 */
package com.tallatia.renjusolver;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Lays its children in a line along its orientation and starts a new line when the next child
 * would pass the size allowed across that line.
 */
public class FlowLayout extends ViewGroup {
	/**
	 * Any value other than LinearLayout.HORIZONTAL is treated as vertical.
	 */
	private int orientation = LinearLayout.HORIZONTAL;

	public FlowLayout(Context context) 
	{
		super(context);
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
		// Line breaks depend on the orientation, so a new measure and layout are needed.
		requestLayout();
	}

	/**
	 * Places the children within limit along the line; returns the size taken along the lines and
	 * across them.
	 */
	private int[] flow(final int limit, final boolean place) {
		final boolean horizontal = orientation == LinearLayout.HORIZONTAL;
		// along is the offset within the current line, across the start of the current line, line
		// its thickness so far and max the longest line.
		int along = 0, across = 0, line = 0, max = 0;
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			final int w = child.getMeasuredWidth();
			final int h = child.getMeasuredHeight();
			final int size = horizontal ? w : h;
			// Wraps only when the line already holds something, so a child larger than the limit
			// gets a line of its own. Example: children 40 wide with a limit of 100 reach 40, then
			// 80, and the third would make 120, so it starts the next line.
			if (along > 0 && along + size > limit) {
				along = 0;
				across += line;
				line = 0;
			}
			if (place) {
				final int x = getPaddingLeft() + (horizontal ? along : across);
				final int y = getPaddingTop() + (horizontal ? across : along);
				child.layout(x, y, x + w, y + h);
			}
			along += size;
			max = Math.max(max, along);
			line = Math.max(line, horizontal ? h : w);
		}
		// The finished lines plus the last one; with no visible children the result is {0, 0}.
		return new int[] { max, across + line };
	}

	/** A spec that is neither EXACTLY nor AT_MOST sets no limit. */
	private static int limitingSpec(final int spec) {
		final int mode = MeasureSpec.getMode(spec);
		// A raw value with both mode bits set, such as WRAP_CONTENT's -2 passed as a spec, is
		// neither mode and becomes an unspecified spec of size 0.
		return mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST ? spec : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final boolean horizontal = orientation == LinearLayout.HORIZONTAL;
		widthMeasureSpec = limitingSpec(widthMeasureSpec);
		heightMeasureSpec = limitingSpec(heightMeasureSpec);
		final int spec = horizontal ? widthMeasureSpec : heightMeasureSpec;
		// No limit unless the spec along the lines carries a size; then the padding on that axis
		// is taken off.
		int limit = Integer.MAX_VALUE;
		if (MeasureSpec.getMode(spec) != MeasureSpec.UNSPECIFIED)
			limit = MeasureSpec.getSize(spec) - (horizontal ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom());
		// Children are measured against the adjusted specs first, because flow reads their
		// measured sizes.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		final int[] size = flow(limit, false);
		final int w = (horizontal ? size[0] : size[1]) + getPaddingLeft() + getPaddingRight();
		final int h = (horizontal ? size[1] : size[0]) + getPaddingTop() + getPaddingBottom();
		// resolveSize takes the spec's size under EXACTLY and the smaller of the two under
		// AT_MOST.
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Placement uses the final bounds minus padding, not the limit used while measuring.
		if (orientation == LinearLayout.HORIZONTAL)
			flow(r - l - getPaddingLeft() - getPaddingRight(), true);
		else
			flow(b - t - getPaddingTop() - getPaddingBottom(), true);
	}
}
