/*
 * Builds and drives a one-tap login authorization screen, styled entirely from the LoginUiConfig
 * that AuthManager holds. onCreate reads the config and inflates the layout, then initView runs
 * three setup passes in order (navigation bar, content views, privacy text) and finally attaches
 * any custom views that AuthManager supplies. User actions are turned into JSON result strings and
 * handed to AuthManager's login callback: login, cancel (from the back button or the nav button)
 * and account switching. The UI setup methods share the layoutParams field as scratch space and
 * read uiConfig, so uiConfig must be loaded before initView runs. onDestroy detaches the custom
 * views and then clears AuthManager's handlers.
 */
package com.unicom.xiaowo.account.shield.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.login.ui.AuthConfig;
import app.login.ui.LocalizedLabel;
import app.login.ui.LoginUiConfig;
import app.login.ui.LoginUiListener;
import app.login.ui.LoginViewBinding;

import util.DensityUtil;
import util.ResourceUtil;

import helper.PrivacyTextUtil;
import util.ExitManager;
import util.HashUtils;
import util.OperatorInfo;
import util.ToastUtils;

import sdk.core.AuthManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 一键登录授权页
 */
public class LoginActivity extends FragmentActivity {

    /**
     * Declared as a plain View but cast to TextView when styled in setupContentViews, so the
     * layout must give this id a TextView or a subclass.
     */
    private View switchView;
    private View submitLayout;
    private View navButton;
    /**
     * Set to this at the start of onCreate; every ResourceUtil lookup and every listener callback
     * in this class reads it.
     */
    private Context context;
    private TextView navTitleView;
    private RelativeLayout navLayout;
    private RelativeLayout mainLayout;
    private TextView submitView;
    /**
     * Shared scratch reference that several setup steps reuse; each step reloads it from its own
     * view's getLayoutParams before changing it, so no values carry over between views.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private TextView numberView;
    private TextView loginView;
    private TextView paramView;
    /**
     * Fetched from AuthManager in onCreate before any setup method runs; almost every styling
     * decision here reads it, and a null config would make the setup methods throw inside their
     * own catch blocks.
     */
    private LoginUiConfig uiConfig;
    /**
     * Read only in onResume, where it is passed to PrivacyTextUtil.applyTheme when fallbackMode is
     * true.
     */
    private AuthConfig customConfig;

    /**
     * Assigned in setupPrivacyText and read by the login button's click listener to decide whether
     * login may go ahead.
     */
    private CheckBox privacyCheckBox;
    private LinearLayout.LayoutParams privacyLayoutParams;
    /**
     * Starts false; each branch that tests it picks either the normal UI path or a fallback path.
     */
    private boolean fallbackMode = false; // 降级标志

    /**
     * Order matters: setupContentViews assigns mainLayout and submitLayout, which the checkbox
     * listener and addCustomViews use, and setupNavBar assigns navLayout, which addCustomViews
     * also needs.
     */
    private void initView() {
        setupNavBar();
        setupContentViews();
        setupPrivacyText();
        if (fallbackMode) {
            handleStartFallback();
        } else {
            addCustomViews(context);
        }
    }

