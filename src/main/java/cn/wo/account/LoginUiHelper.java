/*
 * Builds the configuration for the one-key login dialog and wires the extra login entries (wechat,
 * qq, weibo, switch account) into it. buildLoginDialog turns the remotely supplied clause names
 * and URLs into the agreement prompt text and two privacy labels, and returns a LoginUiConfig.
 * setupLoginOptions inflates the entry row, shows entries according to the loginWay bit mask, and
 * installs prompt-only click handlers. It then registers, through setDialogListener, a listener
 * that swaps those handlers for real login launches while the privacy box is checked. Static state
 * is shared: agreementText is written only by buildLoginDialog and read by the prompt handlers, so
 * it should run before any entry is clicked; privacyChecked is read by buildLoginDialog and
 * written by the listener and by each login result.
 */
package cn.wo.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sdk.core.AuthManager;
import app.login.ui.DialogManager;
import app.login.ui.LocalizedLabel;
import app.login.ui.LoginUiConfig;
import app.login.ui.LoginUiListener;
import app.login.ui.LoginViewBinding;
import util.ToastUtils;

public class LoginUiHelper {
    /**
     * Held statically so the checkbox listener can replace its click handler; each
     * setupLoginOptions call points it at the newly inflated view.
     */
    private static LinearLayout wechatButton;

    /**
     * Public and mutable; buildLoginDialog uses it as the checkbox's initial state, while
     * setupLoginOptions and every third-party result reset it to false.
     */
    public static boolean privacyChecked = false;
    /**
     * The prompt shown by the entries while the privacy box is unchecked, also used as the
     * dialog's error text.
     */
    private static String agreementText;

