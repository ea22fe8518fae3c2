/*
 * Holds the settings for a login screen: images, colours, sizes, margins, two-entry text arrays,
 * typefaces and transition names. Values are gathered on the nested LoginUiConfigBuilder, which
 * starts from defaults and groups related fields into chained setters. build() passes the builder
 * to the private constructor, which copies the fields across. The resulting config has getters
 * only, so it stays as built apart from the arrays and list it shares with the builder. A builder
 * may be reused, and each build() takes a snapshot of its values at that moment.
 */
package app.login.ui;

import android.graphics.Typeface;

import java.util.List;

/**
 * Has no public constructor, so instances come only from LoginUiConfigBuilder.build().
 */
public class LoginUiConfig {
    private String backButtonImage;
    private String backgroundImage;
    private String backgroundImageLandscape;
    private String checkboxCheckedImage;
    private String checkboxUncheckedImage;
    private int checkboxWidth;
    private int checkboxHeight;
    private int contentWidth;
    private int switchAccountColor;
    private int buttonTextColor;
    private int navigationBarColor;
    private boolean logoHidden;
    private int logoHeight;
    private String logoImageName;
    private int logoMarginBottom;
    private int logoMarginTop;
    private int privacyBoxMarginTop;
    private int privacyBoxMarginBottom;
    private int logoWidth;
    private int navColor;
    private int numberMarginBottom;
    private int numberTextSize;
    private int numberMarginTop;
    private int sloganColor;
    private boolean privacyAgreementRequired;
    private boolean navTransparent;
    private int sloganMarginLeft;
    private int statusBarColor;
    private boolean navHidden;
    private String[] privacyErrorTexts;
    private boolean privacyErrorShown;
    private boolean privacyHidden;
    /**
     * Null unless the builder's setPrivacyItems was called. Otherwise it is the caller's own list,
     * not a copy.
     */
    private List<LocalizedLabel> privacyItems;
    private int privacyItemFontSize;
    private boolean privacyItemsHidden;
    private String[] privacyItemTexts;
    private String finishEnterAnim;
    private int privacyMaxWidth;
    private int privacyWidth;
    private String[] privacyPrefixTexts;
    private String startEnterAnim;
    private String[] privacySeparatorTexts;
    private String[] privacySuffixTexts;
    private String finishExitAnim;
    private String[] loginBtnTexts;
    private int numberColor;
    private String[] switchAccountTexts;
    private String[] titleTexts;
    private int titleColor;
    private String loginBtnBackground;
    private String loginBtnBackgroundUnchecked;
    private int loginBtnHeight;
    private int loginBtnMarginLeft;
    private int loginBtnMarginBottom;
    private int loginBtnTopMargin;
    private int loginBtnTextSize;
    private int loginBtnWidth;
    private int logoMarginLeft;
    private int numberMarginLeft;
    private int backButtonMarginLeft;
    private int sloganTextSize;
    private int privacyLineColor;
    private int switchAccountMarginLeft;
    private int switchAccountMarginBottom;
    private int switchAccountMarginTop;
    private int switchAccountFontSize;
    private boolean switchAccountHidden;
    private int privacyBoxWidth;
    private int privacyMarginLeft;
    private int privacyMarginTop;
    private int privacyCheckedColor;
    private int titleTextSize;
    private int privacyTextColor;
    private boolean privacyTextBold;
    private boolean backButtonHidden;
    private boolean loginAutoCheck;
    private boolean lightStatusBar;
    private String startExitAnim;
    private int privacyTextMarginLeft;
    private int privacyTextMarginRight;
    private int privacyTextSize;
    private int privacyBoxMarginLeft;
    private int sloganMarginBottom;
    private int sloganMarginTop;
    private Typeface loginBtnTypeface;
    private Typeface phoneTypeface;
    private Typeface privacyItemTypeface;
    private Typeface privacyTypeface;
    private Typeface sloganTypeface;
    private Typeface switchAccountTypeface;
    private Typeface titleTypeface;

