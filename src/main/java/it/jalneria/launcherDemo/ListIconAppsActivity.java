/*
 * Shows as a grid of icon buttons the launcher apps whose labels are saved as a JSON array in the
 * "Launcher" preferences, under the key passed in the "view" extra, which is also the title.
 * onCreate applies theme, text size and column count from preferences, resolves the saved labels
 * against installed launcher activities, then adds one button per match. A tap speaks the app
 * label through MainActivity's TextToSpeech when speech is on; a long press starts the app.
 */
package it.jalneria.launcherDemo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import it.jalneria.utility.ScalingUtilities;
import it.jalneria.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("deprecation")
public class ListIconAppsActivity extends Activity {
	private ActionBar actionBar;
	private Menu mMenu;
	private int mSide;
	private int mSideImage;
	private float sw;
	private List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();  
	private String mIconView;
	public static SharedPreferences mPreferences;
	public static TextToSpeech mTts;
	/**
	 * Copied from MainActivity.isSpeak in onCreate; Click checks it before speaking.
	 */
	public static boolean isSpeak = true;
	public static float mVolume = 1.0f;
	private Dialog dialog;
	private int textSize;
	private int textColor;
	private int themeColor;
	private int TEXTSIZE;
	/**
	 * Static so other classes can read the text style chosen here from the "texsize" preference.
	 */
	public static int themeTextSize;
	public static final int TONE = 50;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences = this.getSharedPreferences("Launcher",MODE_PRIVATE);

		if (!mPreferences.getBoolean("statusbar", true))
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,    
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		
        themeColor = mPreferences.getInt("theme",0);
		isSpeak = MainActivity.isSpeak;
	

		if (getIntent().getExtras() != null) mIconView = getIntent().getExtras().getString("view");
		
		textColor = this.getResources().getColor(R.color.color_black);
		// Theme 0 keeps black text and values 1 to 9 switch to white; any other value calls no
		// setTheme and keeps black text.
		switch (themeColor) {
			case 0:	setTheme(R.style.NeutralTheme);break;
			case 1:setTheme(R.style.BlueTheme); textColor = this.getResources().getColor(R.color.color_white);break;
			case 2:	setTheme(R.style.GreenTheme);textColor = this.getResources().getColor(R.color.color_white);break;
			case 3:	setTheme(R.style.SandTheme);textColor = this.getResources().getColor(R.color.color_white);break;
			case 4:	setTheme(R.style.DarkTheme);textColor = this.getResources().getColor(R.color.color_white);break;
			case 5:	setTheme(R.style.MagentaTheme);textColor = this.getResources().getColor(R.color.color_white);break;
			case 6:	setTheme(R.style.VioletTheme);textColor = this.getResources().getColor(R.color.color_white);break;
			case 7:	setTheme(R.style.FuchsiaTheme);textColor = this.getResources().getColor(R.color.color_white);break;
			case 8:	setTheme(R.style.PinkTheme); textColor = this.getResources().getColor(R.color.color_white); break;
			case 9:	setTheme(R.style.BrownTheme);textColor = this.getResources().getColor(R.color.color_white);break;
		}	
		
		// Requested after setTheme and before setContentView, the order window features need.
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		
		ActionBar actionBar = getActionBar();		
		actionBar.setTitle(mIconView);
		actionBar.setDisplayShowHomeEnabled(false);
				
		setContentView(R.layout.layout_list_icon_apps);

		//Setta le dimensioni
		GridLayout gView = (GridLayout) findViewById( R.id.gridContainer );
		int iColCount = mPreferences.getInt("colmenu", 3);
		gView.setColumnCount( iColCount );
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		sw = metrics.widthPixels;
		// Cell size is screen width over column count, and the image three fifths of it: 1080 px
		// with 3 columns gives 360 and 216; 1000 px gives 333, then 999/5 = 199 by integer
		// division.
		mSide = Math.round(sw/iColCount);
		mSideImage = Math.round(( mSide*3 )/5);
		