    /**
     * 在布局中添加自定义 View
     * @param context 上下文
     */
    private void addCustomViews(Context context) {
        // The outer try guards the map lookup; the inner try per entry keeps one broken binding
        // from stopping the rest from being added.
        try {
            if (fallbackMode) {
                return;
            }
            // Each entry's view is wired up, placed in a container, and then announced through its
            // listener's onShow.
            final HashMap<String, LoginViewBinding> bindings = AuthManager.getInstance().getHandlers();
            if (bindings == null) {
                return;
            }
            for (final String key : bindings.keySet()) {
                try {
                    View handlerView = bindings.get(key).getView();
                    // The click handler looks up the binding by key at click time rather than
                    // holding a captured reference, so it sees whatever entry is in the map when
                    // the click happens.
                    handlerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bindings.get(key).getListener().onClick(context, v);
                        }
                    });
                    // Position 1 puts the view in the navigation bar; any other value puts it in
                    // the main content layout. removeCustomViews uses the same test so that each
                    // view is removed from the container it was added to.
                    if (bindings.get(key).getPosition() == 1) {
                        navLayout.addView(handlerView);
                    } else {
                        mainLayout.addView(handlerView);
                    }
                    // onShow is called after addView, so the listener gets a view that already has
                    // a parent.
                    bindings.get(key).getListener().onShow(context, handlerView);
                } catch (Exception exp) {
                    // A failure here skips only this one binding; views added earlier stay in
                    // place.
                    exp.printStackTrace();
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Builds the privacy row: it positions the container, sizes and wires the consent checkbox,
     * and fills the text view with the operator agreement followed by the configured privacy
     * items, all sorted by sort order.
     */
    private void setupPrivacyText() {
        try {
            List<LocalizedLabel> labels = new ArrayList<>();
            // When fallbackMode is set, throw null raises a NullPointerException that the catch at
            // the end of this method logs, so none of the privacy row is configured.
            if (fallbackMode) {
                throw null;
            }
            // The flag from isPrivacyAgreementRequired picks which title variant buildAgreement
            // uses; the result is always placed in the label list below.
            final LocalizedLabel accessCodeProtocolDO = buildAgreement(uiConfig.isPrivacyAgreementRequired());
            if (fallbackMode) {
                throw null;
            }
            final LinearLayout accessCodePrivacyLayout =
                    findViewById(ResourceUtil.getId(context, "unicom_one_login_privacy_ll"));
            // Width comes from config in dp while height wraps the content. addRule adds to any
            // rules the layout file already declares and does not replace them.
            layoutParams = (RelativeLayout.LayoutParams) accessCodePrivacyLayout.getLayoutParams();
            layoutParams.width = DensityUtil.dpToPx(uiConfig.getPrivacyBoxWidth());
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            // A left margin of 0 centers the block; otherwise it is pinned left with that margin.
            // Vertically, a bottom margin of 0 pins it to the top with the top margin; any other
            // bottom margin pins it to the bottom.
            if (uiConfig.getPrivacyBoxMarginLeft() == 0) {
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.leftMargin = DensityUtil.dpToPx(uiConfig.getPrivacyBoxMarginLeft());
            }
            if (uiConfig.getPrivacyBoxMarginBottom() == 0) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.topMargin = DensityUtil.dpToPx(uiConfig.getPrivacyBoxMarginTop());
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.bottomMargin = DensityUtil.dpToPx(uiConfig.getPrivacyBoxMarginBottom());
            }
            accessCodePrivacyLayout.setLayoutParams(layoutParams);

            // The checkbox is sized from the checkbox width and height settings; setupNavBar sizes
            // the back button from the same two settings.
            privacyCheckBox = findViewById(ResourceUtil.getId(context, "unicom_one_login_check"));
            privacyLayoutParams = (LinearLayout.LayoutParams) privacyCheckBox.getLayoutParams();
            privacyLayoutParams.width = DensityUtil.dpToPx(uiConfig.getCheckboxWidth());
            privacyLayoutParams.height = DensityUtil.dpToPx(uiConfig.getCheckboxHeight());
            privacyCheckBox.setLayoutParams(privacyLayoutParams);
            // The listener is attached before the initial setChecked call further down.
            // CompoundButton notifies it only when the checked state actually changes, so the
            // initial call may or may not trigger it.
            privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The prefetch listener hears about every change in the check state, including
                    // the one caused by setChecked(true) during setup.
                    LoginUiListener uiListener = AuthManager.getInstance().getPrefetchListener();
                    if (uiListener != null) {
                        uiListener.onCheckStateChange(isChecked);
                    }
                    // The checkbox and the login button change together: checked shows the checked
                    // image and the normal button background, unchecked shows the unchecked image
                    // and getLoginBtnBackgroundOrDefault.
                    if (isChecked) {
                        privacyCheckBox.setBackgroundResource(
                                ResourceUtil.getDrawable(context, uiConfig.getCheckboxCheckedImage())
                        );
                        submitLayout.setBackgroundResource(
                                ResourceUtil.getDrawable(context, uiConfig.getLoginBtnBackground())
                        );
                    } else {
                        privacyCheckBox.setBackgroundResource(
                                ResourceUtil.getDrawable(context, uiConfig.getCheckboxUncheckedImage())
                        );
                        submitLayout.setBackgroundResource(
                                ResourceUtil.getDrawable(context, uiConfig.getLoginBtnBackgroundOrDefault())
                        );
                    }
                }
            });
            // The background is also set directly here because the listener does not run when
            // setChecked leaves the state unchanged, and that would leave the checkbox without its
            // image.
            if (uiConfig.isLoginAutoCheck()) {
                privacyCheckBox.setChecked(true);
                privacyCheckBox.setBackgroundResource(
                        ResourceUtil.getDrawable(context, uiConfig.getCheckboxCheckedImage())
                );
            } else {
                privacyCheckBox.setChecked(false);
                privacyCheckBox.setBackgroundResource(
                        ResourceUtil.getDrawable(context, uiConfig.getCheckboxUncheckedImage())
                );
            }
            // paramView is the single text view that PrivacyTextUtil fills with every label.
            paramView = findViewById(ResourceUtil.getId(context, "unicom_one_login_param_tv"));
            paramView.setTextColor(uiConfig.getPrivacyLineColor());
            paramView.setTextSize(uiConfig.getPrivacyTextSize());

            // The agreement borrows the link color of the first configured privacy item. It falls
            // back to black when the list is null or empty.
            if (uiConfig.getPrivacyItems() != null && uiConfig.getPrivacyItems().size() > 0) {
                accessCodeProtocolDO.setLinkColor(uiConfig.getPrivacyItems().get(0).getLinkColor());
            } else {
                accessCodeProtocolDO.setLinkColor(Color.BLACK);
            }
            // The agreement label is always added first; the configured items are appended after
            // it and then the sort fixes the final order.
            labels.add(accessCodeProtocolDO);
            if (uiConfig.getPrivacyItems() != null && uiConfig.getPrivacyItems().size() > 0) {
                labels.addAll(uiConfig.getPrivacyItems());
            }

            // Labels sort by their sort order, ascending. The agreement has order 0 and
            // Collections.sort is stable, so it stays first among equal keys. For example,
            // agreement 0 and items with orders 2 and 1 end up as agreement, 1, 2.
            Collections.sort(labels, new Comparator<LocalizedLabel>() {
                @Override
                public int compare(LocalizedLabel o1, LocalizedLabel o2) {
                    return o1.getSortOrder() - o2.getSortOrder();
                }
            });
            // Rendering is left to PrivacyTextUtil, which receives the sorted labels and the full
            // uiConfig.
            PrivacyTextUtil.applyLabels(context, paramView, labels, uiConfig);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Styles and positions the background, phone number, provider text, login button, logo and
     * switch-account text, then wires the switch and login click handlers. Any exception stops the
     * remaining steps and is only logged.
     */
    private void setupContentViews() {
        try {
            if (fallbackMode) {
                throw null;
            }
            RelativeLayout backgroundLayout =
                    findViewById(ResourceUtil.getId(context, "unicom_one_login_bg_layout"));
            backgroundLayout.setBackgroundResource(
                    ResourceUtil.getDrawable(context, uiConfig.getBackgroundImage())
            );

            // These assignments must run before the listeners below and before addCustomViews,
            // which adds views to mainLayout.
            mainLayout = findViewById(ResourceUtil.getId(context, "unicom_one_login_main_layout"));
            switchView = findViewById(ResourceUtil.getId(context, "unicom_one_login_switch_tv"));
            numberView = findViewById(ResourceUtil.getId(context, "unicom_one_login_number_tv"));
            loginView = findViewById(ResourceUtil.getId(context, "unicom_one_login_login_tv"));

            // ========== 号码 ==========
            numberView.setText(OperatorInfo.getPhoneNumber());
            // The number view uses the config's login-button typeface, not a number-specific one.
            numberView.setTextColor(uiConfig.getNumberColor());
            numberView.setTextSize(uiConfig.getNumberTextSize());
            numberView.setTypeface(uiConfig.getLoginBtnTypeface());

            // Shared positioning scheme for the number, provider text, logo and switch text. A
            // non-zero left margin pins the view to the parent's left edge. A non-zero bottom
            // margin anchors it to the bottom; otherwise it is anchored to the top using the top
            // margin. For example, left 0 and bottom 40 gives ALIGN_PARENT_BOTTOM with dpToPx(40)
            // and no horizontal rule from this code.
            layoutParams = (RelativeLayout.LayoutParams) numberView.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            if (uiConfig.getNumberMarginLeft() != 0) {
                layoutParams.leftMargin = DensityUtil.dpToPx(uiConfig.getNumberMarginLeft());
                if (uiConfig.getNumberMarginBottom() != 0) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.bottomMargin = DensityUtil.dpToPx(uiConfig.getNumberMarginBottom());
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.topMargin = DensityUtil.dpToPx(uiConfig.getNumberMarginTop());
                }
            } else {
                if (uiConfig.getNumberMarginBottom() != 0) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.bottomMargin = DensityUtil.dpToPx(uiConfig.getNumberMarginBottom());
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.topMargin = DensityUtil.dpToPx(uiConfig.getNumberMarginTop());
                }
            }
            numberView.setLayoutParams(layoutParams);

            // The provider text uses the slogan color and size settings and the switch-account
            // typeface.
            loginView.setTextColor(uiConfig.getSloganColor());
            loginView.setTextSize(uiConfig.getSloganTextSize());
            loginView.setTypeface(uiConfig.getSwitchAccountTypeface());
            // 更新提供商文案
            applyProviderText(loginView);

            // Same left/bottom/top scheme as the number view, driven by the slogan margin
            // settings.
            layoutParams = (RelativeLayout.LayoutParams) loginView.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            if (uiConfig.getSloganMarginLeft() != 0) {
                layoutParams.leftMargin = DensityUtil.dpToPx(uiConfig.getSloganMarginLeft());
                if (uiConfig.getSloganMarginBottom() != 0) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.bottomMargin = DensityUtil.dpToPx(uiConfig.getSloganMarginBottom());
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.topMargin = DensityUtil.dpToPx(uiConfig.getSloganMarginTop());
                }
            } else {
                if (uiConfig.getSloganMarginBottom() != 0) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.bottomMargin = DensityUtil.dpToPx(uiConfig.getSloganMarginBottom());
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.topMargin = DensityUtil.dpToPx(uiConfig.getSloganMarginTop());
                }
            }
            loginView.setLayoutParams(layoutParams);

            // ========== 登录按钮 ==========
            submitLayout = findViewById(ResourceUtil.getId(context, "unicom_one_login_submit_layout"));
            // This picks the initial button background to match the initial checkbox state; after
            // that the checkbox listener keeps the two in step.
            if (uiConfig.isLoginAutoCheck()) {
                submitLayout.setBackgroundResource(
                        ResourceUtil.getDrawable(context, uiConfig.getLoginBtnBackground())
                );
            } else {
                submitLayout.setBackgroundResource(
                        ResourceUtil.getDrawable(context, uiConfig.getLoginBtnBackgroundOrDefault())
                );
            }
            // Like the others, except that with a left margin of 0 the button is centered
            // horizontally. The top-anchored case takes its margin from getLoginBtnTopMargin.
            layoutParams = (RelativeLayout.LayoutParams) submitLayout.getLayoutParams();
            layoutParams.width = DensityUtil.dpToPx(uiConfig.getLoginBtnWidth());
            layoutParams.height = DensityUtil.dpToPx(uiConfig.getLoginBtnHeight());
            if (uiConfig.getLoginBtnMarginLeft() != 0) {
                layoutParams.leftMargin = DensityUtil.dpToPx(uiConfig.getLoginBtnMarginLeft());
                if (uiConfig.getLoginBtnMarginBottom() != 0) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.bottomMargin = DensityUtil.dpToPx(uiConfig.getLoginBtnMarginBottom());
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.topMargin = DensityUtil.dpToPx(uiConfig.getLoginBtnTopMargin());
                }
            } else {
                // CENTER_HORIZONTAL is added only when no left margin is given, so a left margin
                // always overrides centering.
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                if (uiConfig.getLoginBtnMarginBottom() != 0) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.bottomMargin = DensityUtil.dpToPx(uiConfig.getLoginBtnMarginBottom());
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.topMargin = DensityUtil.dpToPx(uiConfig.getLoginBtnTopMargin());
                }
            }
            submitLayout.setLayoutParams(layoutParams);

            ImageView logoImage = findViewById(ResourceUtil.getId(context, "unicom_one_login_logo"));
            // A hidden logo becomes INVISIBLE and still takes up its space; its image, size and
            // position are then left as the layout file defines them.
            if (uiConfig.isLogoHidden()) {
                logoImage.setVisibility(View.INVISIBLE);
            } else {
                logoImage.setImageResource(ResourceUtil.getDrawable(context, uiConfig.getLogoImageName()));
                layoutParams = (RelativeLayout.LayoutParams) logoImage.getLayoutParams();
                layoutParams.width = DensityUtil.dpToPx(uiConfig.getLogoWidth());
                layoutParams.height = DensityUtil.dpToPx(uiConfig.getLogoHeight());
                if (uiConfig.getLogoMarginLeft() != 0) {
                    layoutParams.leftMargin = DensityUtil.dpToPx(uiConfig.getLogoMarginLeft());
                    if (uiConfig.getLogoMarginBottom() != 0) {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        layoutParams.bottomMargin = DensityUtil.dpToPx(uiConfig.getLogoMarginBottom());
                    } else {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        layoutParams.topMargin = DensityUtil.dpToPx(uiConfig.getLogoMarginTop());
                    }
                } else {
                    if (uiConfig.getLogoMarginBottom() != 0) {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.bottomMargin = DensityUtil.dpToPx(uiConfig.getLogoMarginBottom());
                    } else {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.topMargin = DensityUtil.dpToPx(uiConfig.getLogoMarginTop());
                    }
                }
                logoImage.setLayoutParams(layoutParams);
            }

            ((TextView) switchView).setTextColor(uiConfig.getSwitchAccountColor());
            ((TextView) switchView).setText(uiConfig.getSwitchAccountTexts()[AuthManager.getInstance().getState()]);
            ((TextView) switchView).setTextSize(uiConfig.getSwitchAccountFontSize());
            ((TextView) switchView).setTypeface(uiConfig.getPrivacyTypeface());

            // When isSwitchAccountHidden returns true, the switch view is hidden but keeps its
            // space. It is only positioned when shown.
            if (uiConfig.isSwitchAccountHidden()) {
                switchView.setVisibility(View.INVISIBLE);
            } else {
                // The view was already styled and given its text from the state-indexed array;
                // this part only sizes and positions it with the shared margin scheme.
                layoutParams = (RelativeLayout.LayoutParams) switchView.getLayoutParams();
                layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                if (uiConfig.getSwitchAccountMarginLeft() != 0) {
                    layoutParams.leftMargin = DensityUtil.dpToPx(uiConfig.getSwitchAccountMarginLeft());
                    if (uiConfig.getSwitchAccountMarginBottom() != 0) {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        layoutParams.bottomMargin = DensityUtil.dpToPx(uiConfig.getSwitchAccountMarginBottom());
                    } else {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        layoutParams.topMargin = DensityUtil.dpToPx(uiConfig.getSwitchAccountMarginTop());
                    }
                } else {
                    if (uiConfig.getSwitchAccountMarginBottom() != 0) {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.bottomMargin = DensityUtil.dpToPx(uiConfig.getSwitchAccountMarginBottom());
                    } else {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.topMargin = DensityUtil.dpToPx(uiConfig.getSwitchAccountMarginTop());
                    }
                }
                switchView.setLayoutParams(layoutParams);
            }

            // submitView is the label inside submitLayout; the clickable area is submitLayout
            // itself.
            submitView = findViewById(ResourceUtil.getId(context, "unicom_one_login_submit_tv"));
            // AuthManager's state is used as an index into each per-state text array: title,
            // button, switch and privacy-error texts. applyProviderText treats state 0 as Chinese
            // and any other value as English, and buildAgreement fills two-entry arrays in that
            // order.
            submitView.setText(uiConfig.getLoginBtnTexts()[AuthManager.getInstance().getState()]);
            submitView.setTextColor(uiConfig.getButtonTextColor());
            submitView.setTextSize(uiConfig.getLoginBtnTextSize());
            submitView.setTypeface(uiConfig.getPhoneTypeface());

            // The null check only covers a missing view; if findViewById returned null, the
            // earlier casts would already have thrown before this point.
            if (switchView != null) {
                switchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportSwitchAccount();
                    }
                });
            }
            // The handler reads privacyCheckBox, which setupPrivacyText assigns later in initView;
            // that is safe because no click can arrive until setup has finished.
            submitLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without consent the click only shows a toast with the privacy error text for
                    // the current state, and no result is sent.
                    if (!privacyCheckBox.isChecked()) {
                        if (fallbackMode) {
                            throw null;
                        } else {
                            String defaultTips = uiConfig.getPrivacyErrorTexts()[AuthManager.getInstance().getState()];
                            ToastUtils.show(context, defaultTips);
                        }
                        return;
                    }
                    // With consent, the click builds the login result and passes it to the
                    // callback.
                    reportLoginResult(context);
                }
            });
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Configures the top bar: its visibility, color, transparency and height, the back button's
     * size, image and placement, and the title text. It also routes back-button clicks to
     * reportCancel.
     */
    private void setupNavBar() {
        try {
            if (fallbackMode) {
                throw null;
            }
            navLayout = findViewById(ResourceUtil.getId(context, "unicom_one_login_nav_layout"));
            // GONE frees the bar's space, while the hidden back button below uses INVISIBLE and
            // keeps its space.
            if (uiConfig.isNavHidden()) {
                navLayout.setVisibility(View.GONE);
            } else {
                navLayout.setBackgroundColor(uiConfig.getNavColor());
                // Alpha 0 on the background drawable makes the color fully transparent but keeps
                // the bar's height and its children.
                if (uiConfig.isNavTransparent()) {
                    navLayout.getBackground().setAlpha(0);
                }
                ViewGroup.LayoutParams navLayoutParams = navLayout.getLayoutParams();
                // The bar height is taken from getLoginBtnTopMargin, the same value that positions
                // a top-anchored login button.
                navLayoutParams.height = DensityUtil.dpToPx(uiConfig.getLoginBtnTopMargin());
                navLayout.setLayoutParams(navLayoutParams);
            }
            // The back button is looked up whether or not the bar is hidden, so the click listener
            // below is always attached.
            navButton = findViewById(ResourceUtil.getId(context, "unicom_one_login_nav_iv"));
            navButton.setBackgroundColor(Color.TRANSPARENT);
            if (uiConfig.isBackButtonHidden()) {
                navButton.setVisibility(View.INVISIBLE);
            } else {
                layoutParams = (RelativeLayout.LayoutParams) navButton.getLayoutParams();
                // The back button is sized from the checkbox width and height settings and
                // centered vertically in the bar.
                layoutParams.width = DensityUtil.dpToPx(uiConfig.getCheckboxWidth());
                layoutParams.height = DensityUtil.dpToPx(uiConfig.getCheckboxHeight());
                layoutParams.leftMargin = DensityUtil.dpToPx(uiConfig.getBackButtonMarginLeft());
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                navButton.setLayoutParams(layoutParams);
                ((ImageButton) navButton).setImageResource(
                        ResourceUtil.getDrawable(context, uiConfig.getBackButtonImage())
                );
            }
            navTitleView = findViewById(ResourceUtil.getId(context, "unicom_one_login_nav_title"));
            // The title text is picked from the title array by AuthManager's state index.
            navTitleView.setText(uiConfig.getTitleTexts()[AuthManager.getInstance().getState()]);
            navTitleView.setTextColor(uiConfig.getTitleColor());
            navTitleView.setTextSize(uiConfig.getTitleTextSize());
            navTitleView.setTypeface(uiConfig.getTitleTypeface());

            // The back button sends the same cancel result as the system back key, but it does not
            // call finish itself.
            if (navButton != null) {
                navButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportCancel();
                    }
                });
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Builds the label for the operator's own service agreement. Operator types CU, CT and CM each
     * get their own title pair and URL, and any other type gets the same texts as CU. The sort
     * order is always 0.
     */
    private LocalizedLabel buildAgreement(boolean needField) {
        LocalizedLabel protocol = new LocalizedLabel();
        // The two branches differ only in the title strings; the true branch wraps each Chinese
        // title in 《》 marks, while the URLs and separators are the same.
        if (needField) {
            // Exact, case-sensitive comparison, so a lowercase operator code falls through to the
            // final else branch.
            if ("CU".equals(OperatorInfo.getOperatorType())) {
                protocol.setPrimaryTexts(new String[]{
                        "《联通统一认证服务条款》",
                        "China Unicom Certification Service Terms"
                });
                protocol.setUrl("https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true");
                protocol.setSeparatorTexts(new String[]{"", ""});
            } else if ("CT".equals(OperatorInfo.getOperatorType())) {
                protocol.setPrimaryTexts(new String[]{
                        "《天翼账号服务与隐私协议》",
                        "China Telecom Tianyi Account Certification Service and Privacy Agreement"
                });
                protocol.setUrl("https://e.189.cn/sdk/agreement/detail.do?hidetop=true");
                protocol.setSeparatorTexts(new String[]{"", ""});
            } else if ("CM".equals(OperatorInfo.getOperatorType())) {
                protocol.setPrimaryTexts(new String[]{
                        "《中国移动认证服务条款》",
                        "China Mobile Certification Service Terms"
                });
                protocol.setUrl("http://wap.cmpassport.com/resources/html/contract.html");
                protocol.setSeparatorTexts(new String[]{"", ""});
            } else {
                protocol.setPrimaryTexts(new String[]{
                        "《联通统一认证服务条款》",
                        "China Unicom Certification Service Terms"
                });
                protocol.setUrl("https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true");
                protocol.setSeparatorTexts(new String[]{"", ""});
            }
        } else {
            // Same operator mapping as above, using the unbracketed titles.
            if ("CU".equals(OperatorInfo.getOperatorType())) {
                protocol.setPrimaryTexts(new String[]{
                        "联通统一认证服务条款",
                        "China Unicom Certification Service Terms"
                });
                protocol.setUrl("https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true");
                protocol.setSeparatorTexts(new String[]{"", ""});
            } else if ("CT".equals(OperatorInfo.getOperatorType())) {
                protocol.setPrimaryTexts(new String[]{
                        "天翼账号服务与隐私协议",
                        "China Telecom Tianyi Account Certification Service and Privacy Agreement"
                });
                protocol.setUrl("https://e.189.cn/sdk/agreement/detail.do?hidetop=true");
                protocol.setSeparatorTexts(new String[]{"", ""});
            } else if ("CM".equals(OperatorInfo.getOperatorType())) {
                protocol.setPrimaryTexts(new String[]{
                        "中国移动认证服务条款",
                        "China Mobile Certification Service Terms"
                });
                protocol.setUrl("http://wap.cmpassport.com/resources/html/contract.html");
                protocol.setSeparatorTexts(new String[]{"", ""});
            } else {
                protocol.setPrimaryTexts(new String[]{
                        "联通统一认证服务条款",
                        "China Unicom Certification Service Terms"
                });
                protocol.setUrl("https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true");
                protocol.setSeparatorTexts(new String[]{"", ""});
            }
        }
        // Order 0 makes the agreement sort ahead of any privacy item with a positive order in
        // setupPrivacyText.
        protocol.setSortOrder(0);
        return protocol;
    }

    // 针对不同运营商刷新提供商文字
    private void applyProviderText(TextView providerView) {
        // Read once, so both the language choice and the operator choice are made against a single
        // state value.
        int state = AuthManager.getInstance().getState();
        if (providerView != null) {
            // Unlike buildAgreement, the operator codes are matched case-insensitively here, and
            // any type other than CM or CT gets the default text. State 0 picks the Chinese
            // sentence and any other state picks the English one.
            String provider = "CM".equalsIgnoreCase(OperatorInfo.getOperatorType())
                    ? (state == 0 ? "中国移动提供认证服务" : "The certification service is provided by China Mobile")
                    : "CT".equalsIgnoreCase(OperatorInfo.getOperatorType())
                    ? (state == 0 ? "天翼账号提供认证服务" : "The certification service is provided by China Telecom Tianyi Account")
                    : (state == 0 ? "认证服务由联通统一认证提供" : "The certification service is provided by China Unicom");
            providerView.setText(provider);
            providerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 降级模式处理
     */
    private void handleInitFallback() {
        // throw null raises a NullPointerException that the catch below logs; the method has no
        // other effect.
        try {
            throw null;
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * 上报登录结果
     * @param context 上下文
     */
    private void reportLoginResult(Context context) {
        // Builds the login result JSON and passes it to the login callback. Then, if a mobile
        // listener is registered, it reports the button click with onUserClickLoginBtn after the
        // result has been delivered.
        try {
            final String accessToken = OperatorInfo.getAccessToken();
            final long expiresIn = OperatorInfo.getExpiresIn();
            String resultStr;
            // Success needs both a completed prefetch and one that has not expired; if either
            // check fails, the result is the expired-prefetch code 10007 with no token.
            if (OperatorInfo.isPrefetched() && !OperatorInfo.isPrefetchExpired()) {
                JSONObject resJson = new JSONObject();
                resJson.put("resultCode", 0);
                resJson.put("resultMsg", "登录成功");
                JSONObject data = new JSONObject();
                data.put("access_token", accessToken);
                data.put("expires_in", expiresIn);
                // msgId is the hash of the current time in milliseconds as a decimal string, so
                // two clicks in the same millisecond produce the same id.
                data.put("msgId", HashUtils.hash((System.currentTimeMillis() + "").getBytes()));
                resJson.put("resultData", data);
                resJson.put("operatorType", OperatorInfo.getOperatorType());
                resultStr = resJson.toString();
            } else {
                // The failure result keeps the same shape as the success result, but resultData is
                // an empty string instead of an object.
                JSONObject resJson = new JSONObject();
                resJson.put("resultCode", 10007);
                resJson.put("resultMsg", "预取号过期");
                resJson.put("resultData", "");
                resJson.put("operatorType", OperatorInfo.getOperatorType());
                resultStr = resJson.toString();
            }
            // The mobile listener is told about the click after the result is dispatched, whether
            // that result was a success or an expiry.
            dispatchResult(resultStr);
            if (AuthManager.getInstance().getMobileListener() != null) {
                AuthManager.getInstance().getMobileListener().onUserClickLoginBtn(context);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * 在布局中移除自定义 View
     * @param context 上下文
     */
    private void removeCustomViews(Context context) {
        // Mirrors addCustomViews: it uses the same map and the same position test, so each view is
        // removed from the container it was added to. Failures are caught per entry.
        try {
            if (fallbackMode) {
                return;
            }
            HashMap<String, LoginViewBinding> bindings = AuthManager.getInstance().getHandlers();
            if (bindings == null) {
                return;
            }
            // This must run before AuthManager.clearHandlers in onDestroy; once the map is cleared
            // there is nothing left to iterate.
            for (String key : bindings.keySet()) {
                try {
                    View handlerView = bindings.get(key).getView();
                    // removeView on a container that does not hold the view has no effect, so a
                    // view that failed to be added does no harm here.
                    if (bindings.get(key).getPosition() == 1) {
                        navLayout.removeView(handlerView);
                    } else {
                        mainLayout.removeView(handlerView);
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * 处理用户点击“返回键”时操作
     */
    private void reportCancel() {
        // Sends resultCode 2 with an empty resultData; nothing is sent if no login callback is
        // registered.
        try {
            JSONObject resJson = new JSONObject();
            // The operator type is included so that the callback can tell results from different
            // operators apart.
            resJson.put("resultCode", 2);
            resJson.put("resultMsg", "取消登录");
            resJson.put("resultData", "");
            resJson.put("operatorType", OperatorInfo.getOperatorType());
            // Only reports the result; it does not close the screen. onBackPressed follows this
            // call with super.onBackPressed, and the nav button relies on the callback side to
            // react.
            if (AuthManager.getInstance().getLoginCallback() != null) {
                AuthManager.getInstance().getLoginCallback().onResult(resJson.toString());
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * 处理用户点击“切换账号”按钮时操作
     */
    private void reportSwitchAccount() {
        // Reports a switch-account tap as resultCode 3, in the same shape as the cancel result.
        try {
            JSONObject resJson = new JSONObject();
            // Like reportCancel, this leaves the activity open; closing it is up to whoever
            // handles the callback.
            resJson.put("resultCode", 3);
            resJson.put("resultMsg", "切换账号");
            resJson.put("resultData", "");
            resJson.put("operatorType", OperatorInfo.getOperatorType());
            if (AuthManager.getInstance().getLoginCallback() != null) {
                AuthManager.getInstance().getLoginCallback().onResult(resJson.toString());
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Shared delivery path for the login result; a missing callback drops the result, and an
     * exception thrown by the callback is caught and logged.
     */
    private void dispatchResult(String data) {
        try {
            if (AuthManager.getInstance().getLoginCallback() != null) {
                AuthManager.getInstance().getLoginCallback().onResult(data);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * 降级模式处理
     */
    private void handleStartFallback() {
        // throw null raises a NullPointerException that the catch below logs; the method has no
        // other effect.
        try {
            throw null;
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from activities this screen starts are forwarded to AuthManager's access-code
        // listener, with this activity as the first argument.
        if (AuthManager.getInstance().getAccessCodeListener() != null) {
            AuthManager.getInstance().getAccessCodeListener().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The cancel result is sent before the default back handling finishes the activity, so the
        // callback runs while the activity is still alive.
        reportCancel();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order: store the context, make the system bars translucent, load the configs,
        // inflate the layout, build the views, then register for exit notices.
        super.onCreate(savedInstanceState);
        // Must be set before any ResourceUtil call, since every lookup in the setup methods goes
        // through this field.
        context = this;
        // FLAG_TRANSLUCENT_STATUS and FLAG_TRANSLUCENT_NAVIGATION let the layout draw behind the
        // system bars; onStart sets them again and then clears them when a bar color is
        // configured.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Both configs are read once here; later changes made in AuthManager are not picked up
        // unless the fields are reloaded.
        uiConfig = AuthManager.getInstance().getUiConfig();
        customConfig = AuthManager.getInstance().getAuthConfig();
        if (fallbackMode) {
            throw null;
        } else {
            // The layout is looked up by name at run time through ResourceUtil, so the resource
            // name must exist in the package that context points to.
            setContentView(ResourceUtil.getLayout(context, "unicom_activity_one_login"));
        }
        // initView needs the content view to be set, because each setup method uses findViewById.
        initView();
        // The exit callback lets code outside this screen close it, and applies the configured
        // finish animation when one is set.
        ExitManager.getInstance().register(new ExitManager.ExitCallback() {
            @Override
            public void onExit() {
                LoginActivity.this.finish();
                String exitAnim = uiConfig.getFinishExitAnim();
                String enterAnim = uiConfig.getFinishEnterAnim();
                // The animation override applies only when both names are non-empty; if one is
                // missing, the system's default transition is used.
                if (!TextUtils.isEmpty(exitAnim) && !TextUtils.isEmpty(enterAnim)) {
                    LoginActivity.this.overridePendingTransition(
                            ResourceUtil.getAnim(LoginActivity.this, enterAnim),
                            ResourceUtil.getAnim(LoginActivity.this, exitAnim)
                    );
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Custom views are detached before the handler map is cleared, because removeCustomViews
        // iterates that map.
        try {
            removeCustomViews(context);
            // Clearing the handlers means the custom views from this session will not be re-added
            // the next time the screen opens.
            AuthManager.getInstance().clearHandlers();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Theme application follows the same switch: uiConfig on the normal path, customConfig on
        // the fallback path.
        if (fallbackMode) {
            PrivacyTextUtil.applyTheme(this, null, customConfig);
        } else {
            PrivacyTextUtil.applyTheme(this, uiConfig, null);
        }
        // On the fallback path, handleInitFallback only logs an exception.
        if (fallbackMode) {
            handleInitFallback();
        }
    }

    @Override
    protected void onStart() {
        // Runs on every start, so the window flags are set again each time the screen becomes
        // visible.
        super.onStart();
        try {
            // The translucent flags go on first; each bar color step below then clears its own
            // flag only when a non-zero color is configured.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                // When fallbackMode is set, throw null makes the catch at the end of this method
                // log an exception, and the remaining bar styling is skipped.
                if (!fallbackMode) {
                    int statusBarColor = uiConfig.getStatusBarColor();
                    if (statusBarColor != 0) {
                        // With FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent flag
                        // cleared, setStatusBarColor takes effect. A configured color of 0 leaves
                        // the bar translucent.
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(statusBarColor);
                    }
                } else {
                    throw null;
                }
                if (!fallbackMode) {
                    // Same pattern for the navigation bar: a color of 0 keeps the bar translucent,
                    // while any other value clears the translucent flag and sets that color.
                    int navBarColor = uiConfig.getNavigationBarColor();
                    if (navBarColor != 0) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        window.setNavigationBarColor(navBarColor);
                    }
                } else {
                    throw null;
                }
            }
            // setSystemUiVisibility replaces all visibility flags at once, so choosing
            // SYSTEM_UI_FLAG_VISIBLE also removes any light-status-bar flag set earlier.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!fallbackMode) {
                    if (uiConfig.isLightStatusBar()) {
                        // The light status bar flag switches the status bar icons to a dark tint,
                        // which stays readable on a light status bar background.
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } else {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                } else {
                    throw null;
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
}