    /**
     * Copies the builder field by field. Arrays, typefaces and the privacyItems list are copied by
     * reference, so changing an array on the builder or at the caller afterwards also changes this
     * config. A field added to both classes must also be assigned here, or the config keeps Java's
     * default of 0, false or null for it.
     */
    private LoginUiConfig(LoginUiConfigBuilder builder) {
        this.navColor = builder.navColor;
        this.privacyBoxMarginTop = builder.privacyBoxMarginTop;
        this.privacyBoxMarginBottom = builder.privacyBoxMarginBottom;
        this.switchAccountHidden = builder.switchAccountHidden;
        this.switchAccountMarginTop = builder.switchAccountMarginTop;
        this.switchAccountMarginBottom = builder.switchAccountMarginBottom;
        this.contentWidth = builder.contentWidth;
        this.loginBtnMarginBottom = builder.loginBtnMarginBottom;
        this.sloganMarginTop = builder.sloganMarginTop;
        this.sloganMarginBottom = builder.sloganMarginBottom;
        this.numberTextSize = builder.numberTextSize;
        this.numberMarginTop = builder.numberMarginTop;
        this.numberMarginBottom = builder.numberMarginBottom;
        this.logoHidden = builder.logoHidden;
        this.titleTexts = builder.titleTexts;
        this.titleColor = builder.titleColor;
        this.logoImageName = builder.logoImageName;
        this.logoWidth = builder.logoWidth;
        this.logoHeight = builder.logoHeight;
        this.backButtonImage = builder.backButtonImage;
        this.logoMarginTop = builder.logoMarginTop;
        this.logoMarginBottom = builder.logoMarginBottom;
        this.numberColor = builder.numberColor;
        this.sloganColor = builder.sloganColor;
        this.switchAccountColor = builder.switchAccountColor;
        this.loginBtnTexts = builder.loginBtnTexts;
        this.buttonTextColor = builder.buttonTextColor;
        this.loginBtnBackground = builder.loginBtnBackground;
        this.loginBtnBackgroundUnchecked = builder.loginBtnBackgroundUnchecked;
        this.privacyLineColor = builder.privacyLineColor;
        this.privacyCheckedColor = builder.privacyCheckedColor;
        this.checkboxUncheckedImage = builder.checkboxUncheckedImage;
        this.checkboxCheckedImage = builder.checkboxCheckedImage;
        this.navTransparent = builder.navTransparent;
        this.backgroundImage = builder.backgroundImage;
        // backgroundImageLandscape arrives holding the builder's initial background name. The
        // builder has no setter for it, and setBackgroundImage does not update it.
        this.backgroundImageLandscape = builder.backgroundImageLandscape;
        this.privacyHidden = builder.privacyHidden;
        this.privacyTextBold = builder.privacyTextBold;
        this.privacyWidth = builder.privacyWidth;
        this.privacyMaxWidth = builder.privacyMaxWidth;
        this.privacyMarginLeft = builder.privacyMarginLeft;
        this.privacyMarginTop = builder.privacyMarginTop;
        this.navHidden = builder.navHidden;
        this.statusBarColor = builder.statusBarColor;
        this.lightStatusBar = builder.lightStatusBar;
        this.checkboxWidth = builder.checkboxWidth;
        this.checkboxHeight = builder.checkboxHeight;
        this.backButtonHidden = builder.backButtonHidden;
        this.titleTextSize = builder.titleTextSize;
        this.loginAutoCheck = builder.loginAutoCheck;
        this.loginBtnTopMargin = builder.loginBtnTopMargin;
        this.backButtonMarginLeft = builder.backButtonMarginLeft;
        this.logoMarginLeft = builder.logoMarginLeft;
        this.numberMarginLeft = builder.numberMarginLeft;
        this.switchAccountTexts = builder.switchAccountTexts;
        this.switchAccountFontSize = builder.switchAccountFontSize;
        this.switchAccountMarginLeft = builder.switchAccountMarginLeft;
        this.loginBtnWidth = builder.loginBtnWidth;
        this.loginBtnHeight = builder.loginBtnHeight;
        this.loginBtnTextSize = builder.loginBtnTextSize;
        this.loginBtnMarginLeft = builder.loginBtnMarginLeft;
        this.sloganTextSize = builder.sloganTextSize;
        this.sloganMarginLeft = builder.sloganMarginLeft;
        this.privacyBoxWidth = builder.privacyBoxWidth;
        this.privacyBoxMarginLeft = builder.privacyBoxMarginLeft;
        this.privacyTextMarginLeft = builder.privacyTextMarginLeft;
        this.privacyTextMarginRight = builder.privacyTextMarginRight;
        this.privacyTextSize = builder.privacyTextSize;
        this.privacyPrefixTexts = builder.privacyPrefixTexts;
        this.privacySuffixTexts = builder.privacySuffixTexts;
        this.privacySeparatorTexts = builder.privacySeparatorTexts;
        this.privacyItems = builder.privacyItems;
        this.privacyItemFontSize = builder.privacyItemFontSize;
        this.privacyItemsHidden = builder.privacyItemsHidden;
        this.privacyItemTexts = builder.privacyItemTexts;
        this.privacyTextColor = builder.privacyTextColor;
        this.navigationBarColor = builder.navigationBarColor;
        // Every typeface here comes from the builder's initializer chain, which starts at
        // Typeface.DEFAULT and passes that same object down.
        this.titleTypeface = builder.titleTypeface;
        this.sloganTypeface = builder.sloganTypeface;
        this.loginBtnTypeface = builder.loginBtnTypeface;
        this.privacyTypeface = builder.privacyTypeface;
        this.phoneTypeface = builder.phoneTypeface;
        this.switchAccountTypeface = builder.switchAccountTypeface;
        this.privacyItemTypeface = builder.privacyItemTypeface;
        this.privacyErrorTexts = builder.privacyErrorTexts;
        // privacyErrorShown carries the builder's default of false, because no builder setter
        // assigns it.
        this.privacyErrorShown = builder.privacyErrorShown;
        // The four animation names have no builder default. They are null unless set through
        // their paired setters.
        this.startEnterAnim = builder.startEnterAnim;
        this.finishExitAnim = builder.finishExitAnim;
        this.privacyAgreementRequired = builder.privacyAgreementRequired;
        this.startExitAnim = builder.startExitAnim;
        this.finishEnterAnim = builder.finishEnterAnim;
    }