		textSize = mPreferences.getInt("texsize", 1);
		
		// Values other than 1 to 3 leave both styles unchanged, so the static themeTextSize keeps
		// any earlier value.
		switch (textSize) {
		case 1: themeTextSize = R.style.styleText24; TEXTSIZE = R.style.styleText24;break;
		case 2: themeTextSize = R.style.styleText28; TEXTSIZE = R.style.styleText28;break;
		case 3: themeTextSize = R.style.styleText32; TEXTSIZE = R.style.styleText32;break;
	}
		
		loadAppsJSon();
		for( ResolveInfo i : mApps){
			// Entries without activity info get no button.
			if (i.activityInfo != null) {
			ImageButton nButton = new ImageButton( this );
			nButton.setMinimumWidth( mSide );
			nButton.setMinimumHeight( mSide );
			// The ResolveInfo is stored as the tag so both listeners can find the app their button
			// belongs to.
			nButton.setTag(i);
			nButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
			nButton.setImageDrawable(ScalingUtilities.scaleImage(this,i.activityInfo.loadIcon(getPackageManager()),mSide, mSide));
			nButton.setOnLongClickListener(new LongClick());
			nButton.setOnClickListener(new Click());
			gView.addView( nButton );
			}
		}
	}

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    }   
    

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu_back, menu);
	    return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}
		 
	private void speak(String text) {
		HashMap<String, String> myHashAlarm = new HashMap();
		myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "true");
    	// Uses the TextToSpeech engine owned by MainActivity. QUEUE_FLUSH cuts off any speech in
    	// progress.
    	MainActivity.mTts.speak(text, TextToSpeech.QUEUE_FLUSH, myHashAlarm); 
	}
	
    
	public void onBackPressed() {
		super.onBackPressed();

	}
	
	/**
	 * Popola l'array delle applicazioni
	 */
	private void loadAppsJSon() {  
		
		try {
			// A missing key gives "[]" and an empty grid; a JSON error is swallowed, keeping the
			// matches found before it.
			JSONArray arrayApp	= new JSONArray(mPreferences.getString(mIconView,"[]"));
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);  
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			List<ResolveInfo> mApp = getPackageManager().queryIntentActivities(mainIntent,PackageManager.GET_ACTIVITIES);
			// Cleared first so a repeated call does not add the same apps twice.
			mApps.clear();
			// Grid order follows the saved array, not the system order; each saved label adds
			// every installed app with that label, compared ignoring case.
			for (int i=0;i<arrayApp.length();i++) {
				for (ResolveInfo info : mApp){
						if (info.loadLabel(getPackageManager()).toString().equalsIgnoreCase(arrayApp.getString(i))) {
							mApps.add(info);
						}
					
				}
			}
		} catch(JSONException ex) {}
	}
	
	
	   
    /**
     * Lancia il componente dell'applicazione passato in input
     *  
     * @param packageName
     * @param className
     */
	private void launchComponent(String packageName, String className) {
		try{
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			i.setComponent(new ComponentName(packageName, className));
			// NEW_TASK starts the app in its own task; any failure to start shows the
			// app_notstarted toast instead.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		} catch (Exception e) { 
			Utility.customToast(this, R.string.app_notstarted, Toast.LENGTH_LONG);
		}       

	}  
	
	
	/*
	 * Tap
	 */
	class Click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag is the ResolveInfo set in onCreate; speech happens only while isSpeak is
			// true.
			ResolveInfo ri = (ResolveInfo) v.getTag();
			if (isSpeak)
				speak(ri.loadLabel(getPackageManager()).toString());
		}
		
	}
	
	/*
	 * Long click
	 */
	class LongClick implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			ResolveInfo ri = (ResolveInfo) v.getTag();
			// Starts the exact activity from the ResolveInfo, by package and class name.
			launchComponent(ri.activityInfo.packageName, ri.activityInfo.name);
			return false;
		}
		
	}
	
	
}
