/*
 * Lists the user's minor numbers and starts the cancel flow for one of them. Rows are built from
 * the application's cached sub-number entries. The fragment observes MinorChangeNotifier between
 * onCreateView and onDestroyView, so a change broadcast with true reloads the rows. A delete tap
 * is rate-limited by times kept in shared preferences and then confirmed through ConfirmDialog. On
 * confirmation, CancelReasonFragment is shown over this screen with the number and sequence number
 * as arguments, and dialog request codes select the follow-up work in onActivityResult.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.calls.MinorNumberDeleteAdapter;

import com.example.punch.clock.WoAnalytics;
import com.zennelia.chinaunicom.wxh.R;
import com.zennelia.chinaunicom.wxh.WxhApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import app.listener.BackListener;
import app.dialog.ConfirmDialog;
import app.dialog.EmptyHintDialog;
import app.model.CacheEntry;
import app.data.MinorChangeNotifier;

public class MinorNumberListFragment extends Fragment implements MinorNumberDeleteAdapter.OnDeleteListener,
        BackListener, Observer {

    private final static String pageName = MinorNumberListFragment.class.getSimpleName();

    // 返回到菜单按钮
    ImageView backButton;
    // 无小号时显示的空视图
    RelativeLayout emptyView;

    ConfirmDialogFragment dialog;
    EmptyHintDialog emptyDialog;
    ConfirmDialog confirmDialog;

    /**
     * Kept across delete taps so that one CancelReasonFragment instance is reused; its arguments
     * are replaced each time.
     */
    CancelReasonFragment removeFragment;

    // 小号列表视图
    ListView minorList;
    // 小号数据集
    ArrayList<HashMap<String, String>> minorData;
    // 小号列表适配器
    MinorNumberDeleteAdapter minorAdapter;

    // 待取消的小号及其顺序号
    String minorNumber;
    /**
     * Set in onDelete just before the confirmation dialog and read by showRemoveFragment after the
     * dialog is accepted.
     */
    String seqNo;

    /**
     * Assigned at the start of setupListeners, before setupAdapter loads the list from it.
     */
    WxhApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*设置页面启动统计*/
        WoAnalytics.getInstance().startPage(getContext(), pageName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().setStatusBarColor(
                getResources().getColor(R.color.toolbar_background_color));
        View v = inflater.inflate(R.layout.minor_number_delete_layout, container, false);
        // 绑定视图控件
        bindViews(v);
        // 设置监听器
        setupListeners();
        // Registration is paired with deleteObserver in onDestroyView, so updates arrive only
        // while this view exists.
        MinorChangeNotifier.getInstance().addObserver(this);
        return v;
    }

    @Override
    public void onDestroyView() {
        MinorChangeNotifier.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        /*设置页面停止统计*/
        WoAnalytics.getInstance().endPage(getContext(), pageName);
        super.onDestroy();
    }

    @Override
    public void onDelete(String minor) {
        SharedPreferences preferences = getContext().getSharedPreferences("wxh", Context.MODE_PRIVATE);
        // Missing keys read as 0, so with no stored time or delay the check passes at once.
        Long lastRemoveMinorTime = preferences.getLong("lastremovetime", 0);
        int delayTime = preferences.getInt("delaytime", 0);

        Date currentTime = new Date();
        // The delay is stored in minutes: with delaytime 5 and lastremovetime 1,000,000 ms, a tap
        // is allowed only after the clock passes 1,300,000 ms. Otherwise a "too frequent" dialog
        // with request 1200 is shown.
        if ((currentTime.getTime() > lastRemoveMinorTime + delayTime*60*1000)) {
            minorNumber = minor;
            // The sequence number is the index the application reports for this number, turned
            // into text for the next screen.
            seqNo = String.valueOf(app.indexOfSubNumber(minor));
            confirmDialog =  ConfirmDialog.newInstance();
            // Request 5000 routes the confirmation result to showRemoveFragment through
            // onActivityResult.
            confirmDialog.setTargetFragment(this, 5000);
            confirmDialog.show(getFragmentManager(), null);
        }else {
            // 如果时间间隔不够，提示稍后重试
            dialog = ConfirmDialogFragment.newInstance("当前无法取消小号", "尊敬的用户，您好:您的操作频率过快，请稍后重试", null, "关闭");
            dialog.setTargetFragment(this, 1200);
            dialog.show(getFragmentManager(), null);
        }
    }

    /**
     * 返回上一界面
     */
    @Override
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void update(Observable o, Object data) {
        // Only broadcasts from MinorChangeNotifier are handled, and a false value leaves the list
        // untouched.
        if (o instanceof MinorChangeNotifier) {
            boolean isChanged = (Boolean) data;
            if (isChanged) {
                loadMinorNumbers();
                minorAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1000, 1100, 1200 and 2000 only dismiss the shared dialog, and 3000 also broadcasts
        // and reloads. 4000 closes the empty-list hint, and 5000 closes the confirmation and
        // continues only on RESULT_OK.
        switch (requestCode) {
            case 1200:
            case 1100:
            case 1000:
                // 如果是网络错误，在设置网络后又回到当前界面，消掉对话框
                dialog.dismiss();
                break;
            case 2000:
                dialog.dismiss();
                break;
            case 3000:
                dialog.dismiss();
                MinorChangeNotifier.getInstance().notifyChanged(true);
                loadMinorNumbers();
                minorAdapter.notifyDataSetChanged();
                break;
            case 4000:
                emptyDialog.dismiss();
                break;
            case 5000:
                confirmDialog.dismiss();
                if (resultCode == Activity.RESULT_OK) {
                    showRemoveFragment();
                }
                break;
        }
    }

    /**
     * 删除小号
     */
    private void showRemoveFragment() {
        if (removeFragment == null) {
            removeFragment = new CancelReasonFragment();
        }
        Bundle args = new Bundle();
        args.putString("removeMinor", minorNumber);
        args.putString("removeSeqNo", seqNo);
        removeFragment.setArguments(args);
        // An instance that is already added is shown again instead of added a second time. Either
        // way the current main_content fragment is hidden and the step goes on the back stack, so
        // CancelReasonFragment's popBackStack reverses it.
        if (!removeFragment.isAdded()) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                    .add(R.id.main_content, removeFragment, "removeMinorComfirmFragment")
                    .addToBackStack(null)
                    .commit();
        } else {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                    .show(removeFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * @method 加载小号
     */
    private void loadMinorNumbers() {
        // minorData is cleared and refilled rather than replaced because the adapter built in
        // setupAdapter holds this same list.
        if (minorData == null) {
            minorData = new ArrayList<>();
        } else {
            minorData.clear();
        }
        List<CacheEntry> subNumbers = app.getSubNumbers();
        for (CacheEntry subNumber : subNumbers) {
            // Each row maps "minorNumber" to the number and "minorSeq" to "小号" plus the sequence,
            // e.g. sequence 2 gives "小号2".
            minorData.add(createMinorItem(subNumber.getNumber(), "小号" + subNumber.getSeqNo()));
        }
        // An empty result shows the hint dialog with request 4000 and swaps the list for the empty
        // view; each reload that finds no numbers shows the hint again.
        if (minorData.size() == 0) {
            emptyDialog = EmptyHintDialog.newInstance();
            emptyDialog.setTargetFragment(this, 4000);
            emptyDialog.show(getFragmentManager(), null);

            minorList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            minorList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**********
     * @method 设置监听器
     **********/
    private void setupListeners() {
        app = (WxhApplication)getActivity().getApplication();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setupAdapter();
    }

    /**
     * @param minor
     * @param seqNo
     * @method 新建小号信息项(minor, seqNo)
     */
    private HashMap<String, String> createMinorItem(String minor, String seqNo) {
        HashMap<String, String> item = new HashMap<>();
        item.put("minorNumber", minor);
        item.put("minorSeq", seqNo);
        return item;
    }

    /**
     * @method 设置小号适配器
     */
    private void setupAdapter() {
        // Data is loaded before the adapter is created so the adapter starts over the filled list;
        // the two keys bind in order to the number and sequence views.
        loadMinorNumbers();
        minorAdapter = new MinorNumberDeleteAdapter(getActivity(), minorData, R.layout.minor_delete_item,
                new String[]{"minorNumber", "minorSeq"},
                new int[]{R.id.minor_number, R.id.minor_seq});
        minorAdapter.setListener(this);
        minorList.setAdapter(minorAdapter);
    }

    /**********
     * @param v
     * @method 绑定视图控件
     **********/
    private void bindViews(View v) {
        minorList = (ListView) v.findViewById(R.id.minor_delete_list);
        backButton = (ImageView)v.findViewById(R.id.toolbar_back_button);
        emptyView = (RelativeLayout) v.findViewById(R.id.empty_minor_layout);
    }

}
