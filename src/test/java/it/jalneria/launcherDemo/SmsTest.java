/*
 * Robolectric tests of the launcher's SMS screens: the message list opened from the home grid, the
 * conversation for one number, the compose screen and its talking keyboard. Each test seeds the
 * SMS and contacts providers through the application's ContentResolver with sms() and contact(),
 * drives views and listeners, then checks row views, the text last spoken, the intents started and
 * the rows left in the providers. startHome runs before every test and must finish first, because
 * the screens resolve numbers to names and send through SmsManager. An arriving message is played
 * by inserting a row, broadcasting SMS_RECEIVED and idling the main looper twice, the second time
 * two seconds ahead so a delayed reload can run.
 */
package it.jalneria.launcherDemo;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.Keyboard;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.speech.RecognizerIntent;
import android.telephony.SmsManager;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {
	/**
	 * Fixed base time for every seeded message, so results never depend on the clock; tests add
	 * small offsets (T + i) and a larger offset always means a newer message.
	 */
	static final long T = new GregorianCalendar(2024, 2, 1, 9, 0).getTimeInMillis();
	/**
	 * Built fresh for each test in startHome; smsList long-presses its grid to reach the list
	 * screen.
	 */
	private MainActivity home;

	/**
	 * All seeding and checks use the application's resolver, so the test and the activities read
	 * and write the same provider rows.
	 */
	static ContentResolver cr() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** A message as the phone stores it in its box ("inbox" or "sent"); read null leaves the box's default. */
	static long sms(String box, String address, long date, Integer read, String body) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("date", date);
		v.put("body", body);
		if (read != null)
			v.put("read", read);
		return ContentUris.parseId(cr().insert(Uri.parse("content://sms/" + box), v));
	}

	/**
	 * Saves one contact as a raw contact plus two Data rows tied to its id, a structured name and
	 * a phone number; this is what lets the screens show a name instead of the bare number.
	 */
	static void contact(String name, String number) {
		ContentValues v = new ContentValues();
		// A null account type gives a raw contact that belongs to no account.
		v.putNull(RawContacts.ACCOUNT_TYPE);
		long raw = ContentUris.parseId(cr().insert(RawContacts.CONTENT_URI, v));
		// Each pair is a mimetype and its DATA1 value: the display name for StructuredName, the
		// number for Phone.
		for (String[] row : new String[][] { { StructuredName.CONTENT_ITEM_TYPE, name }, { Phone.CONTENT_ITEM_TYPE, number } }) {
			v = new ContentValues();
			v.put(Data.RAW_CONTACT_ID, raw);
			v.put(Data.MIMETYPE, row[0]);
			v.put(Data.DATA1, row[1]);
			cr().insert(Data.CONTENT_URI, v);
		}
	}

	/**
	 * Reads what MainActivity's static TextToSpeech last spoke; the list, conversation and compose
	 * checks here all read speech through it.
	 */
	private String said() {
		return shadowOf(MainActivity.mTts).getLastSpokenText();
	}

	/**
	 * Consumes the next intent that from started, checks it targets screen, and builds screen with
	 * that intent so it receives the extras a real launch would pass; a null intent fails the test
	 * with an exception.
	 */
	private <T extends Activity> T start(Class<T> screen, Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The phone's SMS service, which Robolectric lacks; SmsManager.divideMessage asks it for the subscription. */
	static void smsService() {
		// Without overriding asBinder the AIDL Default stub would return null, so a real Binder is
		// handed to the service registry; every ISms call otherwise gets the Default stub's empty
		// answers.
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			@Override
			public IBinder asBinder() {
				return new Binder();
			}
		});
	}

	@Before
	public void startHome() {
		// Permissions and the SMS service must be in place before MainActivity is set up, and the
		// contact must exist before any screen looks up names.
		Providers.grantAll();
		smsService();
		contact("Anna", "3331112222");
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Relies on the SMS tile being child 4 of the home grid; reordering the home tiles breaks
	 * every test that opens the list this way.
	 */
	private ListSmsActivity smsList() {
		((GridLayout) home.findViewById(R.id.gridContainer)).getChildAt(4).performLongClick();
		return start(ListSmsActivity.class, home);
	}

	/**
	 * Seeds eleven messages: m0..m7 read in the inbox, m8 sent, m9 read and m10 unread from a
	 * number with no contact. Ten rows newest first means m0 is dropped and position 9 holds m1.
	 */
	@Test
	public void listShowsTheTenNewestSpeaksTheSenderOpensTheThreadAndReloadsOnArrival() {
		for (int i = 0; i < 8; i++)
			sms("inbox", "3331112222", T + i, 1, "m" + i);
		sms("sent", "3331112222", T + 8, null, "m8");
		sms("inbox", "3331112222", T + 9, 1, "m9");
		sms("inbox", "5550001", T + 10, 0, "m10");
		ListSmsActivity list = smsList();
		ListView lv = list.findViewById(R.id.list);
		assertEquals(10, lv.getCount());
		assertEquals("m1", ((SmsBean) lv.getItemAtPosition(9)).getMsg());
		// Expected per row: row 0 is m10, unread, so the new icon and the raw number; row 1 is m9,
		// read inbox, so the in icon and the contact name; row 2 is m8, sent, so the out icon.
		int[] from = { R.drawable.ic_sms_new, R.drawable.ic_sms_in, R.drawable.ic_sms_out };
		String[] who = { "5550001", "Anna", "Anna" };
		for (int i = 0; i < 3; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			assertEquals(who[i], ((TextView) row.findViewById(R.id.fromrow)).getText().toString());
			ImageView icon = row.findViewById(R.id.list_image);
			assertEquals(from[i], shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId());
		}
		// The date cell is the message time formatted as a numeric date with DateUtils.
		assertEquals(DateUtils.formatDateTime(list, T + 10, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE),
				((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.daterow)).getText().toString());

		// A tap speaks the sender's contact name, or the unknown-contact string when the number
		// matches no contact.
		shadowOf(lv).performItemClick(1);
		assertEquals("Anna", said());
		shadowOf(lv).performItemClick(0);
		assertEquals(list.getString(R.string.msg_dialog_unknowcontact), said());

		// The listener is called directly with a null view; a long press starts the conversation
		// with the row's number in the "address" extra.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
		assertEquals("3331112222", shadowOf(list).getNextStartedActivity().getStringExtra("address"));

		sms("inbox", "5550002", T + 11, 0, "m11");
		list.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		ShadowLooper.idleMainLooper();
		// The first idle runs the receiver; the reload happens later, so the clock is moved two
		// seconds before checking that m11 now heads the list.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("m11", ((SmsBean) lv.getItemAtPosition(0)).getMsg());

		// a hidden sender (empty address) is spoken as an unknown contact
		sms("inbox", "", T + 12, 1, "m12");
		list.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		ShadowLooper.idleMainLooper();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		shadowOf(lv).performItemClick(0);
		assertEquals(list.getString(R.string.msg_dialog_unknowcontact), said());
	}

	/**
	 * Read state and folder are strings and time a millisecond string; null time or folder lets
	 * the adapter test cover missing fields.
	 */
	private static SmsBean bean(String read, String folder, String time) {
		SmsBean b = new SmsBean();
		b.setContact("Anna");
		b.setNumber("3331112222");
		b.setReadState(read);
		b.setFolderName(folder);
		b.setTime(time);
		return b;
	}

	@Test
	public void aReusedRowShowsItsOwnIconAndAMessageWithNoTimeOrNoFolderStillShows() {
		// Expected icons: "0" in inbox is new, "1" in inbox with no time is in, "1" with no folder
		// is out. Feeding each returned row back as convertView checks a recycled row gets its own
		// icon, not the previous one.
		SmsAdapter adapter = new SmsAdapter(home, R.layout.sms_row,
				Arrays.asList(bean("0", "inbox", "" + T), bean("1", "inbox", null), bean("1", null, "" + T)));
		int[] icon = { R.drawable.ic_sms_new, R.drawable.ic_sms_in, R.drawable.ic_sms_out };
		View row = null;
		for (int i = 0; i < 3; i++) {
			row = adapter.getView(i, row, null);
			ImageView image = row.findViewById(R.id.list_image);
			assertEquals(icon[i], shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId());
		}
	}

	/**
	 * Compares by identity, so it is true only while that exact receiver object is still
	 * registered with the application.
	 */
	private static boolean listening(BroadcastReceiver receiver) {
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (w.broadcastReceiver == receiver)
				return true;
		return false;
	}

	@Test
	public void conversationShowsTheBodyAsWrittenAndReloadsOnArrivalWithoutFreezing() {
		// Angle bracket, ampersand, quotes and a newline must reach txtBody unchanged.
		String text = "Costa 5 < 10 & \"buono\"\nA domani";
		sms("inbox", "3331112222", T, 0, text);
		ListSmsThreadActivity thread = Robolectric.buildActivity(ListSmsThreadActivity.class,
				new Intent().putExtra("address", "3331112222")).setup().get();
		ListView lv = thread.findViewById(R.id.list);
		assertEquals(text, ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.txtBody)).getText().toString());
		sms("inbox", "3331112222", T + 1, 0, "Ciao");
		long start = System.nanoTime();
		thread.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		ShadowLooper.idleMainLooper();
		// Wall-clock limit: handling the broadcast on the main looper must return within a real
		// second, so the reload must not block it; the following idle lets the delayed reload add
		// the second row.
		assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(1));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(2, lv.getCount());
	}

	@Test
	public void listAndConversationStopListeningForMessagesHoweverTheyAreLeft() {
		ActivityController<ListSmsActivity> list = Robolectric.buildActivity(ListSmsActivity.class).setup();
		// Read before recreate, because recreate swaps the instance that get() returns and the old
		// receiver must be unregistered.
		BroadcastReceiver before = list.get().smsReceiverL;
		list.recreate();
		assertFalse(listening(before));
		list.pause().stop().destroy();
		assertFalse(listening(list.get().smsReceiverL));
		// The conversation is left both by the normal lifecycle and by a back press first, and
		// must unregister in both cases.
		for (boolean back : new boolean[] { false, true }) {
			ActivityController<ListSmsThreadActivity> thread = Robolectric.buildActivity(ListSmsThreadActivity.class,
					new Intent().putExtra("address", "3331112222")).setup();
			if (back)
				thread.get().onBackPressed();
			thread.pause().stop().destroy();
			assertFalse(listening(thread.get().smsReceiver));
		}
	}

	/**
	 * Seeds three messages for the saved number and one from another number; row 1 of the list is
	 * the saved number's newest, so the conversation opens for it.
	 */
	@Test
	public void conversationShowsThatNumberMarksItReadReadsForwardsDeletesAndReplies() {
		sms("inbox", "3331112222", T, 0, "Ciao");
		sms("sent", "3331112222", T + 1, null, "Ciao Anna");
		long last = sms("inbox", "3331112222", T + 2, 0, "A domani");
		sms("inbox", "5550001", T + 3, 0, "Altro");
		ListSmsActivity list = smsList();
		ListView rows = list.findViewById(R.id.list);
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 0);
		ListSmsThreadActivity thread = start(ListSmsThreadActivity.class, list);
		ListView lv = thread.findViewById(R.id.list);
		assertEquals(3, lv.getCount());
		// Opening the conversation marks every message from that number read, so no unread rows
		// remain.
		Cursor c = cr().query(Uri.parse("content://sms"), null, "address=? AND read=0", new String[] { "3331112222" }, null);
		assertEquals(0, c.getCount());
		c.close();

		// Position 0 is "Ciao", the oldest, so the conversation lists oldest first and a tap
		// speaks the body.
		shadowOf(lv).performItemClick(0);
		assertEquals("Ciao", said());

		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutChoice)).getChildAt(0).performClick();
		Intent forward = shadowOf(thread).getNextStartedActivity();
		assertEquals(NewSmsActivity.class.getName(), forward.getComponent().getClassName());
		assertEquals("Ciao", forward.getStringExtra("body"));

		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 0);
		((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutChoice)).getChildAt(1).performClick();
		assertEquals(2, lv.getCount());
		c = cr().query(Uri.parse("content://sms"), null, "_id=" + last, null, null);
		assertEquals(0, c.getCount());
		c.close();

		// Reply opens the compose screen with the number filled in and the contact's name shown.
		thread.findViewById(R.id.btnReplySms).performLongClick();
		NewSmsActivity reply = start(NewSmsActivity.class, thread);
		assertEquals("3331112222", ((EditText) reply.findViewById(R.id.txtNumber)).getText().toString());
		assertEquals("Anna", ((TextView) reply.findViewById(R.id.lblName)).getText().toString());
	}

	/**
	 * Returns the shadow SmsManager's last recorded send, null if nothing was sent since the last
	 * clear.
	 */
	private ShadowSmsManager.TextSmsParams sendFrom(NewSmsActivity screen) {
		screen.findViewById(R.id.sendButton).performLongClick();
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/**
	 * Sending alone stores nothing; firing the sent PendingIntent with RESULT_OK plays the radio's
	 * report, after which the row is in the sent box, the sent message is spoken and the screen
	 * finishes with result code 3.
	 */
	@Test
	public void composeSendsAndOnTheRadiosOkStoresItSpeaksAndCloses() throws Exception {
		ListSmsActivity list = smsList();
		list.findViewById(R.id.btnNewSms).performLongClick();
		NewSmsActivity screen = start(NewSmsActivity.class, list);
		((EditText) screen.findViewById(R.id.txtNumber)).setText("5550001");
		((EditText) screen.findViewById(R.id.txtBodySms)).setText("Arrivo");
		ShadowSmsManager.TextSmsParams sent = sendFrom(screen);
		assertEquals("5550001", sent.getDestinationAddress());
		assertEquals("Arrivo", sent.getText());
		sent.getSentIntent().send(Activity.RESULT_OK);
		ShadowLooper.idleMainLooper();
		Cursor c = cr().query(Uri.parse("content://sms/sent"), new String[] { "body" }, "address=?", new String[] { "5550001" }, null);
		assertTrue(c.moveToFirst());
		assertEquals("Arrivo", c.getString(0));
		c.close();
		assertEquals(screen.getString(R.string.sms_sent), said());
		assertEquals(3, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aLongMessageGoesOutInPartsAndIsStoredWhole() throws Exception {
		NewSmsActivity screen = Robolectric.buildActivity(NewSmsActivity.class).setup().get();
		// One line is 51 characters, so four make 204, beyond a single 160-character text, and the
		// message must be divided.
		String text = "Ciao Anna, domani vengo a trovarti verso le dieci.\n";
		text = text + text + text + text;
		((EditText) screen.findViewById(R.id.txtNumber)).setText("5550001");
		((EditText) screen.findViewById(R.id.txtBodySms)).setText(text);
		screen.findViewById(R.id.sendButton).performLongClick();
		ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("5550001", sent.getDestinationAddress());
		assertEquals(text, String.join("", sent.getParts()));
		// Each part reports success separately, yet exactly one sent row must hold the whole text.
		for (PendingIntent part : sent.getSentIntents()) {
			part.send(Activity.RESULT_OK);
			ShadowLooper.idleMainLooper();
		}
		Cursor c = cr().query(Uri.parse("content://sms/sent"), new String[] { "body" }, "address=?", new String[] { "5550001" }, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(text, c.getString(0));
		c.close();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void anEmptyNumberSendsNothingAndARadioFailureIsShownAndSpoken() throws Exception {
		// Clears the shared shadow record so the null check sees only this test's sends.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		NewSmsActivity screen = Robolectric.buildActivity(NewSmsActivity.class).setup().get();
		assertNull(sendFrom(screen));
		((EditText) screen.findViewById(R.id.txtNumber)).setText("5550001");
		// With a number set a send happens; a generic failure then shows the not-sent toast,
		// speaks it, stores nothing and still finishes the screen.
		sendFrom(screen).getSentIntent().send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		ShadowLooper.idleMainLooper();
		String notSent = screen.getString(R.string.sms_notsent);
		assertEquals(notSent, ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView1)).getText().toString());
		assertEquals(notSent, said());
		assertEquals(0, cr().query(Uri.parse("content://sms/sent"), null, null, null, null).getCount());
		assertTrue(screen.isFinishing());
	}

	/** Presses the key with this code on the talking keyboard for that long, as a finger would. */
	private void tap(LatinKeyboardView kv, int code, long ms) {
		for (Keyboard.Key k : kv.getKeyboard().getKeys())
			if (k.codes[0] == code) {
				// The press lands at the key's centre so the keyboard resolves it to this key.
				float x = k.x + k.width / 2f, y = k.y + k.height / 2f;
				long t = SystemClock.uptimeMillis();
				kv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				// Moving the looper by ms between down and up lets long-press timers fire; 1000 ms
				// counts as a hold, 50 ms as a tap.
				ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
				kv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
				return;
			}
		throw new AssertionError("no key " + code);
	}

	private void tap(LatinKeyboardView kv, int code) {
		tap(kv, code, 50);
	}

	/** A long press on the hide key asks for dictation; the test answers as the recognizer. */
	private void dictate(Activity screen, LatinKeyboardView kv, String words) {
		// Code -3 held for a second; the request must be a speech-recognition intent with request
		// code 999, and receiveResult delivers the words to the screen's onActivityResult.
		tap(kv, -3, 1000);
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
		assertEquals(999, asked.requestCode);
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(words))));
	}

	@Test
	public void talkingKeyboardSpeaksAndTypesKeysStaysTheOnlyKeyboardAfterAPickAndTakesDictation() {
		// The "vocalkeybord" preference turns the talking keyboard on for NewSmsActivity.
		home.getSharedPreferences("Launcher", 0).edit().putBoolean("vocalkeybord", true).commit();
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "voice.search";
		recognizer.activityInfo.name = "voice.search.Recognize";
		// Registers an activity for the recognizer intent so the dictation request can resolve.
		shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		NewSmsActivity screen = Robolectric.buildActivity(NewSmsActivity.class).setup().get();
		LatinKeyboardView kv = screen.findViewById(R.id.keyboardview);
		EditText number = screen.findViewById(R.id.txtNumber), body = screen.findViewById(R.id.txtBodySms);
		ShadowTextToSpeech tts = shadowOf(VocalKeyboard.mTts);
		assertEquals(View.VISIBLE, kv.getVisibility());
		// Code -2 switches to the number keys and speaks "123"; the digit is spoken and typed into
		// the focused number field, then -2 switches back.
		tap(kv, -2);
		assertEquals("123", tts.getLastSpokenText());
		tap(kv, '7');
		assertEquals("7", tts.getLastSpokenText());
		assertEquals("7", number.getText().toString());
		tap(kv, -2);

		screen.findViewById(R.id.btnContactSms).performLongClick();
		ContactListPhoneSmsActivity picker = start(ContactListPhoneSmsActivity.class, screen);
		ListView contacts = picker.findViewById(R.id.list);
		contacts.getOnItemLongClickListener().onItemLongClick(contacts, null, 0, 0);
		shadowOf(screen).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("3331112222", number.getText().toString());
		// After the pick focus moves to the body, the system soft keyboard stays hidden and the
		// talking keyboard stays the only one shown.
		assertTrue(body.hasFocus());
		assertFalse(shadowOf((InputMethodManager) screen.getSystemService(InputMethodManager.class)).isSoftInputVisible());
		assertEquals(View.VISIBLE, kv.getVisibility());

		// Shift, h, i, period, delete: shift capitalises h and delete removes the period, leaving
		// "Hi"; each key speaks its label.
		int[] codes = { -1, 'h', 'i', '.', -5 };
		String[] spoken = { screen.getString(R.string.label_upper_key), "h", "i", screen.getString(R.string.label_period_key),
				screen.getString(R.string.label_del_key) };
		for (int i = 0; i < codes.length; i++) {
			tap(kv, codes[i]);
			assertEquals(spoken[i], tts.getLastSpokenText());
		}
		assertEquals("Hi", body.getText().toString());

		// Dictation in the body appends the words after a space and ends with a newline.
		dictate(screen, kv, "ci vediamo");
		assertEquals("Hi ci vediamo\n", body.getText().toString());
		contact("Bruno", "3334445555");
		number.requestFocus();
		// Dictation in the number field with a contact's name fills in that contact's number.
		dictate(screen, kv, "Bruno");
		assertEquals("3334445555", number.getText().toString());
		// A short tap on -3 hides the keyboard.
		tap(kv, -3);
		assertEquals(View.GONE, kv.getVisibility());
	}
}
