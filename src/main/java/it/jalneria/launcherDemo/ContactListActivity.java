/*
 * Shows the device's contacts in a searchable list and lets the user add, edit, star, delete, call
 * or text them through dialogs. onCreate applies the saved theme, builds the action bar and search
 * view, then fills the shared list with readContacts and binds it to the adapter; every later
 * refresh refills that same list and calls notifyDataSetChanged. Typing in the search box runs
 * loadContacts with a name prefix. A long press loads the full contact into cBean, keeps its name
 * in oldName and opens the choice dialog, whose edit path leads to updateContact and from there to
 * createDeleteDialog; those dialogs depend on cBean, oldName and the txt fields being set earlier.
 * Spoken feedback goes through MainActivity's shared text-to-speech engine when speech is on.
 */
package it.jalneria.launcherDemo;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import it.jalneria.utility.ScalingUtilities;
import it.jalneria.utility.ScalingUtilities.ScalingLogic;
import it.jalneria.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactListActivity extends Activity implements
		SearchView.OnQueryTextListener, OnItemLongClickListener {
	private SearchView mSearchView;
	private ListView listView;
	/**
	 * The adapter is built around this exact list instance, so every reload clears and refills it
	 * in place and then notifies the adapter rather than assigning a new list.
	 */
	private List<ContactBean> list = new ArrayList<ContactBean>(); // Setting
																	// ArrayList
																	// of
																	// ContactBean
	private ContanctAdapter objAdapter;
	private SharedPreferences preferences;
	/**
	 * Display name of the long-pressed contact; contactManager uses it to find the contact to
	 * update or delete, so it must be set before those dialogs run.
	 */
	private String oldName;
	/**
	 * These three fields point at the EditTexts of whichever add or update dialog was built last,
	 * and createDeleteDialog reads txtPhone from here.
	 */
	private EditText txtName;
	private EditText txtPhone;
	private EditText txtEmail;
	private ContactsManager contactManager;
	private boolean toggle = false;
	private boolean isInvert;
	private Button favoriteButton;
	/**
	 * Index 0 to 9 from the "theme" preference; any other value leaves the default theme and black
	 * text.
	 */
	private int themeColor;
	/**
	 * Style resource id copied from MainActivity and applied to the search box text with
	 * setTextAppearance.
	 */
	private int TEXTSIZE;
	private int textColor;
	private int textSize;
	private int themeDialog;
	/**
	 * Screen width and height in pixels, filled in onCreate and used to size the delete and choice
	 * dialogs.
	 */
	private int sw;
	private int sh;
	private boolean isSpeek = true;
	private int count = 0;
	/**
	 * Full record of the long-pressed contact from readContact, read by the choice, update,
	 * favorite, SMS and call paths.
	 */
	private ContactBean cBean;
	Dialog dialog;

	protected void onCreate(Bundle apSavedInstance) {
		super.onCreate(apSavedInstance);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		preferences = getSharedPreferences("Launcher",
				Context.MODE_PRIVATE);

		// Copied once at creation, so a later change of MainActivity.isSpeak is not seen by this
		// activity.
		isSpeek = MainActivity.isSpeak;
		isInvert = preferences.getBoolean("invertforeground", false);
		contactManager = new ContactsManager(this);

		textColor = getResources().getColor(R.color.color_black);
		themeColor = preferences.getInt("theme", 0);

		// setTheme has to run before setContentView below for the style to apply; case 0 keeps
		// black text and every other listed theme switches text to white.
		switch (themeColor) {
		case 0:
			this.setTheme(R.style.NeutralTheme);
			break;
		case 1:
			this.setTheme(R.style.BlueTheme);
			textColor = getResources().getColor(R.color.color_white);
			break;
		case 2:
			this.setTheme(R.style.GreenTheme);
			textColor = getResources().getColor(R.color.color_white);
			break;
		case 3:
			this.setTheme(R.style.SandTheme);
			textColor = getResources().getColor(R.color.color_white);
			break;
		case 4:
			this.setTheme(R.style.DarkTheme);
			textColor = getResources().getColor(R.color.color_white);
			break;
		case 5:
			this.setTheme(R.style.MagentaTheme);
			textColor = getResources().getColor(R.color.color_white);
			break;
		case 6:
			this.setTheme(R.style.VioletTheme);
			textColor = getResources().getColor(R.color.color_white);
			break;
		case 7:
			this.setTheme(R.style.FuchsiaTheme);
			textColor = getResources().getColor(R.color.color_white);
			break;
		case 8:
			this.setTheme(R.style.PinkTheme);
			textColor = getResources().getColor(R.color.color_white);
			break;
		case 9:
			this.setTheme(R.style.BrownTheme);
			textColor = getResources().getColor(R.color.color_white);
			break;
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The action bar feature must be requested before setContentView, and getActionBar below
		// relies on it.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		ActionBar ab = this.getActionBar();
		ab.setTitle(R.string.title_contacts);
		ab.setDisplayShowHomeEnabled(false);
		TEXTSIZE = MainActivity.themeTextSize;
		setContentView(R.layout.layout_list_contact);
		mSearchView = (SearchView) findViewById(R.id.search_viewcontacts);
		setupSearchView();
		Button add = (Button) findViewById(R.id.btnNewContact);
		Drawable d = getResources().getDrawable(
				(!isInvert ? R.drawable.ic_add_contact
						: R.drawable.ic_add_contact_inv));
		// setCompoundDrawables uses the drawable's bounds as given, so they are fixed here to a 92
		// by 92 pixel box.
		d.setBounds(0, 0, 92, 92); // left, top, right, bottom
		add.setCompoundDrawables(d, null, null, null);

		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addContact();
			}
		});

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		sw = metrics.widthPixels;
		sh = metrics.heightPixels;

		listView = (ListView) findViewById(R.id.list);
		listView.setTextFilterEnabled(true);
		listView.setOnItemLongClickListener(this);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ContactBean bean = (ContactBean) parent
						.getItemAtPosition(position);
				// A plain tap only speaks the name when speech is enabled; calling, texting and
				// editing are reached through a long press.
				if (isSpeek)
					speak(bean.getName());

			}
		});
		// The list is filled before the adapter is created so the first layout already shows the
		// contacts.
		readContacts();
		objAdapter = new ContanctAdapter(this, R.layout.alluser_row, list);
		listView.setAdapter(objAdapter);
		count = list.size();
	}

	private void showToast(final String msg) {
		Utility.customToastS(ContactListActivity.this, msg, Toast.LENGTH_LONG);
	}

	/**
	 * Text to speach
	 * 
	 * @param phrase
	 */
	private void speak(String phrase) {
		// QUEUE_FLUSH drops anything still queued so the latest phrase plays at once; the map only
		// tags the request with an utterance id.
		final HashMap<String, String> myHashAlarm = new HashMap();
		myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "true");
		MainActivity.mTts.speak(phrase, TextToSpeech.QUEUE_FLUSH, myHashAlarm);

	}

	public boolean onItemLongClick(AdapterView<?> parent, View arg1,
			int position, long id) {
		ContactBean contact = (ContactBean) parent.getItemAtPosition(position);
		oldName = contact.getName();	
		// readContact queries the provider again by id, so cBean gets the phone number and email
		// that list entries do not carry.
		cBean = readContact(String.valueOf(contact.getId()));
		choice();
		// Returning true consumes the long click, so no normal click follows it.
		return true;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_back, menu);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		mSearchView
				.setSearchableInfo(searchManager
						.getSearchableInfo(getComponentName()));
		mSearchView.setOnQueryTextListener(this);
		// The search box's inner text view is looked up by the platform resource name
		// "android:id/search_src_text" so its text can be styled with TEXTSIZE.
		int searchTextBox = mSearchView.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		TextView searchEditText = (TextView) mSearchView
				.findViewById(searchTextBox);
		searchEditText.setTextAppearance(this, TEXTSIZE);
		return true;
	}

	/**
	 * Exit from activity
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		return;
	}

	public boolean onQueryTextChange(String newText) {
		// loadContacts refills the shared list; the adapter only redraws after the notify.
		loadContacts(newText);
		objAdapter.notifyDataSetChanged();

		return true;
	}

	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit to the SearchView's default handling; the list is already
		// filtered on every keystroke.
		return false;
	}

	/**
	 * search view setup
	 */
	private void setupSearchView() {
		mSearchView.setIconifiedByDefault(false);
		mSearchView.setOnQueryTextListener(this);
		mSearchView.setSubmitButtonEnabled(false);
	}

	/**
	 * load contacts
	 * 
	 * @param newText
	 */
	private void loadContacts(String newText) {

		String filter = newText;
		// An empty query falls back to readContacts, which shows at most six contacts.
		if (TextUtils.isEmpty(filter)) {
			readContacts();
		} else {
			list.clear();
			ContentResolver cr = getContentResolver();
			// The filter is a prefix match: typing "Ma" binds "Ma%", matching names such as
			// "Mario" or "Martina"; a % or _ typed by the user also acts as a LIKE wildcard.
			String str = ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?";

			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
					str, new String[] { filter + "%" },
					ContactsContract.Contacts.DISPLAY_NAME + " ASC");

			// b counts every cursor row, including contacts without a phone number, so the cutoff
			// below is by row position, not by entries added.
			int b = 0;
			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					String id = cur.getString(cur
							.getColumnIndex(ContactsContract.Contacts._ID));
					String name = cur
							.getString(cur
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					int starred = cur
							.getInt(cur
									.getColumnIndex(ContactsContract.Contacts.STARRED));

					if (Integer
							.parseInt(cur.getString(cur
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
						ContactBean bean = new ContactBean();
						// From the seventh row on (b > 5) the entry keeps its id and star flag but
						// its name becomes the app_full string; with eight matches that all have
						// phones, rows 0 to 5 show real names and rows 6 and 7 show that string.
						if (b > 5) {
							bean.setName(this.getResources().getString(
									R.string.app_full));
						} else {
							bean.setName(name);
						}
						bean.setId(Integer.parseInt(id));
						bean.setStarred(starred);
						list.add(bean);
					}
					b++;
				}
			}
			cur.close();
		}
	}

	private final void updateContact() {
		// This local dialog hides the dialog field; each call builds a fresh dialog and rebinds
		// the txt fields to it.
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getResources().getString(R.string.dialog_title_contact));
		dialog.setContentView(R.layout.update_contact_layout);
		((TextView) dialog.findViewById(R.id.lblName)).setTextColor(textColor);
		((TextView) dialog.findViewById(R.id.lblmobile_phone))
				.setTextColor(textColor);
		((TextView) dialog.findViewById(R.id.lblhome_email))
				.setTextColor(textColor);
		txtName = ((EditText) dialog.findViewById(R.id.add_contact_name));
		txtPhone = ((EditText) dialog.findViewById(R.id.add_contact_mobile_phone));
		txtEmail = ((EditText) dialog.findViewById(R.id.add_contact_home_email));

		// Prefilled from cBean, which onItemLongClick must have set; a missing email shows as an
		// empty field.
		txtName.setText(cBean.getName());
		txtPhone.setText(cBean.getPhoneNo());
		String email =cBean.getAddress();
		txtEmail.setText( (email == null) ? "" : email );

		RelativeLayout relativeMsgLayout = (RelativeLayout) dialog
				.findViewById(R.id.relativeMsgLayout);
		ViewGroup.LayoutParams lp = (android.view.ViewGroup.LayoutParams) relativeMsgLayout
				.getLayoutParams();
		final Button yes = (Button) dialog.findViewById(R.id.yesButton);
		final Button no = (Button) dialog.findViewById(R.id.noButton);
		final Button delete = (Button) dialog.findViewById(R.id.deleteButton);
		favoriteButton = (Button) dialog.findViewById(R.id.favoriteButton);

		yes.setTextColor(textColor);
		no.setTextColor(textColor);
		delete.setTextColor(textColor);
		favoriteButton.setTextColor(textColor);

		yes.setText(getResources().getString(R.string.button_dialog_save));
		no.setText(getResources().getString(R.string.button_dialog_cancel));
		delete.setText(getResources().getString(R.string.button_dialog_delete));

        // The label follows the current star state: 1 offers removal from favorites, any other
        // value offers adding.
        if (cBean.getStarred() == 1) {
            favoriteButton.setText(getResources().getString(R.string.contact_deletefavorite));
        } else {
            favoriteButton.setText(getResources().getString(R.string.contact_addfavorite));
        }

		favoriteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The toggle writes STARRED straight to the contacts provider for this id and
				// mirrors the new value in cBean so the next press flips it back; the list itself
				// is not reloaded.
				ContentValues values = new ContentValues();
				final int contactID = cBean.getId();
                if (cBean.getStarred() == 1) {
					favoriteButton.setText(getResources().getString(R.string.contact_addfavorite));
					values.put(ContactsContract.Contacts.STARRED, 0);
					cBean.setStarred(0);
				} else {
					values.put(ContactsContract.Contacts.STARRED, 1);
					favoriteButton.setText(getResources().getString(R.string.contact_deletefavorite));
					cBean.setStarred(1);
				}
				getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
						ContactsContract.Contacts._ID + "= ?",
						new String[] { String.valueOf(contactID) });

			}
		});

		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The confirmation reads txtPhone, which is still attached to this dialog's field
				// after it is dismissed, and deletes the contact by oldName.
				createDeleteDialog();
				dialog.dismiss();

			}
		});

		no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// oldName picks the contact to change while the fields carry the new values,
				// passed in name, phone, email order.
				if (contactManager.updateContact(ContactListActivity.this,
						oldName, txtName.getText().toString(),
						txtPhone.getText().toString(),
						txtEmail.getText().toString())) {
					// On success the list reloads to the first six contacts, dropping any search
					// filter, and the dialog closes; on failure it stays open so the entry can be
					// corrected.
					readContacts();
					objAdapter.notifyDataSetChanged();
					Utility.customToast(ContactListActivity.this,
							R.string.contact_added, Toast.LENGTH_LONG);
					if (isSpeek) {
						speak(getResources()
								.getString(R.string.contact_added));
					}
					dialog.dismiss();
				} else {
					Utility.customToast(ContactListActivity.this,
							R.string.contact_notadded, Toast.LENGTH_LONG);
					if (isSpeek) {
						speak(getResources().getString(
								R.string.contact_notadded));
					}

				}
			}
		});

		dialog.setCancelable(true);
		dialog.show();
	}


	/**
	 * add contact dialog
	 */
	private void addContact() {
		// Reuses the update layout with the favorite and delete buttons hidden, leaving only save
		// and cancel.
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getResources().getString(R.string.dialog_title_contact));
		dialog.setContentView(R.layout.update_contact_layout);
		((TextView) dialog.findViewById(R.id.lblName)).setTextColor(textColor);
		((TextView) dialog.findViewById(R.id.lblmobile_phone))
				.setTextColor(textColor);
		((TextView) dialog.findViewById(R.id.lblhome_email))
				.setTextColor(textColor);
		txtName = ((EditText) dialog.findViewById(R.id.add_contact_name));
		txtPhone = ((EditText) dialog.findViewById(R.id.add_contact_mobile_phone));
		txtEmail = ((EditText) dialog.findViewById(R.id.add_contact_home_email));

		boolean vb = preferences.getBoolean("vocalkeybord", false);

		Button yes = (Button) dialog.findViewById(R.id.yesButton);
		Button no = (Button) dialog.findViewById(R.id.noButton);
		Button delete = (Button) dialog.findViewById(R.id.deleteButton);
		favoriteButton = (Button) dialog.findViewById(R.id.favoriteButton);
		favoriteButton.setVisibility(View.GONE);
		delete.setVisibility(View.GONE);
		yes.setTextColor(textColor);
		no.setTextColor(textColor);

		yes.setText(getResources().getString(R.string.button_dialog_save));
		no.setText(getResources().getString(R.string.button_dialog_cancel));

		no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// addContact takes name, email, phone, whereas updateContact takes phone before
				// email; success reloads the list and closes, failure keeps the dialog open.
				if (contactManager.addContact(ContactListActivity.this,
						txtName.getText().toString(), txtEmail.getText()
								.toString(), txtPhone.getText().toString())) {
					readContacts();
					objAdapter.notifyDataSetChanged();
					Utility.customToast(ContactListActivity.this,
							R.string.contact_added, Toast.LENGTH_LONG);
					if (isSpeek) {
						speak(getResources()
								.getString(R.string.contact_added));
					}
					dialog.dismiss();
				} else {
					Utility.customToast(ContactListActivity.this,
							R.string.contact_notadded, Toast.LENGTH_LONG);
					if (isSpeek) {
						speak(getResources().getString(
								R.string.contact_notadded));
					}

				}
			}
		});

		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * delete contact dialog
	 */
	private final void createDeleteDialog() {
		// Made non-cancelable below, so only the yes or no button closes it.
		final Dialog dialog = new Dialog(ContactListActivity.this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.c_dialog_layout);

		TextView textDialog = (TextView) dialog.findViewById(R.id.text);
		textDialog.setText(R.string.msg_dialog_deletecontact);
		if (isSpeek) {
			speak(getResources().getString(R.string.msg_dialog_deletecontact));
		}

		Button yes = (Button) dialog.findViewById(R.id.yesButton);
		Button no = (Button) dialog.findViewById(R.id.noButton);

		yes.setTextColor(textColor);
		no.setTextColor(textColor);

		RelativeLayout relativeMsgLayout = (RelativeLayout) dialog
				.findViewById(R.id.relativeMsgYesNoLayout);
		ViewGroup.LayoutParams lp = (android.view.ViewGroup.LayoutParams) relativeMsgLayout
				.getLayoutParams();
		// The message area is half the screen width and a third of its height; on a 1080 by 1920
		// screen that is 540 by 640 pixels.
		lp.width = sw / 2;
		lp.height = sh / 3;
		relativeMsgLayout.setLayoutParams(lp);

		yes.setText(getResources().getString(R.string.button_dialog_yes));
		no.setText(getResources().getString(R.string.button_dialog_no));

		no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// An empty phone field is treated as nothing to delete and only reports
				// contact_notdeleted; both branches close the dialog.
				if (!txtPhone.getText().toString().isEmpty()) {

					// Deletion is by oldName, not by id, and the list is then reloaded to the
					// first six contacts.
					contactManager.delContact(ContactListActivity.this,
							oldName);
					list.clear();
					readContacts();
					objAdapter.notifyDataSetChanged();

					Utility.customToast(ContactListActivity.this,
							R.string.contact_deleted, Toast.LENGTH_LONG);
					if (isSpeek) {
						speak(getResources()
								.getString(R.string.contact_deleted));
					}
					dialog.dismiss();
				} else {
					Utility.customToast(ContactListActivity.this,
							R.string.contact_notdeleted, Toast.LENGTH_LONG);
					if (isSpeek) {
						speak(getResources().getString(
								R.string.contact_notdeleted));
					}

					dialog.dismiss();
				}

			}
		});

		dialog.setCancelable(false);
		dialog.show();

	}

	/**
	 * read the contacts with a phone number among the first 6 entries
	 */
	private void readContacts() {
		// Clearing here lets every caller use this method as a full refresh of the shared list.
		list.clear();
		ContentResolver cr = this.getContentResolver(); // Getting ContentResolver
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null,
				null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");

		if (cur.getCount() > 0) { // Loop for every contact
			// b counts every row: with sorted rows A (no phone) and B to G (all with phones), b
			// runs 0 to 6, A is skipped for lacking a phone, B to F at positions 1 to 5 are added
			// and G at 6 is not, leaving five entries.
			int b = 0;
			while (cur.moveToNext()) {

				String id = cur.getString(cur
						.getColumnIndex(ContactsContract.Contacts._ID));

				String name = cur
						.getString(cur
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				int starred = cur
						.getInt(cur
								.getColumnIndex(ContactsContract.Contacts.STARRED));

				// HAS_PHONE_NUMBER is read as text and parsed; only values above zero count as
				// having a phone.
				if (Integer
						.parseInt(cur.getString(cur
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

					ContactBean bean = new ContactBean();
					bean.setName(name);
					bean.setId(Integer.parseInt(id));
					bean.setStarred(starred);

					if (b < 6) {
						list.add(bean);
					}
				}
				b++;
			}

		}
		cur.close();
	}

	/**
	 * Get the contact with the given id
	 * 
	 * @param id
	 * @return
	 */
	private ContactBean readContact(String id) {
		// These stay null or 0 when nothing is found, and with no matching row the method returns
		// null.
		String contactId = null;
		String contactPhoneNo = null;
		String contactEmail = null;
		int isStared = 0;
		Cursor phones, mailCur;
		ContactBean contact = null;

		final ContentResolver contentResol = this.getContentResolver();

		Cursor dataCursor = contentResol.query(
				ContactsContract.Contacts.CONTENT_URI, null,
				ContactsContract.Contacts._ID + " = ?", new String[] { id },
				null);

		int count = dataCursor.getCount();

		if (count > 0) {
			int b = 0;
			while (dataCursor.moveToNext()) {

				// Get ID and People Name of Contact
				contactId = id;

				String contactPersonName = dataCursor
						.getString(dataCursor
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

				isStared = dataCursor
						.getInt(dataCursor
								.getColumnIndex(ContactsContract.Contacts.STARRED));

				// get contact Phones
				phones = contentResol
						.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = ?", new String[] { id }, null);

				// Each pass overwrites contactPhoneNo, so a contact with several numbers ends up
				// with the last one the cursor returns, or null if there are none.
				while (phones.moveToNext()) {
					contactPhoneNo = phones
							.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				}
				phones.close();

				// get e mail
				mailCur = contentResol
						.query(android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_URI,
								null,
								android.provider.ContactsContract.CommonDataKinds.Email.CONTACT_ID
										+ " = ?", new String[] { id }, null);

				// As with phones, the last email row wins and the value stays null when the
				// contact has no email.
				while (mailCur.moveToNext()) {
					contactEmail = mailCur
							.getString(mailCur
									.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Email.DATA));
				}
				mailCur.close();

				contact = new ContactBean();
				// Same naming rule as loadContacts: a seventh row or later gets the app_full name,
				// and the contact built from the last row is the one returned.
				if (b > 5) {
					contact.setName(this.getResources().getString(
							R.string.app_full));
				} else {
					contact.setName(contactPersonName);
				}
				contact.setPhoneNo(contactPhoneNo);
				contact.setId(Integer.parseInt(contactId));
				contact.setAddress(contactEmail);
				contact.setStarred(isStared);
				b++;
			}
		}
		dataCursor.close();
		return contact;
	}	

	private final void choice() {

		final Dialog dialog = new Dialog(ContactListActivity.this);

		ImageButton sms = new ImageButton(ContactListActivity.this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// With sw = 1080, max is 360 and min is (360 * 3) / 5 = 216; the integer division runs
		// before Math.round, so the rounding changes nothing, and each button is at least 360 by
		// 180 with its icon cropped to 216 by 216.
		int max = sw / 3;
		int min = Math.round((max * 3) / 5);
		sms.setMinimumWidth(max);
		sms.setMinimumHeight(max / 2);

		Bitmap source = BitmapFactory.decodeResource(this.getResources(),
				(!isInvert ? R.drawable.sms : R.drawable.sms_inv));
		sms.setImageBitmap(ScalingUtilities.createScaledBitmap(source, min,
				min, ScalingLogic.CROP));
		// Each decoded source is recycled right after createScaledBitmap, and the same variable is
		// reused for the next icon.
		source.recycle();

		ImageButton phone = new ImageButton(ContactListActivity.this);
		phone.setMinimumWidth(max);
		phone.setMinimumHeight(max / 2);
		source = BitmapFactory.decodeResource(this.getResources(),
				(!isInvert ? R.drawable.phone : R.drawable.phone_inv));
		phone.setImageBitmap(ScalingUtilities.createScaledBitmap(source, min,
				min, ScalingLogic.CROP));
		source.recycle();

		ImageButton edit = new ImageButton(ContactListActivity.this);
		edit.setMinimumWidth(max);
		edit.setMinimumHeight(max / 2);
		source = BitmapFactory.decodeResource(this.getResources(),
				(!isInvert ? R.drawable.ic_edit : R.drawable.ic_edit_inv));
		edit.setImageBitmap(ScalingUtilities.createScaledBitmap(source, min,
				min, ScalingLogic.CROP));
		source.recycle();

		// The layout only supplies the container; the three buttons are added in code below in the
		// order phone, SMS, edit.
		dialog.setContentView(R.layout.choice_layout);

		LinearLayout linearLayoutChoice = (LinearLayout) dialog
				.findViewById(R.id.linearLayoutChoice);

		sms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// NewSmsActivity receives the contact name under "contac", the number under
				// "address" and an empty "body".
				Intent it = new Intent();
				it.putExtra("contac", cBean.getName());
				it.putExtra("address", cBean.getPhoneNo());
				it.putExtra("body", "");
				it.setClass(ContactListActivity.this, NewSmsActivity.class);

				startActivity(it);
				dialog.dismiss();

			}
		});

		phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				call();
				dialog.dismiss();
			}
		});

		edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// updateContact opens its own dialog before this one is dismissed, using the cBean
				// and oldName set by the long press.
				updateContact();
				dialog.dismiss();

			}
		});

		linearLayoutChoice.addView(phone);
		linearLayoutChoice.addView(sms);
		linearLayoutChoice.addView(edit);
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * call number contacts
	 */
	@SuppressLint("MissingPermission")
	private void call() {

		// Any failure to start the call, including a missing permission, is shown in a
		// toast.
		try {
			Intent intent = new Intent(Intent.ACTION_CALL);
			// ACTION_CALL places the call directly with the number from cBean, without going
			// through the dialer first.
			intent.setData(Uri.parse("tel:" + cBean.getPhoneNo()));
			startActivity(intent);
		} catch (Exception ignored) {
			Utility.customToast(ContactListActivity.this, R.string.phone_callfailed, Toast.LENGTH_LONG);
		}
	}
}
