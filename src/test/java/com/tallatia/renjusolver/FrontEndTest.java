/*
 * Robolectric tests of the FrontEnd activity that read the board from BoardView's bitmap and drive
 * it through taps, keys and jniDoEvent action numbers. They cover the start screen and clock, the
 * end of the clock's timer on destroy, FlowLayout's wrapping, placing and taking back stones, the
 * toolbar popup, the options menu, the settings dialog, text translation, and saving and opening
 * games through FileDialog requests.
 */
package com.tallatia.renjusolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FrontEndTest {
	/**
	 * ARGB colours expected in the bitmap: the board's ground, black and white as read at stones;
	 * BLACK is also what the grid lines show.
	 */
	static final int BOARD = 0xFFDCB35C, BLACK = 0xFF000000, WHITE = 0xFFFFFFFF;
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	FrontEnd frontEnd;

	@Before
	public void start() {
		frontEnd = Robolectric.buildActivity(FrontEnd.class).setup().get();
	}

	static int pos(int i, int n) {
		return (i + 1) * BoardView.SIDE / (n + 1);
	}

	/** The bitmap's colour a little off point (col, row), off its lines. */
	int stone(int col, int row, int n) {
		// For (7, 7) on 15 lines this reads pixel (244, 244).
		return frontEnd.boardView.bitmap.getPixel(pos(col, n) + 4, pos(row, n) + 4);
	}

	void tap(int col, int row, int n) {
		final BoardView v = frontEnd.boardView;
		// Inverts BoardView's fit: the bitmap is drawn as a centred square of the view's smaller
		// side, so a bitmap point p lands at the margin plus p times scale; e.g. a 1000 by 800
		// view gives scale 800/480 and a left margin of 100.
		final float scale = Math.min(v.getWidth(), v.getHeight()) / (float) BoardView.SIDE;
		final float x = (v.getWidth() - BoardView.SIDE * scale) / 2 + pos(col, n) * scale;
		final float y = (v.getHeight() - BoardView.SIDE * scale) / 2 + pos(row, n) * scale;
		// Only ACTION_DOWN is sent, the one action BoardView passes on.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsToolbarsBoardAndClock() throws Exception {
		assertEquals("Game", ((TextView) frontEnd.rebar.getChildAt(0)).getText().toString());
		assertEquals("Tools", ((TextView) frontEnd.rebar.getChildAt(1)).getText().toString());
		// Point (0, 0) holds no stone, so the off-line pixel shows the board's colour.
		assertEquals(BOARD, stone(0, 0, 15));
		// Six pixels below the corner point, at (30, 36), lies on the first vertical line.
		assertEquals(BLACK, frontEnd.boardView.bitmap.getPixel(pos(0, 15), pos(0, 15) + 6));
		// The clock text is not there right after setup, so this polls up to 100 times, 20 ms
		// apart, running the looper each time.
		for (int i = 0; i < 100 && frontEnd.myTextView.getText().length() == 0; i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(frontEnd.myTextView.getText().toString().matches("\\d+:\\d\\d:\\d\\d"));
	}

	@Test
	public void destroyStopsTheClockTimer() throws Exception {
		// Threads alive before the activity starts, so only its own timer is picked out below.
		final Set<Thread> running = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		final ActivityController<FrontEnd> controller = Robolectric.buildActivity(FrontEnd.class).setup();
		final Set<Thread> timers = new HashSet<Thread>();
		for (final Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Timer-") && !running.contains(t)) timers.add(t);
		assertEquals(1, timers.size());
		controller.destroy();
		for (final Thread t : timers) {
			// Destroy has to end the timer so its thread finishes within the 2 s wait.
			t.join(2000);
			assertFalse(t.isAlive());
		}
	}

	@Test
	public void flowLayoutWrapsAlongItsOrientation() {
		final FlowLayout flow = new FlowLayout(frontEnd);
		for (int i = 0; i < 3; i++) {
			final View child = new View(frontEnd);
			child.setLayoutParams(new LinearLayout.LayoutParams(40, 30));
			flow.addView(child);
		}
		// Three 40 by 30 children under AT_MOST 100: two fit on the first line (80), the third
		// wraps, giving 80 wide and 60 high; the height spec 0 is unspecified.
		flow.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST), 0);
		flow.layout(0, 0, flow.getMeasuredWidth(), flow.getMeasuredHeight());
		assertEquals(80, flow.getMeasuredWidth());
		assertEquals(60, flow.getMeasuredHeight());
		assertEquals(0, flow.getChildAt(2).getLeft());
		assertEquals(30, flow.getChildAt(2).getTop());
		flow.setOrientation(LinearLayout.VERTICAL);
		// Vertical with EXACTLY 70: two 30-high children fill 60, the third would reach 90, so it
		// starts a second column 40 to the right, making the width 80.
		flow.measure(0, View.MeasureSpec.makeMeasureSpec(70, View.MeasureSpec.EXACTLY));
		flow.layout(0, 0, flow.getMeasuredWidth(), 70);
		assertEquals(80, flow.getMeasuredWidth());
		assertEquals(40, flow.getChildAt(2).getLeft());
		assertEquals(0, flow.getChildAt(2).getTop());
		// QuickAction's WRAP_CONTENT specs set no limit: one line
		flow.setOrientation(LinearLayout.HORIZONTAL);
		flow.measure(-2, -2);
		// Three 40-wide children on one line: 3 * 40 = 120.
		assertEquals(120, flow.getMeasuredWidth());
	}

	@Test
	public void tapsPlaceAlternatingStonesOnFreePoints() {
		// Black moves first and colours alternate: (7, 7) black, then (8, 7) white.
		tap(7, 7, 15);
		tap(8, 7, 15);
		assertEquals(BLACK, stone(7, 7, 15));
		assertEquals(WHITE, stone(8, 7, 15));
		// A tap on an occupied point leaves it as it was, shows Occupied and does not pass the
		// turn, so the next free tap is black again.
		tap(7, 7, 15);
		assertEquals(BLACK, stone(7, 7, 15));
		assertEquals("Occupied", ShadowToast.getTextOfLatestToast());
		tap(9, 7, 15);
		assertEquals(BLACK, stone(9, 7, 15));
	}

	@Test
	public void backTakesTheLastStoneThenQuits() {
		// The first back removes the only stone and keeps the activity; the second, with nothing
		// left to take back, finishes it.
		tap(3, 3, 15);
		frontEnd.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(BOARD, stone(3, 3, 15));
		assertFalse(frontEnd.isFinishing());
		frontEnd.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(frontEnd.isFinishing());
	}

	@Test
	public void toolbarPopupNewClearsTheBoard() {
		tap(3, 3, 15);
		final ToolBar game = (ToolBar) frontEnd.rebar.getChildAt(0);
		// Clicking the Game toolbar opens its QuickAction; the item with id 101 clears the board
		// and closes the popup.
		game.performClick();
		assertTrue(game.mQuickAction.isShowing());
		game.mQuickAction.getContentView().findViewById(101).performClick();
		assertFalse(game.mQuickAction.isShowing());
		assertEquals(BOARD, stone(3, 3, 15));
	}

	@Test
	public void menuActionOpensTheOptionsMenuAndQuitFinishes() {
		// No Quit view exists until action 105 opens the options menu and the looper has run.
		assertTrue(shownWithText("Quit").isEmpty());
		frontEnd.jniDoEvent(105, 0, 0);
		idle();
		shownWithText("Quit").get(0).performClick();
		assertTrue(frontEnd.isFinishing());
	}

	/** The views that show text in any window, the options menu's panel among them. */
	static ArrayList<View> shownWithText(String text) {
		final ArrayList<View> views = new ArrayList<View>();
		// Each root view known to WindowManagerGlobal is searched, so views in windows other than
		// the activity's are found too.
		for (final String root : WindowManagerGlobal.getInstance().getViewRootNames())
			WindowManagerGlobal.getInstance().getRootView(root).findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		return views;
	}

	AlertDialog settings() {
		// Action 104 opens the settings dialog; the latest AlertDialog is taken to be it.
		frontEnd.jniDoEvent(104, 0, 0);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	void press(AlertDialog dialog, int button) {
		// The looper is run after the click so work posted by the button's handler takes effect
		// before the assertions.
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void settingsAreShownTakenAndKept() {
		AlertDialog dialog = settings();
		// Four children; ids 1, 2 and 3 are a spinner, a check box and a text field.
		assertEquals(4, frontEnd.dialogLayout.getChildCount());
		((Spinner) frontEnd.dialogLayout.findViewById(1)).setSelection(1);
		((CheckBox) frontEnd.dialogLayout.findViewById(2)).setChecked(false);
		((EditText) frontEnd.dialogLayout.findViewById(3)).setText("6");
		// After OK the board has 19 lines, as the black line below its corner shows, and the first
		// tap on the middle shows a white stone.
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(BLACK, frontEnd.boardView.bitmap.getPixel(pos(0, 19), pos(0, 19) + 6));
		tap(9, 9, 19);
		assertEquals(WHITE, stone(9, 9, 19));

		// Reopening shows the kept values; the changes made next are dropped by Cancel, so the
		// white stone stays.
		dialog = settings();
		assertEquals(1, ((Spinner) frontEnd.dialogLayout.findViewById(1)).getSelectedItemPosition());
		assertFalse(((CheckBox) frontEnd.dialogLayout.findViewById(2)).isChecked());
		((EditText) frontEnd.dialogLayout.findViewById(3)).setText("");
		((Spinner) frontEnd.dialogLayout.findViewById(1)).setSelection(0);
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(WHITE, stone(9, 9, 19));

		// An empty depth with OK is refused with a toast naming depth, and the earlier value 6 is
		// kept.
		dialog = settings();
		((EditText) frontEnd.dialogLayout.findViewById(3)).setText("");
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("depth"));
		settings();
		assertEquals("6", ((EditText) frontEnd.dialogLayout.findViewById(3)).getText().toString());
	}

	@Test
	public void gettextTranslatesKnownTexts() {
		// Known texts are translated, a text inside a leading :name: prefix is translated too, and
		// an unknown text comes back unchanged.
		assertEquals("Hello world!", frontEnd.gettext("hello world"));
		assertEquals(":Renju Solver:Hello world!", frontEnd.gettext(":app name:hello world"));
		assertEquals("Occupied", frontEnd.gettext("Occupied"));
	}

	/** The action's FileDialog request, answered with path, or cancelled where path is null. */
	ShadowActivity.IntentForResult fileDialog(int action, String path) {
		frontEnd.jniDoEvent(action, 0, 0);
		// The request the action started; receiveResult answers it as FileDialog would, with
		// RESULT_PATH, or as a cancel with no data.
		final ShadowActivity.IntentForResult request = shadowOf(frontEnd).getNextStartedActivityForResult();
		shadowOf(frontEnd).receiveResult(request.intent, path == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				path == null ? null : new Intent().putExtra("RESULT_PATH", path));
		return request;
	}

	@Test
	public void gamesAreSavedAndOpened() throws Exception {
		tap(7, 7, 15);
		tap(8, 6, 15);
		final File saved = new File(folder.getRoot(), "game.txt");
		// Action 103 saves: it asks FileDialog to start at FrontEnd.baseDirectory with folders
		// selectable.
		final ShadowActivity.IntentForResult request = fileDialog(103, saved.getPath());
		assertEquals(FileDialog.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(FrontEnd.baseDirectory, request.intent.getStringExtra("START_PATH"));
		assertTrue(request.intent.getBooleanExtra("CAN_SELECT_DIR", false));
		// The board size first, then one "col row" line per stone in the order played.
		assertEquals("15\n7 7\n8 6\n", new String(Files.readAllBytes(saved.toPath())));
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());

		// A 19-line game written by hand and opened with action 102 shows black at (3, 4) and
		// white at (5, 6).
		Files.write(saved.toPath(), "19\n3 4\n5 6\n".getBytes());
		fileDialog(102, saved.getPath());
		assertEquals(BLACK, stone(3, 4, 19));
		assertEquals(WHITE, stone(5, 6, 19));

		// A folder is refused with a toast; a file placing one point twice and a cancelled dialog
		// both leave the board from the last open in place.
		fileDialog(102, folder.getRoot().getPath());
		assertEquals("Not a game file.", ShadowToast.getTextOfLatestToast());
		Files.write(saved.toPath(), "19\n3 4\n3 4\n".getBytes());
		fileDialog(102, saved.getPath());
		fileDialog(102, null);
		assertEquals(BLACK, stone(3, 4, 19));
		assertEquals(WHITE, stone(5, 6, 19));
	}
}
