/*
 * Robolectric tests of the SOS, utility and all-apps screens, each opened from its home tile
 * through open(). SOS tests store the numbers and text in preferences, press the dialog's SMS
 * button and wait in real time for the screen's timer to send; the test reports each send's result
 * by firing its PendingIntent, then checks speech, the sent box and that the screen finishes.
 * Utility tests move sliders and toggles and check the device state and labels; the app-list test
 * installs packages in the shadow package manager and checks order, speech and launching.
 */
package it.jalneria.launcherDemo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 22-24: the SOS screen, the utility screen and the all-apps list, each opened from its home tile. */
@RunWith(RobolectricTestRunner.class)
public class SosUtilityAppsTest {
	/**
	 * One application for the whole test: preferences, provider queries, broadcasts and receiver
	 * checks all go through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Long-presses the home tile with this label and opens the screen it starts. */
	private <T extends Activity> ActivityController<T> open(int tile, Class<T> screen) {
		// Permissions are granted before MainActivity is built, as the home screen needs them at
		// setup.
		Providers.grantAll();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridLayout grid = home.findViewById(R.id.gridContainer);
		// Tiles are matched by tag against the label string and every match is long-pressed; with
		// no match no intent is started and the next line fails.
		for (int i = 0; i < grid.getChildCount(); i++)
			if (home.getString(tile).equals(grid.getChildAt(i).getTag()))
				grid.getChildAt(i).performLongClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup();
	}

