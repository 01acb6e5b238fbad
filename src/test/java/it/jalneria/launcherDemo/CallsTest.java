/*
 * Robolectric tests that start at the launcher home screen and drive the call list and dialer
 * tiles, checking the rows drawn, the text spoken and the intents started. call writes rows
 * straight into the call log through the application's content resolver before a screen is opened.
 * open long-presses a grid tile on a newly built home, checks which screen it starts and builds
 * that screen from the same intent. act long-presses a list row and clicks one button of the
 * choice dialog that appears. spoken reads back what the shared MainActivity.mTts engine said
 * last.
 */
package it.jalneria.launcherDemo;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {
	/** Puts a call into the call log as the phone does; name null for a number with no contact. */
	private static void call(String name, String number, long date, int type) {
		// Only these five columns are filled; the duration is always 30 and every other call log
		// column is left unset.
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.CACHED_NAME, name);
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.DATE, date);
		v.put(CallLog.Calls.DURATION, 30);
		v.put(CallLog.Calls.TYPE, type);
		RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
	}

	/** Long-presses home tile i, checks it asks for the screen and starts it with the home's intent. */
	private <T extends Activity> T open(int tile, Class<T> screen) {
		// setup() runs the whole lifecycle, so the grid and its tiles exist before a child is
		// long-pressed.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridLayout) home.findViewById(R.id.gridContainer)).getChildAt(tile).performLongClick();
		// getNextStartedActivity pops the intent. Passing the same intent to buildActivity lets
		// its extras reach the new screen.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static View row(ListView list, int i) {
		// A null convertView makes the adapter inflate a new row, so the assertions read exactly
		// what it draws for position i.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Long-presses row i and presses button b (0 call, 1 SMS, 2 delete) of the choice dialog. */
	private static void act(ListView list, int i, int b) {
		View row = row(list, i);
		// The id passed equals the position. The listener is expected to show the choice dialog
		// that the next line reads as the latest dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, row, i, i);
		((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutChoice)).getChildAt(b).performClick();
	}

	private static String spoken() {
		return shadowOf(MainActivity.mTts).getLastSpokenText();
	}

	@Test
	public void phoneTileListsTheCallsThatSpeakCallTextOrGetDeleted() {
		Providers.grantAll();
		// The calls go in out of date order: 1300… missed, 1200… outgoing and 1000… incoming. The
		// expected rows below are sorted newest first.
		call("Anna", "555111", 1000000000000L, CallLog.Calls.INCOMING_TYPE);
		call(null, "555222", 1300000000000L, CallLog.Calls.MISSED_TYPE);
		call("Bruno", "555333", 1200000000000L, CallLog.Calls.OUTGOING_TYPE);
		ListCallsActivity calls = open(0, ListCallsActivity.class);
		ListView list = calls.findViewById(R.id.list);
		// The call with no cached name shows its number in the name column as well.
		String[][] rows = {{"555222", "555222"}, {"Bruno", "555333"}, {"Anna", "555111"}};
		long[] dates = {1300000000000L, 1200000000000L, 1000000000000L};
		int[] icons = {R.drawable.ic_missedcall, R.drawable.ic_outgoingcall, R.drawable.ic_incomingcall};
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			View row = row(list, i);
			assertEquals(rows[i][0], text(row, R.id.tvNameMain));
			assertEquals(rows[i][1], text(row, R.id.tvNumberMain));
			// The expected date uses the test's default locale and time zone with the pattern
			// dd-MMM-yyyy HH:mm, so the row must use that pattern.
			assertEquals(new SimpleDateFormat("dd-MMM-yyyy HH:mm").format(new Date(dates[i])), text(row, R.id.tvDate));
			// The icons are compared pixel by pixel with sameAs. The row only needs to draw the
			// same bitmap as the resource for that call type, not the same object.
			assertTrue(((BitmapDrawable) ((ImageView) row.findViewById(R.id.list_imagecall)).getDrawable()).getBitmap()
					.sameAs(BitmapFactory.decodeResource(calls.getResources(), icons[i])));
		}
		list.performItemClick(row(list, 1), 1, 1);
		// Tapping a row speaks the contact's name in lower case.
		assertEquals("bruno", spoken());

		// Row 1 is Bruno, so the call intent must carry tel:555333.
		act(list, 1, 0);
		Intent dial = shadowOf(calls).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:555333", dial.getDataString());
		act(list, 2, 1);
		Intent sms = shadowOf(calls).getNextStartedActivity();
		assertEquals(NewSmsActivity.class.getName(), sms.getComponent().getClassName());
		assertEquals("Anna", sms.getStringExtra("contac"));
		assertEquals("555111", sms.getStringExtra("address"));
		// The SMS screen gets the name under "contac", the number under "address" and an empty
		// "body".
		assertEquals("", sms.getStringExtra("body"));
		// with fewer than 10 calls the list shrinks with the log, and every row it counts can be drawn
		act(list, 0, 2);
		// Deleting the newest call (555222) leaves two rows, and the other two keep their order.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Bruno", text(row(list, 0), R.id.tvNameMain));
		assertEquals("Anna", text(row(list, 1), R.id.tvNameMain));
	}

	@Test
	public void aCallFromAnUnknownOrHiddenNumberSpeaksUnknownContact() {
		Providers.grantAll();
		call(null, "555222", 1300000000000L, CallLog.Calls.MISSED_TYPE);
		// An empty number stands for a hidden caller, and it must speak the same unknown-contact
		// text as a number with no name.
		call(null, "", 1200000000000L, CallLog.Calls.INCOMING_TYPE);
		ListCallsActivity calls = open(0, ListCallsActivity.class);
		ListView list = calls.findViewById(R.id.list);
		for (int i = 0; i < 2; i++) {
			// The spoken text is cleared before each tap, so text left from the previous row
			// cannot pass the assertion.
			shadowOf(MainActivity.mTts).clearLastSpokenText();
			list.performItemClick(row(list, i), i, i);
			assertEquals(calls.getString(R.string.msg_dialog_unknowcontact), spoken());
		}
	}

	@Test
	public void theListShowsTheTenNewestCallsAlsoAfterADelete() {
		Providers.grantAll();
		for (int i = 0; i < 12; i++)
			call("Name" + i, "5550" + i, 1000000000000L + i * 60000L, CallLog.Calls.INCOMING_TYPE);
		ListView list = open(0, ListCallsActivity.class).findViewById(R.id.list);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("Name11", text(row(list, 0), R.id.tvNameMain));
		act(list, 0, 2);
		// After Name11 is deleted, eleven calls remain. The list refills to ten: Name10 down to
		// Name1, and Name0 is still left out.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("Name10", text(row(list, 0), R.id.tvNameMain));
		assertEquals("Name1", text(row(list, 9), R.id.tvNameMain));
	}

	private static void press(Activity a, int id) {
		// Only an ACTION_DOWN at (0,0) is sent, with no ACTION_UP, so each key must act on the
		// down event alone.
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	@Test
	public void keyboardTileDialerSpeaksTypesAndCallsTheNumber() {
		Providers.grantAll();
		DialerPhone dialer = open(1, DialerPhone.class);
		TextView number = dialer.findViewById(R.id.numberDialer);
		press(dialer, R.id.anti_theft_t9_key_call);
		// The call key with an empty number starts nothing.
		assertNull(shadowOf(dialer).getNextStartedActivity());
		int[] keys = {R.id.anti_theft_t9_key_add, R.id.anti_theft_t9_key_3, R.id.anti_theft_t9_key_9,
				R.id.anti_theft_t9_key_0, R.id.anti_theft_t9_key_5, R.id.anti_theft_t9_key_asterisk};
		for (int i = 0; i < keys.length; i++) {
			press(dialer, keys[i]);
			// Each key speaks the one character it adds: for i = 0 that is "+", for i = 5 it is
			// "*".
			assertEquals("+3905*".substring(i, i + 1), spoken());
		}
		assertEquals("+3905*", number.getText().toString());
		press(dialer, R.id.anti_theft_t9_key_backspace);
		assertEquals(dialer.getString(R.string.key_backspace), spoken());
		// Backspace speaks the key_backspace string and removes only the last character, "*".
		assertEquals("+3905", number.getText().toString());
		press(dialer, R.id.anti_theft_t9_key_call);
		assertEquals("tel:+3905", shadowOf(dialer).getNextStartedActivity().getDataString());
		shadowOf(dialer).clickMenuItem(R.id.action_back);
		// The back item in the options menu finishes the dialer.
		assertTrue(dialer.isFinishing());
	}

	/** The screen asked for CALL_PHONE and started nothing else (no ACTION_CALL). */
	private static void askedNotCalled(Activity a) {
		// The first started intent must be the permission request. The second
		// getNextStartedActivity returning null shows that no ACTION_CALL followed it.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void withoutCallPhoneBothScreensAskForItAndDoNotCall() {
		Providers.grantAll();
		// CALL_PHONE is denied after grantAll, so it is the only permission withheld.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
		call("Anna", "555111", 1000000000000L, CallLog.Calls.INCOMING_TYPE);
		ListCallsActivity calls = open(0, ListCallsActivity.class);
		// Button 0 of the row's chooser is the call button.
		act((ListView) calls.findViewById(R.id.list), 0, 0);
		askedNotCalled(calls);
		DialerPhone dialer = open(1, DialerPhone.class);
		press(dialer, R.id.anti_theft_t9_key_5);
		press(dialer, R.id.anti_theft_t9_key_call);
		askedNotCalled(dialer);
	}
}