    public int getLogoMarginLeft() {
        return this.logoMarginLeft;
    }

    public String getCheckboxUncheckedImage() {
        return this.checkboxUncheckedImage;
    }

    public int getLogoMarginTop() {
        return this.logoMarginTop;
    }

    /**
     * False unless setPrivacyAgreementRequired(true) was called on the builder before build().
     */
    public boolean isPrivacyAgreementRequired() {
        return this.privacyAgreementRequired;
    }

    public int getLogoMarginBottom() {
        return this.logoMarginBottom;
    }

    /**
     * Set only through setNavColorAndLoginOptions, and false by default.
     */
    public boolean isLoginAutoCheck() {
        return this.loginAutoCheck;
    }

    public int getLogoWidth() {
        return this.logoWidth;
    }

    public boolean isNavTransparent() {
        return this.navTransparent;
    }

    /**
     * Defaults to -13011969 and is set together with the login button's top margin, nav
     * transparency and auto-check.
     */
    public int getNavColor() {
        return this.navColor;
    }

    public boolean isNavHidden() {
        return this.navHidden;
    }

    public String getBackButtonImage() {
        return this.backButtonImage;
    }

    public boolean isPrivacyTextBold() {
        return this.privacyTextBold;
    }

    /**
     * Returns the shared array itself. In the default, index 0 holds the Chinese title and index 1
     * the English one.
     */
    public String[] getTitleTexts() {
        return this.titleTexts;
    }

    public boolean isLightStatusBar() {
        return this.lightStatusBar;
    }

    public int getTitleColor() {
        return this.titleColor;
    }

    public boolean isLogoHidden() {
        return this.logoHidden;
    }

    public int getTitleTextSize() {
        return this.titleTextSize;
    }

    public boolean isBackButtonHidden() {
        return this.backButtonHidden;
    }

    public Typeface getTitleTypeface() {
        return this.titleTypeface;
    }

    public boolean isPrivacyItemsHidden() {
        return this.privacyItemsHidden;
    }

    /**
     * Defaults to two entries, Chinese first and English second, and is replaced only through
     * setTitleAndPrivacyItemOptions.
     */
    public String[] getPrivacyItemTexts() {
        return this.privacyItemTexts;
    }

    public boolean isPrivacyErrorShown() {
        return this.privacyErrorShown;
    }

    public int getPrivacyTextColor() {
        return this.privacyTextColor;
    }

    public boolean isPrivacyHidden() {
        return this.privacyHidden;
    }

    /**
     * Defaults to 17, the same default as the title text size, but it is an independent value.
     */
    public int getPrivacyItemFontSize() {
        return this.privacyItemFontSize;
    }

    public boolean isSwitchAccountHidden() {
        return this.switchAccountHidden;
    }

    public Typeface getSloganTypeface() {
        return this.sloganTypeface;
    }

    public int getNavigationBarColor() {
        return this.navigationBarColor;
    }

    public int getNumberMarginLeft() {
        return this.numberMarginLeft;
    }

    public int getNumberMarginTop() {
        return this.numberMarginTop;
    }

    public int getNumberMarginBottom() {
        return this.numberMarginBottom;
    }

    public int getNumberColor() {
        return this.numberColor;
    }

    public int getNumberTextSize() {
        return this.numberTextSize;
    }

    public Typeface getLoginBtnTypeface() {
        return this.loginBtnTypeface;
    }

    /**
     * Stays at the builder's initial background name whatever setBackgroundImage received. After
     * setBackgroundImage("x"), getBackgroundImage returns "x" while this still returns the default
     * name.
     */
    public String getBackgroundImageLandscape() {
        return this.backgroundImageLandscape;
    }

    public int getPrivacyTextMarginRight() {
        return this.privacyTextMarginRight;
    }

    public int getPrivacyTextMarginLeft() {
        return this.privacyTextMarginLeft;
    }

    public Typeface getPrivacyItemTypeface() {
        return this.privacyItemTypeface;
    }

    public int getPrivacyTextSize() {
        return this.privacyTextSize;
    }

    public String getFinishEnterAnim() {
        return this.finishEnterAnim;
    }

