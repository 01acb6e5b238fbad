/*
 * Builds a full-screen control panel for device audio and radios. It shows five volume sliders
 * tied to audio streams and toggles for Wi‑Fi, Bluetooth, silent mode and speakerphone. onCreate
 * reads the current system state and the saved speakerphone flag into the widgets. Each toggle
 * handler then changes both the system setting and its label, and a broadcast receiver keeps the
 * Wi‑Fi label in step while the activity lives. A static helper pulls text and times out of a
 * notification's RemoteViews by replaying its actions through Parcels.
 */
package it.jalneria.launcherDemo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import it.jalneria.utility.Utility;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UtilityActivity extends Activity {

	private ToggleButton btBluetoot;
	private ToggleButton btnWiFi;
	private ToggleButton btSpeakerPhone;
	private AudioManager audioManager;
	private SeekBar alarm = null;
	private SeekBar music = null;
	private SeekBar ring = null;
	private SeekBar system = null;
	private SeekBar voice = null;
	private TextView txtAllarm;
	private TextView txtMusic;
	private TextView txtRing;
	private TextView txtSystem;
	private TextView txtVoice;
	private TextView txtWiFi;
	private TextView txtSilent;
	private ToggleButton btnSilent;
	private TextView txtSpeakerPhone;
	private TextView txtBluetoot;
	/**
	 * Starts true but is overwritten in onCreate with the value held in MainActivity.isSpeak at
	 * that moment.
	 */
	private boolean isSpeek = true;
	private int sh;
	private int sw;
	private ScrollView relativeLayout;
	private int textColor;
	private int themeColor;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Request code that onActivityResult matches to tell the Bluetooth enable request apart from
	 * other results.
	 */
	private int REQUEST_ENABLE_BT = 1;
	private int REQUEST_ENABLE_WF = 2;
	/**
	 * A style resource id taken from MainActivity.themeTextSize, passed to setTextAppearance for
	 * every label and button.
	 */
	private int TEXTSIZE;
	/**
	 * The "Launcher" private preferences file, which holds the theme value and the persisted
	 * "ispeaker" speakerphone flag.
	 */
	private SharedPreferences preferences;
	private int textSize;
	private int hour_local;
	private int minute_local;
	/**
	 * Registered at the end of onCreate and unregistered in onDestroy, so it only updates txtWiFi
	 * while the activity exists; unlike the toggle handler it changes the text but never the
	 * colour.
	 */
	private BroadcastReceiver WifiStateChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "wifi_state" is the extra key carried by WIFI_STATE_CHANGED_ACTION; a missing extra
			// falls back to UNKNOWN and so shows the no‑Wi‑Fi text.
			int statusWifi = intent.getIntExtra("wifi_state",
					WifiManager.WIFI_STATE_UNKNOWN);

			// The enabling and disabling states match no branch, so the label keeps its previous
			// text until the final state arrives.
			if (statusWifi == WifiManager.WIFI_STATE_UNKNOWN) {
				txtWiFi.setText(getResources().getString(
						R.string.utility_nowifi));
			} else if (statusWifi == WifiManager.WIFI_STATE_ENABLED) {
				txtWiFi.setText(getResources().getString(R.string.utility_wifi));
			} else if (statusWifi == WifiManager.WIFI_STATE_DISABLED) {
				txtWiFi.setText(getResources().getString(
						R.string.utility_nowifi));
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window flags and the action bar feature are set before setContentView, because a window
		// feature requested after content is added makes Android throw.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		preferences = this.getSharedPreferences("Launcher",
				android.content.Context.MODE_PRIVATE);

		isSpeek = MainActivity.isSpeak;
		textColor = this.getResources().getColor(R.color.color_black);
		themeColor = preferences.getInt("theme", 0);
		textColor = this.getResources().getColor(R.color.color_black);
		themeColor = preferences.getInt("theme", 0);
		// The theme is applied before the layout is inflated so the inflated views pick it up.
		this.setTheme(R.style.NeutralTheme);
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		ActionBar actionBar = this.getActionBar();
		actionBar.setTitle(R.string.title_utility);
		actionBar.setDisplayShowHomeEnabled(false);
		TEXTSIZE = MainActivity.themeTextSize;
		setContentView(R.layout.layout_utility);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		sw = metrics.widthPixels;
		sh = metrics.heightPixels;

		relativeLayout = (ScrollView) findViewById(R.id.scrollutility);

		audioManager = (AudioManager) getBaseContext().getSystemService(
				Context.AUDIO_SERVICE);

		txtAllarm = (TextView) findViewById(R.id.txtallarm);
		txtMusic = (TextView) findViewById(R.id.txtmusic);
		txtRing = (TextView) findViewById(R.id.txtring);
		txtSystem = (TextView) findViewById(R.id.txtsystem);
		txtVoice = (TextView) findViewById(R.id.txtvoice);
		txtAllarm.setTextAppearance(this, TEXTSIZE);
		txtMusic.setTextAppearance(this, TEXTSIZE);
		txtRing.setTextAppearance(this, TEXTSIZE);
		txtSystem.setTextAppearance(this, TEXTSIZE);
		txtVoice.setTextAppearance(this, TEXTSIZE);
		txtAllarm.setTextColor(textColor);
		txtMusic.setTextColor(textColor);
		txtRing.setTextColor(textColor);
		txtSystem.setTextColor(textColor);
		txtVoice.setTextColor(textColor);

		txtBluetoot = (TextView) findViewById(R.id.txtBluetoot);
		txtWiFi = (TextView) findViewById(R.id.txtWifi);
		txtSpeakerPhone = (TextView) findViewById(R.id.txtSpeakerphone);
		txtSilent = (TextView) findViewById(R.id.txtSilent);
		txtBluetoot.setTextAppearance(this, TEXTSIZE);
		txtWiFi.setTextAppearance(this, TEXTSIZE);
		txtSpeakerPhone.setTextAppearance(this, TEXTSIZE);
		txtSilent.setTextAppearance(this, TEXTSIZE);
		txtBluetoot.setTextColor(textColor);
		txtWiFi.setTextColor(textColor);
		txtSpeakerPhone.setTextColor(textColor);
		txtSilent.setTextColor(textColor);

		TextView txtVolume = (TextView) findViewById(R.id.txtVolume);
		// Looks up the same view id as btBluetoot below, so both references point at one widget;
		// only btBluetoot gets the text colour.
		Button btnBluetoot = (Button) findViewById(R.id.btnBluetoot);
		btnWiFi = (ToggleButton) findViewById(R.id.btnWifi);
		btnSilent = (ToggleButton) findViewById(R.id.btnSilent);
		btSpeakerPhone = (ToggleButton) findViewById(R.id.btSpeakerphone);
		btBluetoot = (ToggleButton) findViewById(R.id.btnBluetoot);
		txtVolume.setTextAppearance(this, TEXTSIZE);
		btnBluetoot.setTextAppearance(this, TEXTSIZE);
		btnWiFi.setTextAppearance(this, TEXTSIZE);
		btnSilent.setTextAppearance(this, TEXTSIZE);
		btSpeakerPhone.setTextAppearance(this, TEXTSIZE);
		btBluetoot.setTextAppearance(this, TEXTSIZE);
		txtVolume.setTextColor(textColor);
		btnWiFi.setTextColor(textColor);
		btnSilent.setTextColor(textColor);
		btSpeakerPhone.setTextColor(textColor);
		btBluetoot.setTextColor(textColor);

		alarm = (SeekBar) findViewById(R.id.alarm);
		music = (SeekBar) findViewById(R.id.music);
		ring = (SeekBar) findViewById(R.id.ring);
		system = (SeekBar) findViewById(R.id.system);
		voice = (SeekBar) findViewById(R.id.voice);

		// Each slider is bound to one AudioManager stream, and initBar sizes it to that stream's
		// range.
		initBar(alarm, AudioManager.STREAM_ALARM);
		initBar(music, AudioManager.STREAM_MUSIC);
		initBar(ring, AudioManager.STREAM_RING);
		initBar(system, AudioManager.STREAM_SYSTEM);
		initBar(voice, AudioManager.STREAM_VOICE_CALL);

		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Wi‑Fi only sets the toggle to checked when enabled and leaves its layout default
		// otherwise.
		if (wifiManager.isWifiEnabled()) {
			txtWiFi.setText(getResources().getString(R.string.utility_wifi));
			btnWiFi.setChecked(true);
		} else {
			txtWiFi.setText(getResources().getString(R.string.utility_nowifi));
		}

		// A null adapter means the device has no Bluetooth; the toast is shown and the Bluetooth
		// widgets keep their layout text.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Utility.customToast(this, R.string.utility_bluetootnotfound,
					Toast.LENGTH_LONG);
		} else if (mBluetoothAdapter.isEnabled()) {
			txtBluetoot.setText(getResources().getString(
					R.string.utility_bluetoot));
			btBluetoot.setChecked(true);
			txtBluetoot.setTextColor(getResources().getColor(
					R.color.accent_green));
		} else {
			txtBluetoot.setText(getResources().getString(
					R.string.utility_nobluetoot));
		}

		// Both vibrate and silent ringer modes count as "silent" here, so a phone in vibrate opens
		// with the toggle checked.
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE
				|| audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			btnSilent.setChecked(true);
			txtSilent.setText(getResources().getString(R.string.utility_silent));
			txtSilent
					.setTextColor(getResources().getColor(R.color.accent_green));
		} else {
			txtSilent.setText(getResources().getString(
					R.string.utility_nosilent));
			btnSilent.setChecked(false);
		}
		// The speakerphone toggle is restored from the saved preference, not from AudioManager, so
		// it shows the last choice made on this screen.
		if (preferences.getBoolean("ispeaker", false)) {
			txtSpeakerPhone.setText(getResources().getString(
					R.string.phone_SpeakerphoneON));
			btSpeakerPhone.setChecked(true);
			txtSpeakerPhone.setTextColor(getResources().getColor(
					R.color.accent_green));
		} else {
			txtSpeakerPhone.setText(getResources().getString(
					R.string.phone_SpeakerphoneOFF));
			btSpeakerPhone.setChecked(false);
		}
		registerReceiver(WifiStateChangedReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate; skipping it would leak the receiver
		// past the activity's life.
		unregisterReceiver(WifiStateChangedReceiver);
		super.onDestroy();
	}

	/**
	 * The toggle's own checked state is ignored; the action follows the adapter's current state,
	 * so a tap on an enabled adapter disables it and a tap on a disabled one enables it.
	 */
	public void onToggleClickedBluetoot(View view) {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Utility.customToast(this, R.string.utility_bluetootnotfound,
					Toast.LENGTH_LONG);
			return;
		}

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The result comes back in onActivityResult with REQUEST_ENABLE_BT, which then opens
			// the Bluetooth settings screen on RESULT_OK.
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			txtBluetoot.setText(R.string.utility_bluetootON);
		} else {
			txtBluetoot.setText(R.string.utility_bluetootOFF);
			txtBluetoot.setTextColor(textColor);
			mBluetoothAdapter.disable();
		}
	}

	public void onToggleClickedWifi(View view) {
		// The ToggleButton has already flipped its checked state when this runs, so "on" is the
		// state the user just chose.
		boolean on = ((ToggleButton) view).isChecked();

		WifiManager wifimanager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wifimanager != null) {
			if (on) {
				txtWiFi.setTextColor(getResources().getColor(
						R.color.accent_green));
				txtWiFi.setText(getResources().getString(R.string.utility_wifi));
				wifimanager.setWifiEnabled(true);
				// After enabling, the system Wi‑Fi settings screen is opened on top of this
				// activity.
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			} else {
				wifimanager.setWifiEnabled(false);
				txtWiFi.setTextColor(textColor);
				txtWiFi.setText(getResources().getString(
						R.string.utility_nowifi));
			}
		}
	}

	public void onToggleClickedSilent(View view) {
		boolean on = ((ToggleButton) view).isChecked();

		// Turning "silent" on sets vibrate rather than fully silent, matching how onCreate treats
		// both modes as silent.
		if (on) {
			txtSilent.setText(getResources().getString(R.string.utility_silent));
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			txtSilent
					.setTextColor(getResources().getColor(R.color.accent_green));
		} else {
			txtSilent.setText(getResources().getString(
					R.string.utility_nosilent));
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			txtSilent.setTextColor(textColor);
		}
	}

	public void onToggleClickedSpeakerphone(View view) {
		boolean on = ((ToggleButton) view).isChecked();
		if (on) {
			// commit writes the flag synchronously, so onCreate sees the new value the next time
			// the screen opens.
			preferences.edit().putBoolean("ispeaker", true).commit();
			txtSpeakerPhone.setText(getResources().getString(
					R.string.phone_SpeakerphoneON));
			audioManager.setSpeakerphoneOn(true);
			txtSpeakerPhone.setTextColor(getResources().getColor(
					R.color.accent_green));
		} else {
			preferences.edit().putBoolean("ispeaker", false).commit();
			txtSpeakerPhone.setText(getResources().getString(
					R.string.phone_SpeakerphoneOFF));
			audioManager.setSpeakerphoneOn(false);
			txtSpeakerPhone.setTextColor(textColor);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_back, menu);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, including the one from menu_back, simply acts as the back key and
		// reports the event handled.
		this.onBackPressed();
		return true;
	}

	/**
	 * Returns null when the notification has no contentView, otherwise a list that may be empty if
	 * no matching actions are found.
	 */
	public static List<String> getText(Notification notification) {
		RemoteViews views = notification.contentView;
		if (views == null)
			views = notification.contentView;
		if (views == null)
			return null;

		List<String> text = new ArrayList<String>();

		try {
			// RemoteViews keeps its actions in the private field "mActions"; reflection with
			// setAccessible is used to read that list.
			Field field = views.getClass().getDeclaredField("mActions");
			field.setAccessible(true);

			@SuppressWarnings("unchecked")
			ArrayList<Parcelable> actions = (ArrayList<Parcelable>) field
					.get(views);

			// Each action is written to a fresh Parcel and read back from position zero, so its
			// fields can be read in the order it wrote them.
			for (Parcelable p : actions) {
				Parcel parcel = Parcel.obtain();
				p.writeToParcel(parcel, 0);
				parcel.setDataPosition(0);

				// The tag tells which type of action it is
				int tag = parcel.readInt();
				// Only actions whose leading int is 2 are decoded; every other action's Parcel is
				// recycled and skipped.
				if (tag != 2) {
					parcel.recycle();
					continue;
				}

				// View ID
				parcel.readInt();

				// After the tag and view id comes the target method name; only "setText" and
				// "setTime" are read, and any other name falls through to recycle.
				String methodName = parcel.readString();
				if (methodName == null) {
					parcel.recycle();
					continue;
				}

				// Save strings
				else if (methodName.equals("setText")) {
					// Parameter type
					parcel.readInt();

					// Store the actual string
					String t = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(
							parcel).toString().trim();
					// The text is trimmed first, so an action setting "  Hi " adds "Hi".
					text.add(t);
				}

				// Save times
				else if (methodName.equals("setTime")) {
					// Parameter type
					parcel.readInt();

					// The long is read as epoch milliseconds and formatted as a 12‑hour clock time
					// with an AM/PM marker in the default time zone.
					String t = new SimpleDateFormat("h:mm a").format(new Date(
							parcel.readLong()));
					text.add(t);
				}

				parcel.recycle();
			}
		} catch (Exception e) {
		}

		// An exception during reflection or parsing is swallowed and ends the loop, so the list
		// holds whatever was collected before it.
		return text;
	}

	/** Creating the Time Picker Dialog **/
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final Calendar c = Calendar.getInstance();

		// Start from the current hour and minute
		hour_local = c.get(Calendar.HOUR_OF_DAY);
		// The current hour and minute are kept in fields as well as passed as the dialog's
		// starting time; the clock style follows the system 24‑hour setting.
		minute_local = c.get(Calendar.MINUTE);

		// Creating a new Time Picker Dialog
		return new TimePickerDialog(UtilityActivity.this,
				(TimePickerDialog.OnTimeSetListener) UtilityActivity.this,
				hour_local, minute_local, DateFormat.is24HourFormat(this));
	}

	/**
	 * Sets the slider's range to the stream's maximum and its position to the current volume
	 * before the listener is attached. This order means the initial setProgress does not write the
	 * volume back to the stream.
	 */
	private void initBar(SeekBar bar, final int stream) {
		bar.setMax(audioManager.getStreamMaxVolume(stream));
		bar.setProgress(audioManager.getStreamVolume(stream));
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Runs on every progress change, whether from the user or from code, and writes
				// the value straight to the stream.
				audioManager.setStreamVolume(stream, progress, AudioManager.FLAG_PLAY_SOUND);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the Bluetooth enable request is handled here; any other request code or a cancelled
		// result is ignored.
		if (requestCode == REQUEST_ENABLE_BT) {
			if (resultCode == RESULT_OK) {
				startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
			}
		}
	}
}
