/*
 * Shows a two-column grid of built-in icons so the user can pick one for the calling activity. A
 * long press on any icon other than home1 returns its drawable resource id as a string in the
 * "codicon" extra. A long press on home1 opens the system image picker instead, and
 * onActivityResult returns the chosen image's URI under the same extra. Both paths use result code
 * 1 and finish.
 */
package it.jalneria.launcherDemo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

import it.jalneria.utility.ScalingUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("deprecation")
public class ListIconActivity extends Activity {
	private ActionBar actionBar;
	private Menu mMenu;
	private int mSide;
	private int mSideImage;
	private float sw;
	private static final int REQUESTIMG = 1;
	private List<Integer> mIcon = new ArrayList<Integer>();
	public static SharedPreferences mPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPreferences = this.getSharedPreferences("Launcher",MODE_PRIVATE);

		// The status bar is hidden only when the "statusbar" preference is false; by default it
		// stays.
		if (!mPreferences.getBoolean("statusbar", true))
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,    
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setTheme(R.style.NeutralTheme);
		// Window features must be requested before setContentView, so this comes after setTheme
		// and before the layout.
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(R.string.config_listiiconscreen);		
		actionBar.setDisplayShowHomeEnabled(false);

		setContentView(R.layout.layout_list_icon);
		actionBar = getActionBar();
		
		mPreferences = this.getSharedPreferences("Launcher",MODE_PRIVATE);

		//set the Dimensions
		GridLayout gView = (GridLayout) findViewById( R.id.gridContainer );
		int iColCount = 2;
		gView.setColumnCount( iColCount );
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		sw = metrics.widthPixels;
		// Each cell is half the screen width, e.g. 1080 px gives 540 px square buttons, matching
		// the two columns.
		mSide = Math.round(sw/2);

	
		mIcon = loadIcons();

		for( Integer i : mIcon){
			ImageButton nButton = new ImageButton( this );
			nButton.setMinimumWidth( mSide );
			nButton.setMinimumHeight( mSide );
			// The tag holds the drawable resource id; LongClick reads it back to decide what to
			// return.
			nButton.setTag(i);
			nButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
			nButton.setImageDrawable(ScalingUtilities.scaleImage(this,this.getResources().getDrawable(i),mSide, mSide));
			nButton.setOnLongClickListener(new LongClick());
			gView.addView( nButton );
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick or a null result leaves the grid open so the user can choose again.
		if (resultCode == RESULT_OK) {

			if (requestCode == REQUESTIMG) {
				// Make sure the request was successful
				if (data != null) {

					Uri uri = data.getData();

					Intent intent = new Intent();
					intent.putExtra("codicon", uri.toString());
					// 1 is the value of RESULT_FIRST_USER; here codicon is a URI string, while the
					// grid path puts a decimal resource id there, so the receiver must tell them
					// apart by form.
					setResult(1, intent);
					finish();
				}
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

	public void onBackPressed() {
		super.onBackPressed();
	}

	class LongClick implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {

			Intent intent = new Intent();
			String tag = String.valueOf(v.getTag());
			if ( (Integer.parseInt(tag)) == R.drawable.home1) {
				// Before KitKat ACTION_GET_CONTENT is used; from KitKat ACTION_OPEN_DOCUMENT with
				// CATEGORY_OPENABLE. Both use REQUESTIMG so onActivityResult recognizes the reply.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					intent = new Intent();
					intent.setAction(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					startActivityForResult(intent, REQUESTIMG);
				} else {
					intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startActivityForResult(intent, REQUESTIMG);
				}
			} else { 
				intent.putExtra("codicon", tag);
				setResult(1, intent);
				finish();
			}
			return false;
		}

	}

	/**
	 * Returns the icon resource ids to show
	 * (home1, whose long press opens the image picker, then the home tiles' icons)
	 */
	private List<Integer> loadIcons() {

		List<Integer> iconsInt = new ArrayList<Integer>();
		// home1 is added first, so it fills the first cell of the grid.
		Collections.addAll(iconsInt, R.drawable.home1, R.drawable.phone, R.drawable.keyboard, R.drawable.favorite, R.drawable.voicecall,
				R.drawable.sms, R.drawable.contacts, R.drawable.email, R.drawable.camera, R.drawable.images, R.drawable.sos, R.drawable.apps, R.drawable.setting);
		return iconsInt;
	}


}
