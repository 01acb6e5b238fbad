/*
 * Lets the user tick launcher apps in a checkable list and saves the ticked ones as a JSON array
 * of app labels in the "Launcher" preferences, under the key passed in the "viewapps" extra. The
 * adapter's constructor queries and sorts all launcher activities, then restores the saved
 * selection by matching stored labels against them. Checkbox clicks update a label-to-package
 * table and an ordered selection list together. Pressing back, or any menu item, writes that list
 * over the stored value before the activity closes.
 */
package it.jalneria.launcherDemo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings({ "deprecation", "unchecked" })
public class ListChoiseAppsActivity extends Activity {

	// All launcher activities sorted by label; every adapter position indexes into this list.
	private List<ResolveInfo> mApps;
	private ListView listView;
	// Selected apps keyed by label, with the package name as value; it decides each row's check
	// state, so apps sharing a label share one state.
	Hashtable<String,String> applicazioni = new Hashtable<String,String>();
	// Selected apps in selection order; this list, not the table, is what gets saved on back.
	private ArrayList<ResolveInfo> applicazioniInf = new ArrayList<ResolveInfo>();
	public static SharedPreferences mPreferences;
	String NAMESTOREAPPS;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,    
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mPreferences = this.getSharedPreferences("Launcher", MODE_PRIVATE);
		if (getIntent().getExtras() != null)
			NAMESTOREAPPS = getIntent().getExtras().getString("viewapps");

		setTheme(R.style.NeutralTheme);

		// The action bar feature must be requested before setContentView, and getActionBar below
		// relies on it.
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR); 

		ActionBar actionBar = getActionBar();
		actionBar.setTitle(R.string.title_apps);		
		actionBar.setDisplayShowHomeEnabled(false);	

		setContentView(R.layout.layout_list_app);
		listView = (ListView) findViewById(R.id.list);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		listView.setAdapter(new EfficientAdapter(this));

	}

	/**
	 * Effettua il load di tutte le applicazioni
	 */
	private void loadApps() {  
		// Matches every activity declared with MAIN and LAUNCHER, the apps a launcher shows; the
		// sort then orders them by label.
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);  
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mApps = getPackageManager().queryIntentActivities(mainIntent, 0);  
		Collections.sort(mApps, new ResolveInfo.DisplayNameComparator(getPackageManager()));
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

	@Override
	public void onBackPressed() {
		// Labels are saved in applicazioniInf order, e.g. restoring ["Clock"] then ticking Camera
		// saves ["Clock","Camera"]; an exception stops the loop but the labels gathered so far are
		// still saved.
		JSONArray jsonArrayApps = new JSONArray();
		try{
			for (ResolveInfo info : applicazioniInf){
				jsonArrayApps.put(info.loadLabel(getPackageManager()).toString());
			}
		} catch(Exception e) {}

		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(NAMESTOREAPPS, jsonArrayApps.toString());
		// commit writes synchronously, so the value is stored before the activity finishes.
		editor.commit();
		super.onBackPressed();

	}

	// Caches a row's child views so findViewById runs only when a row is first inflated.
	class ViewHolder {
		TextView text;
		TextView textStart;
		ImageView icon;
		CheckBox checkBox;
	}


	private class EfficientAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;
		private SharedPreferences mPreferences;
		private int textSize;
		private int textColor;
		private int themeColor;
		private int TEXTSIZE;

		public EfficientAdapter(Context ctx) {
			this.mContext = ctx;
			mPreferences = mContext.getSharedPreferences("Launcher", MODE_PRIVATE);
			mInflater = LayoutInflater.from(ctx);

			themeColor = mPreferences.getInt("theme", 0);
			textSize = mPreferences.getInt("texsize", 1);
			textColor = ctx.getResources().getColor(R.color.color_black);

			TEXTSIZE = MainActivity.themeTextSize;

			// Order matters: loadApp matches stored labels against mApps, so loadApps must fill it
			// first.
			loadApps();
			loadApp();
		}

		@Override
		public int getCount() {
			return mApps.size();
		}

		@Override
		public Object getItem(int position) {
			return mApps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;  
			ImageView icon;

			if (convertView == null) {  
				convertView = mInflater.inflate(R.layout.list_item_icon_check, null);  

				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.textStart = (TextView) convertView.findViewById(R.id.textStart);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.text.setTextAppearance(mContext, TEXTSIZE);
				holder.text.setTextColor(textColor);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
				icon = new ImageView(ListChoiseAppsActivity.this);

				icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				icon.setLayoutParams(new ViewGroup.LayoutParams(50,50));

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
				icon = holder.icon;  

			}

			ResolveInfo info = mApps.get(position);  
			icon.setImageDrawable(info.activityInfo.loadIcon(getPackageManager()));  
			holder.text.setText(info.loadLabel(getPackageManager()).toString());
			holder.textStart.setText(info.activityInfo.packageName);
			holder.icon.setImageDrawable(icon.getDrawable());


			// Check state is taken from the table, not from the recycled view, so a reused row
			// never keeps another app's tick.
			if (applicazioni.get(info.loadLabel(getPackageManager()).toString()) != null)
				holder.checkBox.setChecked(true);
			else
				holder.checkBox.setChecked(false);			

			// A new listener is set on every bind so a recycled checkbox acts on the app now at
			// this position.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ResolveInfo res = mApps.get(position);
					if (applicazioni.get(res.loadLabel(getPackageManager()).toString()) != null)	{					
						applicazioni.remove(res.loadLabel(getPackageManager()).toString());
						applicazioniInf.remove(res);

					}
					else {
						applicazioni.put(res.loadLabel(getPackageManager()).toString(), res.activityInfo.packageName);
						applicazioniInf.add(res);
					}
				}
			}
					);		  	

			return convertView;  
		} 


		private void loadApp() { 
			try {
				// A missing key yields "[]", so nothing starts ticked; malformed JSON is
				// swallowed, keeping whatever was added before the error.
				JSONArray arrayApp	= new JSONArray(mPreferences.getString(NAMESTOREAPPS, "[]"));
				for (int i=0;i<arrayApp.length();i++) {
					for (ResolveInfo info : mApps){
						// Case is ignored, and every installed app with a matching label is
						// selected, so one stored label can select several apps.
						if (info.loadLabel(getPackageManager()).toString().equalsIgnoreCase(arrayApp.getString(i))) {
							applicazioniInf.add(info);
							applicazioni.put(info.loadLabel(getPackageManager()).toString(), info.activityInfo.packageName);
						}

					}

				}
			} catch(JSONException ex) {}
		} 


	}



}