    // 判断微博是否安装
    public static boolean isWeiboInstalled(Context context) {
        // Scans every package returned with flags 0 and compares names lowercased with
        // Locale.ENGLISH, so case differences still match; newer Android versions limit this list
        // by package visibility rules.
        PackageManager pm = context.getApplicationContext().getPackageManager();
        if (pm == null) {
            return false;
        }
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            String packageName = packageInfos.get(i).packageName;
            String lower = packageName.toLowerCase(Locale.ENGLISH);
            if ("com.sina.weibo".equals(lower)) {
                return true;
            }
        }
        return false;
    }

    public static LoginUiConfig buildLoginDialog(Context context) {
        // Copies the remote lists into new lists; addAll throws NullPointerException if either
        // configured list is null.
        RemoteConfig loginConfig = UnicomAccount.getInstance().getLoginConfig();
        ArrayList<String> clauseNameList =new ArrayList<>();
        ArrayList<String> clauseUrlList = new ArrayList<>();
        clauseNameList.addAll(loginConfig.clauseNameList);
        clauseUrlList.addAll(loginConfig.clauseUrlList);
        // The prompt names at most the first three clauses; with none, it ends at the separator
        // after the fixed clause.
        if(clauseNameList.size()==1) {
            agreementText = "请先阅读并同意《联通统一认证服务条款》、《" + clauseNameList.get(0) + "》";
        }else if(clauseNameList.size()==2) {
            agreementText = "请先阅读并同意《联通统一认证服务条款》、《" + clauseNameList.get(0) + "》和《" + clauseNameList.get(1) + "》";
        }else if(clauseNameList.size()>=3) {
            agreementText = "请先阅读并同意《联通统一认证服务条款》、《" + clauseNameList.get(0) + "》和《" + clauseNameList.get(1) + "》和《" + clauseNameList.get(2) + "》";
        }else{
            agreementText = "请先阅读并同意《联通统一认证服务条款》、";
        }
        List<LocalizedLabel> items = new ArrayList<>();



        // Two labels are always created; when the lists are shorter, a label gets the text 《》 and
        // an empty URL, e.g. one configured clause leaves the second label empty.
        LocalizedLabel labelText = new LocalizedLabel();
        labelText.setPrimaryTexts(new String[]{"《"+(clauseNameList.size()>=1?clauseNameList.get(0) :"")+"》", "item one"});
        // &flag=0 is appended as plain text with no ? added, so the configured URL must already
        // carry a query part for it to be a parameter.
        labelText.setUrl(clauseUrlList.size()>=1 ?clauseUrlList.get(0) +"&flag=0" : "");
        labelText.setLinkColor(Color.parseColor("#666666"));
        labelText.setSortOrder(1);
        // Only the first label sets its own separator texts.
        labelText.setSeparatorTexts(new String[]{"、", " 、 "});

        LocalizedLabel labelText2 = new LocalizedLabel();
        labelText2.setPrimaryTexts(new String[]{"《"+(clauseNameList.size()>=2?clauseNameList.get(1) :"")+"》", "item two"});
        labelText2.setUrl(clauseUrlList.size()>=2 ?clauseUrlList.get(1) +"&flag=0" : "");
        labelText2.setLinkColor(Color.parseColor("#666666"));
        labelText2.setSortOrder(2);

        items.add(labelText);
        items.add(labelText2);

        UnicomAccount.getInstance().getThemeConfig().getText();
        String logoName;
        // Falls back to default resource names only when the shared instance returns null; an
        // empty string is passed through unchanged.
        if(UnicomAccount.getInstance().getOneKeyLoginLogo()==null){
            logoName ="unicom_login_logo";
        }else{
            logoName =  UnicomAccount.getInstance().getOneKeyLoginLogo();
        }
        UnicomAccount.getInstance().getThemeConfig().getColor();
        String btnBg;
         if( UnicomAccount.getInstance().getOnekeyDrawable() ==null){
             btnBg = "unicom_btn_bg";
         }else{
             btnBg = UnicomAccount.getInstance().getOnekeyDrawable();
         }

        // The checkbox's initial state comes from privacyChecked at this moment, and agreementText
        // becomes the error text shown when login is tried without agreeing.
        LoginUiConfig build = new LoginUiConfig.LoginUiConfigBuilder()
                .setBackgroundImage("unicom_account_shape_dialog_bg")
                .setPrivacyLayout(false,0,0,0,0,false)
                .setSystemBarOptions(0,0,true)
                .setNavColorAndLoginOptions(0XFF3973FF, 0x31, true, false)

                .setTitleAndPrivacyItemOptions(new String[]{"一键登录", "login"}, Color.WHITE, 17, false, new String[]{"服务条款", "Agreement"}, Color.BLACK, 17)
                .setBackButtonAndCheckboxOptions("unicom_login_left_black", 34, 41, false, 12)
                .setLogoOptions(logoName, 87, 87, false, 115, 0, 0)
                .setNumberOptions(Color.parseColor("#FF000000"), 24, 200, 0, 0)
                .setSwitchAccountOptions(new String[]{"切换号码", "switch account"}, Color.parseColor("#666666"), 14, false, 249, 0, 0)
                .setLoginBtnBackgroundAndSize(btnBg, 268, 36, 324, 0, 0)
                .setLoginBtnBackgroundUnchecked("unicom_btn_bg2")
                .setLoginBtnTextOptions(new String[]{"一键登录", "login"}, Color.WHITE, 15)
                .setSloganOptions(0xFFA8A8A8, 10, 382, 0, 0)
                .setCheckboxImages("select_checkbox_background_false", "select_checkbox_background_true", 15, 15, privacyChecked)
                .setPrivacyBoxLayout(320, 0, 18, 0)
                .setPrivacyLineOptions(Color.parseColor("#666666"), Color.parseColor("#1989FA"), 14)
                .setPrefixTexts(new String[]{"我已阅读并同意", "Agree to "})
                .setSuffixTexts(new String[]{"", " and login with this phone"})
                .setErrorTexts(new String[]{agreementText, "Please agree to the terms of service."})
                .setSeparatorTexts(new String[]{"、", "、"})
                .setPrivacyItems(items)
                .setPrivacyAgreementRequired(true)
                .setStartAnims("in_activity", "out_activity")
                .setFinishAnims("out_activity", "in_activity")
                .build();
        return build;
    }


    /**
     * 判断是否安装微信
     */
    public static boolean isWeChatInstalled(Context context) {
        // Unlike the weibo check, names are compared exactly without lowercasing; a null package
        // list gives false.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }

            }
        }
        return false;
    }

    public static void setupLoginOptions(final Context context, final Activity activity, final UnicomAccount.UnicomGroupCallback callback) {
        // loginWay is a bit mask whose bits are tested against the RemoteConfig constants, e.g.
        // ValidationUtils.parseFlagBits builds such a mask from a comma list.
        int loginWay = UnicomAccount.getInstance().getLoginConfig().loginWay;
        // Inflated with no parent, so its layout params must be set by hand below.
        LinearLayout relativeView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.relative_item_view, null);

        LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, // 宽度
                LinearLayout.LayoutParams.WRAP_CONTENT // 高度
        );