    public int getPrivacyBoxWidth() {
        return this.privacyBoxWidth;
    }

    public String getStartExitAnim() {
        return this.startExitAnim;
    }

    /**
     * Null when setPrivacyItems was never called. Otherwise it returns the same list instance that
     * was passed in, so entries added to it later appear here.
     */
    public List<LocalizedLabel> getPrivacyItems() {
        return this.privacyItems;
    }

    public String getBackgroundImage() {
        return this.backgroundImage;
    }

    public int getPrivacyBoxMarginLeft() {
        return this.privacyBoxMarginLeft;
    }

    public int getLoginBtnTopMargin() {
        return this.loginBtnTopMargin;
    }

    public int getPrivacyBoxMarginTop() {
        return this.privacyBoxMarginTop;
    }

    public String getStartEnterAnim() {
        return this.startEnterAnim;
    }

    public int getPrivacyBoxMarginBottom() {
        return this.privacyBoxMarginBottom;
    }

    /**
     * Delegates to Object.equals, so two configs are equal only when they are the same instance,
     * even if every setting matches. hashCode is left as Object's, which stays consistent with
     * that.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    public String getFinishExitAnim() {
        return this.finishExitAnim;
    }

    /**
     * In the default, the English entry is empty, so only the Chinese entry adds closing text.
     */
    public String[] getPrivacySuffixTexts() {
        return this.privacySuffixTexts;
    }

    public int getPrivacyLineColor() {
        return this.privacyLineColor;
    }

    /**
     * In the default, the English entry ends with a space, while the Chinese entry has none.
     */
    public String[] getPrivacyPrefixTexts() {
        return this.privacyPrefixTexts;
    }

    public String getCheckboxCheckedImage() {
        return this.checkboxCheckedImage;
    }

    /**
     * In the default, the English separator is padded with spaces on both sides and the Chinese
     * one is a single punctuation character.
     */
    public String[] getPrivacySeparatorTexts() {
        return this.privacySeparatorTexts;
    }

    public int getPrivacyCheckedColor() {
        return this.privacyCheckedColor;
    }

    public String[] getPrivacyErrorTexts() {
        return this.privacyErrorTexts;
    }

    /**
     * Defaults to 500, above privacyWidth's default of 300. The two are set together through
     * setPrivacyLayout.
     */
    public int getPrivacyMaxWidth() {
        return this.privacyMaxWidth;
    }

    public int getCheckboxHeight() {
        return this.checkboxHeight;
    }

    public int getPrivacyWidth() {
        return this.privacyWidth;
    }

    public int getBackButtonMarginLeft() {
        return this.backButtonMarginLeft;
    }

    public int getPrivacyMarginLeft() {
        return this.privacyMarginLeft;
    }

    public int getCheckboxWidth() {
        return this.checkboxWidth;
    }

    public int getPrivacyMarginTop() {
        return this.privacyMarginTop;
    }

    public int getSloganColor() {
        return this.sloganColor;
    }

    public int getLoginBtnHeight() {
        return this.loginBtnHeight;
    }

    public int getSloganMarginLeft() {
        return this.sloganMarginLeft;
    }

    public int getLoginBtnMarginLeft() {
        return this.loginBtnMarginLeft;
    }

    public int getSloganMarginTop() {
        return this.sloganMarginTop;
    }

    /**
     * Defaults to 324 and is set through setLoginBtnBackgroundAndSize together with the login
     * button's image and size.
     */
    public int getContentWidth() {
        return this.contentWidth;
    }

    public int getSloganMarginBottom() {
        return this.sloganMarginBottom;
    }

    public int getLoginBtnMarginBottom() {
        return this.loginBtnMarginBottom;
    }

    public int getSloganTextSize() {
        return this.sloganTextSize;
    }

    public int getLoginBtnTextSize() {
        return this.loginBtnTextSize;
    }

    public Typeface getSwitchAccountTypeface() {
        return this.switchAccountTypeface;
    }

    public Typeface getPhoneTypeface() {
        return this.phoneTypeface;
    }

    public int getStatusBarColor() {
        return this.statusBarColor;
    }

    public int getLoginBtnWidth() {
        return this.loginBtnWidth;
    }

    public int getSwitchAccountMarginTop() {
        return this.switchAccountMarginTop;
    }

    public int getButtonTextColor() {
        return this.buttonTextColor;
    }

    public int getSwitchAccountColor() {
        return this.switchAccountColor;
    }

    /**
     * Two entries by default, Chinese at index 0 and English at index 1, returned as the shared
     * array.
     */
    public String[] getLoginBtnTexts() {
        return this.loginBtnTexts;
    }

    public int getSwitchAccountMarginLeft() {
        return this.switchAccountMarginLeft;
    }

