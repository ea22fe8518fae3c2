package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own call and SMS tables, read through the four providers in
 * com.zennelia.chinaunicom.wxh.provider. Columns the screens read: otherPart (the other party's
 * number, encrypted with the application's key), subNumber, callTime ("yyyy-MM-dd HH:mm:ss"),
 * type ("1" received, "2" sent), content (SMS only) and status ("0" until marked, then "1").
 */
public class CallRecordDatabase extends SQLiteOpenHelper {
    public static final String TABLE_CALL = "callrecord";
    public static final String TABLE_SMS = "smsrecord";

    public static final String ID = "_id";
    public static final String CALL_ID = "callId";
    public static final String SMS_ID = "smsId";
    public static final String OTHER_PART = "otherPart";
    public static final String SUB_NUMBER = "subNumber";
    public static final String CALL_TIME = "callTime";
    public static final String TYPE = "type";
    public static final String CONTENT = "content";
    public static final String STATUS = "status";

    private static final String DATABASE_NAME = "wxh.db";
    private static final int DATABASE_VERSION = 1;

    private static CallRecordDatabase instance;

    private CallRecordDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized CallRecordDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new CallRecordDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * callId and smsId are unique, so a record fetched or imported again is not stored twice.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CALL + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CALL_ID + " TEXT UNIQUE, " + OTHER_PART + " TEXT, " + SUB_NUMBER + " TEXT, "
                + CALL_TIME + " TEXT, " + TYPE + " TEXT, " + STATUS + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_SMS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + SMS_ID + " TEXT UNIQUE, " + OTHER_PART + " TEXT, " + SUB_NUMBER + " TEXT, "
                + CALL_TIME + " TEXT, " + TYPE + " TEXT, " + CONTENT + " TEXT, " + STATUS + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
