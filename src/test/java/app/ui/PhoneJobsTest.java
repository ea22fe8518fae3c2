/*
 * Drives MainActivity under Robolectric through three flows: keypad search and dialling on the
 * call tab, call-record sync after a phone-state broadcast, and the contacts tab's sorting, side
 * index, search and detail page. Before each test, launchLoggedIn empties the app's call-record
 * table and fills an in-memory contacts provider with four contacts. It then grants permissions,
 * launches the activity and runs a LoginTask against the stub backend until one sub number is
 * loaded. The helpers share the activity field. waitFor pumps the main looper while background
 * work finishes, tab and pick click and then drain the looper, and dialed and marked read back the
 * started call intent and the stored records.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zennelia.chinaunicom.wxh.MainActivity;
import com.zennelia.chinaunicom.wxh.PhoneBroadcastReceiver;
import com.zennelia.chinaunicom.wxh.R;
import com.zennelia.chinaunicom.wxh.WxhApplication;
import com.zennelia.chinaunicom.wxh.provider.CallRecordProvider;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.db.CallRecordDatabase;
import app.db.CallRecordStore;
import app.model.CallRecord;
import app.task.LoginTask;
import cn.wo.account.TokenInfo;
import stubs.server.AppBackend;
import stubs.server.StubServer;

/** Dialer, call records and contacts, each from its tab, with the host's contacts provider holding rows. */
@RunWith(RobolectricTestRunner.class)
// Native graphics: BitmapFactory.decodeStream gives null for a contact without photo, as on a device.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneJobsTest {

    /** The host's contacts provider: contacts and their phone rows, as ContactsContract serves them. */
    public static class HostContacts extends ContentProvider {
        /**
         * Created with a null path, so the table lives in memory inside this provider instance;
         * contactsSortedIndexedSearchedAndDetail reaches it through the provider client to hold it
         * in a transaction.
         */
        SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // One row per phone number: contact_id groups rows into contacts, and data1 keeps the
            // number exactly as given, spaces and dashes included.
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            // Photo lookups get a null cursor, so loading a contact photo finds nothing. This is
            // checked before the table choice because a photo path such as /contacts/1/photo also
            // starts with /contacts.
            if (uri.getPath().endsWith("/photo")) {
                return null;
            }
            // Paths under /contacts read a derived table with one row per contact_id, whose _id is
            // the contact_id and whose has_phone_number is always 1. Every other path, such as the
            // phones URI, reads the data rows directly.
            builder.setTables(uri.getPath().startsWith("/contacts") ? "(SELECT contact_id AS _id, display_name,"
                    + " 1 AS has_phone_number FROM data GROUP BY contact_id)" : "data");
            // Projection, selection, arguments and sort order pass straight to SQLite, so every
            // column the caller names must exist in the chosen table.
            return builder.query(db, projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every insert goes into data whatever the URI, and the given URI comes back unchanged
            // rather than a row URI.
            db.insert("data", null, values);
            return uri;
        }

        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public String getType(Uri u) { return null; }
    }

    /**
     * Set again by launchLoggedIn for each test; main is the fragment tagged mainFragment, whose
     * child meFragment receives the login callback.
     */
    MainActivity activity;
    ActivityController<MainActivity> controller;
    Fragment main;

    /**
     * The stub server runs once for the whole class, while launchLoggedIn resets AppBackend's data
     * for each test.
     */
    @BeforeClass
    public static void up() { StubServer.start(); }

    @AfterClass
    public static void down() { StubServer.stop(); }

    @Before
    public void launchLoggedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app's store is one per process (CallRecordDatabase.getInstance): empty it for each test.
        SQLiteDatabase store = CallRecordDatabase.getInstance(app).getWritableDatabase();
        // Deleting the rows keeps the shared database instance usable; without this, a record
        // saved by one test would show in the next test's call list and break the count checks.
        store.delete(CallRecordDatabase.TABLE_CALL, null, null);
        // Registered before the activity is built, so its first contacts query already reaches
        // this provider.
        Robolectric.setupContentProvider(HostContacts.class, ContactsContract.AUTHORITY);
        contact(1, "张三", "139 0000 0001");
        contact(2, "李四", "138-0000-0002");
        contact(3, "Bob", "13700000003");
        contact(4, "陈明", "13600000004");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS);
        // commit rather than apply, so the value is stored before MainActivity is created.
        app.getSharedPreferences("wxh", 0).edit().putBoolean("isfirstuse", false).commit();
        // The backend account: token tok-1 belongs to main number 13000000001, which has the
        // single sub number 17000000001 that the login must load.
        AppBackend.reset();
        AppBackend.addUser("tok-1", "13000000001", "uid-1");
        AppBackend.addSubNumber("13000000001", "17000000001");
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // wait below only has to cover fragments added after that.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // main is assigned inside the condition, so the loop ends with the field holding the
        // visible fragment.
        waitFor(() -> (main = activity.getSupportFragmentManager().findFragmentByTag("mainFragment")) != null
                && main.isVisible());
        // What the login page leaves behind: the account's token, then the numbers load.
        TokenInfo.fromJson(new JSONObject().put("access_token", "tok-1").put("expires_in", 7200)
                .put("refresh_token", "r-1")).save(activity);
        // The task runs in the background; the wait below ends once the application holds exactly
        // the one backend sub number, which the later SIM and picker steps rely on.
        LoginTask login = new LoginTask(activity, "tok-1", true);
        login.setCallback((HomeFragment) main.getChildFragmentManager().findFragmentByTag("meFragment"));
        login.execute();
        waitFor(() -> ((WxhApplication) app).getSubNumbers().size() == 1);
    }

    /**
     * Stores one phone row through the content resolver, which routes Phone.CONTENT_URI to
     * HostContacts; the number keeps its formatting, so the detail screens show it as written.
     */
    private void contact(int id, String name, String number) {
        ContentValues values = new ContentValues();
        values.put("contact_id", id);
        values.put("display_name", name);
        values.put("data1", number);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    /**
     * The condition is checked first, so a condition that already holds returns at once. Otherwise
     * each round advances the main looper's clock by 100 ms, running any tasks that fall due, then
     * sleeps 20 ms of real time so background threads and the stub server can progress. After 15 s
     * of real time it fails with an AssertionError.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timeout");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Clicks a tab and runs the main looper's pending tasks without moving its clock, so delayed
     * work still needs waitFor.
     */
    private void tab(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds a new row view with no view to reuse, detached from the list. Reading or clicking it
     * reaches only that row's own views and listeners, not the ListView's item click.
     */
    private View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Picks an entry of the open ItemPickerDialog ("主号", "小号1", ...). */
    private void pick(int position) throws Exception {
        // The first idle lets a dialog shown by the previous click become attached. Every open
        // ItemPickerDialog gets the click, and with none open nothing happens.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ItemPickerDialog) {
                ((ListView) ((ItemPickerDialog) f).getDialog().findViewById(R.id.listView)).performItemClick(null, position, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes, and so removes, the next started activity; with none started, getAction fails on
     * null. The data URI's scheme-specific part plus the handle id gives, in the first test,
     * 11645113900000001 SIM 2; without the account extra only the number is returned.
     */
    private String dialed() {
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        PhoneAccountHandle sim = call.getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE);
        return call.getData().getSchemeSpecificPart() + (sim == null ? "" : " SIM " + sim.getId());
    }

    /**
     * Counts the call records whose status is '0' through the app's own provider;
     * try-with-resources closes the cursor.
     */
    private int marked() {
        try (Cursor c = activity.getContentResolver().query(CallRecordProvider.CONTENT_URI, null, "status = '0'", null, null)) {
            return c.getCount();
        }
    }

    /**
     * The seeded record has status '0' and sub number 17000000001, so the call tab starts with
     * exactly one row and marked() starts at 1.
     */
    @Test
    public void dialerSearchesDialsThroughSubNumberAndMarks() throws Exception {
        CallRecord record = new CallRecord();
        record.setOtherMdn("13500000005"); record.setSubMdn("17000000001"); record.setStartTime("2024-05-01 09:30:00");
        record.setCallId("C9"); record.setCallType("1"); record.setStatus("0");
        new CallRecordStore().save(activity, record);
        // The SIM chosen for the main number (slot 2) carries the call.
        PhoneAccountHandle sim2 = new PhoneAccountHandle(new ComponentName("com.android.phone", "Telephony"), "2");
        activity.getSystemService(TelecomManager.class).registerPhoneAccount(
                PhoneAccount.builder(sim2, "SIM2").setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).setIsEnabled(true).build());
        ((WxhApplication) activity.getApplication()).setDefaultSim(
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        tab(R.id.callTab);
        ListView list = activity.findViewById(R.id.lst_contacts);
        // Before any key is pressed, the list holds only the seeded record.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        // T9 on the keypad: 9 4 spells "zh" (张三), not 李四, Bob or 陈明.
        AdapterView<?> keypad = activity.findViewById(R.id.keypad);
        // Keypad positions count from zero, so 8 and 3 are the ninth and fourth keys.
        keypad.performItemClick(null, 8, 0);
        keypad.performItemClick(null, 3, 0);
        waitFor(() -> list.getAdapter().getCount() == 1 && "张三".equals(text(row(list, 0), R.id.text_name)));
        // Clicking the row and then slot1 opens the picker. pick(1) chooses its second entry, and
        // the dialled number ends with 13900000001, 张三's number without its spaces.
        row(list, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.slot1).performClick();
        pick(1);
        assertEquals("11645113900000001 SIM 2", dialed());
        // A sub number chosen for every call (switch): the next call goes through it without asking.
        keypad.performItemClick(null, 10, 0);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.slot3).performClick();
        pick(1);
        // No pick follows this call: the stored choice is used, and dialed() would fail on null if
        // no call had started.
        activity.findViewById(R.id.slot1).performClick();
        assertEquals("1164510 SIM 2", dialed());
        // Back to the recent calls: the call is marked.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // No host contact has 13500000005, and the row's name field holds the number itself.
        assertEquals("13500000005", text(row(list, 0), R.id.text_name));
        // Clicking the mark icon of the built row moves the record's status away from '0', so
        // marked() falls from 1 to 0.
        row(list, 0).findViewById(R.id.img_mark).performClick();
        waitFor(() -> marked() == 0);
    }

    @Test
    public void callRecordsSyncWhenIdleAndShow() throws Exception {
        // Two backend records for the sub number: type 1 from 8613900000001 and type 2 from
        // 13800000002.
        AppBackend.addCallRecord("17000000001", "1", "8613900000001", "2024-05-01 09:30:00");
        AppBackend.addCallRecord("17000000001", "2", "13800000002", "2024-05-01 10:00:00");
        // The activity is paused around the broadcast so that resume runs afterwards; the intent
        // carries no call-state extra.
        controller.pause();
        // The call ended: the system tells the app's phone-state receiver (as the manifest registers it).
        new PhoneBroadcastReceiver().onReceive(activity, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        controller.resume();
        // Of the two synced records, exactly one is stored with status '0'.
        waitFor(() -> marked() == 1);
        tab(R.id.callTab);
        ListView list = activity.findViewById(R.id.lst_contacts);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The shown number drops the leading 86 of 8613900000001.
        assertEquals("13900000001", text(row(list, 0), R.id.text_name));

        tab(R.id.contactTab);
        ListView contacts = activity.findViewById(R.id.list);
        waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 4);
        // With four contacts the order is Bob, 陈明, 李四, 张三, as the last test also asserts, so
        // position 3 is 张三.
        contacts.performItemClick(row(contacts, 3), 3, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView records = activity.findViewById(R.id.call_records);
        // The single row has the start time of the 8613900000001 record, not that of the
        // 13800000002 one.
        waitFor(() -> records.getAdapter().getCount() == 1);
        assertEquals("2024-05-01 09:30:00", text(row(records, 0), R.id.txt_time));
    }

    @Test
    public void contactsSortedIndexedSearchedAndDetail() throws Exception {
        // Nine Zoe contacts, ids 5 to 13, make thirteen contacts in all; ids 10 to 13 give
        // twelve-digit numbers such as 133000000010.
        for (int id = 5; id < 14; id++) contact(id, "Zoe", "1330000000" + id);
        // Typing in the search box before the contacts have loaded.
        SQLiteDatabase contacts = ((HostContacts) activity.getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY).getLocalContentProvider()).db;
        // The open transaction holds the in-memory database's connection for this thread until
        // endTransaction. A contacts query from another thread therefore waits while the filter
        // text is set.
        contacts.beginTransaction();
        tab(R.id.contactTab);
        ((TextView) activity.findViewById(R.id.filter_edit)).setText("li");
        contacts.endTransaction();
        ListView list = activity.findViewById(R.id.list);
        // The text typed during loading does not filter the loaded list: all 13 contacts show.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 13);
        // Rows 3 to 11 are the nine Zoe entries, which puts 张三 last, at position 12.
        assertEquals("Bob 陈明 李四 Zoe 张三", text(row(list, 0), R.id.name) + " " + text(row(list, 1), R.id.name)
                + " " + text(row(list, 2), R.id.name) + " " + text(row(list, 3), R.id.name) + " " + text(row(list, 12), R.id.name));
        // The side index: touching "L" brings 李四 to the top.
        View sidebar = activity.findViewById(R.id.sidebar);
        // A y of height × 12.5/27 is the middle of the thirteenth slot if the index height is
        // split into 27 equal parts; x = 5 stays near the left edge.
        sidebar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, sidebar.getHeight() * 12.5f / 27, 0));
        // Position 2 is 李四 in the order asserted above.
        waitFor(() -> list.getFirstVisiblePosition() == 2);
        TextView search = activity.findViewById(R.id.filter_edit);
        // Set after loading, the same text now leaves a single row.
        search.setText("li");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("李四", text(row(list, 0), R.id.name));
        search.setText("");
        // Clearing the text brings back all 13 rows, so position 12 is again 张三.
        list.performItemClick(row(list, 12), 12, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张三", ((TextView) activity.findViewById(R.id.text_contact_name)).getText().toString());
        ListView numbers = activity.findViewById(R.id.lst_numbers);
        assertEquals("139 0000 0001", text(row(numbers, 0), R.id.text_phone));
        // The call intent carries no phone-account extra here, so dialed() returns the number
        // alone.
        numbers.performItemClick(row(numbers, 0), 0, 0);
        pick(1);
        assertEquals("11645113900000001", dialed());
        // pick(0) takes the first picker entry; the chat fragment then gets seqno "0" and the
        // number as stored, spaces kept.
        row(numbers, 0).findViewById(R.id.img_sms).performClick();
        pick(0);
        Fragment chat = activity.getSupportFragmentManager().findFragmentByTag("smsDetailFragment");
        assertEquals("0 139 0000 0001", chat.getArguments().getString("seqno") + " " + chat.getArguments().getString("phoneno"));
    }
}
