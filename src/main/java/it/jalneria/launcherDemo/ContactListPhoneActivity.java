/*
 * Lists the device's contacts that have a phone number, sorted by name, with a search box that
 * narrows them by name prefix. onCreate applies the saved theme and window features, wires the
 * SearchView and list listeners, then fills the shared list through readContacts, which keeps at
 * most six entries. Each text change in the search box goes to loadContacts, which clears and
 * refills the same list before the adapter is told to redraw; an empty query brings back the short
 * list. A tap speaks the name when speech is on, and a long press calls the contact at once.
 */
package it.jalneria.launcherDemo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;
import android.widget.Toast;

import it.jalneria.utility.Utility;
import it.jalneria.utility.UtilityPhone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class ContactListPhoneActivity extends Activity implements
		OnItemLongClickListener, OnQueryTextListener {

	/**
	 * Shared by readContacts, loadContacts and the adapter; both loaders clear it and refill it in
	 * place.
	 */
	private List<ContactBean> list = new ArrayList<ContactBean>();

	private ContanctAdapter objAdapter;// 通讯录适配器
	private ListView listView;
	private int sw;// 屏幕宽度
	private int sh;// 屏幕高
	private boolean toggle = false;
	private String mContact;
	/**
	 * Name and number of the last long-pressed contact; call reads number.
	 */
	private String number;
	private int themeDialog;
	Dialog dialog;
	private int themeColor;
	private int textColor;
	private SearchView mSearchView;
	private SharedPreferences preferences;
	private int textSize;
	private boolean isSpeek = true;
	/**
	 * Size of the first list, recorded at the end of onCreate.
	 */
	private int count = 0;
	private int TEXTSIZE;
	private boolean isInvert;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		preferences = this.getSharedPreferences("Launcher", MODE_PRIVATE);
		// isSpeek is a copy of MainActivity.isSpeak taken once here, so a later change there does
		// not reach this screen until it is created again.
		isSpeek=MainActivity.isSpeak;
		isInvert=preferences.getBoolean("invertforeground", false);
		textColor=getResources().getColor(R.color.color_black);

		themeColor = preferences.getInt("theme", 0);
		// setTheme has to run before setContentView; theme 0 keeps black text, indexes 1 to 9
		// switch it to white, and any other value keeps the window's default theme and black text.
		switch (themeColor) {
		case 0:
			this.setTheme(R.style.NeutralTheme);
			break;
		case 1:
			this.setTheme(R.style.BlueTheme);
			textColor=getResources().getColor(R.color.color_white);
			break;
		case 2:
			this.setTheme(R.style.GreenTheme);
			textColor=getResources().getColor(R.color.color_white);
			break;
		case 3:
			this.setTheme(R.style.SandTheme);
			textColor=getResources().getColor(R.color.color_white);
			break;
		case 4:
			this.setTheme(R.style.DarkTheme);
			textColor=getResources().getColor(R.color.color_white);
			break;
		case 5:
			this.setTheme(R.style.MagentaTheme);
			textColor=getResources().getColor(R.color.color_white);
			break;
		case 6:
			this.setTheme(R.style.VioletTheme);
			textColor=getResources().getColor(R.color.color_white);
			break;
		case 7:
			this.setTheme(R.style.FuchsiaTheme);
			textColor=getResources().getColor(R.color.color_white);
			break;
		case 8:
			this.setTheme(R.style.PinkTheme);
			textColor=getResources().getColor(R.color.color_white);
			break;
		case 9:
			this.setTheme(R.style.BrownTheme);
textColor=getResources().getColor(R.color.color_white);
			break;
		}
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// requestFeature must come before setContentView, which would otherwise throw, and
		// getActionBar below relies on it.
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		ActionBar mActionBar = this.getActionBar();
		mActionBar.setTitle(R.string.title_contacts);
		mActionBar.setDisplayShowHomeEnabled(false);
			TEXTSIZE=MainActivity.themeTextSize;
		setContentView(R.layout.layout_list_contact_phonesms);
		mSearchView = (SearchView) findViewById(R.id.search_viewcontacts);
		DisplayMetrics dm = new DisplayMetrics();// 获得屏幕信息
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		sw = dm.widthPixels;
		sh = dm.heightPixels;
		// Keeps the search box expanded with no submit button and routes its text changes to
		// onQueryTextChange.
		setupSearchView();
		listView = (ListView) findViewById(R.id.list);
		listView.setTextFilterEnabled(true);
		listView.setOnItemLongClickListener(this);
		// Taps only speak the contact's name when speech is on; they never place a call.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ContactBean mItem = (ContactBean) parent
						.getItemAtPosition(position);
				if (isSpeek) {
					speak(mItem.getName());
				}
			}
		});
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// The list is filled before the adapter is built; count then holds how many entries the
		// first load kept, at most six.
		readContacts();
		objAdapter = new ContanctAdapter(this, R.layout.alluser_row_call, list);
		listView.setAdapter(objAdapter);
		count = list.size();
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void speak(String text) {
		HashMap<String, String> myHashAlarm = new HashMap();
		myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "true");
		MainActivity.mTts.speak(text, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
	}

	/**
	 * A long press calls the contact at once, with no confirmation, and returning true consumes
	 * the press so no click follows.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		ContactBean mItem = (ContactBean) parent.getItemAtPosition(position);
		mContact = mItem.getName();
		number = mItem.getPhoneNo();
		call();
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_back, menu);
		// Connects the search box to this activity's searchable configuration, then registers the
		// same listener that setupSearchView already set.
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		mSearchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		// listening to search query text change
		mSearchView.setOnQueryTextListener(this);
		// Finds the SearchView's inner text field by its framework id name and applies the style
		// resource held in TEXTSIZE to it.
		int searchPlateId = mSearchView.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		TextView searchPlate = (TextView) mSearchView
				.findViewById(searchPlateId);
		searchPlate.setTextAppearance(this, TEXTSIZE);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, whichever is picked, acts as back.
		onBackPressed();
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Reads all contacts sorted by name but keeps only those among the first six cursor rows. cont
	 * counts every row, including rows without a phone number, so if two of the first six lack a
	 * number the list holds four contacts. Rows after the sixth are still read and built, photo
	 * included, but never added.
	 */
	private void readContacts() {
		list.clear();
		ContentResolver cr = getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");// 获取本地联系人
		if (cur.getCount() > 0) {
			int cont = 0;
			Hashtable<String, String> nameNoTbl = UtilityPhone
					.getNumberKeyContact(this);
			while (cur.moveToNext()) {
				String id = cur.getString(cur
						.getColumnIndex(ContactsContract.Contacts._ID));
				String name = cur
						.getString(cur
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));// 联系人名
				int starred = cur.getInt(
						cur.getColumnIndex(ContactsContract.Contacts.STARRED));
				if (Integer.parseInt(cur
						.getString(cur
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
					ContactBean contact = new ContactBean();
					// A photo that fails to load is logged and skipped; the contact is still kept.
					try {
						String contactPhoto = cur
								.getString(cur
										.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_URI));
						if (contactPhoto != null) {
							contact.setPhoto(MediaStore.Images.Media.getBitmap(
									this.getContentResolver(),
									Uri.parse(contactPhoto)));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The number is looked up by display name; a name missing from the table
					// leaves the bean's phone number unset.
					if (nameNoTbl.get(name) != null) {
						contact.setPhoneNo(nameNoTbl.get(name));
					}
					contact.setName(name);
					contact.setId(Integer.parseInt(id));
					contact.setStarred(starred);
					if (cont < 6) {
						list.add(contact);
					}
				}
				cont++;
			}
		}
		cur.close();
	}

	/**
	 * An empty or null filter falls back to readContacts and its six-entry limit. Otherwise it
	 * selects contacts whose display name matches the filter followed by the SQL wildcard %, a
	 * prefix match: "An" matches "Anna" and "Andrea" but not "Joanna". The filter is bound as a
	 * selection argument rather than pasted into the SQL, and filtered results have no size limit.
	 */
	private void loadContacts(String filter) {
		// prefix match passed as a selection argument
		String c[] = { filter + "%" };
		if (TextUtils.isEmpty(filter)) {
			readContacts();
		} else {
			list.clear();
			ContentResolver cr = getContentResolver();
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
					ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?", c,
					ContactsContract.Contacts.DISPLAY_NAME
							+ " ASC");// 获取本地联系人
			if (cur.getCount() > 0) {
				Hashtable<String, String> nameNoTbl = UtilityPhone
						.getNumberKeyContact(this);
				while (cur.moveToNext()) {
					String id = cur.getString(cur
							.getColumnIndex(ContactsContract.Contacts._ID));
					String name = cur
							.getString(cur
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));// 联系人名
					int starred = cur.getInt(cur
							.getColumnIndex(ContactsContract.Contacts.STARRED));
					// As in readContacts, only rows whose HAS_PHONE_NUMBER parses above 0 become
					// beans.
					if (Integer.parseInt(cur
							.getString(cur
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
						ContactBean contact = new ContactBean();
						// A photo that fails to load is logged and skipped; the contact is still
						// added.
						try {
							String contactPhoto = cur
									.getString(cur
											.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_URI));
							if (contactPhoto != null) {
								contact.setPhoto(MediaStore.Images.Media.getBitmap(
										this.getContentResolver(),
										Uri.parse(contactPhoto)));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (nameNoTbl.get(name) != null) {
							contact.setPhoneNo(nameNoTbl.get(name));
						}
						contact.setName(name);
						contact.setId(Integer.parseInt(id));
						contact.setStarred(starred);
						list.add(contact);
					}
				}
			}
			cur.close();
		}
	}

	/**
	 * ACTION_CALL dials at once; a null number gives the URI "tel:null", and any exception from
	 * startActivity shows the call-failed toast instead.
	 */
	@SuppressLint("MissingPermission")
	private void call() {
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + number));
			startActivity(callIntent);
		} catch (Exception e) {
			Utility.customToast(this, R.string.phone_callfailed, Toast.LENGTH_LONG);
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		loadContacts(newText);
		objAdapter.notifyDataSetChanged();
		return false;
	}

	private void setupSearchView() {
		mSearchView.setIconifiedByDefault(false);
		mSearchView.setOnQueryTextListener(this);
		mSearchView.setSubmitButtonEnabled(false);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

}