// 设置外边距
        layoutParams.setMargins(
                dpToPx(context, 50 - 15),  // 左边距
                dpToPx(context, 400),  // 上边距
                0,  // 右边距
                0   // 下边距
        );
        relativeView.setGravity(Gravity.CENTER);
// 将布局参数应用到布局上
        relativeView.setLayoutParams(layoutParams);




        wechatButton = relativeView.findViewById(R.id.weixin);
        LinearLayout qqLayout = relativeView.findViewById(R.id.qq);
        LinearLayout accountLayout = relativeView.findViewById(R.id.switch_login);
        LinearLayout weiboLayout = relativeView.findViewById(R.id.weibo);
        LinearLayout other_login_layout = relativeView.findViewById(R.id.ll_other_login);

        // Each third-party entry shows only when its own bit is set in loginWay.
        if ((loginWay & RemoteConfig.LOGIN_WECHAT) != 0) {
            wechatButton.setVisibility(View.VISIBLE);
        } else {
            wechatButton.setVisibility(View.GONE);

        }

        if ((loginWay & RemoteConfig.LOGIN_QQ) != 0) {
            qqLayout.setVisibility(View.VISIBLE);
        } else {
            qqLayout.setVisibility(View.GONE);

        }

        if ((loginWay & RemoteConfig.LOGIN_WEIBO) != 0) {
            weiboLayout.setVisibility(View.VISIBLE);
        } else {

            weiboLayout.setVisibility(View.GONE);
        }

        // The account entry shows when any of the user name, email or phone bits is set.
        if (((loginWay & RemoteConfig.LOGIN_USER_NAME)) != 0 || ((loginWay & RemoteConfig.LOGIN_EMAIL)) != 0 || ((loginWay & RemoteConfig.LOGIN_PHONE)) != 0) {
            accountLayout.setVisibility(View.VISIBLE);

        } else {

            accountLayout.setVisibility(View.GONE);

        }

        // The container becomes INVISIBLE, keeping its space, only when all four entries are
        // hidden; otherwise it stays visible.
        if (accountLayout.getVisibility() == View.GONE) {
            if (qqLayout.getVisibility() == View.GONE && wechatButton.getVisibility() == View.GONE && weiboLayout.getVisibility() == View.GONE) {
                other_login_layout.setVisibility(View.INVISIBLE);
            } else {
                other_login_layout.setVisibility(View.VISIBLE);
            }
        } else {
            other_login_layout.setVisibility(View.VISIBLE);
        }

        // Until the privacy box is checked, every third-party entry only shows the agreement
        // prompt. The dialog opens with the box unchecked, also after one closed while checked.
        privacyChecked = false;
        if (!LoginUiHelper.privacyChecked) {
            // These handlers only toast agreementText, which is whatever the last buildLoginDialog
            // call set.
            wechatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.show(context, LoginUiHelper.agreementText);
                    return;
                }
            });
            qqLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.show(context, LoginUiHelper.agreementText);
                    return;
                }
            });
            weiboLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.show(context, LoginUiHelper.agreementText);
                    return;
                }
            });
        }

        // Each checkbox change replaces the three click handlers, so an entry always follows the
        // most recent checked state it was told about.
        setDialogListener(new LoginUiListener() {
            // 隐私条款的监听
            @Override
            public void onCheckStateChange(boolean isChecked) {
                super.onCheckStateChange(isChecked);
                privacyChecked = isChecked;
                if (isChecked) {
                    wechatButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // With the app installed, the wechat flag is set on the shared
                            // instance and WxEmptyActivity is started; its result code and msg
                            // extra are forwarded. A null result intent means the callback is not
                            // called and privacyChecked is not reset.
                            if (isWeChatInstalled(context)) {
                                UnicomAccount.getInstance().setWeChatLogin(true);

                              ActivityLauncher.getInstance().with(activity).target(WxEmptyActivity.class).start(new ActivityLauncher.ActivityResultListener() {
                                    @Override
                                    public void onActivityResult(int resultCode, Intent data) {
                                        if (data != null) {
                                            if (resultCode == 200) {

                                                callback.onResult(resultCode, data.getStringExtra("msg"));
                                                // Clearing the flag does not untick the box or
                                                // restore the prompt handlers; those change only on
                                                // the next checkbox event.
                                                privacyChecked = false;
                                            } else {
                                                callback.onResult(resultCode, data.getStringExtra("msg"));
                                                privacyChecked = false;
                                            }
                                        }
                                    }});
                            } else {
                                ToastUtils.show(context, "当前手机没有安装微信无法使用微信登录");
                            }
                        }
                    });
                    qqLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // No install check here; the qq result is forwarded as is and the flag
                            // is cleared.
                            UnicomAccount.getInstance().launchQQLoginActivity(activity, new UnicomAccount.UnicomGroupCallback() {
                                @Override
                                public void onResult(int resultCode, String msg) {
                                    callback.onResult(resultCode, msg);
                                    privacyChecked = false;
                                }
                            });


                        }
                    });
                    weiboLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both branches make the same call, so the weibo login activity starts
                            // whether or not the package is found.
                            if (isWeiboInstalled(context)) {
                                UnicomAccount.getInstance().launchWeiboLoginActivity(activity, new UnicomAccount.QQLoginCallback() {
                                    @Override
                                    public void onResult(int resultCode, String msg) {
                                        callback.onResult(resultCode, msg);
                                        privacyChecked = false;
                                    }
                                });
                            } else {
                                UnicomAccount.getInstance().launchWeiboLoginActivity(activity, new UnicomAccount.QQLoginCallback() {
                                    @Override
                                    public void onResult(int resultCode, String msg) {
                                        callback.onResult(resultCode, msg);
                                        privacyChecked = false;
                                    }
                                });
                            }
                        }
                    });
                } else {

                    // Unchecking puts back the prompt-only handlers.
                    wechatButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtils.show(context, LoginUiHelper.agreementText);
                            return;
                        }
                    });
                    qqLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtils.show(context, LoginUiHelper.agreementText);
                            return;
                        }
                    });
                    weiboLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtils.show(context, LoginUiHelper.agreementText);
                            return;
                        }
                    });
                }

            }
        });
