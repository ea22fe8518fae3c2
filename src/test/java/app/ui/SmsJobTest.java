package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zennelia.chinaunicom.wxh.MainActivity;
import com.zennelia.chinaunicom.wxh.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.task.LoginTask;
import stubs.server.AppBackend;
import stubs.server.StubServer;

/** J16: the SMS tab imports the sub number's inbox messages, chats, composes, marks. */
@RunWith(RobolectricTestRunner.class)
public class SmsJobTest {
    /** Holds a host provider's rows (the SMS inbox, the contacts' phones) in a table per last path segment. */
    public static class HostProvider extends ContentProvider {
        SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            Cursor c = db.query(uri.getLastPathSegment(), p, s, a, null, null, o);
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        }

        @Override public Uri insert(Uri uri, ContentValues v) {
            StringBuilder columns = new StringBuilder("_id integer primary key");
            for (String k : v.keySet()) columns.append(",").append(k).append(v.get(k) instanceof Number ? " integer" : " text");
            db.execSQL("create table if not exists " + uri.getLastPathSegment() + " (" + columns + ")");
            db.insert(uri.getLastPathSegment(), null, v);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public String getType(Uri u) { return null; }
    }

    @BeforeClass public static void up() { StubServer.start(); }
    @AfterClass public static void down() { StubServer.stop(); }

    public static void waitFor(BooleanSupplier cond) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timeout");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    static void inbox(Application app, String address, String body, long date) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("date", date);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
    }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    @Test
    public void inboxChatComposeMark() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(HostProvider.class, "sms");
        Robolectric.setupContentProvider(HostProvider.class, ContactsContract.AUTHORITY);
        long now = System.currentTimeMillis();
        inbox(app, "+8613900000001", "【沃小号：17000000008接收到】你好", now - 3000);
        inbox(app, "11645113900000002", "【沃小号：17000000008接收到】转发的短信[沃小号转发短信]", now - 2000);
        inbox(app, "11645113900000004", "【沃小号：17000000008接收到】短", now - 1000);
        inbox(app, "13900000003", "回复【沃小号：17000000008接收到】不是转来的", now);
        ContentValues phone = new ContentValues();
        phone.put("contact_id", 7);
        phone.put("display_name", "张三");
        phone.put("data1", "139-0000-0007");
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
        // The phone's SMS service, which Robolectric leaves out.
        Class<?> isms = Class.forName("com.android.internal.telephony.ISms");
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sServiceHandleCacheEnabled", true);
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", Proxy.newProxyInstance(isms.getClassLoader(),
                new Class<?>[]{isms}, (p, m, args) -> m.getReturnType() == int.class ? 1 : m.getReturnType() == boolean.class ? false : null));

        AppBackend.reset();
        AppBackend.addUser("tok-8", "13000000008", "uid-8");
        AppBackend.addSubNumber("13000000008", "17000000008");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS,
                Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE);
        app.getSharedPreferences("wxh", 0).edit().putBoolean("isfirstuse", false)
                .putLong("smslastupdatetime", now - 60000).commit();
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("mainFragment") != null);
        Fragment main = a.getSupportFragmentManager().findFragmentByTag("mainFragment");
        LoginTask login = new LoginTask(a, "tok-8", true);
        login.setCallback((HomeFragment) main.getChildFragmentManager().findFragmentByTag("meFragment"));
        login.execute();
        final ListView minors = a.findViewById(R.id.minor_list);
        waitFor(() -> minors.getAdapter() != null && minors.getAdapter().getCount() == 1);

        a.findViewById(R.id.smsTab).performClick();
        click(a, 0);
        final ListView list = a.findViewById(R.id.lvSmss);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("13900000002 转发的短信 17000000008", text(row, R.id.sms_item_name) + " "
                + text(row, R.id.sms_item_body) + " " + text(row, R.id.sms_item_sub_number));
        row.findViewById(R.id.sms_item_mark).performClick();
        waitFor(() -> list.getAdapter().getView(1, null, list).findViewById(R.id.sms_item_mark).getVisibility() == View.GONE);

        row.performClick();
        click(a, 0);
        final ListView chat = a.findViewById(R.id.sms_list);
        waitFor(() -> chat.getAdapter() != null && chat.getAdapter().getCount() == 1);
        ((TextView) a.findViewById(R.id.message_input)).setText("回一条");
        click(a, R.id.send_button);
        assertEquals("11645113900000002", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        waitFor(() -> chat.getAdapter().getCount() == 2);
        a.onBackPressed();

        click(a, R.id.btnEdit);
        ((TextView) a.findViewById(R.id.etRecipient)).setText("13900000009");
        click(a, R.id.btnAddRecipient);
        for (int i = 0; i < 2; i++) { // the picker again keeps the choice
            click(a, R.id.btnContacts);
            final ListView contacts = a.findViewById(R.id.contact_list);
            waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 1);
            View contact = contacts.getAdapter().getView(0, null, contacts);
            if (i == 0) contact.performClick();
            assertTrue(((CheckBox) contact.findViewById(R.id.contact_picker_check)).isChecked());
            click(a, R.id.contact_create_minor_next);
        }
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.tfRecipient)).getChildCount());
        ((TextView) a.findViewById(R.id.etSmsContent)).setText("群发");
        click(a, R.id.btnSend);
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof ItemPickerDialog) ((ListView) ((ItemPickerDialog) f).getDialog().findViewById(R.id.listView)).performItemClick(null, 1, 1);
        assertEquals("11645113900000007", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        waitFor(() -> list.getAdapter().getCount() == 5);
    }

    static void click(MainActivity a, int id) {
        if (id != 0) a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
