/*
 * Shows the signed-in user's nickname in a welcome line with two buttons: one upgrades the account
 * through a registration screen, the other logs out and returns to the login screen. onCreate
 * starts a remote login-config query, whose callback stores the allowed registration ways as a bit
 * mask in registerWay, then builds the views. doUpgradeAccount reads that mask, opening the single
 * allowed registration screen directly or a chooser dialog when several are allowed. When a result
 * of 200 arrives for a request code equal to this activity's hashCode, user info is refreshed and
 * the activity closes with the refresh error code as its result.
 */
package cn.wo.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class AccountCenterActivity extends Activity {

    private TextView mWelcomeTv;
    private TextView mUpgradeBtn;
    private TextView mSwitchBtn;
    /**
     * Bit mask of allowed registration ways from the remote config; it stays 0 until the config
     * callback sets it, and with 0 an upgrade click does nothing.
     */
    private int registerWay;
    /**
     * Created on the first upgrade click that has several ways, then reused and given new
     * arguments on each later click.
     */
    private ResetMethodChooseDialog dialogFragment;

    private void configTheme() {
        // 配置主题
        ThemeConfig themeConfig = UnicomAccount.getInstance().getThemeConfig();
        if (themeConfig != null) {
            customButton(themeConfig.getColor());
        }
    }

    /**
     * One GradientDrawable with a 24dp corner radius and a 0.5dp stroke in the theme color serves
     * as the background of both buttons; no fill color is set.
     */
    private void customButton(int color) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(ValidationUtils.dpToPx(this, 24.0f));
        bg.setStroke(ValidationUtils.dpToPx(this, 0.5f), color);

        mUpgradeBtn.setBackground(bg);
        mUpgradeBtn.setTextColor(color);

        mSwitchBtn.setBackground(bg);
        mSwitchBtn.setTextColor(color);
    }

    /**
     * Sets the given code as the activity result before closing, so the caller receives the
     * refresh error code.
     */
    private void finish(int errCode) {
        setResult(errCode);
        finish();
    }

    private void initView() {
        mWelcomeTv = (TextView) findViewById(R.id.tv_welcome);
        mWelcomeTv.setText(String.format(getResources().getString(R.string.unicom_account_welcome_pattern),
                UnicomAccount.getInstance().getUserInfo().getNickName()));

        mUpgradeBtn = (TextView) findViewById(R.id.btn_upgrade);
        mSwitchBtn = (TextView) findViewById(R.id.btn_switch);

        mUpgradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doUpgradeAccount();
            }
        });

        // Opens a confirmation dialog first; only its positive click does anything, and the
        // negative click takes no action here.
        mSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticeDialogFragment dialog = NoticeDialogFragment.newInstance(
                        getResources().getString(R.string.unicom_account_switch_account_warning),
                        getResources().getString(R.string.unicom_account_go_back_upgrade),
                        getResources().getString(R.string.unicom_account_goon_switch));
                dialog.setListener(new NoticeDialogFragment.NoticeDialogListener() {
                    @Override
                    public void onPositiveClick() {
                        // The logout errCode is not checked, so the login screen opens with the
                        // extra "first" whatever the logout outcome.
                        UnicomAccount.getInstance().logout(new UnicomAccount.LogoutCallback() {
                            @Override
                            public void onResult(int errCode, String message) {
                                finish();
                                Intent intent = new Intent(AccountCenterActivity.this, UnicomLoginActivity.class);
                                intent.putExtra("first", "first");
                                startActivity(intent);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
                dialog.show(getFragmentManager(), "noticeDialog");
            }
        });

        // Runs last because customButton uses mUpgradeBtn and mSwitchBtn, which must already be
        // assigned above.
        configTheme();
    }

    private void queryClauseUrls() {
        // The callback ignores its errCode and message and reads the stored config from
        // UnicomAccount instead.
        UnicomAccount.getInstance().queryLoginConfig(new UnicomAccount.QueryNetConifgCallback() {
            @Override
            public void onResult(int errCode, String message) {
                RemoteConfig config = UnicomAccount.getInstance().getLoginConfig();
                registerWay = config.registerWay;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only when both the request code and the result code match; any other result just
        // passes to super.
        if (requestCode == hashCode() && resultCode == 200) {
            UnicomAccount.getInstance().refreshUserInfo(new UnicomAccount.RefreshUserInfoCallback() {
                @Override
                public void onResult(int errCode, String message) {
                    finish(errCode);
                }
            });
        }

        // Runs in every case, right after the refresh has been started.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 统计可用方式数量 (二进制中 1 的个数)
    private int countWays(int registerWay) {
        int count = 0;
        while (registerWay != 0) {
            count++;
            // Clearing the lowest set bit once per loop counts the set bits; for 6 (110) the value
            // goes 6, 4, 0, so the count is 2.
            registerWay = registerWay & (registerWay - 1);
        }
        return count;
    }

    /**
     * Called from the upgrade button's click listener.
     */
    void doUpgradeAccount() {
        int count = countWays(registerWay);

        if (count == 0) {            // 没有方式可升级, 不处理
            return;
        } else if (count == 1) {    // 只有一种方式可升级

            // When the one set bit matches none of the three flags, no screen is launched and the
            // method simply returns.
            if ((registerWay & RemoteConfig.REGISTER_EMAIL) != 0) {
                EmailRegisterActivity.launch(this, true);
            } else if ((registerWay & RemoteConfig.REGISTER_MOBILE) != 0) {
                MobileRegisterActivity.launch(this, true);
            } else if ((registerWay & RemoteConfig.REGISTER_USER_NAME) != 0) {
                UserRegisterActivity.launch(this, true);
            }

            return;
        }

        // Reusing the same fragment keeps one chooser instance for the whole life of the activity.
        if (null == dialogFragment) {
            dialogFragment = new ResetMethodChooseDialog();
        }

        // Items are added in bit order 2, 8, 4, which is the order the chooser lists them.
        ArrayList<ResetMethodChooseDialog.ItemHolder> items = new ArrayList<>(count);
        // The list can end up shorter than count when the mask also has bits outside these three
        // flags, since only known flags add a row.
        if ((registerWay & RemoteConfig.REGISTER_MOBILE) != 0) {    // 支持手机号注册
            ResetMethodChooseDialog.ItemHolder item = new ResetMethodChooseDialog.ItemHolder(
                    getResources().getString(R.string.unicom_account_upgrade_mobile),
                    R.drawable.unicom_account_ic_choose_mobile, new ResetMethodChooseDialog.ItemListener() {
                        @Override
                        public void onSelected() {
                            // Each row launches its registration screen with the same true flag
                            // that the single-way path passes.
                            MobileRegisterActivity.launch(AccountCenterActivity.this, true);
                        }
                    });

            items.add(item);
        }

        if ((registerWay & RemoteConfig.REGISTER_EMAIL) != 0) {    // 支持邮箱注册
            ResetMethodChooseDialog.ItemHolder item = new ResetMethodChooseDialog.ItemHolder(
                    getResources().getString(R.string.unicom_account_upgrade_email),
                    R.drawable.unicom_account_ic_choose_email, new ResetMethodChooseDialog.ItemListener() {
                        @Override
                        public void onSelected() {
                            EmailRegisterActivity.launch(AccountCenterActivity.this, true);
                        }
                    });

            items.add(item);
        }

        if ((registerWay & RemoteConfig.REGISTER_USER_NAME) != 0) {    // 支持简单注册
            ResetMethodChooseDialog.ItemHolder item = new ResetMethodChooseDialog.ItemHolder(
                    getResources().getString(R.string.unicom_account_upgrade_user),
                    R.drawable.unicom_account_ic_choose_user, new ResetMethodChooseDialog.ItemListener() {
                        @Override
                        public void onSelected() {
                            UserRegisterActivity.launch(AccountCenterActivity.this, true);
                        }
                    });

            items.add(item);
        }

        Bundle args = new Bundle();
        // The rows and the title travel to the chooser through the fragment's arguments bundle.
        args.putSerializable("item_list", items);
        args.putString("dialog_title",
                getResources().getString(R.string.unicom_account_pls_select_upgrade_ways));

        dialogFragment.setArguments(args);
        dialogFragment.show(getFragmentManager(), "dialog");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unicom_account_activity_account_center);

        // queryClauseUrls runs before initView, but registerWay only changes when its callback
        // runs, so an earlier upgrade click sees the previous value.
        StatusBarUtils.applyStatusBarStyle(this);

        queryClauseUrls();
        initView();
    }
}
