package helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import app.login.ui.AuthConfig;
import app.login.ui.LocalizedLabel;
import app.login.ui.LoginUiConfig;
import sdk.core.AuthManager;
import util.ResourceUtil;

/**
 * The privacy line of the one-key login page and its look.
 */
public class PrivacyTextUtil {

    /**
     * Writes prefix, the labels and suffix into the view, in the language of the current state
     * (0 Chinese, 1 English). Each label is a link in its colour that opens its URL; it is
     * followed by its own separator text, or by the configured separator when it
     * has none and another label follows.
     */
    public static void applyLabels(final Context context, TextView view, List<LocalizedLabel> labels, LoginUiConfig uiConfig) {
        int state = AuthManager.getInstance().getState();
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append(textAt(uiConfig.getPrivacyPrefixTexts(), state));
        for (int i = 0; i < labels.size(); i++) {
            final LocalizedLabel label = labels.get(i);
            int start = text.length();
            text.append(label.getPrimaryText(state));
            final int color = label.getLinkColor();
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (!TextUtils.isEmpty(label.getUrl())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(label.getUrl()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            String separator = label.getSeparatorText(state);
            if (TextUtils.isEmpty(separator) && i < labels.size() - 1) {
                separator = textAt(uiConfig.getPrivacySeparatorTexts(), state);
            }
            text.append(separator);
        }
        text.append(textAt(uiConfig.getPrivacySuffixTexts(), state));
        view.setText(text);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * In landscape, puts the config's landscape background on the page. A fallback config
     * (AuthConfig) has no look of its own and changes nothing.
     */
    public static void applyTheme(Activity activity, LoginUiConfig uiConfig, AuthConfig authConfig) {
        if (uiConfig == null) {
            return;
        }
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            View background = activity.findViewById(ResourceUtil.getId(activity, "unicom_one_login_bg_layout"));
            int image = ResourceUtil.getDrawable(activity, uiConfig.getBackgroundImageLandscape());
            if (background != null && image != 0) {
                background.setBackgroundResource(image);
            }
        }
    }

    private static String textAt(String[] texts, int index) {
        return texts == null || texts.length <= index || texts[index] == null ? "" : texts[index];
    }
}
