// Stand-in (test sources only) for a system app of the phone that Robolectric does not have.
package it.jalneria.stubs;

import android.net.Uri;

/**
 * Stands in for the phone's call log provider (authority call_log): content://call_log/calls
 * over one table of calls.
 */
public class CallLogProviderStub extends TableProvider {
	public CallLogProviderStub() {
		super("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER,"
				+ " type INTEGER, new INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT)");
	}

	@Override
	String view(Uri uri) {
		return "calls";
	}
}
