/*
 * Robolectric tests that drive FileDialog on a temporary folder holding a folder sub and files
 * b.txt and a.txt. They read the rows back through the list adapter and the result through the
 * activity's shadow. Between them they check listing order, entering and leaving folders, choosing
 * a file or the shown folder, and the new-file flow.
 */
package com.tallatia.renjusolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileDialogTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	FileDialog dialog;

	@Before
	public void open() throws Exception {
		// The files are made out of name order, so the listing's sort is what puts a.txt first.
		folder.newFolder("sub");
		folder.newFile("b.txt");
		folder.newFile("a.txt");
		// setup runs the activity through creation, so onCreate has already listed START_PATH.
		dialog = Robolectric.buildActivity(FileDialog.class,
				new Intent().putExtra("START_PATH", folder.getRoot().getPath())).setup().get();
	}

	/**
	 * Row texts in adapter order, read under "key", the value of FileDialog's ITEM_KEY.
	 */
	List<Object> names() {
		final ListAdapter adapter = dialog.getListAdapter();
		final List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(((Map<?, ?>) adapter.getItem(i)).get("key"));
		return names;
	}

	String result() {
		// Fails unless the dialog ended with RESULT_OK, then returns the RESULT_PATH of its result
		// intent.
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		return shadowOf(dialog).getResultIntent().getStringExtra("RESULT_PATH");
	}

	@Test
	public void listsEntersAndReturnsATappedFile() {
		// ".." leads because the temporary folder has a parent, then the folder, then the files
		// sorted by name.
		assertEquals(List.of("..", "sub", "a.txt", "b.txt"), names());
		// Row 1 is sub, which is empty, so only ".." remains.
		shadowOf(dialog.getListView()).performItemClick(1);
		assertEquals(List.of(".."), names());
		// Row 0 goes back up to the temporary folder; pending main-looper work is run before the
		// next clicks.
		shadowOf(dialog.getListView()).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		// No file is chosen and folders may not be chosen, so Select leaves the dialog open.
		dialog.findViewById(R.id.fdButtonSelect).performClick();
		assertFalse(dialog.isFinishing());
		// Row 2 is a.txt in the listing .., sub, a.txt, b.txt.
		shadowOf(dialog.getListView()).performItemClick(2);
		dialog.findViewById(R.id.fdButtonSelect).performClick();
		assertEquals(new File(folder.getRoot(), "a.txt").getPath(), result());
	}

	@Test
	public void selectsTheFolderShownWhereFoldersMayBeChosen() {
		dialog = Robolectric.buildActivity(FileDialog.class, new Intent().putExtra("START_PATH", folder.getRoot().getPath())
				.putExtra("CAN_SELECT_DIR", true)).setup().get();
		// With CAN_SELECT_DIR and no file tapped, Select returns the folder shown.
		dialog.findViewById(R.id.fdButtonSelect).performClick();
		assertEquals(folder.getRoot().getPath(), result());
	}

	@Test
	public void createsANamedFileAndRefusesAnEmptyName() {
		dialog.findViewById(R.id.fdButtonNew).performClick();
		dialog.findViewById(R.id.fdButtonCancel).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.fdLinearLayoutSelect).getVisibility());
		dialog.findViewById(R.id.fdButtonNew).performClick();
		assertEquals(View.GONE, dialog.findViewById(R.id.fdLinearLayoutSelect).getVisibility());
		// Create with an empty field keeps the dialog open and shows a toast.
		dialog.findViewById(R.id.fdButtonCreate).performClick();
		assertFalse(dialog.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
		((EditText) dialog.findViewById(R.id.fdEditTextFile)).setText("game.txt");
		dialog.findViewById(R.id.fdButtonCreate).performClick();
		// The expected path uses "/" because FileDialog joins folder and name that way.
		assertEquals(folder.getRoot().getPath() + "/game.txt", result());
	}
}
