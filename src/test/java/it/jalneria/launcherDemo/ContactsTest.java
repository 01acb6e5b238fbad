/*
 * Robolectric tests for the contact screens reached from home tiles: the full list and its search,
 * the add, edit and delete dialog, the favourites and the two pickers. contact writes raw contacts
 * and data rows straight into the provider, and find reads values back by display name, so each
 * check looks at the provider as well as at the screen. fromTile long-presses the home tile with a
 * given label, and next builds whichever screen was started. choose clicks a button of a row's
 * chooser, and fill types into the latest dialog. names joins a list's names with a trailing comma
 * each, so an empty string means no rows.
 */
package it.jalneria.launcherDemo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import it.jalneria.stubs.ContactsProviderStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	/**
	 * A new home is built in setUp for every test, and fromTile presses its tiles.
	 */
	private MainActivity home;

	@Before
	public void setUp() {
		Providers.grantAll();
		// Permissions are granted before the home is built, so the screens open with access to the
		// providers.
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void listShowsTheFirstSixRowsWithNumbersSortedTapSpeaksAndSearchMasksRowsPastTheSixth() {
		for (String name : new String[] { "Bruno", "Asia", "Anna", "Alma", "Alda", "Alan", "Ada" })
			contact(name, "1", 0);
		contact("Alba", null, 0);
		ContactListActivity screen = fromTile(R.string.main_buttoncontacts, ContactListActivity.class);
		ListView list = screen.findViewById(R.id.list);
		// Sorted by name, only the first five contacts with a number are listed. Asia and Bruno
		// are missing, and Alba never appears because she has no number.
		assertEquals("Ada,Alan,Alda,Alma,Anna,", names(list));
		// A null view is enough here. Position 1 is Alan, whose name is spoken.
		list.performItemClick(null, 1, 0);
		assertEquals("Alan", spoken());
		SearchView search = screen.findViewById(R.id.search_viewcontacts);
		search.setQuery("Al", false);
		// "Al" narrows the list to Alan, Alda and Alma. Alba still stays out because she has no
		// phone row.
		assertEquals("Alan,Alda,Alma,", names(list));
		search.setQuery("A", false);
		// "A" matches six numbered contacts. In the place where Asia would sort, the sixth item's
		// name is the app_full string.
		assertEquals("Ada,Alan,Alda,Alma,Anna," + screen.getString(R.string.app_full) + ",", names(list));
	}

	@Test
	public void addPutsTheContactInTheProviderAndTheList() {
		ContactListActivity screen = fromTile(R.string.main_buttoncontacts, ContactListActivity.class);
		screen.findViewById(R.id.btnNewContact).performClick();
		Dialog dialog = fill("Zoe", "333", "zoe@mail.it");
		dialog.findViewById(R.id.yesButton).performClick();
		// The dialog's phone and e-mail both reach the provider, and find looks them up under the
		// new name.
		assertEquals("333", find(Phone.CONTENT_URI, Phone.NUMBER, "Zoe"));
		assertEquals("zoe@mail.it", find(Email.CONTENT_URI, Email.ADDRESS, "Zoe"));
		assertEquals("Zoe,", names(screen.findViewById(R.id.list)));
		assertEquals(screen.getString(R.string.contact_added), spoken());
		// A successful add speaks contact_added and closes the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void addFailsOnAnEmptyNameOrAFailingProviderAndTheDialogStays() {
		ContactListActivity screen = fromTile(R.string.main_buttoncontacts, ContactListActivity.class);
		screen.findViewById(R.id.btnNewContact).performClick();
		// A name of one space counts as empty. Nothing is stored, and contact_notadded is spoken.
		Dialog dialog = fill(" ", "333", "");
		dialog.findViewById(R.id.yesButton).performClick();
		assertNull(find(Phone.CONTENT_URI, Phone.NUMBER, " "));
		assertEquals(screen.getString(R.string.contact_notadded), spoken());
		// The contacts provider breaks down: its database never opened, so every write throws.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContactsProviderStub());
		// The same dialog is still showing, so it is refilled with a valid name. Now only the
		// provider's failure can make the add fail.
		fill("Zoe", "333", "").findViewById(R.id.yesButton).performClick();
		assertEquals(screen.getString(R.string.contact_notadded), spoken());
		// After both failed adds the dialog is still open.
		assertTrue(dialog.isShowing());
	}

	@Test
	public void editFindsTheContactByItsOldNameTogglesTheFavouriteAndDeleteAsksFirst() {
		contact("Ada", "111", 0);
		ContactListActivity screen = fromTile(R.string.main_buttoncontacts, ContactListActivity.class);
		ListView list = screen.findViewById(R.id.list);
		// Button 2 of the chooser opens the edit dialog with the contact's phone already filled
		// in.
		choose(list, 0, 2);
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals("111", ((TextView) edit.findViewById(R.id.add_contact_mobile_phone)).getText().toString());
		// The favourite button toggles STARRED in the provider at once, first to 1 and then back
		// to 0, without saving the dialog.
		edit.findViewById(R.id.favoriteButton).performClick();
		assertEquals("1", find(Contacts.CONTENT_URI, Contacts.STARRED, "Ada"));
		edit.findViewById(R.id.favoriteButton).performClick();
		assertEquals("0", find(Contacts.CONTENT_URI, Contacts.STARRED, "Ada"));
		// An empty new name is refused in edit as well.
		fill("", "222", "").findViewById(R.id.yesButton).performClick();
		assertEquals(screen.getString(R.string.contact_notadded), spoken());
		fill("Ida", "222", "").findViewById(R.id.yesButton).performClick();
		assertEquals(screen.getString(R.string.contact_added), spoken());
		// The rename changes the same contact: Ada no longer exists, and Ida has the new number
		// 222.
		assertNull(find(Contacts.CONTENT_URI, Contacts._ID, "Ada"));
		assertEquals("222", find(Phone.CONTENT_URI, Phone.NUMBER, "Ida"));
		assertEquals("Ida,", names(list));

		choose(list, 0, 2);
		// a name typed but not saved does not change which contact delete removes
		fill("Ida Rossi", "222", "").findViewById(R.id.deleteButton).performClick();
		// Delete first speaks a confirmation and removes nothing until the yes button of the
		// newest dialog is pressed.
		assertEquals(screen.getString(R.string.msg_dialog_deletecontact), spoken());
		assertEquals("222", find(Phone.CONTENT_URI, Phone.NUMBER, "Ida"));
		ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
		assertNull(find(Contacts.CONTENT_URI, Contacts._ID, "Ida"));
		assertEquals("", names(list));
		assertEquals(screen.getString(R.string.contact_deleted), spoken());
	}

	/** The contacts stand-in, keeping every cursor it hands out over the contacts. */
	public static class Counting extends ContactsProviderStub {
		/**
		 * The list is static, so cursors from every provider instance collect in one place. Each
		 * test clears it before counting.
		 */
		static final List<Cursor> opened = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			Cursor cur = super.query(uri, projection, selection, args, order);
			// Only cursors over Contacts.CONTENT_URI are recorded.
			if (uri.equals(Contacts.CONTENT_URI))
				opened.add(cur);
			return cur;
		}

		static void assertAllClosed() {
			// An empty list fails the check, so it cannot pass when no cursor was opened.
			assertFalse(opened.isEmpty());
			for (Cursor cur : opened)
				assertTrue(cur.isClosed());
			opened.clear();
		}
	}

	@Test
	public void reloadsAndSearchesCloseTheirContactsCursors() {
		// Counting now answers every query on the contacts authority, including the ones contact()
		// makes.
		Robolectric.setupContentProvider(Counting.class, ContactsContract.AUTHORITY);
		Counting.opened.clear();
		contact("Ada", "111", 0);
		ContactListActivity screen = fromTile(R.string.main_buttoncontacts, ContactListActivity.class);
		SearchView search = screen.findViewById(R.id.search_viewcontacts);
		search.setQuery("A", false);
		// Searching for "A" and then for an empty query each reload the list. Every cursor opened
		// on the way must be closed afterwards.
		search.setQuery("", false);
		Counting.assertAllClosed();
		ContactListPhoneActivity picker = Robolectric.buildActivity(ContactListPhoneActivity.class).setup().get();
		// The list is cleared after the picker is set up, so only the cursors from the picker's
		// search are counted.
		Counting.opened.clear();
		((SearchView) picker.findViewById(R.id.search_viewcontacts)).setQuery("A", false);
		Counting.assertAllClosed();
	}

	@Test
	public void aContactIsCalledOrWrittenFromItsChooser() {
		contact("Ada", "111", 0);
		ContactListActivity screen = fromTile(R.string.main_buttoncontacts, ContactListActivity.class);
		ListView list = screen.findViewById(R.id.list);
		choose(list, 0, 0);
		// Button 0 calls the contact's number and button 1 opens the SMS screen addressed to the
		// contact.
		assertCall(screen, "111");
		choose(list, 0, 1);
		assertSms(screen, "Ada", "111");
	}

	@Test
	public void favouritesListTheStarredContactsWithNumbersToCallOrWrite() {
		contact("Bob", "222", 1);
		contact("Ada", "111", 1);
		contact("Cy", "333", 0);
		// Dan is starred but has no number, and Cy has a number but is not starred. Both are left
		// out, and the starred contacts are sorted by name.
		contact("Dan", null, 1);
		ContactListFavoriteActivity screen = fromTile(R.string.main_buttonfavorite, ContactListFavoriteActivity.class);
		ListView list = screen.findViewById(R.id.list);
		assertEquals("Ada,Bob,", names(list));
		choose(list, 0, 0);
		assertCall(screen, "111");
		choose(list, 1, 1);
		assertSms(screen, "Bob", "222");
	}

	@Test
	public void theCallListsPickerShowsContactsWithNumbersAndALongPressCalls() {
		contact("Bob", "222", 0);
		contact("Ada", null, 0);
		ListCallsActivity calls = fromTile(R.string.main_buttonphone, ListCallsActivity.class);
		// A long press on the new-call button opens the contact picker.
		calls.findViewById(R.id.btnNewCall).performLongClick();
		ContactListPhoneActivity picker = next(calls, ContactListPhoneActivity.class);
		ListView list = picker.findViewById(R.id.list);
		// Ada has no number, so she is left out of the picker.
		assertEquals("Bob,", names(list));
		// In this picker a long press calls the number instead of returning the contact.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertCall(picker, "222");
	}

	@Test
	public void theSmsPickerReturnsTheContactAndBackReturnsNothing() {
		contact("Ada", "111", 0);
		NewSmsActivity sms = Robolectric.buildActivity(NewSmsActivity.class).setup().get();
		// Round 0 picks the row, and round 1 presses back, which returns no intent. The SMS screen
		// must show Ada and 111 after both rounds, so back keeps what the first pick set.
		for (int i = 0; i < 2; i++) {
			sms.findViewById(R.id.btnContactSms).performLongClick();
			IntentForResult request = shadowOf(sms).getNextStartedActivityForResult();
			// The SMS screen starts its picker with request code 1.
			assertEquals(1, request.requestCode);
			ContactListPhoneSmsActivity picker = Robolectric.buildActivity(ContactListPhoneSmsActivity.class,
					request.intent).setup().get();
			ListView list = picker.findViewById(R.id.list);
			if (i == 0)
				list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
			else
				picker.onBackPressed();
			assertTrue(picker.isFinishing());
			assertEquals(i == 0, shadowOf(picker).getResultIntent() != null);
			// The picker's result code and intent are handed back to the SMS screen as if the
			// picker had returned.
			shadowOf(sms).receiveResult(request.intent, shadowOf(picker).getResultCode(),
					shadowOf(picker).getResultIntent());
			assertEquals("Ada", ((TextView) sms.findViewById(R.id.lblName)).getText().toString());
			assertEquals("111", ((TextView) sms.findViewById(R.id.txtNumber)).getText().toString());
		}
	}

	private <T extends Activity> T fromTile(int label, Class<T> type) {
		GridLayout grid = home.findViewById(R.id.gridContainer);
		for (int i = 0; i < grid.getChildCount(); i++)
			if (home.getString(label).equals(grid.getChildAt(i).getTag()))
				grid.getChildAt(i).performLongClick();
		return next(home, type);
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Long-presses a row and presses the chooser's button at index button. */
	private static void choose(ListView list, int row, int button) {
		// The row is passed by position alone, with a null view and id 0.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0);
		((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutChoice)).getChildAt(button)
				.performClick();
	}

	private static void assertCall(Activity from, String number) {
		Intent call = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number is compared as a parsed tel: Uri.
		assertEquals(Uri.parse("tel:" + number), call.getData());
	}

	private static void assertSms(Activity from, String name, String number) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(NewSmsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(name, intent.getStringExtra("contac"));
		assertEquals(number, intent.getStringExtra("address"));
		assertEquals("", intent.getStringExtra("body"));
		// Building the SMS screen from the intent checks that it shows the name and number it was
		// handed.
		NewSmsActivity sms = Robolectric.buildActivity(NewSmsActivity.class, intent).setup().get();
		assertEquals(name, ((TextView) sms.findViewById(R.id.lblName)).getText().toString());
		assertEquals(number, ((TextView) sms.findViewById(R.id.txtNumber)).getText().toString());
	}

	/** Types into the fields of the latest contact dialog. */
	private static Dialog fill(String name, String phone, String email) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.add_contact_name)).setText(name);
		((TextView) dialog.findViewById(R.id.add_contact_mobile_phone)).setText(phone);
		((TextView) dialog.findViewById(R.id.add_contact_home_email)).setText(email);
		return dialog;
	}

	private static String names(ListView list) {
		// Every name gets a trailing comma, so "Ada," means one row and "" means none.
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++)
			names.append(((ContactBean) list.getItemAtPosition(i)).getName()).append(',');
		return names.toString();
	}

	private static String spoken() {
		return shadowOf(MainActivity.mTts).getLastSpokenText();
	}

	private static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** Stores a contact as the phone holds it: a raw contact with a name row and a phone row. */
	private static void contact(String name, String phone, int starred) {
		ContentValues values = new ContentValues();
		// STARRED is set on the raw contact, which is where the favourites test reads it.
		values.put(RawContacts.STARRED, starred);
		long id = ContentUris.parseId(resolver().insert(RawContacts.CONTENT_URI, values));
		String[][] rows = { { StructuredName.CONTENT_ITEM_TYPE, name }, { Phone.CONTENT_ITEM_TYPE, phone } };
		for (String[] row : rows) {
			values = new ContentValues();
			values.put(Data.RAW_CONTACT_ID, id);
			values.put(Data.MIMETYPE, row[0]);
			// DATA1 holds the display name on the name row and the number on the phone row. A null
			// value skips its row, so a contact can have no phone.
			values.put(Data.DATA1, row[1]);
			if (row[1] != null)
				resolver().insert(Data.CONTENT_URI, values);
		}
	}

	/** The first value of column among the rows of uri that belong to the contact named name, or null. */
	private static String find(Uri uri, String column, String name) {
		// The filter is on Contacts.DISPLAY_NAME, so Phone, Email and Contacts rows are all found
		// by the contact's name.
		Cursor cur = resolver().query(uri, new String[] { column }, Contacts.DISPLAY_NAME + " = ?",
				new String[] { name }, null);
		String value = cur.moveToFirst() ? cur.getString(0) : null;
		cur.close();
		return value;
	}
}
