/*
 * Clickable text span that opens WebviewActivity from the activity it was built with and is drawn
 * without an underline. The activity is held only weakly, so text carrying the span does not keep
 * it alive.
 */
package cn.wo.account;

import android.app.Activity;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.lang.ref.WeakReference;

public class WebviewLinkSpan extends ClickableSpan {
    private String linkText;

    public WebviewLinkSpan(Activity activity, String linkText) {
        this.linkText = linkText;
        this.activityRef = new WeakReference<>(activity);
    }

    private WeakReference<Activity> activityRef;
    @Override
    public void onClick(View widget) {
        Activity activity = activityRef.get();
        Intent intent = new Intent(activity, WebviewActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false); // 无下划线
    }
}
