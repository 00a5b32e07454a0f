/*
 * Builds the single game screen and forwards user input to the native "kernel" library as integer
 * event codes through jniDoEvent. onCreate sizes everything from the shorter screen side, lays out
 * a ReBar, the BoardView and a clock line, then passes the board and bar to native code. Menu
 * items, popup actions, the back key, sendKey and a two-second timer all end in jniDoEvent.
 * dialogInit, dialogAdd and dialogShow, called in that order, build a form whose values go back
 * through jniGetDialogInfo on OK, and jopenFileDialog starts a file picker whose chosen path
 * returns through jniReadWriteFile.
 */
package com.tallatia.renjusolver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@SuppressWarnings("unused")
public class FrontEnd extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics dimension = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dimension);

		final int height = dimension.heightPixels;
		final int width = dimension.widthPixels;
		int min;
		portrait = true;
		min = width;
		if (width > height) {
			min = height;
			portrait = false;
		}

		// Text and icon sizes scale from the shorter side: a 720x1280 screen gives min 720 and
		// fontSize 30, so toolbar icons are 60 px square.
		fontSize = (float) (min / 24.0);

		context = this;
		mainLayout = new LinearLayout(this);
	    mainLayout.setOrientation(portrait?LinearLayout.VERTICAL:LinearLayout.HORIZONTAL);
	    mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,    ViewGroup.LayoutParams.FILL_PARENT));
	    mainLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

	    boardView=new BoardView(this);
	    // Zero size on the main axis with weight 1 lets the board take whatever space the bar and
	    // clock leave.
	    LinearLayout.LayoutParams boardlayout=new LinearLayout.LayoutParams(portrait?ViewGroup.LayoutParams.FILL_PARENT:0,portrait?0:ViewGroup.LayoutParams.FILL_PARENT,1);
	    boardView.setLayoutParams(boardlayout);	    
		myTextView =new TextView(this);
		myTextView.setTextSize(fontSize);
		myTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		        
		if (rebar!=null) rebar.removeAllViews();
		rebar = new ReBar(this);
        // pos is the clicked ActionItem's view id, so action ids double as event codes; the popup
        // is dismissed before the event is sent.
        final ReBar.OnActionItemClickListener listener = new ReBar.OnActionItemClickListener() {
        	@Override
		    public void onItemClick(QuickAction quickAction, final int pos) {            
		        quickAction.dismiss();
		        jniDoEvent(pos,0,0);
		    }    
		};
	    // Set before jniCreateRebar runs, because ReBar.addToolBar copies the current listener
	    // into each ToolBar when it is added, and a later change would not reach it.
	    rebar.setOnActionItemClickListener(listener);
	    rebar.setOrientation(portrait?LinearLayout.HORIZONTAL:LinearLayout.VERTICAL);
	    rebar.setLayoutParams(new LinearLayout.LayoutParams(portrait?ViewGroup.LayoutParams.FILL_PARENT:ViewGroup.LayoutParams.WRAP_CONTENT,portrait?ViewGroup.LayoutParams.WRAP_CONTENT:ViewGroup.LayoutParams.FILL_PARENT));

		this.jniInit(boardView);
		this.jniCreateRebar(rebar);
	   
        mainLayout.addView(rebar);
        mainLayout.addView(boardView);
        mainLayout.addView(myTextView);
        setContentView(mainLayout);
		// Ticks start at once and repeat every 2000 ms on the timer's own thread; TimerMethod
		// moves each one onto the UI thread. Cancelled in onDestroy.
		myTimer = new Timer();
	    myTimer.schedule(new TimerTask() {
	       @Override
	       public void run() {
	          TimerMethod();
	       }
	    }, 0, 2000);
	}
    
	static {
		// Runs once at class load: the storage folder is prepared before the native library loads,
		// and startTime is fixed here, so the clock counts from class load and not from each
		// onCreate.
		initBaseDirectory();
		System.loadLibrary("kernel");
		startTime = System.currentTimeMillis();
		
	}

	static String baseDirectory;
	static float fontSize;
	public static final String APP_PATH_SD_CARD = "/TallatiaSolver";
	/**
	 * Sets baseDirectory under external storage and creates the folder with its parents if
	 * missing. Any exception is caught, so baseDirectory is set even if creation fails.
	 */
	static void initBaseDirectory() {
		baseDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()+APP_PATH_SD_CARD;

		try {
			File f = new File(baseDirectory);
			if (!f.exists()) {
				f.mkdirs();
			}
		} catch (final Exception e) {
		}
	}

    @SuppressWarnings("unused")
	void abort(final String msg) {
    }
	
	static final int CFG_SETTINGS = 0;
    static final int CFG_SEED = 1;
   	static final int CFG_DESC = 2;

    static final int C_STRING = 0;
    static final int C_CHOICES = 1;
    static final int C_BOOLEAN = 2;
    static final int C_MESSAGE = 3;

    static final int MOD_CTRL=4096;
    static final int MOD_SHFT=8192;
    static final int MOD_NUM_KEYPAD=0x4000;
    static final int LEFT_BUTTON=0x200;
    static final int MIDDLE_BUTTON=0x201;
    static final int RIGHT_BUTTON=0x202;
    static final int LEFT_DRAG=0x203;
    static final int LEFT_RELEASE=0x206;
    static final int TEXT_MONO=0x10;
    static final int ALIGN_HCENTRE=0x01;
    static final int ALIGN_HRIGHT=0x02;
    static final int ALIGN_VCENTRE=0x100;
    
    static final long MAX_SAVE_SIZE = 1000000;
    TextView myTextView;
	Context context;
	LinearLayout mainLayout;
	int lastArrowMode=0;
	BoardView boardView = null;
	ReBar rebar = null;
	long time;
    private Timer myTimer;
    public boolean portrait;
	StringBuffer savingState;
	/**
	 * Shows the time since startTime as h:mm:ss, for example 3725 s gives 1:02:05, with hours not
	 * wrapped. It then sends event 8 to native code.
	 */
	private Runnable Timer_Tick = new Runnable()
	{
	   @Override
	   public void run()
	   {	   
		    final long tt = System.currentTimeMillis();
			final int delta = (int) ((tt - startTime) / 1000);
			final int sec = delta % 60;
			final int min = (delta / 60) % 60;
			final int hour = delta / 60 / 60;
			myTextView.setText(String.format("%d:%02d:%02d", hour, min, sec));
			// timer tick event
			jniDoEvent(8, 0, 0);
	   }
	};

	/**
	 * Builder carrying the id given to dialogInit, so the shared OK handler can tell native code
	 * which form it is returning.
	 */
	public class MyAlertDialog extends AlertDialog.Builder {
		private int tag;
		public MyAlertDialog(Context context) {
	        super(context);
	    }
	    public int getTag() {
	        return tag;
	    }
	    public void setTag(int tag) {
	        this.tag = tag;
	    }
	}
    MyAlertDialog dialog;
    TableLayout dialogLayout;

    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	
	        switch (which){
		        case DialogInterface.BUTTON_NEGATIVE:
		        	dialog.dismiss();
		        	break;
		        // On OK, native code receives the widget table and the tag set in dialogInit;
		        // Cancel only closes.
		        case DialogInterface.BUTTON_POSITIVE: {
		        	final int tag = FrontEnd.this.dialog.getTag();
				jniGetDialogInfo(dialogLayout,tag);
				dialog.dismiss();
				break;
		        }
	        }
	    }
	};
	
    void messageBox(final String title, final String msg, final int fl, final boolean to_clipboard) {
    }
    
    void showProgress(final int msg) {
    }

    void setStatus(final String msg)  {
    	this.runOnUiThread(new Runnable() {public void run() {
    	    }
    	});
    }
    
    void dismissProgress() {
    }    

    @Override public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		switch (keyCode) {
		    // Back is consumed and sent as event 5 instead of closing the activity.
		    case KeyEvent.KEYCODE_BACK:
		    	jniDoEvent(5,0,0);
		    	return true;
		    default:
		    	return super.onKeyDown(keyCode, event);
		}
    }
    
    @Override public boolean onCreateOptionsMenu(final Menu menu) {
    	jniCreateMenu(menu);
		return true;
	}
    
    @Override public boolean onOptionsItemSelected(final MenuItem item) {
          final int menu_id = item.getItemId();
          jniDoEvent(menu_id,0,0);
	      return true;
     }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       // requestCode is the mode passed to jopenFileDialog, returned unchanged with the chosen
       // path; cancelled picks do nothing.
       if (resultCode == RESULT_OK) {
          String filePath = data.getStringExtra("RESULT_PATH");
          jniReadWriteFile(filePath,requestCode);
       }
    }
    
    /**
     * Opens the FileDialog activity at baseDirectory with folder choice allowed; f travels as the
     * request code.
     */
    void jopenFileDialog(final int f) {
        Intent intent = new Intent(getApplicationContext(), FileDialog.class);
        intent.putExtra("START_PATH", baseDirectory);
        intent.putExtra("CAN_SELECT_DIR", true); 
        startActivityForResult(intent,f);
     }

	native void jniInit(final BoardView boardview);
    native void jniCreateMenu(Menu menu);
    native void jniCreateRebar(ReBar rebar);
    native void jniDoConfig();
    native void jniDoEvent(int event,int key,int data);
    native void jniReadWriteFile(final String filepath,final int mode);
    native void jniGetDialogInfo(Object w,int n);

	/**
	 * Waits for the worker thread to end, retrying the join after every interrupt; does nothing
	 * when no worker is set.
	 */
	public void stopNative() {
		if (worker!=null) 
			for (;;) {
				try {
					worker.join();
					break;
				} catch (final InterruptedException e) {
				}
			}
	}

	/** Called when the activity is destroyed. */
	@Override
	protected void onDestroy() {
		myTimer.cancel();
		quit(true);
		super.onDestroy();
	}

	/**
	 * finish is skipped when called from onDestroy, since the activity is already being torn down.
	 */
	void quit(boolean fromDestroy) {
		stopNative();
		if (!fromDestroy) finish();
	}

	String getStackTrace(final Throwable t) {
		final ByteArrayOutputStream b = new ByteArrayOutputStream();
		t.printStackTrace(new PrintStream(b, true));
		return b.toString();
	}
	
	/**
	 * Event 12 opens the options menu instead of reaching native code; other events pass key and
	 * mods as the second and third arguments.
	 */
	void sendKey(final int key ,final int mods, final int event) {
		if (event==12) {
			this.openOptionsMenu();
			return;
		}
		jniDoEvent(event,key,mods);		
	}
	
    /**
     * points holds x,y pairs, each shifted by ox,oy and joined into a closed path:
     * {0,0,10,0,10,10} with ox 5, oy 0 gives a triangle through (5,0), (15,0), (15,10). It needs
     * at least one pair, and an odd last value is ignored.
     */
    void drawPoly(final int [] points,final int ox,final int oy,final int line,final int fill ) {
    	Path p = new Path();
		p.moveTo(points[0]+ox, points[1]+oy);
    	for (int i=1;i<points.length/2;i++)
			p.lineTo(points[i*2]+ox, points[i*2+1]+oy);
		p.close();
		boardView.drawPoly(p,line,fill);
    }
	/**
	 * Posts the toast to the UI thread, so callers on other threads can use it.
	 */
	public void plainMessage(final String msg) {
	    this.runOnUiThread(new Runnable() {
	    	 public void run() 
		     {
	             Toast.makeText(FrontEnd.this.getApplicationContext(),msg, Toast.LENGTH_SHORT).show();
		     }
		});
}
	/**
	 * Starts a new form with a fresh builder tagged with id and an empty table inside a scroll
	 * view. It must come before dialogAdd and dialogShow, which use the dialog and dialogLayout
	 * fields it replaces.
	 */
	public void dialogInit(int id,String title){
		ScrollView scrollView = new ScrollView(context);
		dialog= new MyAlertDialog(context);
        dialog.setView(scrollView);
        dialog.setTitle(title);
        dialog.setPositiveButton(getString(android.R.string.ok),dialogClickListener);
        dialog.setNegativeButton(getString(android.R.string.cancel), dialogClickListener);
        dialog.setTag(id);

        dialogLayout = new TableLayout(context);
        scrollView.addView(dialogLayout);
		dialogLayout.setBackgroundResource(android.R.drawable.btn_default);
	}
	/**
	 * id becomes the widget's view id. C_STRING and C_CHOICES add a label and input in one table
	 * row, C_BOOLEAN adds a checkbox, C_MESSAGE adds a plain text line, and unknown types add
	 * nothing.
	 */
	public void dialogAdd(int id,int type,String name,String value,int value2) {
		EditText edit;
		CheckBox check;
		TextView label;
		TableRow row ;
		switch (type) {
		case C_STRING:
			edit=new EditText(context);
			edit.setId(id);
			edit.setText(value);
			label =new TextView(context);
			label.setText(name);
			label.setPadding(2,2,2,2);
			row=new TableRow(context);
			row.addView(label);
			row.addView(edit);
   			dialogLayout.addView(row);
			break;
		case C_CHOICES:
			// The first character of value is the delimiter for the rest, so "|Easy|Hard" gives
			// Easy and Hard; value2 is the selected index. value must not be empty.
			final StringTokenizer st=new StringTokenizer(value.substring(1),value.substring(0,1));
			ArrayList<String> lst = new ArrayList<String>();
			while(st.hasMoreTokens()) {
				lst.add(st.nextToken());
			}
			Spinner spinner =new Spinner(context);
			spinner.setId(id);
	        ArrayAdapter<String> adapter =new ArrayAdapter<String>(context,
	                android.R.layout.simple_spinner_item, lst.toArray(new String[0]));
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinner.setAdapter(adapter);
            spinner.setSelection(value2);
    	    label =new TextView(context);
			label.setText(name);

    	    row=new TableRow(context);
			row.addView(label);
			row.addView(spinner);
			dialogLayout.addView(row);
			break;
		case C_BOOLEAN:
			check =new CheckBox(context);
			check.setId(id);
			check.setText(name);
			check.setChecked(value2!=0);
			dialogLayout.addView(check);
			break;
		case C_MESSAGE:
			label =new TextView(context);
			label.setId(id);
			label.setText(name);
			dialogLayout.addView(label);
			break;
		default:
			break;
		}		
	}
	public void dialogShow(){
		// Column 0 holds labels and column 1 the inputs; both may shrink, and the inputs stretch
		// to fill the width.
		dialogLayout.setColumnShrinkable(0,true);
		dialogLayout.setColumnShrinkable(1,true);
		dialogLayout.setColumnStretchable(1,true);
		dialog.show();		
	}
	String s;
    /**
     * Returns the matching string resource for s0, or s0 itself if there is none. A leading colon
     * splits the rest into parts that are translated and rejoined, so ":a:b" becomes ":" +
     * gettext("a") + ":" + gettext("b").
     */
    String gettext(final String s0) {
		if (s0.startsWith(":")) {
			final String [] parts=s0.substring(1).split(":");
			String b= "";
			for (final String part:parts){
				b+=":"+gettext(part);
			}
			return b;
		}
		// Builds the resource name. A leading digit gets an underscore, format specifiers become
		// X, and each run of other symbols becomes one underscore, so "5 in a row" gives
		// "_5_in_a_row" and "%d moves" gives "X_moves".
		String b= s0.replaceAll("^([0-9])","_$1").replaceAll("%age","percentage").replaceAll("','","comma");
		b= b.replaceAll("%[.0-9]*u?[sd]","X").replaceAll("[^A-Za-z0-9_]+","_");
    	// Drops the underscore left by final punctuation, so "Level?" looks up "Level".
    	if (b.endsWith("_")) b=b.substring(0,b.length()-1);
		final int resId = getResources().getIdentifier(b, "string", getPackageName());
		return resId>0?getString(resId):s0;
    }
    
    static long startTime;
    
    void nativeCrashed() {
    }

    /**
     * Ends every line with \n whatever its original terminator was; an empty stream gives an empty
     * string.
     */
    static String readAllOf(final InputStream istream) throws IOException {
        final BufferedReader reader = new BufferedReader(new InputStreamReader(istream), 8096);
        String line;
        final StringBuilder res = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            res.append(line);
            res.append("\n");
        }
        return res.toString();
    }
    enum MsgType {
        INIT,
        TIMER,
        DONE,
        ABORT;
    }
    Thread worker;
	TextView statusBar;
    ApplicationInfo ai;
    ZipFile zipFile;
	ZipEntry zipEntry;
	
	private void TimerMethod()
	{
        //This method is called directly by the timer
        //and runs in the same thread as the timer.

        //We call the method that will work with the UI
        //through the runOnUiThread method.
		this.runOnUiThread(Timer_Tick);
	}
}
