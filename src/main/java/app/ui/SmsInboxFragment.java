/*
 * Lists the latest message of each conversation from LastSmsProvider through a CursorLoader into
 * SmsCursorAdapter, and swaps in an empty view when there are none. When READ_SMS is granted, a
 * second loader also scans the system SMS inbox for messages whose body starts with a sub-number
 * marker. It parses each one into an SmsRecord and stores it with CallRecordStore. Adapter
 * callbacks mark a message as read through MarkReadTask or open SmsChatFragment, and the edit
 * button opens SmsEditFragment. Both fragments are pushed over main_content on the back stack.
 */
package app.ui;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.example.punch.clock.WoAnalytics;
import com.zennelia.chinaunicom.wxh.R;
import com.zennelia.chinaunicom.wxh.WxhApplication;
import com.zennelia.chinaunicom.wxh.provider.LastSmsProvider;
import com.zennelia.chinaunicom.wxh.view.ItemFlingListView;

import app.calls.SmsCursorAdapter;
import app.task.MarkReadTask;
import androidx.core.content.ContextCompat;
import app.db.CallRecordStore;
import app.model.CacheEntry;
import model.SmsRecord;
import app.util.DateFormatter;
import app.util.SmsSender;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsInboxFragment extends Fragment implements SmsCursorAdapter.OnSmsItemListener {
    /**
     * System inbox provider queried by the scanning loader.
     */
    public static final Uri smsInboxUri = Uri.parse("content://sms/inbox");
    CursorLoader lastSmsLoader, inboxLoader;
    ItemFlingListView listView;
    ImageView editButton;
    SmsCursorAdapter smsAdapter;
    ImageView emptyView;
    WxhApplication app;

    private SmsChatFragment detailFragment;
    private SmsEditFragment editFragment;

    private static final String pageName = SmsInboxFragment.class.getSimpleName();

    /**
     * initLastSmsList must run after listView is found, and initInboxLoader after the list is set
     * up, because the loaders' callbacks touch these views.
     */
    private void initViews(View v) {
        emptyView = v.findViewById(R.id.emptyView);
        listView = v.findViewById(R.id.lvSmss);
        initLastSmsList();

        editButton = v.findViewById(R.id.btnEdit);
        initEditButton();
        initInboxLoader();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WoAnalytics.getInstance().startPage(getContext(), pageName);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sms_list, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onDestroy() {
        WoAnalytics.getInstance().endPage(getContext(), pageName);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The fragment is hidden rather than removed when others are pushed over it, so analytics
        // pages are paired with visibility here. The list is also refreshed each time it becomes
        // visible again.
        if (!hidden) {
            WoAnalytics.getInstance().startPage(getContext(), pageName);
            smsAdapter.notifyDataSetChanged();
        } else {
            WoAnalytics.getInstance().endPage(getContext(), pageName);
        }
    }

    private void initEditButton() {
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editFragment == null) {
                    editFragment = new SmsEditFragment();
                }

                if (editFragment.isAdded() == false) {
                    // Hides whatever fragment currently fills main_content, then either adds the
                    // edit fragment the first time or shows the reused instance. The back stack
                    // entry lets popBackStack in SmsEditFragment restore this screen.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                            .add(R.id.main_content, editFragment, "smsEditFragment").addToBackStack(null).commit();
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                            .show(editFragment).addToBackStack(null).commit();
                }
            }
        });
    }

    private void initLastSmsList() {
        // Starts with no cursor and empty column mappings; rows arrive through swapCursor in
        // onLoadFinished.
        smsAdapter = new SmsCursorAdapter(
                getActivity(),
                R.layout.view_sms_item,
                null,
                new String[]{},
                new int[]{},
                android.widget.CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER
        );
        LoaderManager.LoaderCallbacks<Cursor> smsLoaderCallbacks =
                new LoaderManager.LoaderCallbacks<Cursor>() {
                    @Override
                    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                        lastSmsLoader = new CursorLoader(
                                getContext(),
                                LastSmsProvider.CONTENT_URI,
                                null,
                                null,
                                null,
                                "callTime desc");
                        return lastSmsLoader;
                    }

                    @Override
                    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                        // An empty result hides the list and shows emptyView, and any other result
                        // does the opposite.
                        if (cursor.getCount() == 0) {
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                        smsAdapter.swapCursor(cursor);
                    }

                    @Override
                    public void onLoaderReset(Loader<Cursor> loader) {
                        smsAdapter.swapCursor(null);
                    }
                };

        // Loader id 200 is bound to the activity's LoaderManager, so the loader outlives this
        // fragment's view and is reused on the next initLoader with the same id.
        getActivity().getSupportLoaderManager().initLoader(
                200, null, smsLoaderCallbacks);

        smsAdapter.setOnSmsItemListener(this);
        listView.setAdapter(smsAdapter);

    }

    private LoaderManager.LoaderCallbacks<Cursor> inboxCallbacks;

    private void initInboxLoader() {
        // Without READ_SMS the inbox scan is skipped entirely; app stays null in that case.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_SMS) == PackageManager.PERMISSION_DENIED) {
            return;
        }

        app = (WxhApplication) getActivity().getApplication();
        SharedPreferences wxhPref = getActivity().getSharedPreferences("wxh", Context.MODE_PRIVATE);

        inboxCallbacks =
                new LoaderManager.LoaderCallbacks<Cursor>() {
                    @Override
                    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                        Date lastCheck = new Date();
                        SharedPreferences wxhPref = getActivity().getSharedPreferences("wxh", Context.MODE_PRIVATE);
                        // With no stored time, the current time is used, so a first run only picks
                        // up messages that arrive after it.
                        Long lastUpdateTime = wxhPref.getLong("smslastupdatetime", lastCheck.getTime());
                        String queryConditions = "";
                        String[] queryParam =
                                new String[app.getSubNumbers().size() + 1];
                        // One "body like ?" condition is built per sub number, and its parameter
                        // goes at index i, after the date at index 0. Example with two sub
                        // numbers: " or body like ? or body like ?" loses its leading four
                        // characters " or " and becomes "date >= ? and (body like ? or body like
                        // ?)", with three parameters.
                        for (int i = 1; i <= app.getSubNumbers().size(); i++) {
                            queryConditions += " or body like ?";
                            queryParam[i] = "%【沃小号：" +
                                    ((CacheEntry) app.getSubNumbers().get(i - 1)).getNumber() +
                                    "接收到】%";
                        }

                        // 没有小号时条件恒为假
                        if (queryConditions.length() > 0) {
                            queryConditions = "date >= ? and (" + queryConditions.substring(4) + ")";
                        } else {
                            // The parameter array still has one slot, so the date parameter
                            // matches the single placeholder.
                            queryConditions = "date >= ? and 1>2";
                        }

                        queryParam[0] = String.valueOf(lastUpdateTime);

                        inboxLoader = new CursorLoader(
                                getContext(),
                                smsInboxUri,
                                null,
                                queryConditions,
                                queryParam,
                                null);

                        // The check time is saved before the query runs, so the next load asks
                        // only for messages dated from this moment on.
                        wxhPref.edit().putLong("smslastupdatetime", lastCheck.getTime()).commit();

                        return inboxLoader;
                    }

                    @Override
                    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                        if (cursor.getCount() > 0) {
                            CallRecordStore callStore = new CallRecordStore();
                            /*
                            body：【沃小号：号码接收到】短信内容
                             */
                            SharedPreferences wxhPref = getActivity().getSharedPreferences("wxh", Context.MODE_PRIVATE);
                            // The marker pattern must match at the start of the body. Group 1 is
                            // the sub number, and everything after the match is the message text.
                            while (cursor.moveToNext()) {
                                SmsRecord smsRecord = new SmsRecord();
                                smsRecord.setId(cursor.getString(cursor.getColumnIndex(Telephony.Sms._ID)));
                                String body = cursor.getString(cursor.getColumnIndex(Telephony.Sms.BODY));
                                Pattern contactPattern = Pattern.compile("^【沃小号：(.*?)接收到】");
                                Matcher contactMatcher = contactPattern.matcher(body);
                                if (contactMatcher.find()) {
                                    smsRecord.setSubNumber(contactMatcher.group(1));
                                    String phoneNumber = SmsSender.normalizeNumber(
                                            cursor.getString(cursor.getColumnIndex(Telephony.Sms.ADDRESS)));
                                    String smsBody = body.substring(contactMatcher.end());
                                    // 以11645开头的地址：去掉前6位，正文去掉末尾9个字符
                                    if (phoneNumber.startsWith("11645")) {
                                        phoneNumber = phoneNumber.substring(6);
                                        // Math.max keeps the end index at zero or above: a
                                        // 20-character text keeps 11 characters, and one of 5
                                        // characters becomes empty.
                                        smsBody = smsBody.substring(0, Math.max(0, smsBody.length() - 9));
                                    }
                                    smsRecord.setPhoneNumber(phoneNumber);
                                    smsRecord.setType("1");
                                    // The provider's date is in milliseconds, which Date takes
                                    // directly, and it is stored as a formatted local string.
                                    Long callTime = cursor.getLong(cursor.getColumnIndex("date"));

                                    smsRecord.setTime(DateFormatter.format(
                                            new Date(callTime),
                                            "yyyy-MM-dd HH:mm:ss"));
                                    smsRecord.setContent(smsBody);
                                    callStore.insertSms(getContext(), smsRecord);
                                }
                            }

                            // Restarting re-runs onCreateLoader, which moves the saved check time
                            // forward and queries again from there. It happens only when the last
                            // scan found rows.
                            getActivity().getSupportLoaderManager().restartLoader(
                                    9999, null, inboxCallbacks
                            );
                        }
                    }

                    @Override
                    public void onLoaderReset(Loader<Cursor> loader) {
                    }
                };

        // Loader id 9999 is the one restartLoader above reuses, so restarts replace this same
        // loader.
        getActivity().getSupportLoaderManager().initLoader(
                9999, null, inboxCallbacks
        );
    }

    @Override
    public void onMarkClick(String seqNo) {
        // The server update runs in the background, while refreshItem updates the row right away
        // without waiting for it.
        MarkReadTask smsUploadTask = new MarkReadTask(getContext(), seqNo, "sms");
        smsUploadTask.execute();
        smsAdapter.refreshItem(seqNo);
    }

    @Override
    public void showSmsDetail(String phoneNo, String userPhoneNo, String seqNo) {
        // One chat fragment is reused. Its arguments are replaced on each call, with userPhoneNo
        // passed under the "contactname" key.
        if (detailFragment == null) {
            detailFragment = new SmsChatFragment();
        }

        Bundle detailArgs = new Bundle();
        detailArgs.putString("phoneno", phoneNo);
        detailArgs.putString("contactname", userPhoneNo);
        detailArgs.putString("seqno", seqNo);
        detailFragment.setArguments(detailArgs);

        if (detailFragment.isAdded() == false) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                    .add(R.id.main_content, detailFragment, "smsDetailFragment").addToBackStack(null).commit();
        } else {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                    .show(detailFragment).addToBackStack(null).commit();
        }
    }
}