	/**
	 * Runs the main-looper tasks that are due, so receivers and posted work run after a
	 * PendingIntent or broadcast.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Toasts here use a custom layout, so the text is read from its textView1.
	 */
	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView1)).getText().toString();
	}

	private static String spoken() {
		return shadowOf(MainActivity.mTts).getLastSpokenText();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Saves the SOS data the way SettingActivity.saveSos does, then opens the SOS screen. */
	private SOSActivity sos(String n1, String n2, String n3, String txt) {
		// Values are put in the JSON without escaping, so they must hold no quotes or backslashes.
		app.getSharedPreferences("Launcher", 0).edit().putString("sosdata", "{\"n1\":\"" + n1 + "\",\"n2\":\"" + n2
				+ "\",\"n3\":\"" + n3 + "\",\"txt\":\"" + txt + "\"}").commit();
		// SmsManager needs the stub SMS service here as in SmsTest.
		SmsTest.smsService();
		return open(R.string.main_buttonsos, SOSActivity.class).get();
	}

	/** Button i of the SOS dialog: 0 SMS, 1 close. */
	private static View sosButton(int i) {
		return ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutChoice)).getChildAt(i);
	}

	/** The SOS timer is a java.util.Timer, outside Robolectric's clock: waits in real time for its tick. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// At most 80 polls of 100 ms, about eight seconds, idling the looper each time so tasks
		// posted by the timer thread run.
		for (int i = 0; i < 80 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void sosTextsEachSavedNumberEveryFiveSecondsThenCloses() throws Exception {
		// The second number is empty and the tests show it is skipped: sends go to the first and
		// third only.
		SOSActivity sos = sos("5551", "", "5553", "Help");
		sosButton(0).performLongClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		long last = 0;
		for (String number : new String[] {"5551", "5553"}) {
			// Clearing the record after each send makes this wait for the next send, not the
			// previous one.
			await(() -> sms.getLastSentTextMessageParams() != null);
			// On the first pass last is 0, so this holds trivially; afterwards it requires over
			// four seconds between sends.
			assertTrue(System.currentTimeMillis() - last > 4000);
			last = System.currentTimeMillis();
			assertEquals(number, sms.getLastSentTextMessageParams().getDestinationAddress());
			assertEquals("Help", sms.getLastSentTextMessageParams().getText());
			sms.getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
			sms.clearLastSentTextMessageParams();
			idle();
			assertEquals(sos.getString(R.string.sms_sent), spoken());
		}
		await(sos::isFinishing);
		// The progress dialog shown while sending is dismissed when the screen finishes; the sent
		// box then holds one row per number in send order.
		assertFalse(progress.isShowing());
		try (Cursor c = app.getContentResolver().query(Uri.parse("content://sms/sent"), new String[] {"address", "body"},
				null, null, "_id")) {
			assertEquals(2, c.getCount());
			c.moveToFirst();
			assertEquals("5551 Help", c.getString(0) + " " + c.getString(1));
			c.moveToNext();
			assertEquals("5553 Help", c.getString(0) + " " + c.getString(1));
		}
	}

	@Test
	public void aResultSlowerThanTheTickDropsOnlyItsOwnNumber() throws Exception {
		SOSActivity sos = sos("5551", "", "5553", "Help");
		sosButton(0).performLongClick();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// The first send gets no result before the next tick, which sends to the same number
		// again; the third number goes out only after the second 5551 send reports success.
		for (int i = 0; i < 2; i++) {
			await(() -> sms.getLastSentTextMessageParams() != null);
			assertEquals("5551", sms.getLastSentTextMessageParams().getDestinationAddress());
			if (i == 0)
				sms.clearLastSentTextMessageParams();
		}
		sms.getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
		sms.clearLastSentTextMessageParams();
		idle();
		await(() -> sms.getLastSentTextMessageParams() != null);
		assertEquals("5553", sms.getLastSentTextMessageParams().getDestinationAddress());
		sms.getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
		sms.clearLastSentTextMessageParams();
		idle();
		await(sos::isFinishing);
	}

	@Test
	public void aLongSosTextGoesOutInParts() throws Exception {
		// One sentence is 62 characters, so three make 186, beyond a single text, and the SOS goes
		// out in parts.
		String text = "Aiuto, sono caduto in cucina e non riesco ad alzarmi da solo. ";
		SOSActivity sos = sos("5551", "", "", text + text + text);
		sosButton(0).performLongClick();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		await(() -> sms.getLastSentMultipartTextMessageParams() != null);
		ShadowSmsManager.TextMultipartParams sent = sms.getLastSentMultipartTextMessageParams();
		assertEquals("5551", sent.getDestinationAddress());
		assertEquals(text + text + text, String.join("", sent.getParts()));
		// Only the first part's result is reported, and that is enough for the screen to move on
		// and finish.
		sent.getSentIntents().get(0).send(Activity.RESULT_OK);
		sms.clearLastSentMultipartTextMessageParams();
		idle();
		await(sos::isFinishing);
	}

	@Test
	public void aFailedSosTextIsSpokenNotStoredAndNotRetried() throws Exception {
		SOSActivity sos = sos("5551", "", "", "Help");
		sosButton(0).performLongClick();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		await(() -> sms.getLastSentTextMessageParams() != null);
		sms.getLastSentTextMessageParams().getSentIntent().send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		sms.clearLastSentTextMessageParams();
		idle();
		assertEquals(sos.getString(R.string.sms_notsent), spoken());
		await(sos::isFinishing);
		// A failed send is not repeated: nothing more is sent before the screen finishes, and the
		// sent box stays empty.
		assertNull(sms.getLastSentTextMessageParams());
		try (Cursor c = app.getContentResolver().query(Uri.parse("content://sms/sent"), null, null, null, null)) {
			assertEquals(0, c.getCount());
		}
	}

	@Test
	public void withNoSosNumbersTheSmsButtonSaysSoAndCloseLeaves() {
		SOSActivity sos = sos("", "", "", "Help");
		// The choice dialog is captured before any press so the close check refers to it.
		Dialog choice = ShadowDialog.getLatestDialog();
		sosButton(0).performLongClick();
		assertEquals(sos.getString(R.string.msg_nosos), toast());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		sosButton(1).performLongClick();
		assertFalse(choice.isShowing());
		assertTrue(sos.isFinishing());
	}

	@Test
	public void utilitySlidersSetTheVolumesAndTogglesSwitchTheDevice() {
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		// Bluetooth starts off so the label begins in its off text and the toggle turns it on.
		shadowOf(bluetooth).setEnabled(false);
		UtilityActivity u = open(R.string.main_buttonutility, UtilityActivity.class).get();
		AudioManager audio = (AudioManager) u.getSystemService(Context.AUDIO_SERVICE);
		int[] bars = {R.id.alarm, R.id.music, R.id.ring, R.id.system, R.id.voice};
		int[] streams = {AudioManager.STREAM_ALARM, AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING,
				AudioManager.STREAM_SYSTEM, AudioManager.STREAM_VOICE_CALL};
		// Slider i is set to i + 1, and the matching stream's volume must equal the slider value,
		// e.g. the music slider at 2 gives music volume 2.
		for (int i = 0; i < bars.length; i++) {
			((SeekBar) u.findViewById(bars[i])).setProgress(i + 1);
			assertEquals(i + 1, audio.getStreamVolume(streams[i]));
		}
		WifiManager wifi = (WifiManager) u.getSystemService(Context.WIFI_SERVICE);
		// The Wi-Fi toggle starts checked, matching the shadow's default of Wi-Fi on, and one
		// click turns Wi-Fi off.
		assertTrue(((ToggleButton) u.findViewById(R.id.btnWifi)).isChecked());
		u.findViewById(R.id.btnWifi).performClick();
		assertFalse(wifi.isWifiEnabled());
		assertEquals(u.getString(R.string.utility_nowifi), text(u, R.id.txtWifi));
		assertEquals(u.getString(R.string.utility_nobluetoot), text(u, R.id.txtBluetoot));
		u.findViewById(R.id.btnBluetoot).performClick();
		assertTrue(bluetooth.isEnabled());
		assertEquals(u.getString(R.string.utility_bluetootON), text(u, R.id.txtBluetoot));
		// The silent toggle sets vibrate mode, not silent mode.
		u.findViewById(R.id.btnSilent).performClick();
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(u.getString(R.string.utility_silent), text(u, R.id.txtSilent));
		u.findViewById(R.id.btSpeakerphone).performClick();
		assertTrue(audio.isSpeakerphoneOn());
		assertEquals(u.getString(R.string.phone_SpeakerphoneON), text(u, R.id.txtSpeakerphone));
	}

	@Test
	public void utilityWifiLabelFollowsTheDeviceWhileTheScreenLives() {
		ActivityController<UtilityActivity> screen = open(R.string.main_buttonutility, UtilityActivity.class);
		UtilityActivity u = screen.get();
		Intent off = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
		assertEquals(u.getString(R.string.utility_wifi), text(u, R.id.txtWifi));
		// A Wi-Fi-disabled broadcast must change the label while the screen lives; after destroy
		// no receiver may remain for it.
		app.sendBroadcast(off);
		idle();
		assertEquals(u.getString(R.string.utility_nowifi), text(u, R.id.txtWifi));
		screen.destroy();
		assertFalse(shadowOf(app).hasReceiverForIntent(off));
	}

	@Test
	public void utilityWithoutBluetoothSaysSo() {
		// With Bluetooth unsupported the default adapter is missing: the screen toasts at start
		// and the toggle leaves the label at its off text.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		UtilityActivity u = open(R.string.main_buttonutility, UtilityActivity.class).get();
		assertEquals(u.getString(R.string.utility_bluetootnotfound), toast());
		u.findViewById(R.id.btnBluetoot).performClick();
		assertEquals(u.getString(R.string.utility_nobluetoot), text(u, R.id.txtBluetoot));
	}

	/** Installs an app with one launcher activity, as the host does. */
	private void install(String pkg, String label) {
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		// The activity's label comes from nonLocalizedLabel; the MAIN/LAUNCHER filter is what
		// makes it appear in a launcher query.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main).nonLocalizedLabel = label;
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
	}

	@Test
	public void allAppsAreSortedTapSpeaksLongPressLaunchesOrSaysNotStarted() {
		install("org.example.zeta", "Zeta");
		install("org.example.alpha", "Alpha");
		ListAppsActivity apps = open(R.string.main_buttonapps, ListAppsActivity.class).get();
		// With activity checking on, starting an unresolvable intent throws, which the screen must
		// turn into the not-started toast.
		shadowOf(app).checkActivities(true);
		ListView list = apps.findViewById(R.id.list);
		// Rows are sorted by label, so the launcher's own entry falls between the two installed
		// apps.
		String[] labels = {"Alpha", apps.getString(R.string.app_name), "Zeta"};
		assertEquals(labels.length, list.getChildCount());
		for (int i = 0; i < labels.length; i++)
			assertEquals(labels[i], ((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals("Zeta", spoken());
		list.getChildAt(2).performLongClick();
		Intent started = shadowOf(apps).getNextStartedActivity();
		assertEquals(new ComponentName("org.example.zeta", "org.example.zeta.Main"), started.getComponent());
		// Removing the package after the list is built leaves a row whose launch fails.
		shadowOf(app.getPackageManager()).removePackage("org.example.alpha");
		list.getChildAt(0).performLongClick();
		assertEquals(apps.getString(R.string.app_notstarted), toast());
		assertNull(shadowOf(apps).getNextStartedActivity());
	}
}
