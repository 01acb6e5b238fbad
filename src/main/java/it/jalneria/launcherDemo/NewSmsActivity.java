/*
 * Composes and sends a single text message, with optional spoken feedback and voice input.
 * onCreate reads the "Launcher" preferences to choose theme, text colour, text sizes and icons,
 * checks whether a speech recognizer is installed, and prefills name, number and body from the
 * launching intent. A long press on the contact button opens a contact picker, and
 * onActivityResult copies the chosen name and number back. Voice results are added to whichever
 * field has focus. A long press on send shows a spinner and calls sendSMS, whose one-shot receiver
 * handles the outcome and finishes the screen. isSpeak, themeTextSize and mTts are read from
 * static fields of MainActivity.
 */
package it.jalneria.launcherDemo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import it.jalneria.utility.TransparentProgressDialog;
import it.jalneria.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class NewSmsActivity extends Activity {

	/**
	 * Request code that marks the contact picker's reply in onActivityResult.
	 */
	private static final int CONTACT_REQUEST_CODE = 1;
	/**
	 * Request code for speech results; onActivityResult acts on it only when the result code is
	 * RESULT_OK.
	 */
	static final int VOICE_RECOGNITION_REQUEST_CODE = 999;
	private ActionBar actionBar;
	private EditText txtNumber;
	private EditText txtBody;
	private TextView txtName;
	private String contact;
	private String address;
	private String body;
	private Button buttonSend;
	private Button buttonContact;
	private ConnectivityManager cm;
	/**
	 * Copied from MainActivity.isSpeak in onCreate; every spoken message in this class is skipped
	 * when false.
	 */
	private boolean isSpeak = true;
	private SharedPreferences preferences;
	private float mConfidence;
	/**
	 * Size code from the "texsmssize" preference (default 1); TEXTSIZESMS holds the style resource
	 * chosen from it for the body field, and stays 0 for codes other than 1 to 3.
	 */
	private int textSizeSMS;
	private int TEXTSIZESMS;
	private int themeColor;
	private int textColor;
	private boolean isInvert;
	/**
	 * Static, and set again on every onCreate: true when at least one activity answers
	 * ACTION_RECOGNIZE_SPEECH.
	 */
	public static boolean isSpeakRec = true;
	private int textSize;
	private int TEXTSIZE;
	/**
	 * Created only when the "vocalkeybord" preference is true; otherwise null, which
	 * onActivityResult uses to decide whether to force the system keyboard.
	 */
	private VocalKeyboard mSoftKeyboard;
	private TransparentProgressDialog mProgress;
	/**
	 * Cleared after the first send starts, so further long presses cannot send the message twice;
	 * the activity finishes once the outcome arrives.
	 */
	private boolean toggle = true;

	/**
	 * Starts contact and address as empty strings so the isEmpty checks in onCreate work when no
	 * extras arrive.
	 */
	public NewSmsActivity() {
		this.address = "";
		this.contact = "";
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		preferences = getSharedPreferences("Launcher", MODE_PRIVATE);
		isSpeak = MainActivity.isSpeak;
		int databaseConfidence = preferences.getInt("confidence", 50);
		mConfidence = databaseConfidence / 100;
		themeColor = preferences.getInt("theme", 0);
		textSizeSMS = preferences.getInt("texsmssize", 1);
		textColor = getResources().getColor(R.color.color_black);
		isInvert = preferences.getBoolean("invertforeground", false);
		themeColor = preferences.getInt("theme", 0);
		// Theme 0 keeps black text; themes 1 to 9 switch to white text. setTheme runs before
		// setContentView so the inflated views pick up the style, and any other value leaves the
		// default theme with black text.
		switch (themeColor) {
		case 0:
			setTheme(R.style.NeutralTheme);
			break;
		case 1:
			setTheme(R.style.BlueTheme);
			textColor = getResources().getColor(R.color.color_white);
			break;
		case 2:
			setTheme(R.style.GreenTheme);
			textColor = getResources().getColor(R.color.color_white);
			break;
		case 3:
			setTheme(R.style.SandTheme);
			textColor = getResources().getColor(R.color.color_white);
			break;
		case 4:
			setTheme(R.style.DarkTheme);
			textColor = getResources().getColor(R.color.color_white);
			break;
		case 5:
			setTheme(R.style.MagentaTheme);
			textColor = getResources().getColor(R.color.color_white);
			break;
		case 6:
			setTheme(R.style.VioletTheme);
			textColor = getResources().getColor(R.color.color_white);
			break;
		case 7:
			setTheme(R.style.FuchsiaTheme);
			textColor = getResources().getColor(R.color.color_white);
			break;
		case 8:
			setTheme(R.style.PinkTheme);
			textColor = getResources().getColor(R.color.color_white);
			break;
		case 9:
			setTheme(R.style.BrownTheme);
			textColor = getResources().getColor(R.color.color_white);
			break;
		}

		switch (textSizeSMS) {
		case 1:
			TEXTSIZESMS = R.style.styleText24;
			break;
		case 2:
			TEXTSIZESMS = R.style.styleText26;
			break;
		case 3:
			TEXTSIZESMS = R.style.styleText30;
			break;
		}
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// Has to happen before setContentView below, because requestFeature throws once content
		// has been set; getActionBar needs this feature to return a bar.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		actionBar = this.getActionBar();
		actionBar.setTitle(R.string.title_sms);
		actionBar.setDisplayShowHomeEnabled(false);
		// Asks the package manager for activities that handle speech recognition; an empty list
		// turns voice input off and shows a toast.
		Intent action = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		PackageManager manager = getPackageManager();
		List<ResolveInfo> listActivities = manager.queryIntentActivities(
				action, 0);
		if (listActivities.size() != 0) {
			isSpeakRec = true;
		} else {
			isSpeakRec = false;
			Utility.customToast(
					this,
					R.string.msg_notspeechrec,
					Toast.LENGTH_LONG);
		}
		TEXTSIZE = MainActivity.themeTextSize;
		setContentView(R.layout.layout_sms_new);
		txtName = (TextView) findViewById(R.id.lblName);
		txtNumber = (EditText) findViewById(R.id.txtNumber);
		txtBody = (EditText) findViewById(R.id.txtBodySms);
		txtNumber.requestFocus();
		boolean vocalKeybord = preferences.getBoolean("vocalkeybord", false);
		if (vocalKeybord == true) {
			mSoftKeyboard = new VocalKeyboard(this, R.id.keyboardview);
			mSoftKeyboard.registerEditText(R.id.txtNumber);
			mSoftKeyboard.registerEditText(R.id.txtBodySms);
		}
		this.buttonSend = (Button) findViewById(R.id.sendButton);
		// setCompoundDrawables draws nothing unless bounds are set first, so both icons get a
		// fixed 92 by 92 pixel box.
		buttonSend.setTextAppearance(this, TEXTSIZE);
		buttonSend.setTextColor(textColor);
		Drawable sendImg = getResources().getDrawable(
				(isInvert == false) ? R.drawable.ic_sms_send
						: R.drawable.ic_sms_send_inv);
		sendImg.setBounds(0, 0, 92, 92);
		buttonSend.setCompoundDrawables(sendImg, null, null, null);
		this.buttonContact = (Button) findViewById(R.id.btnContactSms);
		Drawable contactImg = getResources().getDrawable(
				(isInvert == false) ? R.drawable.ic_contact
						: R.drawable.ic_contact_inv);
		contactImg.setBounds(0, 0, 92, 92);
		buttonContact.setCompoundDrawables(contactImg, null, null, null);
		// Any missing extra becomes "", so contact, address and body hold strings from here on.
		if (getIntent().getExtras() != null) {
			this.contact = (getIntent().getExtras().getString("contac") == null) ? ""
					: getIntent().getExtras().getString("contac");
			this.address = (getIntent().getExtras().getString("address") == null) ? ""
					: getIntent().getExtras().getString("address");
			this.body = (getIntent().getExtras().getString("body") == null) ? ""
					: getIntent().getExtras().getString("body");
			if (address == null) {
				txtNumber.requestFocus();
			} else {
				txtBody.requestFocus();
			}
			// When the screen is launched with extras but no body text, the contact button is
			// hidden.
			if (body == null || body.isEmpty()) {
				buttonContact.setVisibility(View.GONE);
			}
		}

		txtName.setTextAppearance(this, TEXTSIZE);
		txtNumber.setTextAppearance(this, TEXTSIZE);
		txtBody.setTextAppearance(this, TEXTSIZESMS);
		// Name and number are filled only as a pair; for example, extras with an address but no
		// "contac" leave the number field empty and the name label hidden.
		if (contact.isEmpty() == false && address.isEmpty() == false) {
			txtName.setText(contact);
			txtNumber.setText(address);
			txtName.setVisibility(View.VISIBLE);
		} else {
			txtName.setVisibility(View.GONE);
		}
		if (body != null) {
			txtBody.setText(body);
		}

		buttonContact.setTextAppearance(this, TEXTSIZE);
		buttonContact.setTextColor(textColor);
		// Returns false, so the long press stays unconsumed after the picker is started.
		buttonContact.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Intent i = new Intent();
				i.setClass(NewSmsActivity.this,
						ContactListPhoneSmsActivity.class);
				startActivityForResult(i, CONTACT_REQUEST_CODE);
				return false;
			}
		});
		// Sends only if the number field has text and no send has started; the spinner appears
		// before the send so it covers the wait for the sent broadcast.
		buttonSend.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (!txtNumber.getText().toString().isEmpty()) {
					if (toggle) {
						startProgress();
						sendSMS(txtNumber.getText().toString(), txtBody
								.getText().toString());
						toggle = false;
					}
				}
				return true;
			}
		});
	}

	/**
	 * An empty body is sent as a single space. The receiver is registered before the send so the
	 * "SMS_SENT" broadcast cannot arrive unheard; in both branches it unregisters itself,
	 * dismisses the spinner and finishes the activity.
	 */
	private void sendSMS(final String number, final String testo) {

		final String text;
		if (testo.isEmpty()) {
			text = " ";
		} else {
			text = testo;
		}
		String SENT = "SMS_SENT";

		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(
				SENT), 0);

		// ---when the SMS has been sent---
		registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					ContentValues values = new ContentValues();
					values.put("address", number);
					values.put("body", text);
					Uri uri = Uri.parse("content://sms/sent");
					getContentResolver().insert(uri, values);
					if (isSpeak == true) {
						speak(getResources().getString(R.string.sms_sent));
					}
					Intent result = new Intent();
					NewSmsActivity.this.setResult(3, result);
					if (mProgress != null) {
						mProgress.dismiss();
					}
					unregisterReceiver(this);
					finish();
					break;
				// Any other result code from the radio counts as failure: a toast, optional
				// speech, then the screen closes with no result set.
				default:
					Utility.customToast(NewSmsActivity.this,
							R.string.sms_notsent, Toast.LENGTH_LONG);
					if (isSpeak == true) {
						speak(getResources().getString(R.string.sms_notsent));
					}
					if (mProgress != null) {
						mProgress.dismiss();
					}
					unregisterReceiver(this);
					finish();
					break;
				}
			}
		}, new IntentFilter(SENT));
		// ---send a text message---
		SmsManager sms = SmsManager.getDefault();
		// A text longer than one SMS goes out in parts, each with sentPI; the first outcome to
		// arrive is reported.
		ArrayList<String> parts = sms.divideMessage(text);
		if (parts.size() > 1)
			sms.sendMultipartTextMessage(number, null, parts,
					new ArrayList<PendingIntent>(Collections.nCopies(parts.size(), sentPI)), null);
		else
			sms.sendTextMessage(number, null, text, sentPI, null);
	}

	/**
	 * The utterance id "true" tags the request, and QUEUE_FLUSH drops anything still queued on
	 * MainActivity.mTts, which MainActivity must already have created.
	 */
	@SuppressWarnings("deprecation")
	private void speak(String text) {
		HashMap<String, String> myHashAlarm = new HashMap<String, String>();
		myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "true");
		MainActivity.mTts.speak(text, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
	}

	private void startProgress() {
		mProgress = new TransparentProgressDialog(NewSmsActivity.this,
				R.drawable.spinner);
		// Cancelable, so back closes the spinner; the send and its receiver keep running.
		mProgress.setCancelable(true);
		mProgress.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CONTACT_REQUEST_CODE) {
			if (data != null) {
				// The picker returns its ContactBean wrapped in a ParcelableBean under "contac";
				// focus then moves to the body.
				ParcelableBean dataPars = data.getParcelableExtra("contac");
				contact = (dataPars.getContacBean().getName().toString() == null) ? ""
						: dataPars.getContacBean().getName().toString();
				txtName.setText(dataPars.getContacBean().getName());

				address = (dataPars.getContacBean().getPhoneNo() == null) ? ""
						: dataPars.getContacBean().getPhoneNo();
				txtNumber.setText(dataPars.getContacBean().getPhoneNo());
				txtBody.requestFocus();
				txtName.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Opens the keyboard for the body, which just received focus, unless the talking
				// keyboard stands in for it.
				if (mSoftKeyboard == null)
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
			}
		} else if (requestCode == VOICE_RECOGNITION_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			if (data != null) {
				ArrayList<String> textMatchList = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Only the first entry, the recognizer's best match, is used.
				String wordRaw = textMatchList.get(0);

				// For an empty body the first letter is capitalised: "ciao" becomes "Ciao\n". Each
				// later phrase is appended with a space when the text does not end in one, so
				// "Ciao\n" plus "come va" gives "Ciao\n come va\n".
				if (txtBody.isFocused() == true) {
					if (txtBody.getText().toString().length() == 0) {
						txtBody.setText((Character.toString(wordRaw.charAt(0)))
								.toUpperCase()
								+ wordRaw.substring(1)
								+ "\n");
					} else {
						if (txtBody.getText().toString()
								.charAt(txtBody.getText().toString().length() - 1) != ' ') {
							txtBody.setText(txtBody.getText().toString() + " "
									+ wordRaw.trim() + "\n");
						} else {
							txtBody.setText(txtBody.getText().toString()
									+ wordRaw.trim() + "\n");
						}
					}
				}
				// Spaces are removed and the result must parse as a long: "333 123 4567" becomes
				// "3331234567", which is appended to the number and hides the name label; anything
				// else is looked up as a contact name.
				if (txtNumber.isFocused() == true) {
					try {
						String wordNumber = wordRaw.replace(" ", "");
						Long.parseLong(wordNumber);
						txtNumber.setText(txtNumber.getText().toString()
								+ wordNumber.trim());
						txtName.setVisibility(View.GONE);
					} catch (NumberFormatException ex) {
						// invio numero non valido
						if (getContact(wordRaw) == true) {
							txtBody.requestFocus();
						} else {
							Utility.customToast(
									NewSmsActivity.this,
									R.string.msg_dialog_unknowcontact,
									Toast.LENGTH_LONG);
							if (isSpeak == true) {
								speak(getResources()
										.getString(
												R.string.msg_dialog_unknowcontact));
							}
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_back, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item acts as "back"
		NewSmsActivity.this.onBackPressed();
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The ConnectivityManager is kept only after a check finds a network; while it is set, later
	 * calls return true without checking again, and a failed check clears it and shows a toast.
	 */
	private boolean startConnection() {
		boolean online;
		if (cm == null) {
			cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nfc = cm.getActiveNetworkInfo();
			online = (nfc != null && nfc.isConnectedOrConnecting());
			if (online == false) {
				cm = null;
				Utility.customToast(this, R.string.msg_unconnected,
						Toast.LENGTH_LONG);
			}
		} else {
			online = true;
		}
		return online;
	}

	/**
	 * Matches contacts whose display name contains the given text. The first matching row fills
	 * the number and name fields, and the return value tells whether any row matched.
	 */
	private boolean getContact(String name) {
		boolean check = false;
		// Apostrophes are stripped because the name goes inside a quoted LIKE pattern: "D'Amico"
		// is searched as "DAmico".
		name = name.replace("'", "");
		Cursor phones = this.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE '%"
						+ name + "%'", null, null);
		// Moves to the first row before reading columns; the count check keeps an empty result
		// from being read.
		phones.moveToFirst();
		if (phones.getCount() > 0) {
			check = true;
			final String phone = phones.getString(phones
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			final String dispayName = phones
					.getString(phones
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

			txtNumber.setText(phone);
			txtName.setText(dispayName);
			txtName.setVisibility(View.VISIBLE);
		}
		phones.close();
		return check;
	}
}