    /**
     * Returns the normal background even when an unchecked variant exists.
     * getLoginBtnBackgroundOrDefault is the accessor that prefers the unchecked image.
     */
    public String getLoginBtnBackground() {
        return this.loginBtnBackground;
    }

    public int getSwitchAccountMarginBottom() {
        return this.switchAccountMarginBottom;
    }

    /**
     * Returns loginBtnBackgroundUnchecked when it is non-null, and loginBtnBackground otherwise.
     * The builder's unchecked value defaults to null, so untouched builders yield the normal
     * background.
     */
    public String getLoginBtnBackgroundOrDefault() {
        return this.loginBtnBackgroundUnchecked == null ? this.loginBtnBackground : this.loginBtnBackgroundUnchecked;
    }

    public int getSwitchAccountFontSize() {
        return this.switchAccountFontSize;
    }

    public int getLogoHeight() {
        return this.logoHeight;
    }

    /**
     * Two entries by default, Chinese at index 0 and English at index 1.
     */
    public String[] getSwitchAccountTexts() {
        return this.switchAccountTexts;
    }

    public String getLogoImageName() {
        return this.logoImageName;
    }

    public Typeface getPrivacyTypeface() {
        return this.privacyTypeface;
    }

    /**
     * Mutable builder seeded with defaults by its field initializers. Each setter overwrites its
     * group of fields and returns this for chaining. Setters that take several values replace all
     * of them, so to change one value the caller must also pass the others, for example their
     * current defaults.
     */
    public static class LoginUiConfigBuilder {
        /**
         * The four animation names have no initializer, so each stays null until setStartAnims or
         * setFinishAnims assigns it.
         */
        private String startEnterAnim;

        private String startExitAnim;

        private String finishExitAnim;

        private String finishEnterAnim;

        /**
         * Null by default, and only setPrivacyItems assigns it.
         */
        private List<LocalizedLabel> privacyItems;

        private int loginHintSize = 12;

        private boolean privacyErrorShown = false;

        private boolean privacyAgreementRequired = false;

        /**
         * Each call creates a new config from the current values. Setter calls made afterwards do
         * not affect configs already built, except through the arrays and list they share.
         */
        public LoginUiConfig build() {
            return new LoginUiConfig(this);
        }

        public LoginUiConfigBuilder setPrivacyAgreementRequired(boolean privacyAgreementRequired) {
            this.privacyAgreementRequired = privacyAgreementRequired;
            return this;
        }

        /**
         * Changes only the portrait background. backgroundImageLandscape was copied from
         * backgroundImage when the builder was constructed, and is not touched here.
         */
        public LoginUiConfigBuilder setBackgroundImage(String backgroundImage) {
            this.backgroundImage = backgroundImage;
            return this;
        }

        /**
         * Bundles four values: the nav colour, the login button's top margin, nav transparency and
         * auto-check. All four are replaced on every call.
         */
        public LoginUiConfigBuilder setNavColorAndLoginOptions(int navColor, int loginBtnTopMargin, boolean navTransparent, boolean loginAutoCheck) {
            this.navColor = navColor;
            this.loginBtnTopMargin = loginBtnTopMargin;
            this.navTransparent = navTransparent;
            this.loginAutoCheck = loginAutoCheck;
            return this;
        }

        /**
         * checkboxWidth and checkboxHeight size both the back button and the privacy checkbox.
         */
        public LoginUiConfigBuilder setBackButtonAndCheckboxOptions(String backButtonImage, int checkboxWidth, int checkboxHeight, boolean backButtonHidden, int backButtonMarginLeft) {
            this.backButtonImage = backButtonImage;
            this.checkboxWidth = checkboxWidth;
            this.checkboxHeight = checkboxHeight;
            this.backButtonHidden = backButtonHidden;
            this.backButtonMarginLeft = backButtonMarginLeft;
            return this;
        }

        /**
         * Sets two separate font sizes. titleTextSize applies to the navigation bar title and
         * privacyItemFontSize (read nowhere) to the items, and both default to 17.
         */
        public LoginUiConfigBuilder setTitleAndPrivacyItemOptions(String[] titleTexts, int titleColor, int titleTextSize, boolean privacyItemsHidden, String[] privacyItemTexts, int privacyTextColor, int privacyItemFontSize) {
            this.titleTexts = titleTexts;
            this.titleColor = titleColor;
            this.titleTextSize = titleTextSize;
            this.privacyItemsHidden = privacyItemsHidden;
            this.privacyItemTexts = privacyItemTexts;
            // privacyTextColor is set along with the title and item settings, so changing the
            // title through this setter also replaces it. Its default is -16777216.
            this.privacyTextColor = privacyTextColor;
            this.privacyItemFontSize = privacyItemFontSize;
            return this;
        }

