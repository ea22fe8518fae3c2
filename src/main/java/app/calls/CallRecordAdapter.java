package app.calls;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * A contact's call records from CallRecordProvider, one "callTime" per row. phoneFilter is the
 * selection the caller's loader applies (the contact's numbers, plain and encrypted), so the rows
 * arrive already filtered.
 */
public class CallRecordAdapter extends SimpleCursorAdapter {

    public CallRecordAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags,
                             String phoneFilter) {
        super(context, layout, c, from, to, flags);
    }
}
