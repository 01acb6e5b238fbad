package it.jalneria.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import it.jalneria.launcherDemo.SmsBean;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class UtilityPhone {

	private static final Uri SMS_URI = Uri.parse("content://sms");
	private static final String[] SMS_COLUMNS = { "_id", "address", "date",
			"read", "type", "body" };

	/**
	 * Every SMS of the inbox (type 1) and the sent box (type 2), newest first.
	 */
	public static List<SmsBean> getAllSmsBean(Context ctx) {
		return readSms(ctx, "type = ? OR type = ?",
				new String[] { "1", "2" }, "date DESC");
	}

	/**
	 * Every SMS of the inbox and the sent box whose address is exactly the given one, oldest first.
	 */
	public static ArrayList<SmsBean> getAllSmsBeanThread(Context ctx,
			String address) {
		return readSms(ctx, "address = ? AND (type = ? OR type = ?)",
				new String[] { address, "1", "2" }, "date ASC");
	}

	/**
	 * Maps each contact's display name to its phone number; with several numbers the last one read
	 * wins.
	 */
	public static Hashtable<String, String> getNumberKeyContact(Context ctx) {
		Hashtable<String, String> tbl = new Hashtable<String, String>();
		Cursor cur = ctx.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null,
				null);
		while (cur.moveToNext()) {
			String name = cur.getString(0);
			String number = cur.getString(1);
			if (name != null && number != null)
				tbl.put(name, number);
		}
		cur.close();
		return tbl;
	}

	private static ArrayList<SmsBean> readSms(Context ctx, String selection,
			String[] args, String order) {
		ArrayList<SmsBean> list = new ArrayList<SmsBean>();
		ContentResolver cr = ctx.getContentResolver();
		Cursor cur = cr.query(SMS_URI, SMS_COLUMNS, selection, args, order);
		while (cur.moveToNext()) {
			SmsBean sms = new SmsBean();
			String address = cur.getString(1);
			sms.setId(cur.getString(0));
			sms.setNumber(address);
			sms.setContact(getContactName(cr, address));
			sms.setTime(cur.getString(2));
			sms.setReadState(cur.getString(3));
			sms.setFolderName(cur.getInt(4) == 1 ? "inbox" : "sent");
			sms.setMsg(cur.getString(5));
			list.add(sms);
		}
		cur.close();
		return list;
	}

	/**
	 * The display name of the contact with exactly this number, or the number itself when none
	 * has it.
	 */
	private static String getContactName(ContentResolver cr, String number) {
		String name = number;
		Cursor cur = cr.query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME }, Phone.NUMBER + " = ?",
				new String[] { number }, null);
		if (cur.moveToFirst() && cur.getString(0) != null)
			name = cur.getString(0);
		cur.close();
		return name;
	}
}
