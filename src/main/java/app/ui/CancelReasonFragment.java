/*
 * Collects a cancellation reason and an optional remark for one minor number, submits them through
 * CancelMinorTask and reacts to the result. The number and its sequence number arrive as the
 * "removeMinor" and "removeSeqNo" arguments. The submit click starts the task with this fragment
 * as its callback, and onRemoved then shows either an error dialog or a success dialog. Every
 * dialog targets this fragment with a request code. onActivityResult uses that code to decide
 * whether only to dismiss, or also to broadcast the change through MinorChangeNotifier and leave
 * the screen.
 */
package app.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.calls.ReasonAdapter;
import app.task.CancelMinorTask;

import com.example.punch.clock.WoAnalytics;
import com.zennelia.chinaunicom.wxh.R;
import com.zennelia.chinaunicom.wxh.WxhApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.listener.BackListener;
import app.util.ClickGuard;
import app.data.MinorChangeNotifier;

/**
 * Screen where the user picks a reason for cancelling one minor number and submits it. It gets the
 * outcome of CancelMinorTask through onRemoved, and returns to the previous screen only after a
 * success dialog is closed.
 */
public class CancelReasonFragment extends Fragment implements BackListener, CancelMinorTask.RemoveCallback {

    /**
     * Simple class name, used as the page key for both the start and end analytics calls so that
     * the two match.
     */
    private final static String pageName = CancelReasonFragment.class.getSimpleName();

    // 回退按钮
    ImageView backButton;
    // 小号
    TextView numberText;
    // 小号顺序号
    TextView seqNoText;
    // 关闭按钮文本
    TextView closeText;
    // 退订选择列表
    List<Map<String, String>> reasons;
    // 退订选择列表
    RecyclerView reasonList;

