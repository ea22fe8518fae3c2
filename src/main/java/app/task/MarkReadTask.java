package app.task;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import app.db.CallRecordDatabase;
import app.util.CryptoUtil;

import com.zennelia.chinaunicom.wxh.WxhApplication;
import com.zennelia.chinaunicom.wxh.provider.CallRecordProvider;
import com.zennelia.chinaunicom.wxh.provider.SmsRecordProvider;

/**
 * Clears the mark (status "0", new) of the rows behind a tapped mark button. kind "call": every
 * call record with that other party's number; kind "sms": the conversation of that message row
 * (key is the row's _id). The providers then tell the lists to reload.
 */
public class MarkReadTask extends AsyncTask<Void, Void, Integer> {
    private Context context;
    private String key;
    private String kind;

    public MarkReadTask(Context context, String key, String kind) {
        this.context = context.getApplicationContext();
        this.key = key;
        this.kind = kind;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        ContentValues values = new ContentValues();
        values.put(CallRecordDatabase.STATUS, "1");
        if ("call".equals(kind)) {
            // Numbers are matched as stored: encrypted with the application's key, or plain.
            String encrypted = CryptoUtil.encrypt(key, ((WxhApplication) context).getIv());
            return context.getContentResolver().update(CallRecordProvider.CONTENT_URI, values,
                    CallRecordDatabase.OTHER_PART + " = ? or " + CallRecordDatabase.OTHER_PART + " = ?",
                    new String[]{key, String.valueOf(encrypted)});
        }
        return context.getContentResolver().update(SmsRecordProvider.CONTENT_URI, values,
                CallRecordDatabase.OTHER_PART + " in (select " + CallRecordDatabase.OTHER_PART + " from "
                        + CallRecordDatabase.TABLE_SMS + " where " + CallRecordDatabase.ID + " = ?)",
                new String[]{key});
    }
}
