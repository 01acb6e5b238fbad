/*
 * Drives the launcher home activity under Robolectric: each test builds it through start() or
 * open(), then taps tiles, toolbar buttons and menu items and checks what was spoken, toasted,
 * shown in a dialog or started. The helpers share the fields home and grid, which open() replaces
 * on every rebuild, so tile indexes refer to the latest grid. Preferences live in the app's
 * "Launcher" store, so values written in a test are read by the next open(). Launches are read
 * back from the shadow activity's queue, and started() removes one intent per call.
 */
package it.jalneria.launcherDemo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Telephony;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import it.jalneria.utility.CustomizeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner supplies the framework and its shadows, so the activity, package manager,
 * telephony service and main looper are simulated in the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Used for the preference store, the content resolver and the package manager that the helpers
	 * prepare before the activity is built.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Both are set by open() and replaced on each rebuild; views taken from an earlier build are
	 * not refreshed.
	 */
	private MainActivity home;
	private GridLayout grid;

	@Test
	public void firstRunShowsTheTwelveTilesAndATapSpeaksItsLabel() {
		start();
		// Expected tags of the first twelve grid children, in grid order, for a fresh install
		// where every tile is shown.
		int[] labels = {R.string.main_buttonphone, R.string.main_buttonkeyboard, R.string.main_buttonfavorite,
				R.string.main_buttonvoicecall, R.string.main_buttonsms, R.string.main_buttoncontacts,
				R.string.main_buttonemail, R.string.main_buttoncamera, R.string.main_buttonimages,
				R.string.main_buttonsos, R.string.main_buttonapps, R.string.main_buttonutility};
		for (int i = 0; i < labels.length; i++)
			assertEquals(home.getString(labels[i]), grid.getChildAt(i).getTag());
		// On first run each home widget name is stored as a JSON Flag set to true; serializing a
		// new Flag with Gson checks the exact stored form.
		for (String name : home.getResources().getStringArray(R.array.list_home_widget))
			assertEquals(new Gson().toJson(new Flag(name, true)), prefs().getString(name, ""));
		// A short tap on a tile speaks its label instead of launching anything.
		grid.getChildAt(0).performClick();
		assertEquals(home.getString(R.string.main_buttonphone), spoken());
	}

	@Test
	public void storedPreferencesShapeTheGridAndPinnedAndIconScreenTilesOpenTheirTargets() throws Exception {
		start();  // the first run stores the tile flags; then the settings hide email
		// Both apps answer the launcher intent, so they can be pinned by label; the second is
		// uninstalled later to test a stale pin.
		ComponentName notes = install("Notes", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
		ComponentName gone = install("Gone", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
		// colmenu sets the column count, toolbar false hides the bar, email gets a false flag,
		// homeapps pins two apps by label and view maps an icon screen name to a drawable id
		// written as a string.
		prefs().edit().putInt("colmenu", 2).putBoolean("toolbar", false)
				.putString("email", new Gson().toJson(new Flag("email", false)))
				.putString("homeapps", "[\"Notes\",\"Gone\"]")
				.putString("view", "{\"Family\":\"" + R.drawable.contacts + "\"}").commit();
		// Rebuilds the activity so it reads the edited preferences.
		open();
		assertEquals(2, grid.getColumnCount());
		assertEquals(View.GONE, home.findViewById(R.id.layoutmenubar).getVisibility());
		// With email hidden, the camera tile moves up from index 7 to 6.
		assertEquals(home.getString(R.string.main_buttoncamera), grid.getChildAt(6).getTag());
		// 11 tiles, the full-version tile, 2 pinned apps, 1 icon screen and 1 blank closing the last row
		assertEquals(16, grid.getChildCount());
		// Pinned apps start at 12 because indexes 0..10 hold the eleven shown tiles and 11 the
		// full-version tile.
		assertEquals(notes, longPress(12).getComponent());
		shadowOf(app.getPackageManager()).removePackage(gone.getPackageName());  // removed since pinned
		// With checkActivities on, startActivity throws for an intent nothing resolves, so
		// launching the removed app queues no intent and the error toast shows.
		shadowOf(app).checkActivities(true);
		assertNull(longPress(13));
		assertTrue(toasted(R.string.app_notstarted));
		// Index 14 is the icon screen; a tap speaks its name.
		grid.getChildAt(14).performClick();
		assertEquals("Family", spoken());
		// A long press opens the icon-apps list and passes the screen name in the view extra.
		Intent icons = longPress(14);
		assertEquals(ListIconAppsActivity.class.getName(), icons.getComponent().getClassName());
		assertEquals("Family", icons.getStringExtra("view"));
	}

	@Test
	public void toolbarShowsAndSpeaksTimeBatteryAndSignalAndOpensAlarmAndCalendar() {
		start();
		click(home.findViewById(R.id.btnTime));
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		// The clock dialog and the spoken text both carry the current time in 24-hour HH:mm form.
		assertEquals(now, dialogText(R.id.dgClock));
		assertEquals(now, spoken());
		// idle() runs the main looper so the battery receiver sees level 42 before the battery
		// button is pressed.
		home.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42));
		idle();
		click(home.findViewById(R.id.btnBattery));
		assertEquals("42%", dialogText(R.id.txtPercent));
		assertEquals(home.getString(R.string.utility_batterylevel) + " 42%", spoken());
		// An RSSI of -100 is expected to light the second signal bar but not the third.
		shadowOf((TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(
				SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
						CellSignalStrengthGsmBuilder.newBuilder().setRssi(-100).build())).build());
		click(home.findViewById(R.id.btnSignal));
		Dialog bars = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, bars.findViewById(R.id.level2).getVisibility());
		assertEquals(View.INVISIBLE, bars.findViewById(R.id.level3).getVisibility());
		// The alarm and calendar buttons start implicit intents, so target() yields the action,
		// plus the data uri for the calendar insert.
		click(home.findViewById(R.id.btnAllarm));
		assertEquals(AlarmClock.ACTION_SET_ALARM, started().getAction());
		click(home.findViewById(R.id.btnCalendar));
		assertEquals(Intent.ACTION_INSERT + " " + CalendarContract.Events.CONTENT_URI, target(started()));
	}

	@Test
	public void settingsOpenBehindThePasswordAndTheirReturnRestartsTheHomeScreen() {
		start();
		// With no stored password the dialog accepts an empty entry.
		home.findViewById(R.id.btnsetting).performLongClick();
		ShadowActivity.IntentForResult settings = password("");
		assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
		// Settings are started for result with request code 99, which the later receiveResult call
		// must repeat.
		assertEquals(99, settings.requestCode);
		// Once a password is stored, only the matching entry starts settings.
		prefs().edit().putString("password", "1234").commit();
		home.findViewById(R.id.btnsetting).performLongClick();
		assertNotNull(password("1234"));
		// The action_config menu item raises the same password dialog.
		shadowOf(home).clickMenuItem(R.id.action_config);
		// A wrong entry starts nothing and shows the error toast.
		assertNull(password("0000"));
		assertTrue(toasted(R.string.msg_error_password));
		// Returning from settings finishes this home and starts a fresh one with
		// FLAG_ACTIVITY_CLEAR_TOP, so the new settings take effect.
		shadowOf(home).receiveResult(settings.intent, 99, new Intent());
		assertTrue(home.isFinishing());
		Intent restart = started();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void informationMenuShowsTheCustomizeDialog() {
		start();
		// The information item opens the customize dialog rather than an alert dialog.
		shadowOf(home).clickMenuItem(R.id.action_inf);
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomizeDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void longPressOnEachTileOpensItsTargetOrTheStandardChoice() {
		start();
		// Expected long-press target for each tile index; null skips tile 3, whose long press
		// starts speech recognition instead of an activity. Index 12 is the full-version tile,
		// which views a store page.
		String[] targets = {ListCallsActivity.class.getName(), DialerPhone.class.getName(),
				ContactListFavoriteActivity.class.getName(), null, ListSmsActivity.class.getName(),
				ContactListActivity.class.getName(), Intent.ACTION_CHOOSER, MediaStore.ACTION_IMAGE_CAPTURE,
				Intent.ACTION_PICK + " " + MediaStore.Images.Media.EXTERNAL_CONTENT_URI, SOSActivity.class.getName(),
				ListAppsActivity.class.getName(), UtilityActivity.class.getName(),
				Intent.ACTION_VIEW + " https://play.google.com/store/apps/details?id=it.jalneria.launcher"};
		for (int i = 0; i < targets.length; i++)
			if (targets[i] != null)
				assertEquals(targets[i], target(longPress(i)));
		// allowstandard makes the phone and SMS tiles open a two-button choice dialog instead of
		// launching directly.
		prefs().edit().putBoolean("allowstandard", true).commit();
		open();
		String[] choices = {ListCallsActivity.class.getName(), "com.android.dialer.DialtactsActivity",
				ListSmsActivity.class.getName(), Intent.ACTION_VIEW + " sms:"};
		// Iterations 0 and 1 long-press tile 0 (phone), 2 and 3 tile 4 (SMS); i % 2 picks the
		// button, so i = 1 opens the system dialer and i = 3 views sms:.
		for (int i = 0; i < choices.length; i++) {
			// The long press starts nothing until a button of the dialog is chosen.
			assertNull(longPress(i < 2 ? 0 : 4));
			click(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutChoice)).getChildAt(i % 2));
			assertEquals(choices[i], target(started()));
		}
	}

	@Test
	public void incomingCallAndSmsBlinkTheirTilesUntilTheListsReturn() {
		start();
		// The views are kept for the whole test because the activity is not rebuilt here.
		View phone = grid.getChildAt(0), sms = grid.getChildAt(4);
		// A ringing call and an arriving SMS each start the blink animation of their tile.
		shadowOf((TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "3330001111");
		smsArrives();
		assertNotNull(phone.getAnimation());
		assertNotNull(sms.getAnimation());
		// The dialer is launched by a long press on tile 1, and its result clears the phone blink.
		shadowOf(home).receiveResult(longPress(1), 0, null);  // back from the dialer (CODPHONE)
		assertNull(phone.getAnimation());
		Intent list = longPress(4);
		smsArrives();  // while the SMS list is open
		assertNotNull(sms.getAnimation());
		// Only the SMS list result clears the SMS blink, even though a message arrived after the
		// list was opened.
		shadowOf(home).receiveResult(list, 0, null);
		assertNull(sms.getAnimation());
	}

	@Test
	public void voiceCallCallsASpokenNumberOrContactAndTellsUnknownNamesAndErrors() throws Exception {
		// Registers an activity for the speech-recognition action before the home is built.
		install("Voice", RecognizerIntent.ACTION_RECOGNIZE_SPEECH, Intent.CATEGORY_DEFAULT);
		start();
		ContentResolver resolver = app.getContentResolver();
		ContentValues account = new ContentValues();
		// A raw contact with no account; its id links the name and phone data rows inserted below.
		account.putNull(ContactsContract.RawContacts.ACCOUNT_TYPE);
		long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, account));
		// Each row becomes a Data entry with its MIME type in MIMETYPE and its value in DATA1.
		String[][] rows = {{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Mario Rossi"},
				{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "3330001111"}};
		for (String[] row : rows) {
			ContentValues values = new ContentValues();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
			values.put(ContactsContract.Data.MIMETYPE, row[0]);
			values.put(ContactsContract.Data.DATA1, row[1]);
			resolver.insert(ContactsContract.Data.CONTENT_URI, values);
		}
		// Spoken digits separated by spaces are joined into one tel: uri for ACTION_CALL.
		assertEquals(Intent.ACTION_CALL + " tel:3331234567", target(say("333 123 4567")));
		// A spoken name that matches the inserted contact calls its stored number.
		assertEquals(Intent.ACTION_CALL + " tel:3330001111", target(say("mario")));
		// An unknown name starts nothing; the message is both toasted and spoken.
		assertNull(say("Nobody"));
		assertTrue(toasted(R.string.msg_dialog_unknowcontact));
		assertEquals(home.getString(R.string.msg_dialog_unknowcontact), spoken());
		grid.getChildAt(3).performLongClick();
		// A recognizer error is shown as a plain toast and spoken as well.
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		assertEquals(home.getString(R.string.speech_error_no_match), ShadowToast.getTextOfLatestToast());
		assertEquals(home.getString(R.string.speech_error_no_match), spoken());
	}

	@Test
	public void withoutPhoneStateNineBlankTilesAndTheDialogOpensTheAppSettings() {
		// Grants everything and then withdraws phone state, so only that permission is missing.
		Providers.grantAll();
		shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		open();
		// With phone state denied, the first nine tiles have empty tags.
		for (int i = 0; i < 9; i++)
			assertEquals("", grid.getChildAt(i).getTag());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.security_exception_text), shadowOf(ask).getMessage());
		// The positive button opens this package's app-details settings and finishes the home.
		click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:it.jalneria.launcherDemo", target(started()));
		assertTrue(home.isFinishing());
	}

	@Test
	public void notTheDefaultSmsAppTheBannerButtonAsksToBecomeIt() {
		start();
		// The banner is visible because the app is not the default SMS handler in this
		// environment.
		assertEquals(View.VISIBLE, home.findViewById(R.id.set_default_sms_layout).getVisibility());
		click(home.findViewById(R.id.set_default_sms_button));
		Intent ask = started();
		assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, ask.getAction());
		assertEquals(home.getPackageName(), ask.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
	}

	/**
	 * Grants the manifest permissions and registers the providers before building; open() alone
	 * keeps the current grant state, as the phone-state test needs.
	 */
	private void start() {
		Providers.grantAll();
		open();
	}

	private void open() {
		// setup() runs create, start, post-create, resume and visible, so the grid exists before
		// the test reads it.
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		grid = home.findViewById(R.id.gridContainer);
	}

	private SharedPreferences prefs() {
		// The store the activity reads on start; the tests edit it and rebuild to see the effect.
		return app.getSharedPreferences("Launcher", Context.MODE_PRIVATE);
	}

	/** Installs an app whose activity answers the action, as the host would. */
	private ComponentName install(String label, String action, String category) throws Exception {
		// The package is app. plus the lower-cased label and the class that package plus .Main, so
		// install("Notes", ...) yields app.notes/app.notes.Main.
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		ActivityInfo info = new ActivityInfo();
		info.packageName = "app." + label.toLowerCase();
		info.name = info.packageName + ".Main";
		info.nonLocalizedLabel = label;
		pm.addOrUpdateActivity(info);
		ComponentName component = new ComponentName(info.packageName, info.name);
		// The filter lets queries for this action and category resolve to the new activity.
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(category);
		pm.addIntentFilterForActivity(component, filter);
		return component;
	}

	private void idle() {
		// Runs queued main-looper tasks so posted work and broadcasts finish before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(View view) {
		view.performClick();
		idle();
	}

	private Intent longPress(int tile) {
		// Returns null when the long-press handler started nothing.
		grid.getChildAt(tile).performLongClick();
		idle();
		return started();
	}

	private Intent started() {
		// Returns and removes the next queued started intent, or null if the queue is empty.
		return shadowOf(home).getNextStartedActivity();
	}

	/** The started class, or the action and its data. */
	private static String target(Intent it) {
		// Explicit intents reduce to their class name, implicit ones to the action plus a space
		// and the data uri when present, e.g. android.intent.action.CALL tel:3331234567.
		return it.getComponent() != null ? it.getComponent().getClassName()
				: it.getAction() + (it.getData() != null ? " " + it.getData() : "");
	}

	private String spoken() {
		// Reads the last text handed to the static MainActivity.mTts; null if nothing was spoken.
		return shadowOf(MainActivity.mTts).getLastSpokenText();
	}

	private boolean toasted(int message) {
		// Messages are shown as custom toasts whose text view is R.id.textView1, so they are
		// matched by that view rather than by plain toast text.
		return ShadowToast.showedCustomToast(home.getString(message), R.id.textView1);
	}

	private String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	/** Types into the password dialog, presses OK and returns what it started. */
	private ShadowActivity.IntentForResult password(String typed) {
		// Takes the latest alert dialog, so it must be called right after the action that raised
		// the password prompt.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.password_edit)).setText(typed);
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		// Settings are started for result, which goes to a queue separate from the one started()
		// reads.
		return shadowOf(home).getNextStartedActivityForResult();
	}

	private void smsArrives() {
		// Sends the SMS-received action with no extras and runs the looper so the receiver reacts.
		home.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		idle();
	}

	/** Long press on the voice-call tile; the recognizer hears the words. */
	private Intent say(String words) {
		grid.getChildAt(3).performLongClick();
		ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		// End of speech is reported before the results, in the order a recognizer listener
		// receives them.
		recognizer.triggerOnEndOfSpeech();
		Bundle results = new Bundle();
		// A single recognition candidate holding the given words.
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(words)));
		recognizer.triggerOnResults(results);
		idle();
		return started();
	}
}
