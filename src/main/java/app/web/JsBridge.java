package app.web;

import android.content.Context;

/**
 * The JavaScript interface WebViewFragment adds to the action page. The page's calls into it are
 * not known from the app, so it offers none yet.
 */
public class JsBridge {
    private final Context context;

    public JsBridge(Context context) {
        this.context = context;
    }
}
