/*
 * Builds the account menu screen: a list of rows, a logout button and a back button, with contents
 * that depend on whether the application holds a main number. onCreateView calls initViews and
 * then refreshMenu, and the order matters because refreshMenu writes into the views and the list
 * that initViews binds to the adapter. Each row map carries an integer code, and a tap sends that
 * code through handleMenuItem to a method that pushes a child fragment, opens the feedback page or
 * opens the SIM slot picker. Results come back through onActivityResult. Logout and back both
 * report RESULT_OK to the target fragment and then pop the back stack.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.wo.account.UnicomAccount;

import com.example.punch.clock.WoAnalytics;
import com.zennelia.chinaunicom.wxh.R;
import com.zennelia.chinaunicom.wxh.WxhApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.data.AccountObservable;
import app.login.LoginManager;
import app.listener.BackListener;

/**
 * Expects a target fragment to have been set by whoever opens it, since logout and onBackPressed
 * both call getTargetFragment().onActivityResult.
 */
public class AccountMenuFragment extends Fragment implements BackListener {
    private final static String TAG = AccountMenuFragment.class.getSimpleName();

    WxhApplication application;

    ImageView backButton;
    ImageView loginStateIcon;
    ListView menuList;
    SimpleAdapter menuAdapter;
    Button logoutButton;
    TextView nicknameText;

    /**
     * This is the same list the SimpleAdapter holds, so refreshMenu clears and refills it in place
     * rather than replacing it, and its positions match the ListView positions that handleMenuItem
     * receives.
     */
    List<Map<String, Object>> menuItems = new ArrayList<>();

    /**
     * Child screens are cached in fields so that opening one again reuses the same instance and
     * shows it instead of adding a new one.
     */
    ConfirmDialogFragment orderFragment;
    FaqFragment questionFragment;
    VersionCheckFragment aboutFragment;
    WebPageFragment webViewFragment;

    MinorNumberListFragment removeMinorFragment;
    /**
     * Kept in a field so that onActivityResult can dismiss the picker after the pick comes back
     * with request code 1200.
     */
    ItemPickerDialog simSlotDialog;

    /**
     * Dispatches on the row's "code" entry, not on its position, because positions shift between
     * the two menu layouts. For example, position 0 is code 200 when logged out but code 100 when
     * logged in. A code with no case does nothing.
     */
    private void handleMenuItem(int position) {
        Map<String, Object> item = menuItems.get(position);
        // The cast assumes every row has an Integer under "code", which createMenuItem guarantees.
        int action = (Integer) item.get("code");
        switch (action) {
            case 100: {
                showRemoveMinorFragment();
                break;
            }
            case 110: {
                showSimSlotDialog();
                break;
            }
            case 200: {
                showQuestionFragment();
                break;
            }
            case 210: {
                // Codes 210 and 220 share one web page fragment and differ only in the page type
                // passed, 1 or 2.
                showWebViewFragment(1);
                break;
            }
            case 220: {
                showWebViewFragment(2);
                break;
            }
            case 230: {
                showAboutFragment();
                break;
            }
            case 240: {
                showFeedback();
                break;
            }
        }
    }

    /**
     * The keys "itemimageid" and "itemname" must match the from-array in initViews, which binds
     * them to R.id.icon and R.id.itemname. The "code" key is not bound to any view and is used
     * only for dispatch.
     */
    private Map<String, Object> createMenuItem(int code, int iconResource, String titleText) {
        Map<String, Object> item = new HashMap<>();
        item.put("code", code);
        item.put("itemimageid", iconResource);
        item.put("itemname", titleText);
        return item;
    }

