/*
 * Builds a checkable list of home widget settings: each key in the list_home_widget string array
 * is looked up in the "Launcher" preferences, and its JSON value is turned into a Flag with Gson,
 * in array order. The resulting list goes to AdapterListHomeWidgets, and the menu's back item
 * closes the screen.
 */
package it.jalneria.launcherDemo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class ListHomeWidgetsActivity extends Activity {

	private String[] listBtnMenu;
	private SharedPreferences mPreferences;
	// dichiara l'adapter
	private AdapterListHomeWidgets adapterListViewData;
	// dichiara l'array contenente gli item
	private ArrayList<Flag> flags = new ArrayList<Flag>();
	private ListView listViewData;
	private Gson gson = new GsonBuilder().create();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,    
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setTheme(R.style.NeutralTheme);

		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR); 

		ActionBar actionBar = getActionBar();
		actionBar.setTitle(R.string.title_widget_listview);
		actionBar.setDisplayShowHomeEnabled(false);

		setContentView(R.layout.listview_layout);
		// binding della listView
		listViewData  = (ListView) findViewById(R.id.listViewData);

		// The keys and the preferences must both be ready before loadHomeWidgets reads them.
		listBtnMenu = getResources().getStringArray(R.array.list_home_widget);
		
		mPreferences = this.getSharedPreferences("Launcher", MODE_PRIVATE);

		// Returns the same list object as the flags field, which is what the adapter receives.
		List<Flag> maps = this.loadHomeWidgets();

		listViewData.setItemsCanFocus(false);
		listViewData.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		Flag[] flags = maps.toArray(new Flag[maps.size()]);

		adapterListViewData = new AdapterListHomeWidgets(getBaseContext(), this.flags);

		listViewData.setAdapter(adapterListViewData);

	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		//inflate the menu file
		inflater.inflate(R.menu.menu_back, menu);
		return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the back item closes the screen; any other item is still reported as handled.
		switch (item.getItemId()) {
		// Respond to the action bar's back button
		case R.id.action_back:
			super.onBackPressed();
			break;
		}
		return true;
	}

	private List<Flag> loadHomeWidgets() {

		try {
			for (int i=0;i < listBtnMenu.length;i++) {
				this.flags.add(getMyObject(listBtnMenu[i]));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return this.flags;
	}



	private Flag getMyObject(String codice){
		Flag flag;
		String json=mPreferences.getString(codice, "");
		// A missing or empty value gives null, which is still added, so list positions stay
		// aligned with the string array.
		if(json.equals(""))
			return null;
		else{
			flag=gson.fromJson(json, Flag.class);
			return flag;
		}    
	}


}
