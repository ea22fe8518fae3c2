/*
 * Runs one screen of the number application flow. It requests runtime permissions, launches a
 * liveness capture, uploads the captured face image for identity comparison, then shows a fee
 * dialog and submits an order. Progress is held in the int step: updateStepUi renders it, and the
 * action button reads it to choose between starting a capture and opening the fee dialog. Results
 * come back through onActivityResult request codes, the task callbacks onUploaded and onResult,
 * and dialogs whose target is this fragment. Network events reach networkTipText through the
 * NetworkMonitor observer and networkHandler.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.task.MinorOrderTask;
import app.task.IdentityCompareTask;

import com.example.punch.clock.WoAnalytics;
import com.zennelia.chinaunicom.wxh.R;
import com.zennelia.chinaunicom.wxh.WxhApplication;
import com.megvii.livenesslib.LivenessActivity;

import androidx.core.content.ContextCompat;

import app.data.MinorChangeNotifier;
import app.model.NetworkMonitor;

import app.listener.BackListener;

import app.util.DateFormatter;
import app.util.NetworkUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the callback for both tasks, as the back listener and as an Observer of the network
 * monitor. Each of the three exit paths (onBackPressed, a successful order, and request code
 * 11100) calls getTargetFragment().onActivityResult with getTargetRequestCode() and then pops the
 * back stack, so this fragment must be shown with a target fragment set.
 */
public class MiniNumberApplyFragment extends Fragment implements IdentityCompareTask.UploadCallback, MinorOrderTask.Callback, BackListener, Observer {
    /**
     * Used as the page name for the analytics startPage call in onCreate and the matching endPage
     * call in onDestroy.
     */
    private static final String	TAG	= MiniNumberApplyFragment.class.getSimpleName();

    /**
     * Assigned in initViews from the hosting activity. It supplies the ticket, cert name and
     * number, pending number, selected package and SIM slot that the tasks and the fee dialog use.
     */
    WxhApplication	app;

    private ImageView		closeView;
    private ImageView	previewImage;
    private TextView		tipText;
    private TextView		errorText;
    private Button			actionButton;

    TextView					networkTipText;

    /**
     * Holds one of four values: 30 at start, 34 after a capture that did not return RESULT_OK, 35
     * after a failed comparison or an unparseable reply, and 36 after a successful comparison.
     * Only these values are handled by updateStepUi and the button listener.
     */
    private int				step;
    /**
     * Must be set before step moves to 34 or 35, because updateStepUi copies it into errorText for
     * those two steps.
     */
    private String			errorMessage;

    /**
     * Holds the most recent captured image, replaced on every successful capture and passed whole
     * to IdentityCompareTask.
     */
    private byte[]			imageBytes;

    /**
     * Only set from a request code 9100 result; if that never arrives, the order task receives
     * null here.
     */
    private String			recommendPersonId;
    private String			phoneNumber;
    private String			productCode;
    private String			regionCode,channelCode;

    /**
     * Points to the most recent error dialog. onActivityResult dismisses it for codes 10000 and
     * 11100, and a later error replaces the reference.
     */
    ConfirmDialogFragment	alertDialog;
    /**
     * Created when the button is pressed at step 36, and dismissed by the 11200 branch of
     * onActivityResult.
     */
    FeeDialogFragment		confirmDialog;

