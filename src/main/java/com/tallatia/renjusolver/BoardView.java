package com.tallatia.renjusolver;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * The board: native code draws into a square bitmap of side SIDE, which the view shows scaled to
 * fit. The bitmap exists from construction, so drawing does not wait for a layout.
 */
public class BoardView extends View {
	// Read by the kernel through JNI.
	static final int SIDE = 480;
	final Bitmap bitmap = Bitmap.createBitmap(SIDE, SIDE, Bitmap.Config.ARGB_8888);
	private final Canvas canvas = new Canvas(bitmap);
	private final Paint paint = new Paint();
	private final Rect shown = new Rect();

	public BoardView(Context context) 
	{
		super(context);
		paint.setStrokeWidth(2);
	}

	/** Fills path with the ARGB colour fill and outlines it with line. */
	void drawPoly(final Path path, final int line, final int fill) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fill);
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(line);
		canvas.drawPath(path, paint);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		final int side = Math.min(w, h);
		shown.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
	}

	@Override
	protected void onDraw(Canvas c) {
		c.drawBitmap(bitmap, null, shown, null);
	}

	/** A touch down goes to the kernel in the bitmap's coordinates. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && shown.width() > 0) {
			final int x = (int) ((event.getX() - shown.left) * SIDE / shown.width());
			final int y = (int) ((event.getY() - shown.top) * SIDE / shown.height());
			((FrontEnd) getContext()).sendKey(x, y, FrontEnd.LEFT_BUTTON);
		}
		return true;
	}
}