        /**
         * Takes the enter animation first, then the exit one. Passing null leaves that name unset
         * in the config.
         */
        public LoginUiConfigBuilder setStartAnims(String startEnterAnim, String startExitAnim) {
            this.startEnterAnim = startEnterAnim;
            this.startExitAnim = startExitAnim;
            return this;
        }

        /**
         * The order is the reverse of setStartAnims: exit first, then enter. Swapping the
         * arguments at a call site swaps the two transitions without any error.
         */
        public LoginUiConfigBuilder setFinishAnims(String finishExitAnim, String finishEnterAnim) {
            this.finishExitAnim = finishExitAnim;
            this.finishEnterAnim = finishEnterAnim;
            return this;
        }

        /**
         * The last argument sets navHidden, not a layout measure.
         */
        public LoginUiConfigBuilder setPrivacyLayout(boolean privacyTextBold, int privacyWidth, int privacyMaxWidth, int privacyMarginLeft, int privacyMarginTop, boolean navHidden) {
            this.privacyTextBold = privacyTextBold;
            this.privacyWidth = privacyWidth;
            this.privacyMaxWidth = privacyMaxWidth;
            this.privacyMarginLeft = privacyMarginLeft;
            this.privacyMarginTop = privacyMarginTop;
            this.navHidden = navHidden;
            return this;
        }

        public LoginUiConfigBuilder setLoginBtnBackgroundUnchecked(String loginBtnBackgroundUnchecked) {
            this.loginBtnBackgroundUnchecked = loginBtnBackgroundUnchecked;
            return this;
        }

        /**
         * Besides the button's image and size, this also sets contentWidth and the button's bottom
         * and left margins. Calling it only to restyle the button therefore also replaces those
         * values; pass 324 for contentWidth to keep its default.
         */
        public LoginUiConfigBuilder setLoginBtnBackgroundAndSize(String loginBtnBackground, int loginBtnWidth, int loginBtnHeight, int contentWidth, int loginBtnMarginBottom, int loginBtnMarginLeft) {
            this.loginBtnBackground = loginBtnBackground;
            this.loginBtnWidth = loginBtnWidth;
            this.loginBtnHeight = loginBtnHeight;
            this.contentWidth = contentWidth;
            this.loginBtnMarginBottom = loginBtnMarginBottom;
            this.loginBtnMarginLeft = loginBtnMarginLeft;
            return this;
        }

        /**
         * Sets the login button's texts, text colour (buttonTextColor) and text size.
         */
        public LoginUiConfigBuilder setLoginBtnTextOptions(String[] loginBtnTexts, int buttonTextColor, int loginBtnTextSize) {
            this.loginBtnTexts = loginBtnTexts;
            this.buttonTextColor = buttonTextColor;
            this.loginBtnTextSize = loginBtnTextSize;
            return this;
        }

        /**
         * The three margins come in the order top, bottom, left.
         */
        public LoginUiConfigBuilder setLogoOptions(String logoImageName, int logoWidth, int logoHeight, boolean logoHidden, int logoMarginTop, int logoMarginBottom, int logoMarginLeft) {
            this.logoImageName = logoImageName;
            this.logoWidth = logoWidth;
            this.logoHeight = logoHeight;
            this.logoHidden = logoHidden;
            this.logoMarginTop = logoMarginTop;
            this.logoMarginBottom = logoMarginBottom;
            this.logoMarginLeft = logoMarginLeft;
            return this;
        }

        /**
         * The three margins come in the order top, bottom, left.
         */
        public LoginUiConfigBuilder setNumberOptions(int numberColor, int numberTextSize, int numberMarginTop, int numberMarginBottom, int numberMarginLeft) {
            this.numberColor = numberColor;
            this.numberTextSize = numberTextSize;
            this.numberMarginTop = numberMarginTop;
            this.numberMarginBottom = numberMarginBottom;
            this.numberMarginLeft = numberMarginLeft;
            return this;
        }

        /**
         * Takes the unchecked image first, then the checked one, followed by the privacy text's
         * left and right margins and the flag that hides the privacy block. All five are replaced
         * together.
         */
        public LoginUiConfigBuilder setCheckboxImages(String checkboxUncheckedImage, String checkboxCheckedImage, int privacyTextMarginLeft, int privacyTextMarginRight, boolean privacyHidden) {
            this.checkboxUncheckedImage = checkboxUncheckedImage;
            this.checkboxCheckedImage = checkboxCheckedImage;
            this.privacyHidden = privacyHidden;
            this.privacyTextMarginLeft = privacyTextMarginLeft;
            this.privacyTextMarginRight = privacyTextMarginRight;
            return this;
        }

        /**
         * Sets the privacy line's colour and text size; privacyCheckedColor is read nowhere.
         */
        public LoginUiConfigBuilder setPrivacyLineOptions(int privacyLineColor, int privacyCheckedColor, int privacyTextSize) {
            this.privacyLineColor = privacyLineColor;
            this.privacyCheckedColor = privacyCheckedColor;
            this.privacyTextSize = privacyTextSize;
            return this;
        }