    /**
     * Renames every row whose code matches, so duplicate codes are all renamed. It then notifies
     * the adapter so the ListView redraws. onActivityResult uses it to show the newly chosen slot
     * in row 110.
     */
    private void updateMenuItemName(int code, String menuTitle) {
        for (Map<String, Object> m : menuItems) {
            if ((Integer) (m.get("code")) == code) {
                m.put("itemname", menuTitle);
            }
        }
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Creates the fragment on first use. If it is not yet added, the method hides whatever is in
     * main_content and adds it. Otherwise it hides the current fragment and shows the cached one.
     * Both branches go on the back stack, so popping re-shows the hidden fragment.
     * showQuestionFragment and showRemoveMinorFragment follow the same pattern.
     */
    private void showAboutFragment() {
        if (aboutFragment == null) {
            aboutFragment = new VersionCheckFragment();
        }
        if (!aboutFragment.isAdded()) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                    .add(R.id.main_content, aboutFragment, "aboutFragment")
                    .addToBackStack(null)
                    .commit();
        } else {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                    .show(aboutFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Acts only when the init callback reports 200. A null config shows a toast, and a non-null
     * config launches the feedback page, whose result is ignored. Any other code gives no visible
     * response.
     */
    private void showFeedback() {
        UnicomAccount.getInstance().initFeedBackFuction(new UnicomAccount.initFeedConfigCallback() {
            @Override
            public void onResult(int i, String s, JSONObject jsonObject) {
                if (i == 200) {
                    if (jsonObject == null) {
                        Toast.makeText(getContext(), "意见反馈即将上线", Toast.LENGTH_SHORT).show();
                    } else {
                        UnicomAccount.getInstance().launchFeedBackPage(getActivity(), new UnicomAccount.FeedBackCallback() {
                            @Override
                            public void onResult(int i, String s) {
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Unlike the other show methods, this one hides this fragment directly through
     * getFragmentManager instead of looking up main_content. setPageType runs before the add or
     * show so that a reused instance receives the new page type.
     */
    private void showWebViewFragment(int pageType) {
        if (webViewFragment == null) {
            webViewFragment = new WebPageFragment();
        }
        webViewFragment.setPageType(pageType);
        if (!webViewFragment.isAdded()) {
            getFragmentManager().beginTransaction()
                    .hide(this)
                    .addToBackStack(null)
                    .add(R.id.main_content, webViewFragment, "myWebViewFragment")
                    .commit();
        } else {
            getFragmentManager().beginTransaction()
                    .hide(this)
                    .addToBackStack(null)
                    .show(webViewFragment)
                    .commit();
        }
    }

    private void showQuestionFragment() {
        if (questionFragment == null) {
            questionFragment = new FaqFragment();
        }
        if (!questionFragment.isAdded()) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                    .add(R.id.main_content, questionFragment, "questionFragment")
                    .addToBackStack(null)
                    .commit();
        } else {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                    .show(questionFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    private void showRemoveMinorFragment() {
        if (removeMinorFragment == null) {
            removeMinorFragment = new MinorNumberListFragment();
        }
        if (!removeMinorFragment.isAdded()) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                    .add(R.id.main_content, removeMinorFragment, "removeMinorFragment")
                    .addToBackStack(null)
                    .commit();
        } else {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                    .show(removeMinorFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Rebuilds the rows from application state. A null main number means logged out: the prompt
     * title, the plain icon, a hidden logout button and five info rows. Otherwise the main number
     * becomes the title, the signed-in icon and logout button appear, and row 100 comes first,
     * then row 110 only when there is more than one subscription, then the same five rows. For
     * example, two subscriptions with a default SIM in slot 1 give seven rows, with row 110
     * showing slot 1. No notifyDataSetChanged is needed, because this runs from onCreateView
     * before the list is first laid out.
     */
    private void refreshMenu() {
        SharedPreferences sharedPref = getActivity().getSharedPreferences("wxh", Context.MODE_PRIVATE);

        // The application field is set here and later used by showSimSlotDialog and
        // onActivityResult, so both depend on refreshMenu having run.
        application = (WxhApplication) getActivity().getApplication();
        if (application.getMainNumber() == null) {
            nicknameText.setText("请登录");
            loginStateIcon.setImageResource(R.drawable.user_icon);
            logoutButton.setVisibility(View.GONE);
            menuItems.clear();
            menuItems.add(createMenuItem(200, R.drawable.my_icon_1, "常见问题"));
            menuItems.add(createMenuItem(210, R.drawable.my_icon_2, "服务协议"));
            menuItems.add(createMenuItem(220, R.drawable.my_icon_6, "隐私政策"));
            menuItems.add(createMenuItem(230, R.drawable.my_icon_3, "关于应用"));
            menuItems.add(createMenuItem(240, R.drawable.my_icon_5, "意见反馈"));
        } else {
            nicknameText.setText(application.getMainNumber());
            loginStateIcon.setImageResource(R.drawable.user_icon_signin);
            logoutButton.setVisibility(View.VISIBLE);
            menuItems.clear();
            menuItems.add(createMenuItem(100, R.drawable.icon_del_sub_phone, "取消小号"));
            // With one subscription or none there is nothing to switch between, so row 110 is left
            // out.
            if (application.getSubscriptions().size() > 1) {
                if (application.getDefaultSim() == null) {
                    menuItems.add(createMenuItem(110, R.drawable.my_icon_7, "切换SIM卡"));
                } else {
                    // The title uses the default SIM's slot index when one is set. A null default
                    // gets the plain title.
                    menuItems.add(createMenuItem(110, R.drawable.my_icon_7, "切换SIM卡(当前:卡槽" + application.getDefaultSim().getSimSlotIndex() + ")"));
                }
            }
            menuItems.add(createMenuItem(200, R.drawable.my_icon_1, "常见问题"));
            menuItems.add(createMenuItem(210, R.drawable.my_icon_2, "服务协议"));
            menuItems.add(createMenuItem(220, R.drawable.my_icon_6, "隐私政策"));
            menuItems.add(createMenuItem(230, R.drawable.my_icon_3, "关于应用"));
            menuItems.add(createMenuItem(240, R.drawable.my_icon_5, "意见反馈"));
        }
        // The remote logout is fired without waiting for its callback. The local state is cleared
        // at once and observers are told false afterwards, so they read the already-cleared
        // values.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnicomAccount.getInstance().logout(new UnicomAccount.LogoutCallback() {
                    @Override
                    public void onResult(int i, String s) {

                    }
                });

                application.setMainNumber(null);
                application.getSubNumbers().clear();
                application.setDefaultSim(null);
                LoginManager.getInstance().setLoggedIn(false);
                AccountObservable.getInstance().notifyChanged(false);
                Intent intent = new Intent();
                // The result is reported before popping so that the target can react while this
                // fragment is still on the stack.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                getFragmentManager().popBackStack();
                // popBackStack is queued, so the fragment is still attached and getContext is
                // available here. Only API levels below 26 get SubNumberNotificationHelper.cancelAllNotifications.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    SubNumberNotificationHelper.getInstance().cancelAllNotifications(getContext());
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The adapter is created over menuItems while the list is still empty. refreshMenu fills it
     * afterwards.
     */
    private void initViews(View rootView) {

        backButton = (ImageView) rootView.findViewById(R.id.backButton);
        loginStateIcon = (ImageView) rootView.findViewById(R.id.logostate);
        nicknameText = (TextView) rootView.findViewById(R.id.nickname);
        menuList = (ListView) rootView.findViewById(R.id.listview);
        menuAdapter = new SimpleAdapter(
                getContext(),
                menuItems,
                R.layout.item_menu_list,
                new String[]{"itemimageid", "itemname"},
                new int[]{R.id.icon, R.id.itemname});
        menuList.setAdapter(menuAdapter);
        logoutButton = (Button) rootView.findViewById(R.id.logoutButton);

        menuList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleMenuItem(position);
            }
        });
    }

    /**
     * The picker's labels come from buildSimSlotLabels, and the chosen index comes back under
     * request code 1200. onActivityResult uses that index directly as a position in
     * getSubscriptions, so the labels must follow the same order as the subscriptions.
     */
    private void showSimSlotDialog() {
        simSlotDialog = ItemPickerDialog.newInstanceWithTitle(
                "请选择主号的卡槽",
                application.buildSimSlotLabels());
        simSlotDialog.setTargetFragment(this, 1200);
        simSlotDialog.show(getFragmentManager(), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WoAnalytics.getInstance().startPage(getContext(), TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resets the status bar colour each time the view is created, because the screen shown
        // before may have changed it.
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.main_color));
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_account_menu_list, container, false);

        initViews(rootView);
        refreshMenu();
        return rootView;
    }

    /**
     * Pairs with startPage in onCreate so that the analytics page is closed under the same TAG.
     */
    @Override
    public void onDestroy() {
        WoAnalytics.getInstance().endPage(getContext(), TAG);
        super.onDestroy();
    }

    /**
     * Reports RESULT_OK rather than RESULT_CANCELED, the same result logout reports, and then pops
     * this screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        getFragmentManager().popBackStack();
    }

    /**
     * Dispatches on request code. For 1200 with RESULT_OK, the picker is dismissed and
     * "selectItem" is read with a default of -1, which means no pick and is skipped. For example,
     * a pick of 1 makes getSubscriptions().get(1) the default, saves that subscription's SIM slot
     * index under "select_sim_slotid" in the "wxh" preferences, and renames row 110. For 9100 with
     * a non-null OK result, the decoded text is shown in a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000: {
                orderFragment.dismiss();
                break;
            }
            case 1100: {
                orderFragment.dismiss();
                break;
            }
            case 1200: {
                if (resultCode == Activity.RESULT_OK) {
                    simSlotDialog.dismiss();
                    // This value is an index into the subscription list, not a SIM slot number.
                    // The slot number that is stored comes from the subscription itself.
                    int slot = data.getIntExtra("selectItem", -1);
                    if (slot > -1) {
                        application.setDefaultSim(application.getSubscriptions().get(slot));
                        // commit writes synchronously, so the saved slot is on disk before the row
                        // title changes.
                        getContext().getSharedPreferences("wxh", Context.MODE_PRIVATE)
                                .edit()
                                .putInt("select_sim_slotid", application.getSubscriptions().get(slot).getSimSlotIndex())
                                .commit();
                        updateMenuItemName(110,"切换SIM卡(当前:卡槽" + application.getDefaultSim().getSimSlotIndex() + ")");
                    }
                }
                break;
            }
            case 9100: {
                // 推荐人
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String counselator = data.getStringExtra("codedContent");
                    Bitmap source = data.getParcelableExtra("codedBitmap");
                    Toast.makeText(getContext(), "推荐人：" + counselator, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

}
