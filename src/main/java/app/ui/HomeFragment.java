/*
 * Drives the home screen as a fragment nested inside a parent fragment, with every sub-screen it
 * opens stacked into the shared R.id.main_content container. On view creation it builds a
 * swipeable banner that auto-advances every 5000 ms, shows one of three states (logged out, no
 * minor numbers, list of minor numbers), and starts a chain of runtime permission checks that ends
 * in choosing the SIM slot that carries the main number. Account, SIM and minor-number data all
 * live on the application object, which this fragment reads and updates. Background tasks report
 * back through the callback methods implemented here. Confirm dialogs report back through
 * onActivityResult, and one shared dialog field holds the dialog that the result handler
 * dismisses.
 */
package app.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.calls.MinorNumberAdapter;
import androidx.core.content.ContextCompat;
import app.data.AccountObservable;
import app.model.CacheEntry;
import app.data.MinorChangeNotifier;
import app.task.ApplyMinorTask;
import app.task.MinorPowerTask;
import app.task.LoginTask;
import app.util.ClickGuard;
import app.util.DateFormatter;
import app.util.NetworkUtil;
import app.util.RootDetector;
import cn.wo.account.UnicomAccount;

import com.example.punch.clock.WoAnalytics;
import com.zennelia.chinaunicom.wxh.R;
import com.zennelia.chinaunicom.wxh.WxhApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Home screen. It shows the banner, the login or empty state and the list of minor numbers, and
 * reacts to account and minor-number changes through the two observables. Every sub-screen goes
 * into R.id.main_content. Dialog results come back in onActivityResult, keyed by the
 * request codes used here.
 */
