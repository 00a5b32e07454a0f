/*
 * A list activity that browses the file system from the START_PATH extra, or from "/" without it,
 * and finishes with RESULT_OK and the chosen path in RESULT_PATH. getDir fills the adapter rows
 * and a parallel paths list in the same order, so onListItemClick maps a clicked position back to
 * a path. Tapping a folder lists it again; tapping a file only records it. Select returns the
 * recorded file, or the folder shown when CAN_SELECT_DIR was set. New swaps in a name field whose
 * Create button returns the shown folder joined with the typed name.
 */
package com.tallatia.renjusolver;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Picks a file or folder under START_PATH, or names a new file, and returns it as RESULT_PATH.
 * With CAN_SELECT_DIR, Select with no file chosen returns the folder shown.
 */
public class FileDialog extends ListActivity {
	/**
	 * Keys of each row's map: the adapter binds ITEM_IMAGE to the row's icon and ITEM_KEY to its
	 * text.
	 */
	private static final String ITEM_KEY = "key";
	private static final String ITEM_IMAGE = "image";

	/**
	 * Path of each listed row, in the adapter's row order, so a clicked position indexes it
	 * directly; getDir clears it and addItem refills it together with the rows.
	 */
	private final List<String> paths = new ArrayList<String>();
	/**
	 * Set only when a listing succeeds, so a folder that cannot be read leaves the previous folder
	 * and its rows in place.
	 */
	private String currentPath;
	/**
	 * Null until a file is tapped; each successful listing resets it, so Select never returns a
	 * file from another folder.
	 */
	private File selectedFile;
	private boolean canSelectDir;
	private TextView myPath;
	private EditText mFileName;
	private LinearLayout layoutSelect;
	private LinearLayout layoutCreate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_dialog_main);
		myPath = findViewById(R.id.path);
		mFileName = findViewById(R.id.fdEditTextFile);
		layoutSelect = findViewById(R.id.fdLinearLayoutSelect);
		layoutCreate = findViewById(R.id.fdLinearLayoutCreate);
		canSelectDir = getIntent().getBooleanExtra("CAN_SELECT_DIR", false);

		findViewById(R.id.fdButtonSelect).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tapped file wins over the folder; with neither, and no CAN_SELECT_DIR, the
				// click does nothing and the dialog stays open.
				if (selectedFile != null)
					finishWith(selectedFile.getPath());
				else if (canSelectDir)
					finishWith(currentPath);
			}
		});
		findViewById(R.id.fdButtonNew).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showCreate(true);
			}
		});
		findViewById(R.id.fdButtonCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showCreate(false);
			}
		});
		findViewById(R.id.fdButtonCreate).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String name = mFileName.getText().toString();
				// An empty name is refused with a toast; any other text is appended as typed, e.g.
				// game.txt shown in /sdcard gives /sdcard/game.txt.
				if (name.length() == 0)
					Toast.makeText(FileDialog.this, "Type a file name", Toast.LENGTH_SHORT).show();
				else
					finishWith(currentPath + "/" + name);
			}
		});

		final String startPath = getIntent().getStringExtra("START_PATH");
		getDir(startPath != null ? startPath : "/");
	}

	/**
	 * Shows exactly one of the two button rows: the name field with Create and Cancel, or Select
	 * with New.
	 */
	private void showCreate(final boolean create) {
		layoutCreate.setVisibility(create ? View.VISIBLE : View.GONE);
		layoutSelect.setVisibility(create ? View.GONE : View.VISIBLE);
	}

	/**
	 * The path goes into the intent that started this activity, and that same intent is handed
	 * back as the result.
	 */
	private void finishWith(final String path) {
		getIntent().putExtra("RESULT_PATH", path);
		setResult(RESULT_OK, getIntent());
		finish();
	}

	/** Lists a folder: ".." first unless it is the root, then the folders, then the files. */
	private void getDir(final String dirPath) {
		final File f = new File(dirPath);
		// listFiles gives null when the path is not a readable folder; then only a toast is shown
		// and no state changes.
		final File[] files = f.listFiles();
		if (files == null) {
			Toast.makeText(this, "Can't read folder " + f.getName(), Toast.LENGTH_SHORT).show();
			return;
		}
		currentPath = f.getPath();
		selectedFile = null;
		myPath.setText(currentPath);
		paths.clear();
		final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// getParent is null only at the root, so the root gets no ".." row.
		if (f.getParent() != null)
			addItem(list, "..", f.getParent(), R.drawable.folder);
		// All entries share one parent, so sorting by path sorts by name; the two passes below
		// then put folders before files, each in that order, e.g. sub, a.txt, b.txt.
		Arrays.sort(files);
		for (final File file : files)
			if (file.isDirectory())
				addItem(list, file.getName(), file.getPath(), R.drawable.folder);
		for (final File file : files)
			if (!file.isDirectory())
				addItem(list, file.getName(), file.getPath(), R.drawable.file);
		setListAdapter(new SimpleAdapter(this, list, R.layout.file_dialog_row,
				new String[] { ITEM_IMAGE, ITEM_KEY }, new int[] { R.id.fdrowimage, R.id.fdrowtext }));
	}

	private void addItem(final List<HashMap<String, Object>> list, final String name, final String path, final int image) {
		final HashMap<String, Object> item = new HashMap<String, Object>();
		item.put(ITEM_KEY, name);
		item.put(ITEM_IMAGE, image);
		list.add(item);
		paths.add(path);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The ".." row works like any folder row because its stored path is the parent folder.
		final File file = new File(paths.get(position));
		if (file.isDirectory()) {
			getDir(file.getPath());
		} else {
			selectedFile = file;
			v.setSelected(true);
		}
	}
}
