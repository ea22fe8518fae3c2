/*
 * Lists, adds and removes the blacklisted numbers of one sub number, and keeps an empty-state
 * image in sync with the list. onCreateView reads the argument, binds the views and starts a query
 * task. Query and update results come back through listener callbacks, which either change the
 * shared list or show an error dialog. Dialog results return through onActivityResult: request
 * code 5200 carries the add dialog's number, 1000 and 1100 close message dialogs. The list object
 * is created once and shared with the adapter, so each change is made to that list and then pushed
 * to the adapter again.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.punch.clock.WoAnalytics;
import com.zennelia.chinaunicom.wxh.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.listener.BackListener;
import app.calls.BlacklistAdapter;
import app.task.BlacklistQueryTask;
import app.task.BlacklistUpdateTask;
import app.util.DateFormatter;
import app.util.NetworkUtil;

/**
 * Manages the blacklist of one sub number (minorNumber from the arguments). Adds come from
 * AddBlacklistDialog and removals from the adapter. Both go to the server through
 * BlacklistUpdateTask with status "0" to add or "1" to remove.
 */
public class BlacklistFragment extends Fragment implements BackListener, BlacklistAdapter.RemoveListener,
        BlacklistQueryTask.QueryListener, BlacklistUpdateTask.BlacklistUpdateCallback {

    private static final String TAG = BlacklistFragment.class.getSimpleName();

    ImageView backButton;

    TextView numberView;

    ImageView addButton;

    ListView blacklistView;

    ImageView emptyHint;

    BlacklistAdapter blacklistAdapter;
    /**
     * Holds the same list instance that is passed to the adapter; callbacks change it in place and
     * then call setData.
     */
    ArrayList<String> blacklist;

    String minorNumber;

    /**
     * Holds only the most recent message dialog; onActivityResult dismisses whichever dialog this
     * field points to at that moment.
     */
    ConfirmDialogFragment messageDialog;
    AddBlacklistDialog addDialog;

    // ====================================================================================
    // generic fragment methods
    // ====================================================================================


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WoAnalytics.getInstance().startPage(getContext(), TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.wxhStatusBarColor1));

        View view = inflater.inflate(R.layout.fragment_wo_blacklist, container, false);

        if (getArguments() != null) {
            // If no arguments were passed, minorNumber stays null and is still used for the title
            // and the query.
            minorNumber = getArguments().getString("minorNumber");
        }

        bindViews(view);
        setupViews();

        return view;
    }

    @Override
    public void onDestroy() {

        WoAnalytics.getInstance().endPage(getContext(), TAG);

        super.onDestroy();
    }

    private void setupViews() {
        numberView.setText(minorNumber);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDialog = AddBlacklistDialog.newInstance();
                // Request code 5200 routes the dialog's result to the add branch of
                // onActivityResult.
                addDialog.setTargetFragment(BlacklistFragment.this, 5200);
                addDialog.show(getFragmentManager(), null);
            }
        });

        // Starts empty; the query callback fills it, so the empty hint is updated only after that
        // callback runs.
        blacklist = new ArrayList<>();
        blacklistAdapter = new BlacklistAdapter(getContext(), blacklist);
        blacklistAdapter.setRemoveListener(this);
        blacklistView.setAdapter(blacklistAdapter);


        BlacklistQueryTask queryTask = new BlacklistQueryTask(getActivity(), minorNumber);
        queryTask.setListener(this);
        queryTask.execute();

    }

    private void bindViews(View view) {

        backButton = view.findViewById(R.id.btn_back);
        numberView = view.findViewById(R.id.minorNumber);
        addButton = view.findViewById(R.id.btn_add);
        blacklistView = view.findViewById(R.id.lv_black);
        emptyHint = view.findViewById(R.id.iv_empty);
    }

    /**
     * Maps a result code to a dialog. Codes -10001, -10002 and -10003 get a second button and
     * request code 1000, so choosing it opens network settings. All other codes, including ones
     * not listed, get a single close button and request code 1100; the default case adds the raw
     * code to the message, for example code 500 ends with "code:500".
     */
    private void showErrorDialog(int result) {

        switch (result) {
            case -10001:
                messageDialog = ConfirmDialogFragment.newInstance(
                        "提醒：网络异常",
                        "网络未打开，请检查您的网络",
                        "设置网络",
                        "关闭");
                messageDialog.setTargetFragment(this, 1000);
                messageDialog.show(getFragmentManager(), null);
                break;
            case -10002:
                messageDialog = ConfirmDialogFragment.newInstance(
                        "提醒：网络访问超时",
                        "网络访问超时，请检查您的网络",
                        "设置网络",
                        "关闭");
                messageDialog.setTargetFragment(this, 1000);
                messageDialog.show(getFragmentManager(), null);
                break;
            case -10003:
                messageDialog = ConfirmDialogFragment.newInstance(
                        "提醒：网络访问异常",
                        "网络访问异常，请检查您的网络",
                        "设置网络",
                        "关闭");
                messageDialog.setTargetFragment(this, 1000);
                messageDialog.show(getFragmentManager(), null);
                break;
            case -20001:
                messageDialog = ConfirmDialogFragment.newInstance(
                        "提醒：系统异常",
                        "您的信息走神了，加密失败了，请重试",
                        null,
                        "关闭");
                messageDialog.setTargetFragment(this, 1100);
                messageDialog.show(getFragmentManager(), null);
                break;
            case -20002:
                messageDialog = ConfirmDialogFragment.newInstance(
                        "提醒：系统异常",
                        "您的信息走神了，解密失败了，请重试",
                        null,
                        "关闭");
                messageDialog.setTargetFragment(this, 1100);
                messageDialog.show(getFragmentManager(), null);
                break;
            case -20003:
                messageDialog = ConfirmDialogFragment.newInstance(
                        "提醒：系统异常",
                        "您的信息走神了，解密失败了，请重试",
                        null,
                        "关闭");
                messageDialog.setTargetFragment(this, 1100);
                messageDialog.show(getFragmentManager(), null);
                break;
            case -20004:
                messageDialog = ConfirmDialogFragment.newInstance(
                        "提醒：系统异常",
                        "服务器端返回数据异常，请稍后再试，",
                        null,
                        "关闭");
                messageDialog.setTargetFragment(this, 1100);
                messageDialog.show(getFragmentManager(), null);
                break;
            case -10009:
                messageDialog = ConfirmDialogFragment.newInstance(
                        "提醒：系统异常",
                        "数据解析失败，请稍后再试，",
                        null,
                        "关闭");
                messageDialog.setTargetFragment(this, 1100);
                messageDialog.show(getFragmentManager(), null);
                break;
            default:
                messageDialog = ConfirmDialogFragment.newInstance(
                        "提醒：系统异常",
                        "系统异常，请稍后再试,code:" + result,
                        null,
                        "关闭");
                messageDialog.setTargetFragment(this, 1100);
                messageDialog.show(getFragmentManager(), null);
                break;
        }
    }

    /**
     * Shows the hint image only when the list has no entries and hides it otherwise.
     */
    private void updateEmptyView() {
        if (blacklist.size() > 0) {
            emptyHint.setVisibility(View.GONE);
        } else {
            emptyHint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // For the network dialogs, RESULT_OK is taken as a request for the system network
        // settings; the dialog is dismissed whatever the result.
        if (requestCode == 1000) {

            if (resultCode == Activity.RESULT_OK) {
                NetworkUtil.openNetworkSettings(getActivity());
            }

            messageDialog.dismiss();

        } else if (requestCode == 1100) {

            messageDialog.dismiss();

        } else if (requestCode == 5200) {

            if (resultCode == Activity.RESULT_OK) {

                // The add dialog returns the entered number in the "msg" extra; data is only read
                // on RESULT_OK.
                String msisdn = data.getStringExtra("msg");

                Map params = new HashMap<>();
                params.put("subMdn", minorNumber);
                params.put("blackNumber", msisdn);
                // The pattern yields 17 digits: four for the year, two each for month, day, hour,
                // minute and second, and three for milliseconds.
                params.put("time", DateFormatter.format(new Date(), "yyyyMMddHHmmssSSS"));
                WoAnalytics.getInstance().onEventObject("click", "addBlackList", params, getContext());

                // Status "0" asks the server to add the number. On success, onBlacklistUpdated appends
                // it to the list.
                BlacklistUpdateTask deleteTask = new BlacklistUpdateTask(getActivity(), minorNumber, "0", msisdn);
                deleteTask.setCallback(BlacklistFragment.this);
                deleteTask.execute();
            }

            // Runs on any result, so the add dialog also closes when the user cancels.
            addDialog.dismiss();
        }
    }

    // ===================================================================================
    // backListener interface
    // ===================================================================================

    @Override
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onRemoveNumber(String msisdn) {

        Map params = new HashMap<>();
        params.put("subMdn", minorNumber);
        params.put("blackNumber", msisdn);
        params.put("time", DateFormatter.format(new Date(), "yyyyMMddHHmmssSSS"));
        WoAnalytics.getInstance().onEventObject("click", "removeBlackList", params, getContext());

        // Status "1" removes the number. The list changes only after onBlacklistUpdated reports
        // success.
        BlacklistUpdateTask statusTask = new BlacklistUpdateTask(getActivity(), minorNumber, "1", msisdn);
        statusTask.setCallback(this);
        statusTask.execute();

    }

    @Override
    public void onBlacklistLoaded(List<String> blacklist, int result) {

        // Any non-zero result is treated as a failure and the list is left unchanged.
        if (result != 0) {
            showErrorDialog(result);

        } else {
            if (blacklist != null) {
                // Appends to the current contents rather than replacing them; a null list from the
                // task adds nothing but still refreshes the adapter and the hint.
                this.blacklist.addAll(blacklist);
            }
            blacklistAdapter.setData(this.blacklist);
            updateEmptyView();
        }
    }

    @Override
    public void onBlacklistUpdated(String status, String msisdn, int result) {

        // -1 is handled before the general error path and gets its own close-only dialog with
        // request code 1100.
        if (result == -1) {
            messageDialog = ConfirmDialogFragment.newInstance(
                    "异常",
                    "您好，验证码错误，请重新登录",
                    null,
                    "关闭");
            messageDialog.setTargetFragment(this, 1100);
            messageDialog.show(getFragmentManager(), null);

        } else if (result != 0) {
            showErrorDialog(result);

        } else {
            // Any status other than "0" is treated as a removal. An add appends even if the number
            // is already listed, and remove deletes only the first matching entry.
            if (status.equals("0")) {
                blacklist.add(msisdn);
            } else {
                blacklist.remove(msisdn);
            }

            blacklistAdapter.setData(blacklist);
            updateEmptyView();
        }
    }
}