        /**
         * Sets the privacy block's width and margins. The margins come in the order top, bottom,
         * left.
         */
        public LoginUiConfigBuilder setPrivacyBoxLayout(int privacyBoxWidth, int privacyBoxMarginTop, int privacyBoxMarginBottom, int privacyBoxMarginLeft) {
            this.privacyBoxWidth = privacyBoxWidth;
            this.privacyBoxMarginTop = privacyBoxMarginTop;
            this.privacyBoxMarginBottom = privacyBoxMarginBottom;
            this.privacyBoxMarginLeft = privacyBoxMarginLeft;
            return this;
        }

        /**
         * Stores the list reference. A config built afterwards reads the same list, so items added
         * to it later also appear in that config.
         */
        public LoginUiConfigBuilder setPrivacyItems(List<LocalizedLabel> privacyItems) {
            this.privacyItems = privacyItems;
            return this;
        }

        /**
         * Replaces the whole two-entry default with the array as given, without copying it.
         */
        public LoginUiConfigBuilder setSuffixTexts(String[] privacySuffixTexts) {
            this.privacySuffixTexts = privacySuffixTexts;
            return this;
        }

        public LoginUiConfigBuilder setPrefixTexts(String[] privacyPrefixTexts) {
            this.privacyPrefixTexts = privacyPrefixTexts;
            return this;
        }

        public LoginUiConfigBuilder setSeparatorTexts(String[] privacySeparatorTexts) {
            this.privacySeparatorTexts = privacySeparatorTexts;
            return this;
        }

        /**
         * Replaces both default error texts at once. The array is kept by reference, so editing it
         * after build() changes what built configs return.
         */
        public LoginUiConfigBuilder setErrorTexts(String[] privacyErrorTexts) {
            this.privacyErrorTexts = privacyErrorTexts;
            return this;
        }

        /**
         * Sets the slogan's colour, text size and margins. The three margins come in the order top,
         * bottom, left.
         */
        public LoginUiConfigBuilder setSloganOptions(int sloganColor, int sloganTextSize, int sloganMarginTop, int sloganMarginBottom, int sloganMarginLeft) {
            this.sloganColor = sloganColor;
            this.sloganTextSize = sloganTextSize;
            this.sloganMarginTop = sloganMarginTop;
            this.sloganMarginBottom = sloganMarginBottom;
            this.sloganMarginLeft = sloganMarginLeft;
            return this;
        }

        /**
         * Sets the status and navigation bar colors and the light status bar.
         */
        public LoginUiConfigBuilder setSystemBarOptions(int statusBarColor, int navigationBarColor, boolean lightStatusBar) {
            this.statusBarColor = statusBarColor;
            this.navigationBarColor = navigationBarColor;
            this.lightStatusBar = lightStatusBar;
            return this;
        }

        /**
         * The margins come in the order top, bottom, left.
         */
        public LoginUiConfigBuilder setSwitchAccountOptions(String[] switchAccountTexts, int switchAccountColor, int switchAccountFontSize, boolean switchAccountHidden, int switchAccountMarginTop, int switchAccountMarginBottom, int switchAccountMarginLeft) {
            this.switchAccountTexts = switchAccountTexts;
            this.switchAccountColor = switchAccountColor;
            this.switchAccountFontSize = switchAccountFontSize;
            this.switchAccountHidden = switchAccountHidden;
            this.switchAccountMarginTop = switchAccountMarginTop;
            this.switchAccountMarginBottom = switchAccountMarginBottom;
            this.switchAccountMarginLeft = switchAccountMarginLeft;
            return this;
        }

        /**
         * Field initializers run in declaration order when the builder is constructed, even though
         * these fields come after the methods. The values here are the defaults every config gets
         * unless a setter replaces them.
         */
        private int navColor = -13011969;

        /**
         * Like the other two-entry text arrays here, this holds Chinese at index 0 and English at
         * index 1.
         */
        private String[] titleTexts = new String[]{"一键登录", "Login"};

        private int titleColor = -1;

        private int privacyTextColor = -16777216;

        private String backButtonImage = "unicom_one_login_ic_chevron_left_black";

        private boolean navTransparent = true;

        private String backgroundImage = "unicom_one_login_bg";

        /**
         * Reads backgroundImage at construction, which works only because that field is declared
         * above. If the order were swapped, the this-qualified read would still compile but would
         * copy null.
         */
        private String backgroundImageLandscape = this.backgroundImage;

        private String logoImageName = "unicom_one_login_logo";

        private int logoWidth = 71;

        private int logoHeight = 71;

        private boolean logoHidden = false;

        private int logoMarginTop = 125;

        private int logoMarginBottom = 0;

        private int numberColor = -12762548;

        private int numberTextSize = 24;

