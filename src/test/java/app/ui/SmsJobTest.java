/*
 * Drives the SMS tab of a logged-in home screen over host SMS and contacts data held in an
 * in-memory provider. The single test seeds four inbox messages and one contact, and replaces the
 * phone's SMS service with a reflection proxy. It then checks the imported list, marks a message,
 * replies from its chat, and composes a group message to a typed recipient plus a contact chosen
 * in the picker. lastSent reads Robolectric's record of the latest sent text to confirm each
 * destination number.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zennelia.chinaunicom.wxh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

/** The SMS tab imports the sub number's inbox messages, marks, chats and composes. */
@RunWith(RobolectricTestRunner.class)
public class SmsJobTest extends HomeDriver {
    /** The host's provider rows (SMS inbox, contacts' phones), a table per last path segment. */
    public static class HostProvider extends ContentProvider {
        /**
         * Each registration makes its own instance and so its own in-memory database; a table
         * exists only after the first insert into it.
         */
        SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            Cursor c = db.query(uri.getLastPathSegment(), p, s, a, null, null, o);
            // The cursor watches the queried URI, so a notifyChange on it reaches observers
            // registered through the cursor.
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        }

        @Override public Uri insert(Uri uri, ContentValues v) {
            // The columns come from the first insert's keys: _id, then integer for Number values
            // and text otherwise, such as address and body as text and date as integer for inbox.
            // Later inserts find the table already created, so they must use the same keys.
            StringBuilder columns = new StringBuilder("_id integer primary key");
            for (String k : v.keySet()) columns.append(",").append(k).append(v.get(k) instanceof Number ? " integer" : " text");
            db.execSQL("create table if not exists " + uri.getLastPathSegment() + " (" + columns + ")");
            db.insert(uri.getLastPathSegment(), null, v);
            return uri;
        }

        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public String getType(Uri u) { return null; }
    }

    /**
     * date is a long, so the inbox table stores it as an integer and it sorts numerically.
     */
    static void inbox(Application app, String address, String body, long date) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("date", date);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
    }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    /**
     * Reads the shadow of the default SmsManager; only the most recent send is seen.
     */
    String lastSent() { return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress(); }

    @Test
    public void inboxMarkChatCompose() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(HostProvider.class, "sms");
        Robolectric.setupContentProvider(HostProvider.class, ContactsContract.AUTHORITY);
        long now = System.currentTimeMillis();
        // The time is a minute before now, earlier than all four message dates, which fall within
        // the last three seconds.
        app.getSharedPreferences("wxh", 0).edit().putLong("smslastupdatetime", now - 60000).commit();
        inbox(app, "+8613900000001", "【沃小号：17000000008接收到】你好", now - 3000);
        inbox(app, "11645113900000002", "【沃小号：17000000008接收到】转发的短信[沃小号转发短信]", now - 2000);
        inbox(app, "11645113900000004", "【沃小号：17000000008接收到】短", now - 1000);
        inbox(app, "13900000003", "回复【沃小号：17000000008接收到】不是转来的", now);
        // The only contact; its number differs from every inbox address, and the picker later
        // lists just this one.
        ContentValues phone = new ContentValues();
        phone.put("contact_id", 7);
        phone.put("display_name", "张三");
        phone.put("data1", "139-0000-0007");
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
        // The phone's SMS service, which Robolectric leaves out.
        Class<?> isms = Class.forName("com.android.internal.telephony.ISms");
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sServiceHandleCacheEnabled", true);
        // The proxy answers every ISms call with 1 for int results, false for boolean results and
        // null otherwise. Calls that SmsManager makes therefore get these values instead of
        // failing for lack of a service.
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", Proxy.newProxyInstance(isms.getClassLoader(),
                new Class<?>[]{isms}, (p, m, args) -> m.getReturnType() == int.class ? 1 : m.getReturnType() == boolean.class ? false : null));
        logIn("17000000008");

        click(R.id.smsTab);
        ListView list = activity.findViewById(R.id.lvSmss);
        // The four inbox messages produce three rows.
        waitFor(() -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(1, null, list);
        // Row 1 shows 13900000002 taken from the address 11645113900000002, the body without its
        // bracketed parts, and the sub number 17000000008 taken from the body's first bracket.
        assertEquals("13900000002 转发的短信 17000000008", text(row, R.id.sms_item_name) + " "
                + text(row, R.id.sms_item_body) + " " + text(row, R.id.sms_item_sub_number));
        row.findViewById(R.id.sms_item_mark).performClick();
        // A freshly built row is checked because the old row view is not redrawn.
        waitFor(() -> list.getAdapter().getView(1, null, list).findViewById(R.id.sms_item_mark).getVisibility() == View.GONE);

        row.performClick();
        idle();
        ListView chat = activity.findViewById(R.id.sms_list);
        waitFor(() -> chat.getAdapter().getCount() == 1);
        ((TextView) activity.findViewById(R.id.message_input)).setText("回一条");
        click(R.id.send_button);
        // The reply goes to the inbox address as received, not to the shorter number the row
        // shows.
        assertEquals("11645113900000002", lastSent());
        waitFor(() -> chat.getAdapter().getCount() == 2);
        activity.onBackPressed();

        click(R.id.btnEdit);
        ((TextView) activity.findViewById(R.id.etRecipient)).setText("13900000009");
        click(R.id.btnAddRecipient);
        // Typing in the picker before its contacts have loaded.
        SQLiteDatabase phones = ((HostProvider) app.getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY).getLocalContentProvider()).db;
        // Holds the contacts database's connection for this thread until endTransaction, so the
        // picker's query from another thread waits while "z" is typed.
        phones.beginTransaction();
        click(R.id.btnContacts);
        ((TextView) activity.findViewById(R.id.contact_search_input)).setText("z");
        phones.endTransaction();
        activity.onBackPressed();
        pause();
        // The first round ticks 张三. The second opens the picker again without clicking and expects
        // the box still ticked.
        for (int i = 0; i < 2; i++) { // the picker opened again keeps the choice
            click(R.id.btnContacts);
            ListView contacts = activity.findViewById(R.id.contact_list);
            waitFor(() -> contacts.getAdapter().getCount() == 1);
            View contact = contacts.getAdapter().getView(0, null, contacts);
            if (i == 0) contact.performClick();
            assertTrue(((CheckBox) contact.findViewById(R.id.contact_picker_check)).isChecked());
            click(R.id.contact_create_minor_next);
        }
        // The two recipients are the typed 13900000009 and 张三.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.tfRecipient)).getChildCount());
        ((TextView) activity.findViewById(R.id.etSmsContent)).setText("群发");
        click(R.id.btnSend);
        ((ListView) dialog(ItemPickerDialog.class).getDialog().findViewById(R.id.listView)).performItemClick(null, 1, 1);
        // The latest destination ends with 13900000007, 张三's 139-0000-0007 without its dashes.
        assertEquals("11645113900000007", lastSent());
        waitFor(() -> list.getAdapter().getCount() == 5);
    }
}
