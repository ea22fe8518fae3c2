package com.zennelia.chinaunicom.wxh.provider;

import android.net.Uri;

import app.db.CallRecordDatabase;

/**
 * The latest message of each conversation (same columns as SmsRecordProvider), for the SMS list.
 * Read only; it changes with SmsRecordProvider.
 */
public class LastSmsProvider extends TableProvider {
    public static final String AUTHORITY = "com.zennelia.chinaunicom.wxh.provider.lastsms";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * SQLite takes the other columns of a MAX() group from the row holding the maximum.
     */
    @Override
    String getSource() {
        return "(SELECT " + CallRecordDatabase.ID + ", " + CallRecordDatabase.SMS_ID + ", "
                + CallRecordDatabase.OTHER_PART + ", " + CallRecordDatabase.SUB_NUMBER + ", MAX("
                + CallRecordDatabase.CALL_TIME + ") AS " + CallRecordDatabase.CALL_TIME + ", "
                + CallRecordDatabase.TYPE + ", " + CallRecordDatabase.CONTENT + ", "
                + CallRecordDatabase.STATUS + " FROM " + CallRecordDatabase.TABLE_SMS + " GROUP BY "
                + CallRecordDatabase.OTHER_PART + ")";
    }

    @Override
    String getTable() {
        return null;
    }

    @Override
    Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    Uri[] getChangedUris() {
        return new Uri[]{CONTENT_URI};
    }
}
