/*
 * Renders the app once for a look: it builds FrontEnd under Robolectric, waits 200 ms and runs the
 * main looper so work that comes later than setup can show, then draws the window's decor view
 * into a bitmap of its size. The picture is written as a PNG to target/screen.png.
 */
package com.tallatia.renjusolver;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: Robolectric hosts FrontEnd, and the window's picture goes to target/screen.png.
 * Run it with mvn -q test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		final FrontEnd frontEnd = Robolectric.buildActivity(FrontEnd.class).setup().get();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		final View window = frontEnd.getWindow().getDecorView();
		final Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality value 100 does not change the output.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