    /**
     * Created during field initialisation, so it is bound to the looper of the thread that
     * constructs the fragment. It handles three message codes: 1 hides the tip, 2 shows the
     * disconnect notice, and 3 shows a network-switch notice and schedules a hide.
     */
    Handler					networkHandler	= new Handler(new Handler.Callback() {
        // Id of the latest switch notice; a delayed hide only takes effect if its id still matches
        // this value.
        private long		lastId;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 10秒之后自动隐藏
                    Bundle data = msg.getData();
                    // Example: a switch at id 1000 schedules a hide that arrives 10 s later, but a
                    // second switch at id 5000 has set lastId to 5000 in the meantime. The first
                    // hide sees 1000 != 5000 and leaves the newer notice visible, and the second
                    // hide clears it. A disconnect message leaves lastId unchanged, so a hide
                    // scheduled by an earlier switch still applies to the disconnect text.
                    if (lastId == data.getLong("id")) {
                        networkTipText.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 2:
                    // 网络中断
                    networkTipText.setVisibility(View.VISIBLE);
                    networkTipText.setText("网络已中断，当前无法申请小号");
                    break;
                case 3:
                    // 网络切换
                    Bundle data1 = msg.getData();
                    String type = data1.getString("network");
                    networkTipText.setVisibility(View.VISIBLE);
                    networkTipText.setText("网络已切换，当前网络为" + type);

                    // Reusing data1 as the delayed message's bundle carries the same id forward
                    // for the comparison in case 1.
                    Message message = new Message();
                    message.what = 1;
                    message.setData(data1);
                    // 延迟10秒取消提醒
                    networkHandler.sendMessageDelayed(message, 10000);

                    lastId = data1.getLong("id");
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    /**
     * Only ever shows the notice when there is no active network and never hides it; later changes
     * arrive through update.
     */
    private void checkNetwork() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network active = manager.getActiveNetwork();
        if (active == null) {
            networkTipText.setVisibility(View.VISIBLE);
            networkTipText.setText("网络已中断，当前无法注册");
        }
    }

    /**
     * Steps 34 and 35 render identically and differ only in the errorMessage set before the call.
     * Step 36 leaves the preview untouched, so the captured image stays on screen. Any other value
     * changes nothing.
     */
    private void updateStepUi(int step) {
        switch (step) {
            case 30:
                previewImage.setImageBitmap(null);
                previewImage.setBackgroundResource(R.drawable._485);
                actionButton.setText("开始检测");
                errorText.setVisibility(View.GONE);
                break;
            case 34:
                previewImage.setImageBitmap(null);
                previewImage.setBackgroundResource(R.drawable._485);

                actionButton.setText("重试一下");
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(errorMessage);
                break;
            case 35:
                previewImage.setImageBitmap(null);
                previewImage.setBackgroundResource(R.drawable._485);

                actionButton.setText("重试一下");
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(errorMessage);
                break;
            case 36:
                tipText.setText("第 3步:实名认证完成");
                actionButton.setText("下一步");
                errorText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Must run before any other method touches the view fields. It starts the flow at step 30 and
     * ends by starting the permission chain.
     */
    private void initViews(View view) {
        app = (WxhApplication) getActivity().getApplication();

        closeView = (ImageView) view.findViewById(R.id.close);
        previewImage = (ImageView) view.findViewById(R.id.det_image);
        tipText = (TextView) view.findViewById(R.id.tipText);
        tipText.setText("请在光线明亮处,根据页面提示完成相应动作, 并且请勿遮挡面部。");
        errorText = (TextView) view.findViewById(R.id.errorText);
        actionButton = (Button) view.findViewById(R.id.action);
        networkTipText = (TextView) view.findViewById(R.id.networkTipText);

        step = 30;
        updateStepUi(step);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At steps 30, 34 and 35 the button starts or retries the capture with request
                // code 20002. At step 36 it opens the fee dialog instead.
                if (step == 30 || step == 34 || step == 35) {
                    Intent intent = new Intent(getActivity(), LivenessActivity.class);
                    startActivityForResult(intent, 20002);
                } else if (step == 36) {
                    confirmDialog = FeeDialogFragment.newInstance(app.getPendingNumber(), app.getSelectedPackage());
                    // The fee dialog reports back through onActivityResult with code 11200.
                    // Because it is not cancelable, only its own buttons close it.
                    confirmDialog.setTargetFragment(MiniNumberApplyFragment.this, 11200);
                    confirmDialog.show(getFragmentManager(), null);
                    confirmDialog.setCancelable(false);
                }
            }
        });

        // The boolean result is ignored here; any missing permission is handled when
        // onRequestPermissionsResult is called.
        checkPermissions();
    }

    /**
     * The three network codes (-10001 to -10003) get a network-settings button and request code
     * 10000, so the user stays on this screen afterwards. Every other code gets a single close
     * button and code 11100, which ends the screen as cancelled. Example: onResult(-10002, msg)
     * shows the timeout dialog, and confirming it opens network settings.
     */
    private void showErrorDialog(int error, Fragment fragment, String message) {
        switch (error) {
            case -10001:
                // 网络异常
                alertDialog = ConfirmDialogFragment.newInstance("提醒：网络异常", message, "设置网络", "关闭");
                alertDialog.setTargetFragment(fragment, 10000);
                alertDialog.show(getFragmentManager(), null);
                break;
            case -10002:
                // 网络超时
                alertDialog = ConfirmDialogFragment.newInstance("提醒：网络访问超时", message, "设置网络", "关闭");
                alertDialog.setTargetFragment(fragment, 10000);
                alertDialog.show(getFragmentManager(), null);
                break;
            case -10003:
                // 网络访问异常
                alertDialog = ConfirmDialogFragment.newInstance("提醒：网络访问异常", message, "设置网络", "关闭");
                alertDialog.setTargetFragment(fragment, 10000);
                alertDialog.show(getFragmentManager(), null);
                break;
            case -10009:
                alertDialog = ConfirmDialogFragment.newInstance("提醒：系统异常", message, null, "关闭");
                alertDialog.setTargetFragment(fragment, 11100);
                alertDialog.show(getFragmentManager(), null);
                break;
            case -20001:
                alertDialog = ConfirmDialogFragment.newInstance("提醒：系统异常", message, null, "关闭");
                alertDialog.setTargetFragment(fragment, 11100);
                alertDialog.show(getFragmentManager(), null);
                break;
            case -20002:
                alertDialog = ConfirmDialogFragment.newInstance("提醒：系统异常", message, null, "关闭");
                alertDialog.setTargetFragment(fragment, 11100);
                alertDialog.show(getFragmentManager(), null);
                break;
            case -20003:
                alertDialog = ConfirmDialogFragment.newInstance("提醒：系统异常", message, null, "关闭");
                alertDialog.setTargetFragment(fragment, 11100);
                alertDialog.show(getFragmentManager(), null);
                break;
            case -20004:
                alertDialog = ConfirmDialogFragment.newInstance("提醒：系统异常", message, null, "关闭");
                alertDialog.setTargetFragment(fragment, 11100);
                alertDialog.show(getFragmentManager(), null);
                break;
            default:
                alertDialog = ConfirmDialogFragment.newInstance("失败", message, null, "关闭");
                alertDialog.setTargetFragment(fragment, 11100);
                alertDialog.show(getFragmentManager(), null);
                break;
        }
    }

    /**
     * Requests at most one permission per call, in a fixed order: phone state, then (below API 29)
     * storage write and storage read, then camera. It returns true only when all checked
     * permissions are held. Each grant re-enters this method through onRequestPermissionsResult,
     * which moves the chain on to the next permission.
     */
    private boolean checkPermissions() {
        int phoneStatePermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE);

        if (phoneStatePermission == PackageManager.PERMISSION_DENIED) {
            // 有权限没有通过，需要申请
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 100);
            return false;
        }

