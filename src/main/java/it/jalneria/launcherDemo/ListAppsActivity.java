/*
 * Lists every launchable activity on the device in a themed, label-sorted list and lets the user
 * hear or open each entry. onCreate reads the "theme" preference to choose a style and text color,
 * sets up a full-screen window with an action bar, then attaches EfficientAdapter, whose
 * constructor fills mApps through loadApps. Each row carries the package name in its textStart
 * view and the activity class name as the tag of its label view. A tap speaks the label through
 * MainActivity's shared TextToSpeech when MainActivity.isSpeak is set; a long press rebuilds a
 * component from the two stored values and starts it.
 */
package it.jalneria.launcherDemo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import it.jalneria.utility.Utility;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ListAppsActivity extends Activity {

	// *** DEFINITION START VARIABLES ***
	private boolean isBlock = false;

	private boolean isSound = true;

	private String appStartName = "";
	private String appName = "";
	private String btLabel = "";
	private String etLabel = "";

	private int count;

	private boolean toggle = true;
	// *** DEFINITION END VARIABLES ***

	private List<ResolveInfo> mApps;

	/**
	 * Public and static, so it refers to the preferences handle of the most recently created
	 * instance, and it is null until onCreate runs.
	 */
	public static SharedPreferences mPreferences;

	private ListView listView;

	/**
	 * Rows take their color from the adapter's own textColor field, which shadows this one.
	 */
	private int textColor;

	/**
	 * Screen width and height in pixels, filled from the default display in onCreate.
	 */
	private int sw, sh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ***FULL SCREEN WITHOUT NOTIFICATION BAR***
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The same "Launcher" file is read again by the adapter.
		mPreferences = getSharedPreferences("Launcher", MODE_PRIVATE);
		// Missing key gives 0, the neutral theme; a stored value outside 0 to 9 matches no case,
		// so no setTheme call is made and text stays black.
		int theme = mPreferences.getInt("theme", 0);
		// *** SET THEME ***
		textColor = getResources().getColor(R.color.color_black);
		// The style is applied here, before setContentView, so the views inflated from the layout
		// pick it up.
		switch (theme) {
		case 0:
			setTheme(R.style.NeutralTheme);
			break;
		case 1:
			setTheme(R.style.BlueTheme);
			break;
		case 2:
			setTheme(R.style.GreenTheme);
			break;
		case 3:
			setTheme(R.style.SandTheme);
			break;
		case 4:
			setTheme(R.style.DarkTheme);
			// In this switch only the dark theme turns the text white.
			textColor = getResources().getColor(R.color.color_white);
			break;
		case 5:
			setTheme(R.style.MagentaTheme);
			break;
		case 6:
			setTheme(R.style.VioletTheme);
			break;
		case 7:
			setTheme(R.style.FuchsiaTheme);
			break;
		case 8:
			setTheme(R.style.PinkTheme);
			break;
		case 9:
			setTheme(R.style.BrownTheme);
			break;
		}
		// requestFeature has to run before setContentView, otherwise the framework throws; it also
		// makes getActionBar return a bar to configure.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(R.string.title_apps);
		actionBar.setDisplayShowHomeEnabled(false);

		setContentView(R.layout.layout_list_app);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		sw = displaymetrics.widthPixels;
		sh = displaymetrics.heightPixels;

		listView = (ListView) findViewById(R.id.list);
		// The adapter constructor loads and sorts the app list synchronously, so mApps is filled
		// before the list first asks for getCount.
		listView.setAdapter(new EfficientAdapter(this));

		// ***FUNCTION FOR PRESS ON ITEM LIST APPLICATION***
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// The label is read back from the tapped row's TextView rather than looked up in
				// mApps by position.
				appName = ((TextView) view.findViewById(R.id.text)).getText().toString();
				// Speech only happens when MainActivity.isSpeak is true.
				if (MainActivity.isSpeak & appName != null)
					speak(appName);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				appStartName = ((TextView) view.findViewById(R.id.textStart)).getText().toString();
				appName = ((TextView) view.findViewById(R.id.text)).getText().toString();

				// textStart holds activityInfo.packageName and the label's tag holds
				// activityInfo.name, both set in getView, so together they name the exact activity
				// of this row.
				launchComponent(appStartName, ((TextView) view.findViewById(R.id.text)).getTag().toString());

				// The long press is reported as not consumed.
				return false;
			}
		});

		// *** FUNCTION FOR SCROLLER LISTVIEW ***
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
		// Taken right after the adapter is set, so it equals the number of launchable apps, for
		// example 42 if the query returned 42 activities.
		count = listView.getCount();
	}

	/**
	 * Replaces mApps with every activity answering MAIN with the LAUNCHER category, sorted by its
	 * visible label, so row order matches alphabetical app names.
	 */
	private void loadApps() {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		mApps = getPackageManager().queryIntentActivities(mainIntent, 0);
		Collections.sort(mApps, new ResolveInfo.DisplayNameComparator(getPackageManager()));
	}

	// *** FUNCTION FOR CREATION MENU PRINCIPAL ***
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_back, menu);
		return true;
	}

	// *** FUNCTION FOR SELECTION ITEM IN MENU PRINCIPAL ***
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item behaves as the back action, whatever its id.
		onBackPressed();
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// *** FUNCTION FOR SPEAK TEXT BY EXTERNAL ENGINE ***
	private void speak(String text) {
		HashMap<String, String> myHashAlarm = new HashMap<String, String>();
		// QUEUE_FLUSH on the next call drops anything still queued, so tapping a new row cuts off
		// the previous name.
		myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "true");

		// Depends on MainActivity.mTts having been created before a row is tapped.
		MainActivity.mTts.speak(text, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
	}

	// *** FUNCTION FOR COMPONENT LAUNCHER ***
	private void launchComponent(String appStartName, String appName) {
		try {
			Intent i = new Intent("android.intent.action.MAIN");
			i.addCategory("android.intent.category.LAUNCHER");
			i.setComponent(new ComponentName(appStartName, appName));
			// NEW_TASK starts the chosen app in its own task instead of on top of this list.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		} catch (Exception e) {
			// Any failure to start, such as an activity that no longer exists, ends in a long
			// toast instead of a crash.
			Utility.customToast(ListAppsActivity.this, R.string.app_notstarted, Toast.LENGTH_LONG);
		}
	}

	/**
	 * Binds mApps to the rows, reading the same "Launcher" preferences again for theme color and
	 * holding its own textColor.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		/**
		 * Copied from MainActivity.themeTextSize and passed to setTextAppearance, so it is used as
		 * a style resource id.
		 */
		private int TEXTSIZE;

		private SharedPreferences mPreferences;
		private int themeColor;

		private int textColor;
		private int textSize;

		private Context mContext;

		class ViewHolder {
			ImageView icon;
			TextView text;
			TextView textStart;
		}

		public EfficientAdapter(Context context) {
			mContext = context;
			mPreferences = mContext.getSharedPreferences("Launcher", MODE_PRIVATE);
			mInflater = LayoutInflater.from(mContext);
			// LOAD THEME COLOR
			themeColor = mPreferences.getInt("theme", 0);
			// LOAD THEME TEXT_SIZE
			textSize = mPreferences.getInt("texsize", 1);

			textColor = mContext.getResources().getColor(R.color.color_black);
			// Calls the enclosing activity's setTheme; unlike onCreate, every theme except 0 gives
			// white row text here.
			switch (themeColor) {
			case 0:
				setTheme(R.style.NeutralTheme);
				break;
			case 1:
				setTheme(R.style.BlueTheme);
				textColor = mContext.getResources().getColor(R.color.color_white);
				break;
			case 2:
				setTheme(R.style.GreenTheme);
				textColor = mContext.getResources().getColor(R.color.color_white);
				break;
			case 3:
				setTheme(R.style.SandTheme);
				textColor = mContext.getResources().getColor(R.color.color_white);
				break;
			case 4:
				setTheme(R.style.DarkTheme);
				textColor = mContext.getResources().getColor(R.color.color_white);
				break;
			case 5:
				setTheme(R.style.MagentaTheme);
				textColor = mContext.getResources().getColor(R.color.color_white);
				break;
			case 6:
				setTheme(R.style.VioletTheme);
				textColor = mContext.getResources().getColor(R.color.color_white);
				break;
			case 7:
				setTheme(R.style.FuchsiaTheme);
				textColor = mContext.getResources().getColor(R.color.color_white);
				break;
			case 8:
				setTheme(R.style.PinkTheme);
				textColor = mContext.getResources().getColor(R.color.color_white);
				break;
			case 9:
				setTheme(R.style.BrownTheme);
				textColor = mContext.getResources().getColor(R.color.color_white);
				break;
			}

			TEXTSIZE = MainActivity.themeTextSize;

			// Fills the enclosing activity's mApps, which every other adapter method reads, so
			// this must finish before the list queries the adapter.
			loadApps();
		}

		/**
		 * The number of items in the list is the number of launchable apps.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		@Override
		public int getCount() {
			// mApps is set by the constructor, so it is never null here.
			return mApps.size();
		}

		/**
		 * Returns the ResolveInfo of the app at the given position.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return mApps.get(position);
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary
			// calls
			// to findViewById() on each row.
			ViewHolder holder;
			ImageView appIcon;

			// When convertView is not null, we can reuse it directly, there is no need
			// to re-inflate it. We only inflate a new View when the convertView supplied
			// by ListView is null.
			if (convertView == null) {
				// New rows are inflated without a parent; theme color, text appearance and the
				// holder are set up only once per inflated view.
				convertView = mInflater.inflate(R.layout.list_item_icon_text, null);
				TypedValue typedValue = new TypedValue();
				mContext.getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
				// The resolved window background is painted onto new rows only on versions before
				// Jelly Bean.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
					convertView.setBackgroundColor(typedValue.data);
				// Creates a ViewHolder and store references to the children views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.textStart = (TextView) convertView.findViewById(R.id.textStart);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.text.setTextAppearance(mContext, TEXTSIZE);
				holder.text.setTextColor(textColor);
				// A detached ImageView used only to carry the drawable loaded below to
				// holder.icon; it is never added to the row.
				appIcon = new ImageView(ListAppsActivity.this);
				appIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				appIcon.setLayoutParams(new ViewGroup.LayoutParams(50, 50));
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
				// For a reused row appIcon is the row's own icon view, so the copy further down
				// sets the same drawable twice.
				appIcon = holder.icon;
			}

			// Bind the data efficiently with the holder.
			ResolveInfo info = mApps.get(position);
			// The icon is loaded from the package manager on every bind, with no caching between
			// scrolls.
			appIcon.setImageDrawable(info.activityInfo.loadIcon(getPackageManager()));

			holder.text.setText(info.loadLabel(getPackageManager()).toString());
			// The activity class name is kept as a tag, not shown, and is read back by the
			// long-press handler.
			holder.text.setTag(info.activityInfo.name);
			holder.textStart.setText(info.activityInfo.packageName);

			// Moves the freshly loaded drawable into the icon view that is actually part of the
			// row.
			holder.icon.setImageDrawable(appIcon.getDrawable());

			return convertView;
		}
	}
}
