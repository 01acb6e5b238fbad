// Stand-in (test sources only) for a system app of the phone that Robolectric does not have.
package it.jalneria.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Shared part of the stand-ins for the phone's own providers (contacts, SMS, call log): a
 * ContentProvider over SQLite tables in memory. A URI reads a view (or table), writes a table and
 * may be restricted to some rows; selections, arguments and sort orders go to SQLite as given.
 */
abstract class TableProvider extends ContentProvider {
	private final String[] schema;
	private SQLiteDatabase db;

	TableProvider(String... schema) {
		this.schema = schema;
	}

	abstract String view(Uri uri);

	String table(Uri uri) {
		return view(uri);
	}

	/** The rows the URI stands for, or null for all. */
	String filter(Uri uri) {
		return null;
	}

	/** Adds what an insert into this URI implies. */
	void fill(Uri uri, ContentValues values) {
	}

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			public void onCreate(SQLiteDatabase d) {
				for (String sql : schema)
					d.execSQL(sql);
			}

			public void onUpgrade(SQLiteDatabase d, int from, int to) {
			}
		}.getWritableDatabase();
		return true;
	}

	private String where(Uri uri, String selection) {
		String f = filter(uri);
		return f == null ? selection : selection == null ? f : f + " AND (" + selection + ")";
	}

	private String rows(Uri uri, String selection) {
		String w = where(uri, selection);
		return "_id IN (SELECT _id FROM " + view(uri) + (w == null ? ")" : " WHERE " + w + ")");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return db.query(view(uri), projection, where(uri, selection), args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		values = new ContentValues(values);
		fill(uri, values);
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table(uri), values, rows(uri, selection), args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete(table(uri), rows(uri, selection), args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
