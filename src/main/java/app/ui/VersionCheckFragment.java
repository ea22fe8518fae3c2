/*
 * Shows the installed version and, on request, asks the server for the latest one and offers an
 * update. The check button runs VersionCheckTask. onVersionResult compares the installed version
 * name first with the minimum supported version, then with the latest version, and opens a
 * mandatory update dialog, an optional one, or a toast. The dialog's answer returns through
 * onActivityResult by request code: it prepares and starts the download from the stored URL, or
 * finishes the activity when a mandatory update is declined. bindViews must run before
 * bindListeners, which uses the views it finds.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.login.UpdateDownloader;
import app.login.LoginManager;
import app.listener.BackListener;
import app.task.VersionCheckTask;
import app.util.AppVersionInfo;
import app.util.NetworkUtil;
import cn.wo.account.UnicomAccount;
import com.example.punch.clock.WoAnalytics;
import com.zennelia.chinaunicom.wxh.R;

public class VersionCheckFragment extends Fragment implements BackListener, VersionCheckTask.VersionCallback {

    /** 统计用页面标签 */
    private static final String TAG = VersionCheckFragment.class.getSimpleName();

    /** 后退按钮 */
    ImageView backButton;
    /** 当前版本文本 */
    TextView currentVersionText;
    /** 提示文本 */
    TextView messageText;
    /** 检测更新按钮 */
    Button checkUpdateButton;
    /** 提示用确认对话框 */
    ConfirmDialogFragment dialog;
    /** 下载地址 */
    String downloadUrl;

    /** 比较版本号 */
    private int compareVersions(String ver1, String ver2) {
        // The -1 limit keeps trailing empty parts, so "2.1." gives "2", "1" and ""; empty parts
        // are read as 0 below.
        String[] pos1 = ver1.split("\\." ,-1);
        String[] pos2 = ver2.split("\\." ,-1);
        int comResult = 0;
        for (int i = 0; i < 3; i++) {
            int m = i >= pos1.length || "".equals(pos1[i]) ? 0 : Integer.parseInt(pos1[i]);
            int n = i >= pos2.length || "".equals(pos2[i]) ? 0 : Integer.parseInt(pos2[i]);
            if (m != n) {
                // The sign carries the answer. "2.10" against "2.9" gives 10 - 9 = 1, so the first
                // is newer, whereas string comparison would rank it lower.
                comResult = m - n;
                break;
            }
        }
        return comResult;
    }

    /** 绑定监听器 */
    private void bindListeners(View rootView) {
        String versionName = AppVersionInfo.getVersionName(this.getContext());
        String versionCode = ""+AppVersionInfo.getVersionCode(this.getContext());

        //back按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //检查更新按钮
        currentVersionText.setText(AppVersionInfo.getVersionName(this.getContext()));
        messageText.setText("");
        checkUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is made for every tap; its result arrives in onVersionResult.
                VersionCheckTask task = new VersionCheckTask(getActivity());
                task.setCallback(VersionCheckFragment.this);
                task.execute();
            }

        });
        
    }

    /** 绑定视图 */
    private void bindViews(View rootView) {
        backButton = (ImageView)rootView.findViewById(R.id.btn_back);
        ImageView logoImage = (ImageView)rootView.findViewById(R.id.image_logo);
        currentVersionText = (TextView)rootView.findViewById(R.id.text_version);
        messageText = (TextView)rootView.findViewById(R.id.text_check_message);
        checkUpdateButton = (Button)rootView.findViewById(R.id.btn_check_update);
    }


    /**
     * Codes -10001 to -10003 use request code 1000, whose positive answer opens network settings.
     * Any other code uses 1100, which only dismisses.
     */
    private void showErrorDialog(int result) {
        switch (result) {
            case -10001:
                //提示开启网络
                dialog = ConfirmDialogFragment.newInstance("", "网络未打开，请检查您的网络","", "");
                dialog.setTargetFragment(this, 1000);
                dialog.show(getFragmentManager(), null);
                break;
            case -10002:
                //提示网络不佳，配置网络
                dialog = ConfirmDialogFragment.newInstance("", "网络访问超时，请检查您的网络","", "");
                dialog.setTargetFragment(this, 1000);
                dialog.show(getFragmentManager(), null);
                break;
            case -10003:
                dialog = ConfirmDialogFragment.newInstance("", "", "", "");
                dialog.setTargetFragment(this, 1000);
                dialog.show(getFragmentManager(), null);
                break;
            default:
                //其他错误
                dialog = ConfirmDialogFragment.newInstance("", "", null, "");
                dialog.setTargetFragment(this, 1100);
                dialog.show(getFragmentManager(), null);
                break;
        }
    }

    /*生命周期回调 OnCreate */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WoAnalytics.getInstance().startPage(getContext(), TAG);

        String token = UnicomAccount.getInstance().getAccessToken();
        String rToken = UnicomAccount.getInstance().getRefreshToken();
    }

    /*生命周期回调 OnCreateView*/
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.version_check_fragment, container, false);
        bindViews(rootView);
        bindListeners(rootView);
        return rootView;
    }

    /*生命周期回调 OnDestroy*/
    @Override
    public void onDestroy() {
        WoAnalytics.getInstance().endPage(getContext(), TAG);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getFragmentManager();
        manager.popBackStack();
    }

    @Override
    public void onVersionResult(int result, String version, String versionNumber, final String downloadUrl, String force, String minCurrentVersion) {
        // The user may have left the screen while the check ran.
        if (!isAdded()) {
            return;
        }
        if (result != 0) {
            //显示错误
            showErrorDialog(result);
            return;
        }
        // The minimum is tested first, so a build below it gets the mandatory dialog even when it
        // is also below the latest. Installed 1.2.0 with minimum 1.3 and latest 1.4 gives code
        // 1300; installed 1.3.5 gives the optional 1200; installed 1.4 gives the toast.
        if (compareVersions(AppVersionInfo.getVersionName(this.getContext()), minCurrentVersion) < 0) {
            //执行升级操作 提示重要升级
            this.downloadUrl = downloadUrl;
            dialog = ConfirmDialogFragment.newInstanceWithFocus("", "此版本为重要升级，必须更新后方能正常使用", "沃小号当前有新版本:" + versionNumber + "", "", "");
            // Cannot be cancelled, so the user must answer; declining code 1300 closes the
            // activity.
            dialog.setCancelable(false);
            dialog.setTargetFragment(this, 1300);
            dialog.show(getFragmentManager(), null);
        }else if (compareVersions(AppVersionInfo.getVersionName(this.getContext()), versionNumber) < 0) {
            //执行升级操作 提示可升级
            this.downloadUrl = downloadUrl;
            dialog = ConfirmDialogFragment.newInstance("", "沃小号当前有新版本:"+ versionNumber + "", "","");
            dialog.setCancelable(false);
            dialog.setTargetFragment(this, 1200);
            dialog.show(getFragmentManager(), null);
        } else {
            //已经是当前版本，无须升级
            Toast.makeText(getActivity(), "当前版本已经是最新版本。", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every handled code dismisses the dialog held in the field, so that field must belong to
        // the dialog that triggered this call.
        switch(requestCode) {
            case 1000:
                //网络设置
                if(resultCode == Activity.RESULT_OK) {
                    NetworkUtil.openNetworkSettings(getActivity());
                }
                dialog.dismiss();
                break;
            case 1100:
                dialog.dismiss();
                break;
            case 1200:
                //可选升级
                dialog.dismiss();
                if(resultCode == Activity.RESULT_OK) {
                    // Download state is initialised and reset before each attempt. When the login
                    // manager is not available, only prepare() runs and no download starts in this
                    // call.
                    UpdateDownloader.initDownload(this.getContext());
                    UpdateDownloader.resetDownload(this.getContext());
                    if (LoginManager.getInstance(getActivity().getApplicationContext()).isAvailable()) {
                        UpdateDownloader.startDownload(getActivity().getApplicationContext(),downloadUrl,"","");
                    } else {
                        LoginManager.getInstance(getActivity().getApplicationContext()).prepare();
                    }
                }
                break;
            case 1300:
                //重要升级，不升级则退出
                dialog.dismiss();
                if(resultCode == Activity.RESULT_OK) {
                    UpdateDownloader.initDownload(this.getContext());
                    UpdateDownloader.resetDownload(this.getContext());
                    if (LoginManager.getInstance(getActivity().getApplicationContext()).isAvailable()) {
                        UpdateDownloader.startDownload(getActivity().getApplicationContext(),downloadUrl,"","");
                    } else {
                        LoginManager.getInstance(getActivity().getApplicationContext()).prepare();
                    }
                } else {
                    // Declining a mandatory update finishes the hosting activity.
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }
}
