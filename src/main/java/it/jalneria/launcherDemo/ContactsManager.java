package it.jalneria.launcherDemo;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Adds, edits and deletes phone contacts through ContactsContract: one raw contact with a name, a
 * mobile number and a home e-mail data row. Contacts are found by their display name.
 */
public class ContactsManager {

	private static final String[] KINDS = { StructuredName.CONTENT_ITEM_TYPE,
			Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE };
	private static final String[] COLUMNS = { StructuredName.DISPLAY_NAME,
			Phone.NUMBER, Email.ADDRESS };

	public ContactsManager(Context context) {
	}

	/**
	 * Note the order: email before phone. Empty phone or email fields add no row; an empty name adds
	 * nothing and returns false.
	 */
	public boolean addContact(Context context, String name, String email,
			String phone) {
		if (name.trim().length() == 0) {
			return false;
		}
		String[] values = { name, phone, email };
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null).build());
		for (int i = 0; i < KINDS.length; i++) {
			if (!TextUtils.isEmpty(values[i])) {
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
						.withValueBackReference(Data.RAW_CONTACT_ID, 0)
						.withValue(Data.MIMETYPE, KINDS[i])
						.withValues(type(i))
						.withValue(COLUMNS[i], values[i]).build());
			}
		}
		try {
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The contact is found by oldName; its name, phone and email rows get the new values (a missing
	 * phone or email row is added). False for an empty new name, an unknown oldName or a provider error.
	 */
	public boolean updateContact(Context context, String oldName,
			String newName, String phone, String email) {
		if (newName.trim().length() == 0) {
			return false;
		}
		ContentResolver cr = context.getContentResolver();
		try {
			long rawId = find(cr, oldName, Data.RAW_CONTACT_ID);
			if (rawId < 0) {
				return false;
			}
			String[] values = { newName, phone, email };
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			for (int i = 0; i < KINDS.length; i++) {
				ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
						.withSelection(Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
								new String[] { String.valueOf(rawId), KINDS[i] })
						.withValue(COLUMNS[i], values[i]).build());
			}
			ContentProviderResult[] res = cr.applyBatch(ContactsContract.AUTHORITY, ops);
			ops.clear();
			for (int i = 0; i < KINDS.length; i++) {
				if (res[i].count == 0 && !TextUtils.isEmpty(values[i])) {
					ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
							.withValue(Data.RAW_CONTACT_ID, rawId)
							.withValue(Data.MIMETYPE, KINDS[i])
							.withValues(type(i))
							.withValue(COLUMNS[i], values[i]).build());
				}
			}
			cr.applyBatch(ContactsContract.AUTHORITY, ops);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Deletes the contact whose display name is name; false if there is none.
	 */
	public boolean delContact(Context context, String name) {
		ContentResolver cr = context.getContentResolver();
		long id = find(cr, name, Data.CONTACT_ID);
		return id >= 0
				&& cr.delete(ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI, id), null, null) > 0;
	}

	/**
	 * Returns the given id column of the first data row of the contact named name, or -1.
	 */
	private long find(ContentResolver cr, String name, String column) {
		Cursor cur = cr.query(Data.CONTENT_URI, new String[] { column },
				Data.DISPLAY_NAME + " = ?", new String[] { name }, null);
		long id = -1;
		if (cur != null) {
			if (cur.moveToFirst()) {
				id = cur.getLong(0);
			}
			cur.close();
		}
		return id;
	}

	/**
	 * The phone row is a mobile number and the e-mail row a home address, as the edit dialog labels them.
	 */
	private static ContentValues type(int kind) {
		ContentValues cv = new ContentValues();
		if (kind == 1) {
			cv.put(Phone.TYPE, Phone.TYPE_MOBILE);
		} else if (kind == 2) {
			cv.put(Email.TYPE, Email.TYPE_HOME);
		}
		return cv;
	}
}