        // Storage permissions are only checked below Android Q (API 29); from Q on, the chain goes
        // straight from phone state to camera.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            int writePermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (writePermission == PackageManager.PERMISSION_DENIED) {
                // 有权限没有通过，需要申请
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                return false;
            }

            int readPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

            if (readPermission == PackageManager.PERMISSION_DENIED) {
                // 有权限没有通过，需要申请
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
                return false;
            }
        }

        int cameraPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
        if (cameraPermission == PackageManager.PERMISSION_DENIED) {
            // 有权限没有通过，需要申请
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 103);
            return false;
        }

        return true;
    }

    /**
     * The framework re-creates fragments through this public no-argument constructor, so the
     * initial state comes from the lifecycle methods, not from constructor arguments.
     */
    public MiniNumberApplyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WoAnalytics.getInstance().startPage(getContext(), TAG);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The status bar colour is set each time the view is created, including after the fragment
        // returns from the back stack.
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorW001));
        View view = inflater.inflate(R.layout.fragment_mini_number_apply, container, false);
        initViews(view);
        checkNetwork();
        // Registered on every view creation and removed in onDestroyView. update() then forwards
        // events to networkHandler.
        NetworkMonitor.getInstance().addObserver(this);
        // Each registration here is matched by deleteObserver in onDestroyView, so update stops
        // being called once the views it updates are gone.
        return view;
    }

    @Override
    public void onDestroyView() {
        NetworkMonitor.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        WoAnalytics.getInstance().endPage(getContext(), TAG);
        super.onDestroy();
    }

    /**
     * Each request code matches one request in checkPermissions. A grant re-runs the chain. A
     * denial shows a rationale dialog that asks again when shouldShowRequestPermissionRationale is
     * true. Otherwise, as after the user chose not to be asked again, it shows a dialog whose
     * buttons open system settings or exit, and both leave this screen through onBackPressed.
     * Exceptions in each branch are caught and ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 100:
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // 允许权限
                        checkPermissions();
                    } else {
                        // True means the user denied the permission before but the system still
                        // allows the request to be shown again.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                            new AlertDialog.Builder(getContext()).setMessage("权限申请：\n我们需要您开启电话权限，否则无法正常使用App。").setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 100);
                                    }
                                }).show();

                        } else {
                            new AlertDialog.Builder(getContext()).setMessage("权限申请：\n我们需要您开启电话权限，否则无法正常使用App。").setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens the general system settings and then leaves this
                                        // screen, reporting RESULT_CANCELED to the target
                                        // fragment.
                                        startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                                        onBackPressed();
                                    }
                                }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                }
                            }).show();
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case 101:
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // 允许权限
                        checkPermissions();
                    } else {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            // The storage dialogs are built with setCancelable(false), so the user
                            // must pick a button. The phone and camera dialogs keep the default
                            // cancelable behaviour.
                            new AlertDialog.Builder(getContext()).setCancelable(false).setMessage("权限申请：\n由于缺少存储读写权限，无法继续申请小号。").setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
                                    }
                                }).show();

                        } else {
                            new AlertDialog.Builder(getContext()).setCancelable(false).setMessage("权限申请：\n请打开存储读写权限，否则无法申请小号。").setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                                        onBackPressed();
                                    }
                                }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                }
                            }).show();
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case 102:
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // 允许权限
                        checkPermissions();
                    } else {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            new AlertDialog.Builder(getContext()).setCancelable(false).setMessage("权限申请：\n请打开存储读写权限，否则无法申请小号。").setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                                    }
                                }).show();

                        } else {
                            new AlertDialog.Builder(getContext()).setCancelable(false).setMessage("权限申请：\n请打开存储读写权限，否则无法申请小号。").setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                                        onBackPressed();
                                    }
                                }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                }
                            }).show();
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case 103:
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // 允许权限
                        checkPermissions();
                    } else {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                            new AlertDialog.Builder(getContext()).setMessage("权限申请：\n我们需要您开启照相和录像权限进行身份校验，否则不能申请小号。").setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 103);
                                    }
                                }).show();
                        } else {
                            new AlertDialog.Builder(getContext()).setMessage("权限申请：\n我们需要您开启照相和录像权限进行身份校验，否则不能申请小号。").setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                                        onBackPressed();
                                    }
                                }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                }
                            }).show();
                        }
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Receives the MinorOrderTask reply. Code 0 notifies listeners, reports RESULT_OK to the
     * target and closes the screen. Code 97 does nothing. Any other code goes to showErrorDialog,
     * which picks the dialog by code.
     */
    @Override
    public void onResult(int rtn, String err) {
        actionButton.setEnabled(true);

        switch (rtn) {
            case 0:
                // Listeners of the change notifier are told before the screen closes, so they see
                // the new state when the target fragment resumes.
                MinorChangeNotifier.getInstance().notifyChanged(true);
                Intent intent = new Intent();
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                getFragmentManager().popBackStack();
                break;
            case 97:
                // 不处理
                break;
            default:
                // 错误
                showErrorDialog(rtn, this, err);
                break;
        }
    }

    /**
     * The reply must carry an int rtn. A value of 0 moves to step 36. Any other value moves to
     * step 35 with the server's err text, or a default message when err is absent. A missing rtn
     * throws JSONException, which also leads to step 35 with a parse-failure message.
     */
    @Override
    public void onUploaded(JSONObject object) {
        try {
            int rtn = object.getInt("rtn");

            if (rtn == 0) {
                // 成功
                step = 36;
                updateStepUi(step);
            } else {
                // 其它错误
                if (object.has("err")) {
                    errorMessage = object.getString("err");
                } else {
                    errorMessage = "活体认证未成功，请重新拍摄";
                }

                step = 35;
                updateStepUi(step);
            }
        } catch (JSONException e) {
            errorMessage = "数据解析失败，请稍后再试。";
            step = 35;
            updateStepUi(step);
        }
    }

    /**
     * Reports RESULT_CANCELED with an empty intent to the target fragment, then pops this
     * fragment.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
        getFragmentManager().popBackStack();
    }

    @Override
    public void update(Observable observable, Object o) {
        if (observable instanceof NetworkMonitor) {
            // 来自网络监听器的消息
            if (o instanceof Boolean) {
                // 网络中断
                networkHandler.sendEmptyMessage(2);
            } else if (o instanceof String) {
                // 网络切换
                String type = (String) o;
                Message message = new Message();
                message.what = 3;
                Bundle bundle = new Bundle();
                bundle.putString("network", type);
                // The id is the current time in milliseconds, so two switches reported in the same
                // millisecond share an id and either one's delayed hide clears the notice.
                bundle.putLong("id", (new Date()).getTime());
                message.setData(bundle);
                networkHandler.sendMessage(message);
            }
        }
    }

    /**
     * Dispatches results both from dialogs that target this fragment (10000, 11100, 11200) and
     * from activities it starts (9100, 20001, 20002).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10000:
                if (resultCode == Activity.RESULT_OK) {
                    NetworkUtil.openNetworkSettings(getActivity());
                }

                // Dismissed whatever the result, so the user stays on this screen after the
                // network-settings dialog.
                alertDialog.dismiss();
                break;
            // The scanned content is parsed as JSON, and the recommender id is kept only if the
            // key is present. Invalid JSON is ignored, which leaves any earlier value in place.
            case 9100: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String content = data.getStringExtra("codedContent");
                    Bitmap bitmap = data.getParcelableExtra("codedBitmap");

                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        if (jsonObject.has("wxh.recomperson.id")) {
                            recommendPersonId = jsonObject.getString("wxh.recomperson.id");
                        }
                    } catch (JSONException e) {
                    }
                }
                break;
            }
            case 11200: {
                // Dismissed before the result is checked, so both a confirm and a decline close
                // the fee dialog.
                confirmDialog.dismiss();

                if (resultCode == Activity.RESULT_OK) {
                    Map<String, String> param = new HashMap<>();
                    param.put("requestCode", app.getTicket());
                    // The pattern yields a 17-digit timestamp from year down to milliseconds, sent
                    // with the ticket as the event parameters.
                    param.put("time", DateFormatter.format(new Date(), "yyyyMMddHHmmssSSS"));
                    WoAnalytics.getInstance().onEventObject("click", "orderMinor", param, getContext());

                    // 请求订购
                    productCode = app.getSelectedPackage().getCode();
                    MinorOrderTask minorOrderTask = new MinorOrderTask(
                            getActivity(),
                            app.getTicket(),
                            recommendPersonId,
                            phoneNumber,
                            productCode,
                            regionCode,
                            channelCode,
                            app.getSimSlot());

                    // The callback is set before execute so the reply reaches onResult.
                    minorOrderTask.setCallback(this);
                    minorOrderTask.execute();
                }
                break;
            }
            // Used for all non-network errors: after the dialog reports back, the screen closes as
            // cancelled.
            case 11100: {
                alertDialog.dismiss();

                Intent intent = new Intent();
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
                getFragmentManager().popBackStack();
                break;
            }
            // Handled the same way as 20002, which is the code the action button uses to launch
            // the capture.
            case 20001: {
                if (resultCode == Activity.RESULT_OK) {
                    // 成功
                    imageBytes = data.getByteArrayExtra("image");
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    previewImage.setImageBitmap(bitmap);

                    Map<String, String> param = new HashMap<>();
                    param.put("requestCode", app.getTicket());
                    param.put("time", DateFormatter.format(new Date(), "yyyyMMddHHmmssSSS"));
                    WoAnalytics.getInstance().onEventObject("click", "verify", param, getContext());

                    // Sends the cert name and number from the application together with the image.
                    // The reply arrives in onUploaded, which moves the step on.
                    IdentityCompareTask uploadTask = new IdentityCompareTask(getActivity(), app.getTicket(), app.getCertName(), app.getCertNumber(), imageBytes);
                    uploadTask.setCallback(this);
                    uploadTask.execute();
                } else {
                    // 失败
                    errorMessage = "活体认证失败，请重试";
                    // Any result other than RESULT_OK, including the user backing out of the
                    // capture, lands here and allows a retry from step 34.
                    step = 34;
                    updateStepUi(step);
                }
                break;
            }
            case 20002: {

                // On success the image bytes are decoded for the preview, an analytics event is
                // logged, and the comparison upload starts.
                if (resultCode == Activity.RESULT_OK) {
                    // 成功
                    imageBytes = data.getByteArrayExtra("image");

                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    previewImage.setImageBitmap(bitmap);

                    Map<String, String> param = new HashMap<>();
                    param.put("requestCode", app.getTicket());
                    param.put("time", DateFormatter.format(new Date(), "yyyyMMddHHmmssSSS"));
                    WoAnalytics.getInstance().onEventObject("click", "verify", param, getContext());

                    IdentityCompareTask uploadTask = new IdentityCompareTask(getActivity(), app.getTicket(), app.getCertName(), app.getCertNumber(), imageBytes);
                    uploadTask.setCallback(this);
                    uploadTask.execute();
                } else {
                    // 失败
                    errorMessage = "活体认证失败，请重试";
                    // Step 34 turns the button into a retry, which launches the capture again with
                    // the same request code.
                    step = 34;
                    updateStepUi(step);
                }
                break;
            }
        }
    }
}
