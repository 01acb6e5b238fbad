/*
 * Shows the device's starred contacts that have a phone number in a list sorted by name, themed
 * from the "Launcher" preferences. onCreate applies the theme and window features, fills the
 * shared list through readContacts and hands it to ContanctAdapter. A tap speaks the contact's
 * name through MainActivity's text-to-speech engine when speech is on. A long press stores the
 * name and number in mContact and number, and choice then opens a dialog whose call and message
 * buttons read those two fields.
 */
package it.jalneria.launcherDemo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import it.jalneria.utility.ScalingUtilities;
import it.jalneria.utility.Utility;
import it.jalneria.utility.UtilityPhone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class ContactListFavoriteActivity extends Activity implements
		OnItemLongClickListener {

	/**
	 * Holds the beans read from the contacts provider; readContacts clears and refills it, and
	 * this same instance is passed to the adapter.
	 */
	private List<ContactBean> list = new ArrayList<ContactBean>();

	private ContanctAdapter objAdapter;// 通讯录适配器
	private ListView listView;
	private int sw;// 屏幕宽度
	private int sh;// 屏幕高
	private boolean toggle = false;
	/**
	 * Name and number of the last long-pressed contact; the dialog buttons built in choice, and
	 * call, read them after the dialog opens.
	 */
	private String mContact;
	private String number;
	private int themeDialog;
	Dialog dialog;
	private int themeColor;
	private int textColor;
	private SharedPreferences preferences;
	private int textSize;
	private boolean isSpeek = true;
	private int TEXTSIZE;
	private boolean isInvert;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The theme index and inverted-icon flag come from preferences; isSpeek is a copy of
		// MainActivity.isSpeak taken once here, so a later change there does not reach this screen
		// until it is created again.
		preferences = this.getSharedPreferences("Launcher", MODE_PRIVATE);
		isSpeek=MainActivity.isSpeak;
		isInvert=preferences.getBoolean("invertforeground", false);
		// Black text is the default and is kept for theme 0.
		textColor=getResources().getColor(R.color.color_black);

		themeColor = preferences.getInt("theme", 0);
		// setTheme has to run before setContentView so the layout is inflated with the chosen
		// style; indexes 1 to 9 also switch the text to white, and any other value keeps the
		// window's default theme and black text.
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
		// getActionBar below relies on the action bar feature being requested.
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		ActionBar mActionBar = this.getActionBar();
		mActionBar.setTitle(R.string.title_favorite);
		mActionBar.setDisplayShowHomeEnabled(false);
		TEXTSIZE=MainActivity.themeTextSize;
		setContentView(R.layout.layout_list_favorite);
		// The screen width in pixels sizes the buttons that choice builds.
		DisplayMetrics dm = new DisplayMetrics();// 获得屏幕信息
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		sw = dm.widthPixels;
		sh = dm.heightPixels;
		listView = (ListView) findViewById(R.id.list);
		listView.setTextFilterEnabled(true);
		listView.setOnItemLongClickListener(this);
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
		// The list is filled before the adapter is built, so the first layout already shows the
		// contacts.
		readContacts();
		objAdapter = new ContanctAdapter(this, R.layout.alluser_row, list);
		listView.setAdapter(objAdapter);
		// This replaces the click listener set above, so taps are handled here: the name is stored
		// in mContact and spoken in lower case when speech is on.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ContactBean mItem = (ContactBean) listView
						.getItemAtPosition(position);
				mContact = mItem.getName();
				if (isSpeek) {
					speak(mContact.toLowerCase());
				}
			}
		});
	}

	private void showToast(String msg) {
		Utility.customToastS(this, msg, Toast.LENGTH_LONG);
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void speak(String text) {
		HashMap<String, String> myHashAlarm = new HashMap();
		myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "true");
		MainActivity.mTts.speak(text, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		ContactBean mItem = (ContactBean) parent.getItemAtPosition(position);
		mContact = mItem.getName();
		number = mItem.getPhoneNo();
		choice();
		// Returning true consumes the long press, so no normal click follows it.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_back, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, whichever is picked, acts as back and closes this screen.
		onBackPressed();
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Queries the contacts provider for starred rows (STARRED not 0) sorted by display name, and
	 * keeps only rows whose HAS_PHONE_NUMBER parses above 0. Each kept row gets its photo from
	 * PHOTO_URI when present and its number looked up by display name in the table from
	 * UtilityPhone.getNumberKeyContact. With no rows the table is never built and the list stays
	 * empty.
	 */
	private void readContacts() {
		list.clear();
		ContentResolver cr = getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				ContactsContract.Contacts.STARRED + "<>0", null,
				ContactsContract.Contacts.DISPLAY_NAME + " ASC");// 获取本地联系人
		if (cur.getCount() > 0) {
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
					// A photo that fails to load is logged and skipped; the contact is still added
					// without it.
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
					// A name missing from the table leaves the bean's phone number unset.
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
	/**
	 * Builds a dialog with no title holding a call button and a message button. Each button is at
	 * least a third of the screen wide and half that tall, and its icon is cropped to three fifths
	 * of the button side. For sw = 1080, sideButton = 360, the minimum height is 180 and the icon
	 * is 216 by 216; the integer divisions run before Math.round, so fractions are already
	 * dropped.
	 */
	private final void choice(){
		 final Dialog dialog = new Dialog(this);
		 ImageButton mMessagesButton=new ImageButton(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			int sideButton=Math.round(sw/3);
			int sideIcon=Math.round(sideButton*3/5);
			mMessagesButton.setMinimumWidth(sideButton);
			mMessagesButton.setMinimumHeight(Math.round(sideButton/2));
			// isInvert picks the inverted icon set; the decoded source bitmap is recycled right
			// after scaling.
			Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
					isInvert?R.drawable.sms_inv:R.drawable.sms);
			Bitmap iconScaled = ScalingUtilities.createScaledBitmap(
					icon, sideIcon, sideIcon,
					ScalingUtilities.ScalingLogic.CROP);
			mMessagesButton.setImageBitmap(iconScaled);
			icon.recycle();
			 ImageButton mCallButton =new ImageButton(this);
			 mCallButton.setMinimumWidth(sideButton);
			 mCallButton.setMinimumHeight(Math.round(sideButton/2));
				 icon = BitmapFactory.decodeResource(this.getResources(),
						isInvert?R.drawable.phone_inv:R.drawable.phone);
			 iconScaled = ScalingUtilities.createScaledBitmap(
					icon, sideIcon, sideIcon,
					ScalingUtilities.ScalingLogic.CROP);
			 mCallButton.setImageBitmap(iconScaled);
				icon.recycle();
			dialog.setContentView(R.layout.choice_layout);
			LinearLayout mLayout=(LinearLayout)dialog.findViewById(R.id.linearLayoutChoice);

			// Opens NewSmsActivity with the stored name and number and an empty body, then closes
			// the dialog.
			mMessagesButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent chooser = new Intent();
					chooser.putExtra("contac", mContact);
					chooser.putExtra("address", number);
					chooser.putExtra("body", "");
					chooser.setClass(ContactListFavoriteActivity.this, NewSmsActivity.class);
					startActivity(chooser);
					dialog.dismiss();
				}

			});
			mCallButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					call();
					dialog.dismiss();
				}
			});
			// The call button is added first, so it comes before the message button in the layout.
			mLayout.addView(mCallButton);
			mLayout.addView(mMessagesButton);
			dialog.setCancelable(true);
			dialog.show();
	}


	@SuppressLint("MissingPermission")
	private void call() {
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			// A null number gives the URI "tel:null"; any failure to start the call is shown in a
			// toast.
			callIntent.setData(Uri.parse("tel:" + number));
			startActivity(callIntent);
		} catch (Exception e) {
			Utility.customToast(this, R.string.phone_callfailed, Toast.LENGTH_LONG);
		}
	}

}