        private int numberMarginTop = 200;

        private int numberMarginBottom = 0;

        private int sloganColor = -5723992;

        private int sloganMarginTop = 382;

        private int sloganMarginBottom = 0;

        /**
         * Default button texts, Chinese at index 0 and English at index 1, replaced through
         * setLoginBtnTextOptions.
         */
        private String[] loginBtnTexts = new String[]{"本机号码一键登录", "One click login of my phone number"};

        private int buttonTextColor = -1;

        private String loginBtnBackground = "unicom_one_login_btn_normal";

        /**
         * Null means no unchecked variant. The config then falls back to loginBtnBackground.
         */
        private String loginBtnBackgroundUnchecked = null;

        /**
         * Shares its setter with the login button's image and size, so it changes whenever
         * setLoginBtnBackgroundAndSize is called.
         */
        private int contentWidth = 324;

        private int loginBtnMarginBottom = 0;

        private int switchAccountColor = -9123034;

        private boolean switchAccountHidden = false;

        private int switchAccountMarginTop = 249;

        private int switchAccountMarginBottom = 0;

        private int privacyLineColor = -5723992;

        private int privacyCheckedColor = -9123034;

        private String checkboxCheckedImage = "unicom_one_login_checked";

        private String checkboxUncheckedImage = "unicom_one_login_unchecked";

        private boolean privacyHidden = false;

        private int privacyBoxMarginTop = 0;

        private int privacyBoxMarginBottom = 18;

        private boolean privacyTextBold = false;

        /**
         * privacyWidth and privacyMaxWidth default to 300 and 500, and both are replaced together
         * by setPrivacyLayout.
         */
        private int privacyWidth = 300;

        private int privacyMaxWidth = 500;

        private int privacyMarginLeft = 0;

        private int privacyMarginTop = 0;

        private boolean navHidden = false;

        private String loadingImage = "unicom_load_dot_white";

        private int loadingWidth = 20;

        private int loadingHeight = 20;

        private int statusBarColor = 0;

        private boolean lightStatusBar = false;

        private int checkboxWidth = 24;

        private int checkboxHeight = 24;

        private boolean backButtonHidden = false;

        private int titleTextSize = 17;

        private int privacyItemFontSize = 17;

        private boolean loginAutoCheck = false;

        private int loginBtnTopMargin = 49;

        private int backButtonMarginLeft = 12;

        private int logoMarginLeft = 0;

        private int numberMarginLeft = 0;

        private String[] switchAccountTexts = new String[]{"切换账号", "Switch Account"};

        private int switchAccountFontSize = 14;

        private int switchAccountMarginLeft = 0;

        private int loginBtnWidth = 268;

        private int loginBtnHeight = 36;

        private int loginBtnTextSize = 15;

        private int loginBtnMarginLeft = 0;

        private int sloganTextSize = 10;

        private int sloganMarginLeft = 0;

        private int privacyBoxWidth = 256;

        private int privacyBoxMarginLeft = 0;

        private int privacyTextMarginLeft = 9;

        private int privacyTextMarginRight = 9;

        private int privacyTextSize = 10;

        /**
         * The English prefix ends with a space and the English separator is padded on both sides,
         * so pieces joined directly keep their word gaps. The Chinese entries carry no spaces.
         */
        private String[] privacyPrefixTexts = new String[]{"登录即同意", "By logging in, you agree to the "};

        /**
         * The English suffix is empty, so by default only the Chinese entry has closing text.
         */
        private String[] privacySuffixTexts = new String[]{"并使用本机号码登录", ""};

        private String[] privacySeparatorTexts = new String[]{"、", " and "};

        private boolean privacyHighlight = false;

        private int navigationBarColor = 0;

        private boolean privacyItemsHidden = false;

        private String[] privacyItemTexts = new String[]{"服务条款", "Agreement"};

        /**
         * Starts a chain in which each typeface below copies the one declared just above it. As a
         * result all of them hold Typeface.DEFAULT, and moving a line out of order would make a
         * this-qualified read copy null instead.
         */
        private Typeface titleTypeface = Typeface.DEFAULT;

        private Typeface sloganTypeface = this.titleTypeface;

        private Typeface loginBtnTypeface = this.sloganTypeface;

        private Typeface privacyTypeface = this.loginBtnTypeface;

        private Typeface phoneTypeface = this.privacyTypeface;

        private Typeface switchAccountTypeface = this.phoneTypeface;

        private Typeface privacyLinkTypeface = this.switchAccountTypeface;

        private Typeface privacyItemTypeface = this.privacyLinkTypeface;

        /**
         * Default agreement prompt, Chinese at index 0 and English at index 1, replaced whole by
         * setErrorTexts.
         */
        private String[] privacyErrorTexts = new String[]{"请同意服务条款", "Please agree to the terms of service."};
    }
}
