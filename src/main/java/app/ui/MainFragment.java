package app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.i_2;

import app.compat.ActivityStarter;
import app.observer.AccountObservable;
import app.observer.NetworkMonitor;
import app.task.CallRecordTask;
import app.util.SmsSender;

import com.example.punch.clock.WoAnalytics;
import com.zennelia.chinaunicom.wxh.R;
import com.zennelia.chinaunicom.wxh.WxhApplication;

import java.util.Observable;
import java.util.Observer;

public class MainFragment extends Fragment implements DialerFragment.SearchListener, SimSelectFragment.SlotListener, MainTabsFragment.TabClickListener, Observer {
    private static final String TAG = MainFragment.class.getSimpleName();
    private Fragment bottomFragment;
    private Fragment currentFragment;
    private HomeFragment meFragment;
    private SmsInboxFragment smsFragment;
    private ContactsFragment contactFragment;
    private DialerFragment callFragment;
    private MainTabsFragment indexBottomFragment;
    private SimSelectFragment callBottomFragment;
    private String selectedSim = "-1";
    private ItemPickerDialog numberDialog;
    private String[] simNumbers;
    WxhApplication app;

    private void switchFragment(i_2 fm, Fragment targetFragment, String tag) {
        if (currentFragment == targetFragment) {
            return;
        }
        if (!targetFragment.o0()) {
            fm.i(currentFragment).b(R.id.fragment_container_home, targetFragment, tag).f();
        } else {
            fm.i(currentFragment).k(targetFragment).f();
        }
        currentFragment = targetFragment;
    }


    private int getCallFragmentState() {
        if(currentFragment == callFragment) if(callFragment.isPanelShown()) return 1;
        else return 3;
        else return 1;
    }


    private void initIndexBottomFragment() {
        if (indexBottomFragment == null) {
            indexBottomFragment = new MainTabsFragment();
        }
        if (!indexBottomFragment.o0()) {
            O().a().b(R.id.bottom_tab_layout, indexBottomFragment, "indexBottomFragment").f();
        }
        indexBottomFragment.setTabClickListener(this);
        bottomFragment = indexBottomFragment;
    }

    String lastNetwork;
    private void initMeFragment() {
        if (meFragment == null) {
            meFragment = new HomeFragment();
        }
        if (!meFragment.o0()) {
            O().a().b(R.id.fragment_container_home, meFragment, "meFragment").f();
        }
        currentFragment = meFragment;

    }

    private void initFragments() {
        initIndexBottomFragment();
        initMeFragment();
        AccountObservable.getInstance().addObserver(this);
    }

    WebPageDialog notifyDialog;

    private void showNotifyDialog(){
        notifyDialog = WebPageDialog.newInstance(app.getAccessKey());
        notifyDialog.N1(MainFragment.this, 991002);
        notifyDialog.Z1(U(), null);
        notifyDialog.X1(false);
    }

    @Override
    public void E0(Bundle savedInstanceState) {
        super.E0(savedInstanceState);
        WoAnalytics.getInstance().startPage(P(), TAG);
    }

    @Override
    public View I0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        I().getWindow().setStatusBarColor(c0().getColor(R.color.color_ededee));
        View rootView = inflater.inflate(R.layout.home_container_fragment, container, false);
        app = (WxhApplication) I().getApplication();
        lastNetwork = "";
        NetworkMonitor.getInstance().addObserver(this);
        initFragments();