    /**
     * Built in setupList over reasons; its selected position, -1 when nothing is chosen, is what
     * the submit click sends as the reason code.
     */
    ReasonAdapter reasonAdapter;
    // 退订备注
    EditText remarkInput;
    // 退订备注字数统计
    TextView countText;
    // 提交按钮
    Button submitButton;
    // 小号
    String minorNumber;
    // 小号顺序号
    String seqNo;
    // 确认对话框
    ConfirmDialogFragment dialog;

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
        View v = inflater.inflate(R.layout.cancel_minor_reason_layout, container, false);
        // The arguments are read before bindViews because bindViews writes minorNumber and seqNo
        // into the header views.
        if (getArguments() != null) {
            minorNumber = getArguments().getString("removeMinor");
            seqNo = getArguments().getString("removeSeqNo");
        }
        // 绑定视图控件
        bindViews(v);
        // 设置监听器
        setupListeners();
        return v;
    }

    /**
     * Ends the page tracking opened in onCreate, using the same pageName, before the fragment is
     * torn down.
     */
    @Override
    public void onDestroy() {
        /*设置页面停止统计*/
        WoAnalytics.getInstance().endPage(getContext(), pageName);
        super.onDestroy();
    }

    /**
     * 退订回调，显示结果对话框
     *
     * @param code： 0 成功； 非0失败
     * @param message：消息
     */
    @Override
    public void onRemoved(int code, String message) {
        // Code 0 means success; any other value, including the negative network and system codes,
        // goes to showErrorDialog with this fragment as the target.
        if (code != 0) {
            showErrorDialog(code, this, message);
        } else {
            // Only on Android versions before 8.0 (API 26) is the notification for this sequence
            // number cancelled here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                SubNumberNotificationHelper.getInstance().cancelNotification(getContext(), seqNo);
            }
            // The success dialog has no positive button, only "关闭", and uses request code 3000,
            // which onActivityResult treats as the success close.
            dialog = ConfirmDialogFragment.newInstance("取消成功",
                    "小号：" + minorNumber + "取消成功，感谢您的使用。", null, "关闭");
            dialog.setTargetFragment(this, 3000);
            dialog.show(getFragmentManager(), null);
        }
    }

    /**
     * 返回上一界面
     */
    @Override
    public void onBackPressed() {
        // Pops the top back-stack entry; when this screen was added by
        // MinorNumberListFragment.showRemoveFragment, that entry also reverses the hiding of the
        // list screen.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes come from the dialogs this fragment shows: 1000 for network errors, 1100
        // for system and other errors, and 3000 for the success dialog.
        switch (requestCode) {
            case 1100:
            case 1000:
                // 如果是网络错误，在设置网络后又回到当前界面，消掉对话框
                dialog.dismiss();
                break;
            case 3000:
                dialog.dismiss();
                // Broadcasting true lets observers such as MinorNumberListFragment, whose update
                // reloads on true, refresh after the cancellation.
                MinorChangeNotifier.getInstance().notifyChanged(true);
                reasonAdapter.notifyDataSetChanged();
                onBackPressed();
                break;
        }
    }

    /********
     *@method 加载退订原因
     ********/
    private void loadReasons() {
        // The list is cleared and refilled rather than replaced, so an adapter holding this same
        // list sees the new contents.
        if (reasons == null) {
            reasons = new ArrayList<>();
        } else {
            reasons.clear();
        }
        // Six fixed reasons; their list index is what submit sends (0 for the first, 5 for "其他"),
        // so reordering them changes the codes sent.
        reasons.add(createReasonItem("订错产品类型，退订后重新订购"));
        reasons.add(createReasonItem("产品资费不满意"));
        reasons.add(createReasonItem("产品服务不稳定，无法接听电话，收发短信"));
        reasons.add(createReasonItem("暂时没有小号业务需求"));
        reasons.add(createReasonItem("退订多订购的小号"));
        reasons.add(createReasonItem("其他"));
    }

    /**********
     * @method 设置监听器
     **********/
    private void setupListeners() {
        WxhApplication app = (WxhApplication) getActivity().getApplication();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 点击关闭时返回
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ClickGuard.isFastClick flags are dropped before any validation or task
                // start.
                if (ClickGuard.isFastClick()) {
                    return;
                }
                // 如果没有选择原因，先选择原因
                if (reasonAdapter.getSelectedPosition() == -1) {
                    Toast.makeText(CancelReasonFragment.this.getContext(), "请先选择取消原因。", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The reason goes out as its position in text form, e.g. choosing "产品资费不满意" at
                // index 1 sends "1", together with the raw remark text, which may be empty.
                CancelMinorTask task = new CancelMinorTask(
                        getActivity(), minorNumber, String.valueOf(reasonAdapter.getSelectedPosition()), remarkInput.getText().toString());
                // The callback is set before execute so that the task's result reaches onRemoved.
                task.setCallback(CancelReasonFragment.this);
                task.execute();
            }
        });

        remarkInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Shows the current length against 200, e.g. 37 characters gives "37/200"; this
                // watcher only updates the label and does not change the text.
                int size = s.toString().length();
                countText.setText(String.valueOf(size)+"/"+"200");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Builds the reason list and reasonAdapter, which the submit listener above reads at click
        // time.
        setupList();
    }

    /**
     * @param reason
     * @method 新建原因信息项(reason)
     */
    private Map<String, String> createReasonItem(String reason) {
        // Each reason is a one-entry map under the key "reason", the shape handed to
        // ReasonAdapter.
        Map<String, String> item = new HashMap<>();
        item.put("reason", reason);
        return item;
    }

    /**
     * @method 展现退订原因列表
     */
    private void setupList() {
        // Reasons are loaded first so that the adapter is created over the filled list.
        loadReasons();
        LinearLayoutManager manager = new LinearLayoutManager(this.getContext());
        reasonList.setLayoutManager(manager);
        reasonAdapter = new ReasonAdapter(reasons, getActivity());
        reasonList.setAdapter(reasonAdapter);
    }

    /**********
     * @param v
     * @method 绑定视图控件
     **********/
    private void bindViews(View v) {
        reasonList = (RecyclerView) v.findViewById(R.id.reason_list);
        backButton = (ImageView)v.findViewById(R.id.toolbar_back_button);
        numberText = (TextView) v.findViewById(R.id.cancel_minor_number);
        numberText.setText(minorNumber);

        seqNoText = (TextView) v.findViewById(R.id.minor_seq_no);
        // The sequence number is shown with the prefix "小号 ", e.g. seqNo "2" shows "小号 2".
        seqNoText.setText("小号 " + seqNo);
        closeText = (TextView) v.findViewById(R.id.button_close);

        remarkInput = (EditText) v.findViewById(R.id.remark_input);
        countText = (TextView) v.findViewById(R.id.word_count);
        submitButton = (Button) v.findViewById(R.id.finish_button);
    }

    /**
     * 显示错误对话框
     *
     * @param code
     */
    private void showErrorDialog(int code, Fragment targetFragment, String message) {

        // Network codes -10001, -10002 and -10003 get a "设置网络" button and request 1000. Codes
        // -10009 and -20001 to -20004 share one system-error dialog with request 1100. Any other
        // non-zero code shows "失败" with the server message and request 1100. onActivityResult only
        // dismisses the dialog for both 1000 and 1100.
        switch (code) {
            case -10001:
                // 网络不通的错误提示
                dialog = ConfirmDialogFragment.newInstance("提醒：网络异常", message, "设置网络", "关闭");
                dialog.setTargetFragment(targetFragment, 1000);
                dialog.show(getFragmentManager(), null);
                break;
            case -10002:
                // 网络连接超时的错误提示
                dialog = ConfirmDialogFragment.newInstance("提醒：网络访问超时", message, "设置网络", "关闭");
                dialog.setTargetFragment(targetFragment, 1000);
                dialog.show(getFragmentManager(), null);
                break;
            case -10003:
                dialog = ConfirmDialogFragment.newInstance("提醒：网络访问异常", message, "设置网络", "关闭");
                dialog.setTargetFragment(targetFragment, 1000);
                dialog.show(getFragmentManager(), null);
                break;
            case -10009:
            case -20001:
                dialog = ConfirmDialogFragment.newInstance("提醒：系统异常", message, null, "关闭");
                dialog.setTargetFragment(targetFragment, 1100);
                dialog.show(getFragmentManager(), null);
                break;
            case -20002:
                dialog = ConfirmDialogFragment.newInstance("提醒：系统异常", message, null, "关闭");
                dialog.setTargetFragment(targetFragment, 1100);
                dialog.show(getFragmentManager(), null);
                break;
            case -20003:
                dialog = ConfirmDialogFragment.newInstance("提醒：系统异常", message, null, "关闭");
                dialog.setTargetFragment(targetFragment, 1100);
                dialog.show(getFragmentManager(), null);
                break;
            case -20004:
                dialog = ConfirmDialogFragment.newInstance("提醒：系统异常", message, null, "关闭");
                dialog.setTargetFragment(targetFragment, 1100);
                dialog.show(getFragmentManager(), null);
                break;
            default:
                dialog = ConfirmDialogFragment.newInstance("失败", message, null, "关闭");
                dialog.setTargetFragment(targetFragment, 1100);
                dialog.show(getFragmentManager(), null);
                break;
        }
    }

}
