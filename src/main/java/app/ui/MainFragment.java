/*
 * Hosts the main screen, which has two areas. The content area, fragment_container_home, swaps
 * between home, SMS inbox, contacts and dialer child fragments. The bottom area,
 * bottom_tab_layout, swaps between the tab bar and a SIM slot bar used while dialing.
 * currentFragment and bottomFragment record what each area shows, and every switch hides the
 * recorded fragment before adding or showing the next, so those fields must stay in step with the
 * child fragment manager. Calls use the number choice in selectedSim, set from picker results that
 * arrive in onActivityResult. It also observes account and network changes.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import androidx.fragment.app.FragmentTransaction;

import androidx.core.content.ContextCompat;
import app.data.AccountObservable;
import app.model.NetworkMonitor;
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
    /**
     * Visible child in fragment_container_home. initMeFragment sets it to the home fragment before
     * any switch, because switchFragment and the tab methods dereference it.
     */
    private Fragment currentFragment;
    private HomeFragment meFragment;
    private SmsInboxFragment smsFragment;
    private ContactsFragment contactFragment;
    private DialerFragment callFragment;
    private MainTabsFragment indexBottomFragment;
    private SimSelectFragment callBottomFragment;
    /**
     * Number choice for calls. "-1" means ask on every call and "0" is stored for the picker's
     * first item. Any other value is one character taken from a chosen menu item in
     * onActivityResult.
     */
    private String selectedSim = "-1";
    private ItemPickerDialog numberDialog;
    /**
     * Menu entries last shown in numberDialog; onActivityResult indexes into this array, so it
     * must be the array the open dialog was built from.
     */
    private String[] simNumbers;
    WxhApplication app;

    /**
     * Hides the current content fragment, then adds the target under tag on first use or shows it
     * afterwards. A target that is already current commits nothing. The tag given here is later
     * read back through currentFragment.getTag() and passed to updateTab.
     */
    private void switchFragment(FragmentTransaction fm, Fragment targetFragment, String tag) {
        if (currentFragment == targetFragment) {
            return;
        }
        if (!targetFragment.isAdded()) {
            fm.hide(currentFragment).add(R.id.fragment_container_home, targetFragment, tag).commit();
        } else {
            fm.hide(currentFragment).show(targetFragment).commit();
        }
        currentFragment = targetFragment;
    }


    /**
     * Gives the updateTab state for the tab being left. The first else binds to the inner if, so
     * with the dialer current it returns 1 while searching and 3 otherwise; with any other
     * fragment current it returns 1.
     */
    private int getCallFragmentState() {
        if(currentFragment == callFragment) if(callFragment.isSearching()) return 1;
        else return 3;
        else return 1;
    }


    /**
     * Adds the tab bar only when it is not already added, then records it as bottomFragment so
     * later swaps hide it.
     */
    private void initIndexBottomFragment() {
        if (indexBottomFragment == null) {
            indexBottomFragment = new MainTabsFragment();
        }
        if (!indexBottomFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().add(R.id.bottom_tab_layout, indexBottomFragment, "indexBottomFragment").commit();
        }
        indexBottomFragment.setListener(this);
        bottomFragment = indexBottomFragment;
    }

    /**
     * Last network name announced by a toast; reset to empty in onCreateView and whenever the
     * monitor sends a Boolean.
     */
    String lastNetwork;
    private void initMeFragment() {
        if (meFragment == null) {
            meFragment = new HomeFragment();
        }
        if (!meFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container_home, meFragment, "meFragment").commit();
        }
        currentFragment = meFragment;

    }

    /**
     * Must run before any show method, because it sets indexBottomFragment, bottomFragment and
     * currentFragment, which those methods dereference.
     */
    private void initFragments() {
        initIndexBottomFragment();
        initMeFragment();
        AccountObservable.getInstance().addObserver(this);
    }

    WebPageDialog notifyDialog;

    /**
     * Request code 991002 routes the dialog's result to onActivityResult, which dismisses it
     * whatever the result.
     */
    private void showNotifyDialog(){
        notifyDialog = WebPageDialog.newInstance(app.getNotifyUrl());
        notifyDialog.setTargetFragment(MainFragment.this, 991002);
        notifyDialog.show(getFragmentManager(), null);
        notifyDialog.setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WoAnalytics.getInstance().startPage(getContext(), TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same status bar color is set again in onHiddenChanged when this fragment becomes
        // visible after being hidden.
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.color_ededee));
        View rootView = inflater.inflate(R.layout.home_container_fragment, container, false);
        app = (WxhApplication) getActivity().getApplication();
        lastNetwork = "";
        // Both observers registered here and in initFragments are removed in onDestroyView, so
        // each created view holds exactly one registration of each.
        NetworkMonitor.getInstance().addObserver(this);
        initFragments();

        if(app.getSubNumbers().size() > 0){
            new CallRecordTask(getActivity()).execute();
        }
        if(app.getNotifyUrl() != null  && !app.getNotifyUrl().isEmpty()) {
            SharedPreferences settings = getContext().getSharedPreferences("wxh", Context.MODE_PRIVATE);
            String lastNotifyCode = settings.getString("lastnotifyurlcode", "");
            // The notice dialog shows only when the app's notify code differs from the code stored
            // under lastnotifyurlcode.
            if (!lastNotifyCode.equals(app.getNotifyCode())) {

                showNotifyDialog();
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        NetworkMonitor.getInstance().deleteObserver(this);
        AccountObservable.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        WoAnalytics.getInstance().endPage(getContext(), TAG);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            WoAnalytics.getInstance().startPage(getContext(), TAG);
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.color_ededee));
        } else {
            WoAnalytics.getInstance().endPage(getContext(), TAG);
        }
    }

    @Override
    public void onPause() {
        // Clearing the idle flag means onResume reloads call records only if something sets it
        // true again while paused.
        super.onPause();
        app.setPhoneIdle(false);
    }

    /**
     * 电话拨号
     */

    public void onCallClick() {
        // 判断拨打电话权限; 有：调用系统拨打电话,无：提示没有拨打电话权限弹框
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {  // 结果值为零，有权限 :为-1，没权限
            new AlertDialog.Builder(getContext()).setCancelable(false).setMessage("权限缺少：\n由于缺少部分权限，无法正常使用呼叫功能。").setPositiveButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
            return;
        }
        // A stored slot from 1 to 4 whose number the app no longer has falls back to "-1", so the
        // steps below either ask again or dial with "0".
        if ((selectedSim.equals("1") || selectedSim.equals("2") || selectedSim.equals("3") || selectedSim.equals("4")) && app.getNumberByIndex(selectedSim) == null) {
            Toast.makeText(getContext(), selectedSim + "已经不存在，请重新选择", Toast.LENGTH_SHORT).show();
            selectedSim = "-1";
        }
        // With no slot chosen and sub numbers present, the picker opens under request code 1001
        // and the call is finished in onActivityResult. With no sub numbers, the call goes out
        // with "0" at once.
        if (selectedSim.equals("-1")) {
            if (app.getSubNumbers().size() > 0) {
                simNumbers = app.buildMenuItems();
                numberDialog = ItemPickerDialog.newInstance(simNumbers);
                numberDialog.setTargetFragment(MainFragment.this, 1001);
                numberDialog.show(getFragmentManager(), null);
            } else {
                // normalizeNumber strips formatting such as spaces and dashes, so "555-0100" dials
                // as "5550100". An empty result dials nothing, but the field is still cleared.
                String phNumber = PhoneNumberUtils.normalizeNumber(callFragment.getNumber());
                if (!TextUtils.isEmpty(phNumber)) {
                    SmsSender.dial(getActivity(), "0", phNumber);
                }
                callFragment.setNumber("");
            }
            return;
        } else {
            String phNumber = PhoneNumberUtils.normalizeNumber(callFragment.getNumber());
            if (!TextUtils.isEmpty(phNumber)) {
                SmsSender.dial(getActivity(), selectedSim, phNumber);
            }
            callFragment.setNumber("");
        }

    }

    /**
     * Tapping the call tab while the dialer is already current and visible toggles its panel;
     * otherwise it switches to the dialer. In the toggle case a non-empty typed number also brings
     * up the SIM slot bar and sets the call tab state to 0, overriding the 2 set just before.
     */
    public void showCallFragment() {
        if (callFragment == null) {
            callFragment = new DialerFragment();
        }
        callFragment.setListener(this);
        if (currentFragment == callFragment && callFragment.isVisible()) {
            if (callFragment.isSearching()) {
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
            // The tab being left is marked with state 1; its tag is read before switchFragment,
            // which reassigns currentFragment.
            indexBottomFragment.updateTab(currentFragment.getTag(), 1);
            switchFragment(getChildFragmentManager().beginTransaction(), callFragment, "callFragment");
            if (callFragment.isSearching()) {
                indexBottomFragment.updateTab("callFragment", 0);
            } else {
                indexBottomFragment.updateTab("callFragment", 2);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // 205 expects a single result, while 206 and 207 accept either two grants or one. A
            // denial shows a dialog whose button returns to the home fragment. Any other request
            // code is passed to the child currently in fragment_container_home.
            switch (requestCode) {
                case 205:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        showContactFragment();
                    } else {
                        new AlertDialog.Builder(getContext()).setCancelable(false).setMessage("权限申请：\n由于缺少部分权限，无法正常使用联系人功能。").setPositiveButton("", new DialogInterface.OnClickListener() {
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
                        new AlertDialog.Builder(getContext()).setCancelable(false).setMessage("权限申请：\n由于缺少部分权限，无法正常使用短信功能。").setPositiveButton("", new DialogInterface.OnClickListener() {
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
                        new AlertDialog.Builder(getContext()).setCancelable(false).setMessage("权限申请：\n由于缺少部分权限，无法正常使用通话功能。").setPositiveButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showMeFragment();
                            }
                        }).show();
                    }
                    break;
                default:
                    Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_container_home);
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        } catch (Exception e) {

        }
    }

    public void showSmsFragment() {
        if (smsFragment == null) {
            smsFragment = new SmsInboxFragment();
        }
        // Marks the tab being left, switches, then marks the new current tab with state 0. Each
        // tag has to be read around switchFragment because that call reassigns currentFragment.
        if (currentFragment != smsFragment) {
            indexBottomFragment.updateTab(currentFragment.getTag(), getCallFragmentState());
            switchFragment(getChildFragmentManager().beginTransaction(), smsFragment, "smsFragment");
            indexBottomFragment.updateTab(currentFragment.getTag(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Call records reload on resume only when the app reports the phone idle and sub numbers
        // exist.
        if(app.isPhoneIdle() && app.getSubNumbers().size() > 0){
            new CallRecordTask(getActivity()).execute();
        }
    }

    public void showContactFragment() {
        if (contactFragment == null) {
            contactFragment = new ContactsFragment();
        }
        // Same steps as showSmsFragment, for the contacts list.
        if (currentFragment != contactFragment) {
            indexBottomFragment.updateTab(currentFragment.getTag(), getCallFragmentState());
            switchFragment(getChildFragmentManager().beginTransaction(), contactFragment, "contactFragment");
            indexBottomFragment.updateTab(currentFragment.getTag(), 0);
        }
    }

    public void showMeFragment() {
        if (meFragment == null) {
            meFragment = new HomeFragment();
        }
        // Same steps again; this is also where the permission-denied dialogs and account updates
        // lead.
        if (currentFragment != meFragment) {
            indexBottomFragment.updateTab(currentFragment.getTag(), getCallFragmentState());
            switchFragment(getChildFragmentManager().beginTransaction(), meFragment, "meFragment");
            indexBottomFragment.updateTab(currentFragment.getTag(), 0);
        }
    }

    /**
     * Reached from slot 2 on the SIM bar: the dialer panel is hidden, the call tab is set to state
     * 2 and the tab bar returns.
     */
    public void showIndexFragment() {
        callFragment.hidePanel();
        indexBottomFragment.updateTab("callFragment", 2);
        showIndexBottomFragment();
    }


    /**
     * Replaces the recorded bottom fragment with the SIM slot bar, added under tag
     * "callButtomFragment" on first use; onSearchChanged compares against that exact spelling.
     */
    public void showCallBottomFragment() {
        if (callBottomFragment == null) {
            callBottomFragment = new SimSelectFragment();
        }
        callBottomFragment.setSlotListener(this);
        if (!callBottomFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().hide(bottomFragment).add(R.id.bottom_tab_layout, callBottomFragment, "callButtomFragment").commit();
        } else {
            getChildFragmentManager().beginTransaction().hide(bottomFragment).show(callBottomFragment).commit();
        }
        bottomFragment = callBottomFragment;
    }


    /**
     * Inverse of showCallBottomFragment: hides the recorded bottom fragment and shows the tab bar,
     * adding it under "indexBottomFragment" if needed.
     */
    public void showIndexBottomFragment() {
        if (indexBottomFragment == null) {
            indexBottomFragment = new MainTabsFragment();
        }
        indexBottomFragment.setListener(this);
        if (!indexBottomFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().hide(bottomFragment).add(R.id.bottom_tab_layout, indexBottomFragment, "indexBottomFragment").commit();
        } else {
            getChildFragmentManager().beginTransaction().hide(bottomFragment).show(indexBottomFragment).commit();
        }
        bottomFragment = indexBottomFragment;
    }

    /**
     * Opens the picker under request code 1000 to set selectedSim for later calls;
     * onActivityResult maps its first entry to "0" and its last to "-1".
     */
    public void switchSmallNumber() {
        if (app.getSubNumbers().size() > 0) {
            simNumbers = app.buildMenuWithDeferred();

            numberDialog = ItemPickerDialog.newInstance(simNumbers);
            numberDialog.setTargetFragment(MainFragment.this, 1000);
            numberDialog.show(getFragmentManager(), null);
        } else {
            Toast.makeText(getActivity(), "您当前无法切换小号", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSearchChanged(boolean showInput) {
        if (showInput) {
            if (!bottomFragment.getTag().equals("indexBottomFragment")) {
                showIndexBottomFragment();
            }
        } else {
            if (!bottomFragment.getTag().equals("callButtomFragment")) {
                showCallBottomFragment();
            }
        }
    }

    @Override
    public void onTabClick(int clickId) {
        switch (clickId) {
            case R.id.smsTab:
                showSmsFragment();
                break;
            case R.id.contactTab:
                showContactFragment();
                break;
            case R.id.meTab:
                showMeFragment();
                break;
            case R.id.callTab:
                showCallFragment();
                break;
        }
    }

    @Override
    public void onSlotClick(int clickId) {
        switch (clickId) {
            case R.id.slot1:
                onCallClick();
                break;
            case R.id.slot2:
                showIndexFragment();
                break;
            case R.id.slot3:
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
                if (!o.equals(lastNetwork)) {
                    // The toast is skipped when the app reports no active activity, yet
                    // lastNetwork is still updated, so that name is not announced later.
                    if(app.getActivityCount() > 0)
                        Toast.makeText(getContext(), "温馨提示：您当前的网络环境正在切换为" + o + "", Toast.LENGTH_SHORT).show();
                    lastNetwork = (String) o;
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request code 103 is forwarded to the home fragment: OK reloads its notice and cancel
        // calls noOp.
        if( requestCode == 103) {
            if(resultCode == Activity.RESULT_OK){
                meFragment.loadNotice();
            }
            if(resultCode == Activity.RESULT_CANCELED){
                meFragment.noOp();
            }
        }else
        if (requestCode == 991002) {
            notifyDialog.dismiss();
        }else
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                numberDialog.dismiss();
                int selected = data.getIntExtra("selectItem", -1);
                String selectedSIM = "0";
                if(selected != 0)
                    selectedSIM = simNumbers[selected].substring(2, 3);
                String phNumber = PhoneNumberUtils.normalizeNumber(callFragment.getNumber());
                if (!TextUtils.isEmpty(phNumber)) {
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {  // 结果值为零，有权限 :为-1，没权限
                        new AlertDialog.Builder(getContext()).setCancelable(false).setMessage("权限缺少：\n由于缺少部分权限，无法正常使用呼叫功能。").setPositiveButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        SmsSender.dial(getActivity(), selectedSIM, phNumber);
                    }
                }
                callFragment.setNumber("");
            }
        }else
        if (requestCode == 1000) {
            // Result of switchSmallNumber. The first item stores "0" and the last stores "-1", so
            // later calls ask each time. An item in between stores the character at index 2 of its
            // text, and the SIM bar icon then shows the choice.
            if (resultCode == Activity.RESULT_OK) {
                numberDialog.dismiss();
                int selected = data.getIntExtra("selectItem", -1);
                if(selected == 0)
                    selectedSim = "0";
                else if(selected == simNumbers.length - 1){
                    selectedSim = "-1";
                }else if(selected < simNumbers.length - 1){
                    selectedSim = simNumbers[selected].substring(2, 3);
                }
                callBottomFragment.setSignalIcon(selectedSim);
            }
        }

    }

}