        if(app.getSubNumbers().size() > 0){
            new CallRecordTask(I()).execute();
        }
        if(app.getAccessKey() != null  && !app.getAccessKey().isEmpty()) {
            SharedPreferences settings = P().getSharedPreferences("", 0);
            String selectedSim = settings.getString("lastnotifyurlcode", "");
            if (!selectedSim.equals(app.getSecret())) {

                showNotifyDialog();
            }
        }
        return rootView;
    }

    @Override
    public void J0() {
        WoAnalytics.getInstance().endPage(P(), TAG);
        super.J0();
    }

    @Override
    public void O0(boolean hidden) {
        super.O0(hidden);
        if (!hidden) {
            WoAnalytics.getInstance().startPage(P(), TAG);
            I().getWindow().setStatusBarColor(c0().getColor(R.color.color_ededee));
        } else {
            WoAnalytics.getInstance().endPage(P(), TAG);
        }
    }

    @Override
    public void U0() {
        super.U0();
        app.setPhoneIdle(false);
    }

    /**
     * 电话拨号
     */

    public void onCallClick() {
        // 判断拨打电话权限; 有：调用系统拨打电话,无：提示没有拨打电话权限弹框
        if (ActivityStarter.checkPermission(P(), Manifest.permission.CALL_PHONE) != 0) {  // 结果值为零，有权限 :为-1，没权限
            new AlertDialog.Builder(P()).setCancelable(false).setMessage("权限缺少：\n由于缺少部分权限，无法正常使用呼叫功能。").setPositiveButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
            return;
        }
        if ((selectedSim.equals("1") || selectedSim.equals("2") || selectedSim.equals("3") || selectedSim.equals("4")) && app.getNumberByIndex(selectedSim) == null) {
            Toast.makeText(P(), selectedSim + "已经不存在，请重新选择", Toast.LENGTH_SHORT).show();
            selectedSim = "-1";
        }
        if (selectedSim.equals("-1")) {
            if (app.getSubNumbers().size() > 0) {
                simNumbers = app.buildMenuItems();
                numberDialog = ItemPickerDialog.newInstance(simNumbers);
                numberDialog.N1(MainFragment.this, 1001);
                numberDialog.Z1(U(), null);
            } else {
                String phNumber = PhoneNumberUtils.normalizeNumber(callFragment.getNumber());
                if (!TextUtils.isEmpty(phNumber)) {
                    SmsSender.dial(I(), "0", phNumber);
                }
                callFragment.setNumber("");
            }
            return;
        } else {
            String phNumber = PhoneNumberUtils.normalizeNumber(callFragment.getNumber());
            if (!TextUtils.isEmpty(phNumber)) {
                SmsSender.dial(I(), selectedSim, phNumber);
            }
            callFragment.setNumber("");
        }

    }

    public void showCallFragment() {
        if (callFragment == null) {
            callFragment = new DialerFragment();
        }
        callFragment.setSearchListener(this);
        if (currentFragment == callFragment && callFragment.w0()) {
            if (callFragment.isPanelShown()) {
                callFragment.hidePanel();
                indexBottomFragment.updateTab("callFragment", 2);
            } else {
                callFragment.showPanel();
                indexBottomFragment.updateTab("callFragment", 0);
            }
            if (callFragment.getNumber().length() > 0) {
                this.showCallBottomFragment();
                indexBottomFragment.updateTab("callFragment", 0);
            }

        } else {
            indexBottomFragment.updateTab(currentFragment.h0(), 1);
            switchFragment(O().a(), callFragment, "callFragment");
            if (callFragment.isPanelShown()) {
                indexBottomFragment.updateTab("callFragment", 0);
            } else {
                indexBottomFragment.updateTab("callFragment", 2);
            }
        }

    }

    @Override
    public void X0(int requestCode, String[] permissions, int[] grantResults) {
        super.X0(requestCode, permissions, grantResults);
        try {
            switch (requestCode) {
                case 205:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        showContactFragment();
                    } else {
                        new AlertDialog.Builder(P()).setCancelable(false).setMessage("权限申请：\n由于缺少部分权限，无法正常使用联系人功能。").setPositiveButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showMeFragment();
                            }
                        }).show();
                    }
                    break;
                case 206:
                    if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        showSmsFragment();
                    } else if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        showSmsFragment();
                    } else {
                        new AlertDialog.Builder(P()).setCancelable(false).setMessage("权限申请：\n由于缺少部分权限，无法正常使用短信功能。").setPositiveButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showMeFragment();
                            }
                        }).show();
                    }
                    break;
                case 207:
                    if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        showCallFragment();
                    } else if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        showCallFragment();
                    } else {
                        new AlertDialog.Builder(P()).setCancelable(false).setMessage("权限申请：\n由于缺少部分权限，无法正常使用通话功能。").setPositiveButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showMeFragment();
                            }
                        }).show();
                    }
                    break;
                default:
                    Fragment fragment = O().d(R.id.fragment_container_home);
                    fragment.X0(requestCode, permissions, grantResults);
                    break;
            }
        } catch (Exception e) {

        }
    }

    public void showSmsFragment() {
        if (smsFragment == null) {
            smsFragment = new SmsInboxFragment();
        }
        if (currentFragment != smsFragment) {
            indexBottomFragment.updateTab(currentFragment.h0(), getCallFragmentState());
            switchFragment(O().a(), smsFragment, "smsFragment");
            indexBottomFragment.updateTab(currentFragment.h0(), 0);
        }
    }

    @Override
    public void Y0() {
        super.Y0();

        if(app.isPhoneIdle() && app.getSubNumbers().size() > 0){
            new CallRecordTask(I()).execute();
        }
    }

    public void showContactFragment() {
        if (contactFragment == null) {
            contactFragment = new ContactsFragment();
        }
        if (currentFragment != contactFragment) {
            indexBottomFragment.updateTab(currentFragment.h0(), getCallFragmentState());
            switchFragment(O().a(), contactFragment, "contactFragment");
            indexBottomFragment.updateTab(currentFragment.h0(), 0);
        }
    }

    public void showMeFragment() {
        if (meFragment == null) {
            meFragment = new HomeFragment();
        }
        if (currentFragment != meFragment) {
            indexBottomFragment.updateTab(currentFragment.h0(), getCallFragmentState());
            switchFragment(O().a(), meFragment, "meFragment");
            indexBottomFragment.updateTab(currentFragment.h0(), 0);
        }
    }

    public void showIndexFragment() {
        callFragment.hidePanel();
        indexBottomFragment.updateTab("callFragment", 2);
        showIndexBottomFragment();
    }


    public void showCallBottomFragment() {
        if (callBottomFragment == null) {
            callBottomFragment = new SimSelectFragment();
        }
        callBottomFragment.setSlotListener(this);
        if (!callBottomFragment.o0()) {
            O().a().i(bottomFragment).b(R.id.bottom_tab_layout, callBottomFragment, "callButtomFragment").f();
        } else {
            O().a().i(bottomFragment).k(callBottomFragment).f();
        }
        bottomFragment = callBottomFragment;
    }


    public void showIndexBottomFragment() {
        if (indexBottomFragment == null) {
            indexBottomFragment = new MainTabsFragment();
        }
        indexBottomFragment.setTabClickListener(this);
        if (!indexBottomFragment.o0()) {
            O().a().i(bottomFragment).b(R.id.bottom_tab_layout, indexBottomFragment, "indexBottomFragment").f();
        } else {
            O().a().i(bottomFragment).k(indexBottomFragment).f();
        }
        bottomFragment = indexBottomFragment;
    }

    public void switchSmallNumber() {
        if (app.getSubNumbers().size() > 0) {
            simNumbers = app.buildMenuWithDeferred();

            numberDialog = ItemPickerDialog.newInstance(simNumbers);
            numberDialog.N1(MainFragment.this, 1000);
            numberDialog.Z1(U(), null);
        } else {
            Toast.makeText(I(), "您当前无法切换小号", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSearchChanged(boolean showInput) {
        if (showInput) {
            if (!bottomFragment.h0().equals("indexBottomFragment")) {
                showIndexBottomFragment();
            }
        } else {
            if (!bottomFragment.h0().equals("callButtomFragment")) {
                showCallBottomFragment();
            }
        }
    }

    @Override
    public void onTabClick(int clickId) {
        switch (clickId) {
            case R.id.tab_sms:
                showSmsFragment();
                break;
            case R.id.tab_contact:
                showContactFragment();
                break;
            case R.id.me_icon:
                showMeFragment();
                break;
            case R.id.tab_call:
                showCallFragment();
                break;
        }
    }

    @Override
    public void onSlotClick(int clickId) {
        switch (clickId) {
            case R.id.call_sure_btn:
                onCallClick();
                break;
            case R.id.call_cancel_btn:
                showIndexFragment();
                break;
            case R.id.call_switch_btn:
                switchSmallNumber();
                break;
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        if (observable instanceof AccountObservable && (Boolean) o) {
            showMeFragment();
        }
        if (observable instanceof NetworkMonitor) {
            if (o instanceof Boolean) {
                lastNetwork = "";
            }
            if (o instanceof  String) {
                if (!((String) o).equals(lastNetwork)) {
                    if(app.getActivityCount() > 0)
                        Toast.makeText(P(), "温馨提示：您当前的网络环境正在切换为" + o + "", Toast.LENGTH_SHORT).show();
                    lastNetwork = (String) o;
                }
            }
        }

    }

    @Override
    public void z0(int requestCode, int resultCode, Intent data) {

        super.z0(requestCode, resultCode, data);
        if( requestCode == 103) {
            String.valueOf(resultCode);
            if(resultCode == Activity.RESULT_OK){
                meFragment.loadNotice();
            }
            if(resultCode == Activity.RESULT_CANCELED){
                meFragment.noOp();
            }
        }else
        if (requestCode == 991002) {
            notifyDialog.U1();
        }else
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                numberDialog.U1();
                int selected = data.getIntExtra("selectItem", -1);
                String selectedSIM = "0";
                if(selected != 0)
                    selectedSIM = simNumbers[selected].substring(2, 3);
                String phNumber = PhoneNumberUtils.normalizeNumber(callFragment.getNumber());
                if (!TextUtils.isEmpty(phNumber)) {
                    if (ActivityStarter.checkPermission(P(), Manifest.permission.CALL_PHONE) != 0) {  // 结果值为零，有权限 :为-1，没权限
                        new AlertDialog.Builder(P()).setCancelable(false).setMessage("权限缺少：\n由于缺少部分权限，无法正常使用呼叫功能。").setPositiveButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        SmsSender.dial(I(), selectedSIM, phNumber);
                    }
                }
                callFragment.setNumber("");
            }
        }else
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                numberDialog.U1();
                int selected = data.getIntExtra("selectItem", -1);
                if(selected == 0)
                    selectedSim = "0";
                else if(selected == simNumbers.length - 1){
                    selectedSim = "-1";
                }else if(selected < simNumbers.length - 1){
                    selectedSim = simNumbers[selected].substring(2, 3);
                }
                callBottomFragment.setSelectedSim(selectedSim);
            }
        }

    }

}