// 切换号码逻辑

        accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch entry is not gated by the privacy box; it opens UnicomLoginActivity
                // with the extra first, ignores its result, and dismisses the dialog immediately
                // after starting it.
                Bundle bundle = new Bundle();
                bundle.putString("first", "first");
                ActivityLauncher.getInstance().with(activity).target(UnicomLoginActivity.class).extras(bundle).start(new ActivityLauncher.ActivityResultListener() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {

                    }
                });
                DialogManager.getInstance().dismiss();
            }
        });
//自定义view
        DialogManager.getInstance().addCustomView("title_button", new LoginViewBinding.LoginViewBindingBuilder().setView(relativeView)
                .setPosition(0)
                .setListener(new LoginUiListener() {
                    // The row is added at position 0 under the key title_button; this listener's
                    // callbacks do nothing, so all behavior comes from the click handlers set
                    // above.
                    @Override
                    public void onShow(Context context, View view) {
                    }

                    @Override
                    public void onClick(Context context, View view) {
                    }
                }).build());


        // Replaces the dialog's UI listener with one whose login button callback does nothing.
        DialogManager.getInstance().setUiListener(new LoginUiListener() {
            @Override
            public void onUserClickLoginBtn(Context context) {
            }
        });
    }
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 35 dp at density 2.75
     * gives 96.25 + 0.5 = 96.75, so 96 px.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static void setDialogListener(LoginUiListener listener) {
        // The checkbox listener is registered as AuthManager's prefetch listener; the handler
        // swapping above runs only if onCheckStateChange is delivered through it.
        AuthManager.getInstance().setPrefetchListener(listener);
    }

}
