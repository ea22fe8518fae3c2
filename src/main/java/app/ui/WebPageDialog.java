/*
 * Builds a non-cancelable dialog around a JavaScript-enabled WebView loaded from the "url"
 * argument. Links open inside that same WebView. Both buttons answer through the target fragment's
 * onActivityResult and leave closing the dialog to it, so a target must be set first. The cancel
 * path also writes to SharedPreferences before it answers.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.zennelia.chinaunicom.wxh.R;
import com.zennelia.chinaunicom.wxh.WxhApplication;

/**
 * Shows a web page from the "url" argument with two buttons. Both answer with RESULT_OK; only the
 * cancel button also stores app.getNotifyCode() under "lastnotifyurlcode" in the "wxh" preferences.
 */
public class WebPageDialog extends DialogFragment {

    private Button confirmButton;
    private Button cancelButton;

    private WebView webView;

    public static WebPageDialog newInstance(String url) {
        Bundle args = new Bundle();

        args.putString("url", url);
        WebPageDialog webPageDialog = new WebPageDialog();
        webPageDialog.setArguments(args);
        return webPageDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_web_page, null);
        final WxhApplication app = (WxhApplication) getActivity().getApplication();

        webView = v.findViewById(R.id.web_view);
        confirmButton = (Button) v.findViewById(R.id.agree_btn);
        cancelButton = (Button) v.findViewById(R.id.disagree_btn);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTargetFragment().onActivityResult(getTargetRequestCode(),Activity.RESULT_OK, null);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WxhApplication app = (WxhApplication) getActivity().getApplication();
                // commit() writes synchronously, so the notify code is already stored by the time
                // onActivityResult is called on the target.
                getContext().getSharedPreferences("wxh",Context.MODE_PRIVATE).edit()
                        .putString("lastnotifyurlcode", app.getNotifyCode()).commit();
                getTargetFragment().onActivityResult(getTargetRequestCode(),Activity.RESULT_OK, null);
            }
        });

        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getArguments().getString("url"));
        WebViewClient url_client = new UrlWebViewClient();
        webView.setWebViewClient(url_client);
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());
        builder.setView(v);

        Dialog d = builder.create();
        // Back and outside touches cannot close the dialog, so only the two buttons answer it.
        setCancelable(false);
        return d;
    }

    private class UrlWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Links load in this same WebView, and returning true tells WebView the app has
            // handled them.
            view.loadUrl(url);
            return true;
        }
    }
}
