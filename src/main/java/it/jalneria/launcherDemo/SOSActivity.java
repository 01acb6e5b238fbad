/*
 * Runs an emergency text send: it reads the saved theme index and SOS data from the private
 * "Launcher" preferences, applies the theme, and fills a queue with up to three numbers and one
 * message text. A non-cancelable dialog offers two buttons that act only on long click: close,
 * which leaves the screen, and SMS, which starts a spinner and a fixed-rate timer. Each timer tick
 * hops to the UI thread and texts the first queued number, and a result receiver registered for
 * that send removes the number. When the queue is empty the tick stops the timer, hides the
 * spinner and finishes the activity. The queue is read and changed only on the main thread, where
 * both the posted ticks and the receivers run.
 */
package it.jalneria.launcherDemo;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import it.jalneria.utility.ScalingUtilities;
import it.jalneria.utility.TransparentProgressDialog;
import it.jalneria.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SOSActivity extends Activity {
	private String mContact;
	private boolean toggle = false;
	private Dialog dialog;
	private int themeColor;
	private int textColor;
	private int textSize;
	private String txtSostext;
	private int TEXTSIZE;
	private SharedPreferences preferences;
	private int sw;
	private int sh;
	private boolean isSpeek = true;
	private boolean isSpeak = true;
	/**
	 * Raw values of keys n1, n2 and n3 as loaded, kept even when empty; the send loop works from
	 * numbers instead.
	 */
	private String sosNumber1, sosNumber2, sosNumber3;

	private TransparentProgressDialog mProgress;
	private int themeDialog;

	/**
	 * Send queue of non-empty SOS numbers in the order loadSOS met them; index 0 is the next to
	 * text, and each send result removes one entry.
	 */
	private List<String> numbers = new ArrayList<String>();
	/**
	 * Single timer for the send loop; both the loop, when the queue empties, and onDestroy cancel
	 * it, and Timer.cancel has no effect after its first call.
	 */
	private final Timer timerSMS = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This command hide status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		preferences = getSharedPreferences("Launcher",
				android.content.Context.MODE_PRIVATE);
		// Speech and text size are read from static fields of MainActivity at creation, not from
		// preferences.
		isSpeak = MainActivity.isSpeak;

		textColor = getResources().getColor(R.color.color_black);

		themeColor = preferences.getInt("theme", 0);

		// The theme index picks the style, and an index outside 0 to 9 keeps the manifest theme
		// and black text. setTheme runs before setContentView so that the layout is inflated with
		// it.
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
			textColor = getResources().getColor(R.color.color_black);
			break;
		case 8:
			setTheme(R.style.PinkTheme);
			textColor = getResources().getColor(R.color.color_black);
			break;
		case 9:
			setTheme(R.style.BrownTheme);
			textColor = getResources().getColor(R.color.color_white);
			break;

		default:
			break;
		}

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Window features must be requested before setContentView, which is why the action bar is
		// requested here and the layout is set only after.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		ActionBar bar = getActionBar();
		bar.setTitle(R.string.title_sos);
		bar.setDisplayShowHomeEnabled(false);
		TEXTSIZE = MainActivity.themeTextSize;
		setContentView(R.layout.layout_sos);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Screen width in pixels drives the dialog button sizes in choice.
		sw = metrics.widthPixels;
		sh = metrics.heightPixels;

		// Loading runs first so the queue and the text are ready before the dialog's SMS button
		// can be pressed.
		loadSOS();
		choice();

	}

	/**
	 * Speaks through the shared engine held by MainActivity; QUEUE_FLUSH drops anything still
	 * queued, so a newer send result cuts off an older announcement.
	 */
	private void speak(String utterance) {

		HashMap<String, String> myHashAlarm = new HashMap<String, String>();
		myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
				"true");
		MainActivity.mTts.speak(utterance, TextToSpeech.QUEUE_FLUSH,
				myHashAlarm);

	}

	/**
	 * override back button
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Stops future ticks so no send starts after the activity is gone; a tick that is already
		// running is not interrupted.
		timerSMS.cancel();
		super.onDestroy();
	}

	private void loadSOS() {

		try {
			// With no saved "sosdata", the default of a single space is not valid JSON, so parsing
			// throws and the catch shows the no-SOS toast with an empty queue.
			JSONObject json = new JSONObject(preferences.getString("sosdata",
					" "));
			Iterator<String> it = json.keys();
			while (it.hasNext()) {
				String key = it.next();
				String value = json.getString(key);

				// Keys match case-insensitively, and empty numbers are stored but not queued. A
				// duplicate number is queued twice, and each result removes only its first match,
				// so it is texted twice: n1 "", n2 "5551234", n3 "5551234" gives a queue of two
				// entries.
				if (key.equalsIgnoreCase("n1")) {
					sosNumber1 = value;
					if (!value.isEmpty())
						numbers.add(value);

				} else if (key.equalsIgnoreCase("n2")) {
					sosNumber2 = value;
					if (!value.isEmpty())
						numbers.add(value);
				} else if (key.equalsIgnoreCase("n3")) {
					sosNumber3 = value;
					if (!value.isEmpty())
						numbers.add(value);
				} else if (key.equalsIgnoreCase("txt")) {
					txtSostext = value;
				}

			}

		} catch (JSONException e) {
			Utility.customToast(this, R.string.msg_nosos, Toast.LENGTH_LONG);
		}
	}

	/**
	 * metodo per la selezione dell'azione relative ad un numero
	 */
	private final void choice() {

		ImageButton btnSMs;

		// Local dialog holding the two action buttons; both long-click handlers close this
		// instance.
		final Dialog dialog = new Dialog(this);

		final ImageButton btnBack;
		btnBack = new ImageButton(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A button is a third of the screen width wide and half that tall, with a square icon
		// three fifths of the width. On a 720 px wide screen that gives 240 by 120 with a 144 px
		// icon. The arithmetic is integer, so Math.round changes nothing.
		int pwidth = Math.round(sw / 3);

		int pheight = Math.round(pwidth / 2);

		int imgSide = Math.round(pwidth * 3 / 5);

		btnBack.setMinimumWidth(pwidth);
		btnBack.setMinimumHeight(pheight);

		final Bitmap btnB = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.close);

		Bitmap b2 = ScalingUtilities.createScaledBitmap(btnB, imgSide, imgSide,
				ScalingUtilities.ScalingLogic.CROP);
		btnB.recycle();

		btnBack.setImageBitmap(b2);

		btnSMs = new ImageButton(this);

		btnSMs.setMinimumWidth(pwidth);
		btnSMs.setMinimumHeight(pheight);

		final Bitmap bsms = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.sms_sos);

		// b2 is reused for the SMS icon once the close icon has been handed to its button.
		b2 = ScalingUtilities.createScaledBitmap(bsms, imgSide, imgSide,
				ScalingUtilities.ScalingLogic.CROP);
		bsms.recycle();

		btnSMs.setImageBitmap(b2);

		// The layout must be set before findViewById can find the container for the buttons.
		dialog.setContentView(R.layout.choice_layout);

		LinearLayout dialogLayout = (LinearLayout) dialog
				.findViewById(R.id.linearLayoutChoice);

		btnSMs.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				// An empty queue only shows the toast and leaves the dialog open, so the user can
				// still use close.
				if (!numbers.isEmpty()) {
					startProgress();
					toggle = false;
					dialog.dismiss();
					// After 1 s the task runs every 5 s and texts the head of the queue. It stops
					// when the queue is empty or the screen is destroyed; a number still waiting
					// for its result may be sent again.
					timerSMS.scheduleAtFixedRate(taskSMS, 1000, 5000);
				} else {
					Utility.customToast(SOSActivity.this, R.string.msg_nosos,
							Toast.LENGTH_LONG);
				}
				return false;
			}

		});

		btnBack.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				dialog.dismiss();
				// Calls Activity's back handling directly, which finishes this screen.
				SOSActivity.super.onBackPressed();
				return false;
			}

		});

		dialogLayout.addView(btnSMs);
		dialogLayout.addView(btnBack);
		// The dialog is not cancelable, so the back key and outside taps leave it up; only the two
		// long-click buttons close it.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Timer thread body; it does no work itself and posts each tick to the UI thread, where the
	 * queue, the receivers and the views are handled.
	 */
	TimerTask taskSMS = new TimerTask() {

		@Override
		public void run() {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (!numbers.isEmpty())
						sendSMS(numbers.get(0), txtSostext);
					else {
						// This is the normal exit once sending has started: it stops further
						// ticks, hides the spinner if one was started, and closes the activity.
						timerSMS.cancel();
						if (mProgress != null)
							mProgress.dismiss();
						SOSActivity.this.finish();
					}

				}
			});
		}

	};

	@SuppressWarnings("unused")
	@SuppressLint("MissingPermission")
	private void call() {
		try {

			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + numbers.get(0)));
			SOSActivity.this.startActivity(callIntent);
		} catch (Exception e) {
		}
	}

	/**
	 * The user can cancel the spinner, but that only hides it; the send loop keeps running until
	 * the queue is empty.
	 */
	private void startProgress() {
		mProgress = new TransparentProgressDialog(this, R.drawable.spinner);
		mProgress.setCancelable(true);
		mProgress.show();
	}

	private void sendSMS(final String phoneNumber, String message) {

		// An empty text is replaced by a single space so there is always something to send.
		if (message.isEmpty())
			message = " ";
		// ---when the SMS has been sent---
		String SENT = "SMS_SENT";

		// This copy is needed because message is reassigned above, and the receiver below can only
		// capture a final variable.
		final String finalmessage = message;
		// Every send builds the same broadcast with action SMS_SENT, request code 0 and no flags.
		// The system therefore hands back one matching PendingIntent for all sends, and any
		// receiver registered for that action sees every result.
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(
				SENT), 0);

		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// each send registers its own receiver; drop it once its result arrived
				SOSActivity.this.unregisterReceiver(this);
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Utility.customToast(SOSActivity.this, R.string.sms_sent,
							Toast.LENGTH_LONG);

					// Records the sent text in the system's sent box through the SMS content
					// provider, storing the number and the text as sent.
					ContentValues values = new ContentValues();
					values.put("address", phoneNumber);
					values.put("body", finalmessage);
					Uri uri = Uri.parse("content://sms/sent");

					getContentResolver().insert(uri, values);

					// On success and on failure alike this send's number is dropped, so a failed
					// number is not retried.
					if (!numbers.isEmpty())
						numbers.remove(phoneNumber);

					// Spoken feedback follows the speech setting copied from MainActivity at
					// creation.
					if (isSpeak)
						speak(getResources().getString(R.string.sms_sent));
					break;
				default:
					Utility.customToast(SOSActivity.this, R.string.sms_notsent,
							Toast.LENGTH_LONG);

					if (isSpeak)
						speak(getResources().getString(R.string.sms_notsent));

					if (!numbers.isEmpty())
						numbers.remove(phoneNumber);
					break;
				}
			}

		}, new IntentFilter(SENT));

		SmsManager smsManager = SmsManager.getDefault();
		// A text longer than one SMS goes out in parts, each with sentPI; the first outcome to
		// arrive is reported.
		ArrayList<String> parts = smsManager.divideMessage(message);
		if (parts.size() > 1)
			smsManager.sendMultipartTextMessage(phoneNumber, null, parts,
					new ArrayList<PendingIntent>(Collections.nCopies(parts.size(), sentPI)), null);
		else
			smsManager.sendTextMessage(phoneNumber, null, message, sentPI, null);
	}

}
