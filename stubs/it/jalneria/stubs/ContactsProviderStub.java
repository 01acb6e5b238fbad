// Stand-in (test sources only) for a system app of the phone that Robolectric does not have.
package it.jalneria.stubs;

import android.content.ContentUris;
import android.net.Uri;

import java.util.List;

/**
 * Stands in for the phone's contacts provider (authority com.android.contacts): raw contacts and
 * their data rows (name, phone, e-mail), read through the views contacts and data (data/phones,
 * data/emails). A contact is its one raw contact; its name is its StructuredName row.
 */
public class ContactsProviderStub extends TableProvider {
	private static final String MIME = "vnd.android.cursor.item/";

	public ContactsProviderStub() {
		super("CREATE TABLE raw (_id INTEGER PRIMARY KEY, starred INTEGER DEFAULT 0, account_type TEXT,"
				+ " account_name TEXT)",
				"CREATE TABLE d (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT,"
						+ " data2 TEXT)",
				"CREATE TRIGGER gone AFTER DELETE ON raw BEGIN DELETE FROM d WHERE raw_contact_id=old._id; END",
				"CREATE VIEW contacts AS SELECT _id, (SELECT data1 FROM d WHERE raw_contact_id=r._id AND mimetype='"
						+ MIME + "name') display_name, starred, EXISTS (SELECT 1 FROM d WHERE raw_contact_id=r._id"
						+ " AND mimetype='" + MIME + "phone_v2' AND data1<>'') has_phone_number, NULL photo_uri FROM raw r",
				"CREATE VIEW data AS SELECT d.*, raw_contact_id contact_id, display_name FROM d"
						+ " JOIN contacts c ON c._id=raw_contact_id");
	}

	@Override
	String view(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	@Override
	String table(Uri uri) {
		return view(uri).equals("data") ? "d" : "raw";
	}

	@Override
	String filter(Uri uri) {
		List<String> path = uri.getPathSegments();
		String kind = path.size() > 1 ? path.get(1) : null;
		return kind == null ? null : kind.equals("phones") ? "mimetype='" + MIME + "phone_v2'"
				: kind.equals("emails") ? "mimetype='" + MIME + "email_v2'" : "_id=" + ContentUris.parseId(uri);
	}
}
