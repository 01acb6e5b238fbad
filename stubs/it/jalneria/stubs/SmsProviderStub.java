// Stand-in (test sources only) for a system app of the phone that Robolectric does not have.
package it.jalneria.stubs;

import android.content.ContentValues;
import android.net.Uri;

/**
 * Stands in for the phone's SMS provider (authority sms): one table of messages; content://sms
 * is every message, content://sms/inbox the received ones (type 1), content://sms/sent the sent
 * ones (type 2).
 */
public class SmsProviderStub extends TableProvider {
	public SmsProviderStub() {
		super("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, date INTEGER,"
				+ " read INTEGER DEFAULT 0, type INTEGER DEFAULT 1, body TEXT)");
	}

	@Override
	String view(Uri uri) {
		return "sms";
	}

	private String type(Uri uri) {
		String box = uri.getLastPathSegment();
		return "inbox".equals(box) ? "1" : "sent".equals(box) ? "2" : null;
	}

	@Override
	String filter(Uri uri) {
		return type(uri) == null ? null : "type=" + type(uri);
	}

	@Override
	void fill(Uri uri, ContentValues values) {
		if (type(uri) != null)
			values.put("type", type(uri));
		if (!values.containsKey("date"))
			values.put("date", System.currentTimeMillis());
		if ("2".equals(type(uri)) && !values.containsKey("read"))
			values.put("read", 1);
	}
}