public class HomeFragment extends Fragment implements MinorNumberAdapter.OnMinorActionListener,
        LoginTask.LoginCallback,MinorPowerTask.MinorPowerCallback,ApplyMinorTask.ApplyMinorListener,Observer {

    /**
     * Used as the page name in the analytics start and end calls, so each start is matched by an
     * end under the same name.
     */
    private static final String TAG = HomeFragment.class.getSimpleName();
    ListView minorList;

    /**
     * Its picture is set only through updateBanner, which reads bannerCount and bannerIndex.
     */
    ImageSwitcher banner;
    /**
     * Rows that back the list adapter, one map per cached sub number, keyed as in buildMinorMap.
     */
    ArrayList<HashMap<String, String>> minorData;
    /**
     * Replaced by a new instance on every refreshMinorList; onMinorPowerSet calls
     * notifyDataSetChanged on whichever instance is held here.
     */
    MinorNumberAdapter adapter;

    /**
     * Layouts switched by refreshView and update to show the logged-out, empty or list state.
     */
    RelativeLayout loginLayout;
    RelativeLayout minorLayout;
    RelativeLayout emptyLayout;
    ImageView settingsButton;
    Button loginButton;
    TextView statusText;
    TextView emptyText;
    WxhApplication application;
    /**
     * One field shared by every ConfirmDialogFragment shown here; the onActivityResult handlers
     * dismiss whatever dialog it holds at that moment, so showing a new dialog replaces the
     * reference to an older one.
     */
    ConfirmDialogFragment dialog;
    AppDetailFragment appDetailFragment;
    WebViewFragment actionFragment;

    /**
     * Sub-screens are created once and kept here, so reopening one reuses the same instance and
     * its state; productFragment is the exception and is recreated on every open.
     */
    IdCardFragment addMinorFragment;
    AccountMenuFragment setFragment;
    ScrollToAgreeDialog webNoticeFragment;
    BlacklistFragment blackListFragment;
    MinorCycleFragment timeSetFragment;
    SelectNumberFragment productFragment;
    ItemPickerDialog simSelectFragment;

    /**
     * Either 1 or 2, fixed in onCreateView before the dots are built; the dots array length
     * depends on it.
     */
    int bannerCount;
    /**
     * The swipe handler keeps this within 0 to bannerCount - 1; the timer toggles it between 0 and
     * 1.
     */
    int bannerIndex;
    private LinearLayout dotsLayout;

    /**
     * One dot per banner, rebuilt by buildDots and recoloured by updateDots.
     */
    private ImageView[] dots;

    public void noOp(){
    }
    /**
     * Auto-advance step: flips the index between 0 and 1, redraws the banner and dots, then posts
     * itself again on the banner view so it repeats every 5000 ms until a swipe removes it. With a
     * single banner, index 1 leaves no dot selected and updateBanner still shows the default
     * image.
     */
    Runnable bannerRunnable = new Runnable() {
        @Override
        public void run() {
            if (bannerIndex == 0) {
                bannerIndex = 1;
            } else {
                bannerIndex = 0;
            }
            updateBanner();
            updateDots(bannerIndex);
            // Re-posting keeps the loop alive; the touch handler calls removeCallbacks on this
            // same Runnable to stop or restart it.
            banner.postDelayed(this, 5000);
        }
    };

    /**
     * Rate-limits minor-number applications using two values in the "wxh" preferences: the last
     * removal time in milliseconds and a delay in minutes. Example: last = 1,000,000 and delaytime
     * = 5 give a threshold of 1,000,000 + 300,000 = 1,300,000 ms, so a request at 1,200,000 ms
     * shows the wait dialog. With neither key stored, both default to 0 and any current time
     * passes.
     */
    private void applyMinor() {
        SharedPreferences sp = getContext().getSharedPreferences("wxh", Context.MODE_PRIVATE);
        Long last = sp.getLong("lastremovetime", 0);
        int diff = sp.getInt("delaytime", 0);
        if (new Date().getTime() > last + diff * 60 * 1000) {
            // The ticket is the current time formatted down to milliseconds; it is stored on the
            // application and the same value is handed to the task.
            application.setTicket(DateFormatter.format(new Date(), "yyyyMMddHHmmssSSS"));
            ApplyMinorTask applyMinorTask = new ApplyMinorTask(getActivity(), this.application.getTicket());
            applyMinorTask.setCallback(this);
            // The task reports back through this fragment, which was set as its callback on the
            // line before.
            applyMinorTask.execute();

        } else {
            // Request code 2000 makes onActivityResult simply dismiss this dialog.
            dialog = ConfirmDialogFragment.newInstance(
                    "当前无法申请小号"
                    , "尊敬的用户，您好:您的操作频率过快，请稍后重试", null, "关闭");
            dialog.setTargetFragment(this, 2000);
            dialog.show(getFragmentManager(), null);

        }
    }

    /**
     * Opens the account library's login page. Only result code 200 continues: the access token
     * then fetched from the same singleton is sent through LoginTask, whose outcome arrives in
     * onLoginResult. Every other code ends the flow silently, and the loading hooks do nothing.
     */
    private void login() {
        UnicomAccount.getInstance().launchUnicomLoginPage(getActivity(), new UnicomAccount.UnicomLoginCallbackWithLoading() {
            @Override
            public void startLoading() {
            }

            @Override
            public void endLoading() {
            }

            @Override
            public void onResult(int code, String s) {
                if (code == 200) {
                    String token = UnicomAccount.getInstance().getAccessToken();

                    LoginTask loginTask = new LoginTask(getActivity(), token,true);
                    // HomeFragment.this is required here because a bare this would be the
                    // anonymous callback object.
                    loginTask.setCallback(HomeFragment.this);
                    loginTask.execute();
                }

            }
        });
    }

    /**
     * Rebuilds minorData from application.getSubNumbers(). It keeps the same list object once
     * created, and onMinorPowerSet searches this list. The second label is "小号" followed by the
     * entry's sequence.
     */
    private void loadMinors() {

        if (minorData == null) {
            minorData = new ArrayList<HashMap<String, String>>();
        } else {
            minorData.clear();
        }
        // Rows follow the order of application.getSubNumbers(), so list position matches cache
        // order.
        for (CacheEntry e : application.getSubNumbers()) {
            minorData.add(buildMinorMap(e.getNumber(),"小号" + e.getSeqNo(),e.getPowerTag()));
        }
    }



    /**
     * Reads one system property by running getprop as a child process and taking the first line of
     * its output. It returns null when the process cannot be started or prints nothing. The reader
     * is closed in finally, whatever happened. loadSimInfo compares the result as a plain string
     * against "V12", so "V11" falls below and "V13" passes.
     */
    public static String getMiuiVersion(){
        String propName = "ro.miui.ui.version.name";
        String line = null;
        BufferedReader input = null;
        try{
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
        } catch (IOException ex){
            ex.printStackTrace();
        } finally {
            if(input != null){
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }


    /**
     * The key names must match the from-array in refreshMinorList and the lookups in
     * onMinorPowerSet. "powerTag" is kept here although no view column is bound to it.
     */
    private HashMap<String, String> buildMinorMap(String number, String seq,String powerTag) {
        HashMap<String, String> tempMap = new HashMap();
        tempMap.put("minorNumber", number);
        tempMap.put("minorSeq", seq);
        tempMap.put("powerTag", powerTag);
        return tempMap;
    }

    /**
     * startPage here is paired with endPage in onDestroy, and with the hidden/visible switch in onHiddenChanged.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WoAnalytics.getInstance().startPage(getContext(), TAG);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        application = (WxhApplication) getActivity().getApplication();
        View rootView = inflater.inflate(R.layout.home_fragment, container, false);
        // Casting the application first is needed because the banner count below reads the action
        // tag and icon from it.
        banner = rootView.findViewById(R.id.banner);
        // One banner by default. A second one is added only when the action tag is exactly "1" and an
        // icon exists. With two banners, index 0 is the icon and index 1 is the fixed image.
        bannerCount = 1;
        if(application.getActionTag()!=null && "1".equals(application.getActionTag())&& application.getIcon()!=null){
            bannerCount++;
        }
        // An ImageSwitcher needs this factory before any image is set, because it builds its two
        // child views from it; both children centre-crop their picture.
        banner.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(params);
                return imageView;
            }
        });
        //开启定时
        banner.postDelayed(bannerRunnable,5000);
        // Tells swipes from taps by horizontal distance between ACTION_DOWN and ACTION_UP. downX
        // and upX are fields of this listener, so the down position survives until the matching up
        // event.
        banner.setOnTouchListener(new View.OnTouchListener() {
            float downX, upX;
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    downX = event.getX();
                }else if(event.getAction()==MotionEvent.ACTION_UP){
                    upX = event.getX();
                    // Finger moved left by more than 30 px: go to the next banner, wrapping from
                    // the last to 0. With two banners, index 1 becomes 0; with one banner, the
                    // index stays 0.
                    if(downX - upX > 30){
                        if(bannerIndex ==bannerCount-1) {
                            bannerIndex = 0;
                        }else{
                            bannerIndex=bannerIndex+1;
                        }
                        // Stops the pending auto-advance so the timer restarts from the swipe
                        // instead of firing early.
                        banner.removeCallbacks(bannerRunnable);
                    }else if(upX - downX > 30) {
                        //Right
                        if(bannerIndex ==0) {
                            bannerIndex = bannerCount - 1;
                        }else{
                            bannerIndex=bannerIndex-1;
                        }
                        banner.removeCallbacks(bannerRunnable);
                    } else{
                        // Movement of 30 px or less in either direction counts as a tap, which
                        // opens the screen for the visible banner. With two banners, index 0 opens
                        // the web view screen and index 1 the app detail screen; with one banner,
                        // a tap always opens app detail.
                        if(bannerCount>1){
                            if(bannerIndex ==0){
                                // Created on first tap and then reused.
                                if(actionFragment==null){
                                    actionFragment = new WebViewFragment();
                                }

                                // This pattern repeats for every sub-screen. A cached instance is
                                // reused, and isAdded() chooses between adding it with add(...) under its
                                // tag and the show(...) path. Both paths call addToBackStack(null) before commit().
                                if (!actionFragment.isAdded()) {
                                    getActivity().getSupportFragmentManager()
                                            .beginTransaction()
                                            .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                                            .add(R.id.main_content, actionFragment, "actionFragment")
                                            .addToBackStack(null)
                                            .commit();
                                } else {
                                    getActivity().getSupportFragmentManager()
                                            .beginTransaction()
                                            .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                                            .show(actionFragment)
                                            .addToBackStack(null)
                                            .commit();
                                }
                            }else if(bannerIndex ==1) {
                                if(appDetailFragment ==null) {
                                    appDetailFragment = new AppDetailFragment();
                                }
                                if (!appDetailFragment.isAdded()) {

                                    getActivity().getSupportFragmentManager()
                                            .beginTransaction()
                                            .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                                            .add(R.id.main_content, appDetailFragment, "appDetailFragment")
                                            .addToBackStack(null)
                                            .commit();
                                } else {
                                    getActivity().getSupportFragmentManager()
                                            .beginTransaction()
                                            .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                                            .show(appDetailFragment)
                                            .addToBackStack(null)
                                            .commit();
                                }
                            }
                        }else{
                            if(appDetailFragment ==null) {
                                appDetailFragment = new AppDetailFragment();
                            }
                            if (!appDetailFragment.isAdded()) {

                                getActivity().getSupportFragmentManager()
                                        .beginTransaction()
                                        .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                                        .add(R.id.main_content, appDetailFragment, "appDetailFragment")
                                        .addToBackStack(null)
                                        .commit();
                            } else {
                                getActivity().getSupportFragmentManager()
                                        .beginTransaction()
                                        .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                                        .show(appDetailFragment)
                                        .addToBackStack(null)
                                        .commit();
                            }
                        }
                        // A tap returns here, so it neither redraws the banner nor restarts the
                        // timer, and the auto-advance keeps its schedule.
                        return true;
                    }
                    // After a swipe with two banners, redraw for the new index and post the timer
                    // again. With one banner the callbacks were removed above and not posted
                    // again, so auto-advance stays stopped after a swipe.
                    if(bannerCount>1){
                        updateBanner();
                        updateDots(bannerIndex);
                        banner.postDelayed(bannerRunnable,5000);
                    }
                }
                // Returning true for ACTION_DOWN as well is what keeps the platform sending the
                // later ACTION_UP of the same gesture to this listener.
                return true;
            }
        });
        dotsLayout = rootView.findViewById(R.id.dots);
        // Dots are built only now, after bannerCount is final, because buildDots sizes the array
        // from it.
        buildDots();
        if(bannerCount==1){
            dotsLayout.setVisibility(View.GONE);
        }
        // Reset before the first draw, since on a recreated view the field may still hold the
        // index from the previous view.
        bannerIndex = 0;
        updateBanner();
        updateDots(bannerIndex);
        minorList = rootView.findViewById(R.id.minor_list);
        loginLayout = rootView.findViewById(R.id.login_layout);
        minorLayout = rootView.findViewById(R.id.minor_layout);
        emptyLayout = rootView.findViewById(R.id.empty_layout);

        settingsButton = rootView.findViewById(R.id.settings_button);

        loginButton = rootView.findViewById(R.id.login_button);
        statusText = rootView.findViewById(R.id.status_text);
        emptyText = rootView.findViewById(R.id.empty_text);
        // Opens the account menu. Its target is the parent fragment with code 102, so that screen
        // reports to the parent and not to this fragment.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (setFragment == null) {
                    setFragment = new AccountMenuFragment();
                }

                setFragment.setTargetFragment(HomeFragment.this.getParentFragment(), 102);
                if (!setFragment.isAdded()) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                            .add(R.id.main_content, setFragment, "setFragment")
                            .addToBackStack(null)
                            .commit();
                } else {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                            .show(setFragment)
                            .addToBackStack(null)
                            .commit();
                }
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        // Tapping the login area logs in when there is no main number. Otherwise it ignores rapid
        // repeat taps and tries to apply for a minor number.
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (application.getMainNumber() == null) {
                    login();
                } else {
                    if (ClickGuard.isFastClick()) {
                        return;
                    }

                    applyMinor();
                }
            }
        });
        // Draws the state once from the application data as it is now; the observers registered
        // next keep it current, and onDestroyView removes them again.
        refreshView();
        AccountObservable.getInstance().addObserver(this);
        MinorChangeNotifier.getInstance().addObserver(this);


        // The root warning lets the user continue, which only dismisses the dialog, or quit, which
        // finishes the hosting activity.
        if(RootDetector.isRooted()) {
            new AlertDialog.Builder(getContext())
                    .setMessage("安全警告：\n您的手机已被ROOT,这可能导致客户端无法正常使用。")
                    .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //点击事件
                            dialogInterface.dismiss();
                        }
                    })
                    .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //点击事件
                            getActivity().finish();
                        }
                    })
                    .show();
        }

        // Starts the permission chain at its first step; see checkPermission for the order.
        checkPermission(100);

        return rootView;
    }

    /**
     * Refills the application's subscription list from the active SIM subscriptions, sorted by
     * slot index ascending. Slots reported as 1 then 0 end up stored as 0 then 1. Without
     * READ_PHONE_STATE it returns at once and leaves the list untouched.
     */
    private void loadSimInfo() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Clearing before the query means a null or empty result leaves the list empty, not
        // holding stale entries.
        application.getSubscriptions().clear();
        SubscriptionManager subscriptionManager = (SubscriptionManager) getContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        List<SubscriptionInfo> subscriptionInfos = subscriptionManager.getActiveSubscriptionInfoList();

        if(subscriptionInfos!=null){
            if (subscriptionInfos.size() > 0) {
                Collections.sort(subscriptionInfos, new Comparator<SubscriptionInfo>() {
                    @Override
                    public int compare(SubscriptionInfo first, SubscriptionInfo second) {
                        // Subtraction is enough here because slot indices are small non-negative
                        // numbers.
                        return first.getSimSlotIndex() - second.getSimSlotIndex();
                    }
                });
                application.getSubscriptions().addAll(subscriptionInfos);
            } else {
                //读不到SIM卡信息时
                String miuiVersion = HomeFragment.getMiuiVersion();
                // When the list is empty and the vendor UI version string is at least "V12", a
                // one-time warning is offered; a null version skips it.
                if (miuiVersion != null && miuiVersion.compareTo("V12") >= 0) {
                    //MIUI.V12及以上版本
                    SharedPreferences sp = getContext().getSharedPreferences("wxh", Context.MODE_PRIVATE);
                    // Defaults to true, so the warning appears on every run until code 1400
                    // returns RESULT_OK in onActivityResult and stores false.
                    if (sp.getBoolean("miui12waring", true)) {
                        dialog = ConfirmDialogFragment.newInstanceWithFocus(
                                "提醒：MIUI." + miuiVersion
                                , "MIUI." + miuiVersion + " 双卡用户须知:无法获取SIM卡信息"
                                , "MIUI." + miuiVersion + " 的空白许可证拒绝了SIM卡数据的获取，这导致双卡时，用户无法选择对应主号的SIM卡，如果您是双卡用户，请进入\n设置-->应用设置-->应用管理-->沃小号-->权限管理 \n中授权 获取手机信息 为始终允许，并重启应用。\n否则无法正常使用业务"
                                , "不再提醒", "下次再说");
                        // Not cancelable, so the dialog can close only through one of its buttons
                        // and always reports a result to code 1400.
                        dialog.setCancelable(false);
                        dialog.setTargetFragment(HomeFragment.this, 1400);
                        dialog.show(getFragmentManager(), null);
                    }
                }
            }
        }

    }

    @Override
    public void onDestroyView() {
        // Observers are added in onCreateView, so they are removed with the view; otherwise update
        // would keep changing views that belong to a destroyed layout.
        AccountObservable.getInstance().deleteObserver(this);
        MinorChangeNotifier.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Ends the page started in onCreate, under the same TAG.
        WoAnalytics.getInstance().endPage(getContext(), TAG);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            WoAnalytics.getInstance().startPage(getContext(), TAG);
        } else {
            WoAnalytics.getInstance().endPage(getContext(), TAG);
        }
    }

    /**
     * Rebuilds the rows and binds a new adapter each time. The from and to arrays pair by
     * position: "minorNumber" goes into R.id.minor_number and "minorSeq" into R.id.minor_seq. This
     * fragment is the adapter's listener, so row actions arrive in onPowerToggle, onScheduleClick
     * and onBlacklistClick.
     */
    private void refreshMinorList() {
        loadMinors();
        this.adapter = new MinorNumberAdapter(
                getContext(), minorData,
                R.layout.minor_item,
                new String[]{"minorNumber", "minorSeq"},
                new int[]{R.id.minor_number, R.id.minor_seq}
        );
        this.adapter.setListener(this);
        minorList.setAdapter(this.adapter);
    }

    /**
     * Removes any earlier dots, then adds one unselected dot per banner with 10 px margins on each
     * side; updateDots marks the current one afterwards.
     */
    private void buildDots() {
        dotsLayout.removeAllViewsInLayout();
        dots = new ImageView[bannerCount];
        for (int i = 0; i < dots.length; i++) {
            ImageView image = new ImageView(getContext());
            dots[i] = image;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            params.rightMargin = 10;
            params.leftMargin = 10;

            image.setBackgroundResource(R.drawable.dot_normal);
            dotsLayout.addView(image, params);
        }

    }

    /**
     * Marks exactly the dot at index; an index outside 0 to dots.length - 1 leaves every dot
     * unselected.
     */
    private void updateDots(int index) {
        for (int i = 0; i < dots.length; i++) {
            if (i == index) {
                // selected dot
                dots[i].setBackgroundResource(R.mipmap.dot_selected);
            } else {
                dots[i].setBackgroundResource(R.drawable.dot_normal);
            }
        }
    }

    /**
     * With two banners, index 0 shows the application's icon drawable and index 1 the default
     * image; with one banner the default image is shown whatever the index.
     */
    private void updateBanner() {
        if (bannerCount > 1) {
            if (bannerIndex == 0) {
                banner.setImageDrawable(application.getIcon());
            } else if (bannerIndex == 1) {
                // default banner image
                banner.setImageResource(R.mipmap.banner_default);
            }
        } else {
            banner.setImageResource(R.mipmap.banner_default);
        }
    }

    /**
     * Continues the permission chain by request code. The requests are made on the parent
     * fragment, so the platform delivers their results to the parent; this method acts on them
     * when called with these codes. Code 100 loads SIM data only when granted; codes 105, 106 and
     * 108 move to the next step whether granted or not; 107 ends with choosing the SIM.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            switch (requestCode) {
                case 100:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        loadSimInfo();
                        checkPermission(105);
                    } else {
                        // No rationale after a denial means the system will not ask again, so the
                        // user is offered the settings screen (which also finishes the activity)
                        // or continuing without the permission.
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                            AlertDialog dialog = new AlertDialog.Builder(getContext()).setCancelable(false).setMessage("权限申请：\n您拒绝了开启读取电话状态权限，在双卡状态下，可能无法正常使用App。")
                                    .setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            //点击事件
                                            startActivity(new Intent(Settings.ACTION_SETTINGS));
                                            getActivity().finish();
                                        }
                                    })
                                    .setNegativeButton("仍然拒绝", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            //点击事件
                                            checkPermission(105);
                                        }
                                    })
                                    .show();
                        } else {
                            // Rationale case: explain why the permission is needed, then go on
                            // with the chain without asking again here.
                            AlertDialog dialog = new AlertDialog.Builder(getContext()).setCancelable(false).setMessage("权限申请：\n我们需要您开启读取电话状态权限，用于获取SIM卡的信息。如果不同意本权限，在双卡时，可能无法调用正确的SIM卡呼出及发送短信。")
                                    .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            //点击事件
                                            checkPermission(105);
                                        }
                                    }).show();
                        }
                    }

                    break;
                // Each later code only moves on, in the order 105, 106, 108, 107.
                case 105:
                    checkPermission(106);
                    break;
                case 106:
                    checkPermission(108);
                    break;
                case 108:
                    checkPermission(107);
                    break;
                case 107:
                    selectSimCard();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Settles which SIM carries the main number, and only when there is more than one subscription
     * and a logged-in user. A stored slot wins if that SIM's number equals the main number, either
     * as is or with "+86" in front; for main number N, a SIM reporting "+86N" matches. Otherwise
     * the SIM found by number is used, and if none is found the user picks a slot in a dialog.
     */
    private void selectSimCard() {
        if (application.getSubscriptions().size() > 1 && application.getMainNumber() != null) {
            SharedPreferences sp = getContext().getSharedPreferences("wxh", Context.MODE_PRIVATE);
            // -1 is the default and means no slot has been saved yet; code 1200 in
            // onActivityResult writes this key.
            int slot = sp.getInt("select_sim_slotid", -1);
            boolean needsPick = true;
            if (slot != -1) {
                String number = application.findSimBySlot(slot).getNumber();
                if (number != null && (number.equals(application.getMainNumber()) || number.equals("+86" + application.getMainNumber()))) {
                    needsPick = false;
                    application.setDefaultSim(application.findSimBySlot(slot));
                }
            }
            //如果没选 或者选择的不对
            if (needsPick) {
                SubscriptionInfo defaultSim = application.findSimByNumber(application.getMainNumber());
                if (defaultSim != null) {
                    application.setDefaultSim(defaultSim);
                } else {
                    // Not cancelable, so a choice always comes back through code 1200, which
                    // stores the default SIM and saves its slot.
                    simSelectFragment = ItemPickerDialog.newInstanceWithTitle("请选择主号的卡槽", application.buildSimSlotLabels());
                    simSelectFragment.setCancelable(false);
                    simSelectFragment.setTargetFragment(this, 1200);
                    simSelectFragment.show(getFragmentManager(), null);
                }
            }

        }

    }

    /**
     * Runs the permission chain from step type: 100 READ_PHONE_STATE (loading SIM data when
     * granted), 105 READ_CONTACTS, 106 READ_SMS, 108 SEND_SMS, 107 CALL_PHONE, then selectSimCard.
     * A granted step calls the next step itself, so one call can walk the whole chain; a missing
     * permission is requested through the parent fragment under the same code, and the chain
     * resumes in onRequestPermissionsResult. It returns false only when the permission for type
     * itself is missing; a request made deeper in the chain still returns true here.
     */
    private boolean checkPermission(int type) {
        if (type == 100) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
                getParentFragment().requestPermissions(new String[]{
                                Manifest.permission.READ_PHONE_STATE
                        },
                        100);
                return false;
            }else{
                // Loading SIM data before the later steps matters because selectSimCard, reached
                // at the end, depends on the subscription list.
                loadSimInfo();
                checkPermission(105);
            }
        }
        //联系人
        if (type == 105) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) {
                getParentFragment().requestPermissions(new String[]{
                                Manifest.permission.READ_CONTACTS
                        },
                        105);
                return false;
            }else{
                checkPermission(106);
            }
        }
        //读取短信
        if (type == 106) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_SMS) == PackageManager.PERMISSION_DENIED) {
                getParentFragment().requestPermissions(new String[]{
                                Manifest.permission.READ_SMS
                        },
                        106);
                return false;
            }else{
                checkPermission(108);
            }
        }

        if (type == 108) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                getParentFragment().requestPermissions(new String[]{
                                Manifest.permission.SEND_SMS
                        },
                        108);
                return false;
            }else{
                checkPermission(107);
            }
        }

        if (type == 107) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_DENIED) {
                getParentFragment().requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                        107);
                return false;
            }else{
                selectSimCard();
            }
        }
        return true;
    }

    /**
     * Chooses one of three states from application data: no main number means logged out; a main
     * number with sub numbers shows the list with its count in the status text, so 3 sub numbers
     * give a count of 3; a main number with none shows the empty layout. loginLayout's own
     * visibility is never changed here.
     */
    private void refreshView() {
        if (application.getMainNumber() == null) {
            minorLayout.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            statusText.setText("请先登录");
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText("请先登录");
            loginButton.setVisibility(View.VISIBLE);
        } else {
            if (application.getSubNumbers().size() > 0) {
                minorLayout.setVisibility(View.VISIBLE);
                statusText.setText("已有" + application.getSubNumbers().size() + "个小号");
                emptyLayout.setVisibility(View.GONE);
                loginButton.setVisibility(View.GONE);
                refreshMinorList();
            } else {
                minorLayout.setVisibility(View.GONE);
                loginButton.setVisibility(View.GONE);
                statusText.setText("暂无小号");
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText("暂无副号哟");
            }
        }

    }

    /**
     * Code 0 is success: action type 1 opens number selection and 3 opens the add-minor screen,
     * while other types do nothing. Code 97 is ignored silently, and every other code goes to
     * showError.
     */
    @Override
    public void onActionResult(int actionType, int code, String msg) {
        if (code == 0) {
            if (actionType == 1) {
                // A new instance each time, so it is never added yet and the add branch below is
                // the one taken. Its target is the parent fragment with code 103.
                productFragment =  new SelectNumberFragment();

                productFragment.setTargetFragment(HomeFragment.this.getParentFragment(), 103);
                if (!productFragment.isAdded()) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                            .add(R.id.main_content, productFragment, "selectProductFragment")
                            .addToBackStack(null)
                            .commit();
                } else {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                            .show(productFragment)
                            .addToBackStack(null)
                            .commit();
                }

            } else if (actionType == 3) {
                openAddMinor();
            }
        } else if (code == 97) {
            return;
        } else {
            showError(code, this, msg);
        }
    }

    /**
     * Maps an error code to a dialog. -10001, -10002 and -10003 use code 1000 and offer network
     * settings, which onActivityResult opens on RESULT_OK. -10009, -20001 to -20004 and every
     * other code use 1100, which only dismisses. Every call in this fragment passes this as
     * currentFragment.
     */
    private void showError(int code, Fragment currentFragment, String msg) {
        switch (code) {
            case -10001:
                dialog = ConfirmDialogFragment.newInstance(
                        "提醒：网络异常"
                        , msg, "设置网络", "关闭");
                dialog.setTargetFragment(currentFragment, 1000);
                dialog.show(getFragmentManager(), null);
                break;
            case -10002:
                dialog = ConfirmDialogFragment.newInstance(
                        "提醒：网络访问超时"
                        , msg, "设置网络", "关闭");
                dialog.setTargetFragment(currentFragment, 1000);
                dialog.show(getFragmentManager(), null);
                break;
            case -10003:
                dialog = ConfirmDialogFragment.newInstance(
                        "提醒：网络访问异常"
                        , msg, "设置网络", "关闭");
                dialog.setTargetFragment(currentFragment, 1000);
                dialog.show(getFragmentManager(), null);
                break;
            case -10009:
                dialog = ConfirmDialogFragment.newInstance(
                        "提醒：系统异常"
                        , msg, null, "关闭");
                dialog.setTargetFragment(currentFragment, 1100);
                dialog.show(getFragmentManager(), null);
                break;
            case -20001:
                dialog = ConfirmDialogFragment.newInstance(
                        "提醒：系统异常"
                        , msg, null, "关闭");
                dialog.setTargetFragment(currentFragment, 1100);
                dialog.show(getFragmentManager(), null);
                break;
            case -20002:
                dialog = ConfirmDialogFragment.newInstance(
                        "提醒：系统异常"
                        , msg, null, "关闭");
                dialog.setTargetFragment(currentFragment, 1100);
                dialog.show(getFragmentManager(), null);
                break;
            case -20003:
                dialog = ConfirmDialogFragment.newInstance(
                        "提醒：系统异常"
                        , msg, null, "关闭");
                dialog.setTargetFragment(currentFragment, 1100);
                dialog.show(getFragmentManager(), null);
                break;
            case -20004:
                dialog = ConfirmDialogFragment.newInstance(
                        "提醒：系统异常"
                        , msg, null, "关闭");
                dialog.setTargetFragment(currentFragment, 1100);
                dialog.show(getFragmentManager(), null);
                break;
            default:
                dialog = ConfirmDialogFragment.newInstance(
                        "失败"
                        , msg, null, "关闭");
                dialog.setTargetFragment(currentFragment, 1100);
                dialog.show(getFragmentManager(), null);
        }


    }

    /**
     * Receives results from dialogs that name this fragment as target, keyed by request code: 1000
     * network, 1100 and 1300 plain dismissal, 1200 SIM slot picker, 1400 vendor warning, 2000 rate
     * limit, 2100 notice.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100: {
                if (resultCode == Activity.RESULT_OK) {
                    throw new NullPointerException();
                }
            }
            break;
            case 1000: {
                if (resultCode == Activity.RESULT_OK) {
                    NetworkUtil.openNetworkSettings(getActivity());
                }
                // Dismisses the shared dialog whatever button was pressed.
                dialog.dismiss();
            }
            break;
            case 1200: {
                if (resultCode == Activity.RESULT_OK) {
                    simSelectFragment.dismiss();
                    // The index is applied to application.getSubscriptions(), which loadSimInfo
                    // keeps sorted by slot. The -1 default means nothing was chosen, so neither
                    // the SIM nor the slot changes.
                    int itemSelected = data.getIntExtra("selectItem",-1);
                    if(itemSelected>-1) {
                        application.setDefaultSim(application.getSubscriptions().get(itemSelected));

                        SharedPreferences sp = getContext().getSharedPreferences("wxh", Context.MODE_PRIVATE);
                        // The saved slot lets selectSimCard skip the picker on later runs, as long
                        // as that slot's number still matches the main number; commit() writes
                        // synchronously.
                        sp.edit().putInt("select_sim_slotid", application.getSubscriptions().get(itemSelected).getSimSlotIndex()).commit();
                    }
                }

            }
            break;
            case 1100:
            case 1300:
                dialog.dismiss();
                break;
            case 1400: {
                dialog.dismiss();
                if (resultCode == Activity.RESULT_OK) {
                    SharedPreferences sp = getContext().getSharedPreferences("wxh", Context.MODE_PRIVATE);
                    // Stores false so loadSimInfo no longer shows the warning; any other result
                    // leaves it to appear on the next run.
                    sp.edit().putBoolean("miui12waring", false).commit();
                }
            }
            break;
            case 2000: {
                dialog.dismiss();
            }
            break;
            // The notice dialog is dismissed in every case, and only acceptance goes on to the
            // add-minor screen.
            case 2100: {
                webNoticeFragment.dismiss();
                if (resultCode == Activity.RESULT_OK) {
                    openAddMinor();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * On success, both observables fire with true, and update() refreshes the screen. On failure
     * the message is shown.
     */
    @Override
    public void onLoginResult(int code, String message) {
        if(code==0){
            AccountObservable.getInstance().notifyChanged(true);
            MinorChangeNotifier.getInstance().notifyChanged(true);
            return;
        }
        // Login failure codes reuse the same dialogs as the other tasks.
        showError(code,this,message);

    }

    /**
     * Shows a notice in a dialog that cannot be cancelled; its result arrives under code 2100,
     * where RESULT_OK opens the add-minor screen.
     */
    public void loadNotice() {

        webNoticeFragment = ScrollToAgreeDialog.newInstance("https://app.example/notify.html", "");
        webNoticeFragment.setTargetFragment(HomeFragment.this, 2100);
        webNoticeFragment.show(getFragmentManager(), null);
        webNoticeFragment.setCancelable(false);
    }

    /**
     * Logs the power toggle with the minor number, action and a timestamp, then sends it. The
     * result arrives in onMinorPowerSet.
     */
    @Override
    public void onPowerToggle(String minorNumber, String action) {
        Map<String,String> event = new HashMap<>();
        event.put("subMdn",minorNumber);
        event.put("setType",action);
        event.put("time",DateFormatter.format(new Date(),"yyyyMMddHHmmssSSS"));
        WoAnalytics.getInstance().onEventObject("click","setMinorPowerOnOff",event,getContext());
        // The number and action go to the task unchanged; the row's state is updated only after
        // the task reports success.
        MinorPowerTask powerTask = new MinorPowerTask(getActivity(), minorNumber, action);
        powerTask.setCallback(this);
        powerTask.execute();

    }

    /**
     * Opens the ID card screen reused across calls. Its target is the parent fragment with code
     * 101, so its result goes to the parent.
     */
    public void openAddMinor() {
        if(addMinorFragment==null) {
            addMinorFragment = new IdCardFragment();
        }
        addMinorFragment.setTargetFragment(HomeFragment.this.getParentFragment(), 101);
        if (!addMinorFragment.isAdded()) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                    .add(R.id.main_content, addMinorFragment, "AddMinorFragment")
                    .addToBackStack(null)
                    .commit();
        } else {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                    .show(addMinorFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Opens the cycle settings for one minor number. A power tag of "0" blocks it with a dialog
     * under code 1300, and no network blocks it with the network dialog under code 1000. Otherwise
     * the number is passed to the reused MinorCycleFragment in fresh arguments.
     */
    @Override
    public void onScheduleClick(String minorNumber) {
        // The entry is looked up in the application cache, not in minorData, so it reflects the
        // power tag that onMinorPowerSet also wrote there.
        CacheEntry entry  = application.findSubByNumber(minorNumber);
        if(entry.getPowerTag().equals("0")){
            //关机状态下无法操作
            dialog = ConfirmDialogFragment.newInstance(
                    "提醒：无法设置"
                    , "关机状态下无法设置", "", "关闭");
            dialog.setTargetFragment(this, 1300);
            dialog.show(getFragmentManager(), null);
            return;
        }

        if (!NetworkUtil.isConnected(getActivity())) {
            dialog = ConfirmDialogFragment.newInstance(
                    "提醒：网络异常"
                    , "网络未打开，请检查您的网络", "设置网络", "关闭");
            dialog.setTargetFragment(this, 1000);
            dialog.show(getFragmentManager(), null);
            return;
        }


        if(timeSetFragment==null) {
            timeSetFragment = new MinorCycleFragment();
        }
        // A new Bundle replaces the earlier arguments, so the screen gets the number of the row
        // just tapped.
        Bundle arguments = new Bundle();
        arguments.putString("minorNumber",minorNumber);
        timeSetFragment.setArguments(arguments);
        if (!timeSetFragment.isAdded()) {

            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                    .add(R.id.main_content, timeSetFragment, "timeSetFramgent")
                    .addToBackStack(null)
                    .commit();
        } else {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                    .show(timeSetFragment)
                    .addToBackStack(null)
                    .commit();
        }
        return;
    }

    /**
     * On code 0, the first row whose number matches takes the new power tag, the application cache
     * is updated to the same value, and the adapter is redrawn. When no row matches, nothing is
     * changed but the redraw still happens. Any other code shows the error dialog with an empty
     * message.
     */
    @Override
    public void onMinorPowerSet(String minorNumber,String powerTag,int code) {
        if(code==0) {
            for (HashMap<String, String> item : minorData) {
                // Assumes every row has a "minorNumber" entry, which buildMinorMap always puts in.
                if (item.get("minorNumber").equals(minorNumber)) {
                    item.put("powerTag",powerTag);
                    application.setSubNumberPowerTag(minorNumber, powerTag);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            return;
        }
        showError(code,this,"");
    }

    /**
     * Follows the same three states as refreshView. An account change with true shows the list or
     * the empty state, and with sub numbers present it also settles the SIM; with false it shows
     * the logged-out state. A minor-number change acts only when the value is true and does not
     * touch the SIM choice. The argument must be a Boolean, since it is cast without a check.
     */
    @Override
    public void update(Observable observable, Object o) {
        if (observable instanceof AccountObservable) {
            if ((Boolean) o) {
                if (application.getSubNumbers().size() > 0) {
                    minorLayout.setVisibility(View.VISIBLE);
                    statusText.setText("已有" + application.getSubNumbers().size() + "个小号");
                    emptyLayout.setVisibility(View.GONE);
                    loginButton.setVisibility(View.GONE);
                    refreshMinorList();
                    selectSimCard();
                } else {
                    minorLayout.setVisibility(View.GONE);
                    loginButton.setVisibility(View.GONE);
                    statusText.setText("暂无小号");
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText("暂无副号哟");
                }
            } else {
                minorLayout.setVisibility(View.GONE);
                loginButton.setVisibility(View.VISIBLE);
                statusText.setText("请先登录");
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText("请先登录");
                loginButton.setVisibility(View.VISIBLE);
            }
            // From API 26 notifications are refreshed through NotificationHelper, and on older
            // levels through SubNumberNotificationHelper.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper.getInstance().refreshNotification(getContext());
            } else {
                SubNumberNotificationHelper.getInstance().showNotifications(getContext());
            }
        }else if (observable instanceof MinorChangeNotifier && (Boolean) o) {
            if (application.getSubNumbers().size() > 0) {
                minorLayout.setVisibility(View.VISIBLE);
                statusText.setText("已有" + application.getSubNumbers().size() + "个小号");
                emptyLayout.setVisibility(View.GONE);
                loginButton.setVisibility(View.GONE);
                refreshMinorList();
            } else {
                minorLayout.setVisibility(View.GONE);
                loginButton.setVisibility(View.GONE);
                statusText.setText("暂无小号");
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText("暂无副号哟");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper.getInstance().refreshNotification(getContext());
            } else {
                SubNumberNotificationHelper.getInstance().showNotifications(getContext());
            }
        }

    }

    /**
     * Checks the network first and shows the network dialog under code 1000 when it is down.
     * Otherwise it opens the reused blacklist screen with the row's number in fresh arguments.
     */
    @Override
    public void onBlacklistClick(String minorNumber) {


        if (!NetworkUtil.isConnected(getActivity())) {
            dialog = ConfirmDialogFragment.newInstance(
                    "提醒：网络异常"
                    , "网络未打开，请检查您的网络", "设置网络", "关闭");
            dialog.setTargetFragment(this, 1000);
            dialog.show(getFragmentManager(), null);

            return;
        }

        if(blackListFragment==null) {
            blackListFragment = new BlacklistFragment();
        }
        Bundle arguments = new Bundle();
        arguments.putString("minorNumber",minorNumber);
        blackListFragment.setArguments(arguments);
        if (!blackListFragment.isAdded()) {

            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                    .add(R.id.main_content, blackListFragment, "blackListFramgent")
                    .addToBackStack(null)
                    .commit();
        } else {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                    .show(blackListFragment)
                    .addToBackStack(null)
                    .commit();
        }

    }
}
