/*
 * Static helpers for the system call log through a ContentResolver. One inserts an outgoing call
 * of zero length, stamped with the current time, for a given name and number. The other returns
 * every call log row.
 */
package it.jalneria.launcherDemo;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CallLog;

public class CallLogHelper {
    public static void insertPlaceholderCall(ContentResolver contentResolver,
                                            String contactName,String contactNumber) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, contactNumber);
        // The time is taken in milliseconds since the epoch, the unit the call log uses for DATE.
        values.put(CallLog.Calls.DATE, System.currentTimeMillis());
        values.put(CallLog.Calls.DURATION, 0);
        values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        values.put(CallLog.Calls.NEW, 1);
        values.put(CallLog.Calls.CACHED_NAME, contactName);
        values.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
        values.put(CallLog.Calls.CACHED_NUMBER_LABEL, "");
        contentResolver.insert(CallLog.Calls.CONTENT_URI, values);
    }

    public static Cursor getAllCallLogs(ContentResolver cr) {
        // Null projection and selection return all columns and rows, newest first; the caller must
        // close the cursor.
        return cr.query(CallLog.Calls.CONTENT_URI, null, null,
                        null, "date DESC");
    }
}
