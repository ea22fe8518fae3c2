/*
 * A non-cancelable dialog that loads the "url" argument in a JavaScript-enabled WebView. Its agree
 * button stays disabled until the page has been scrolled close to its bottom. Both buttons report
 * to the target fragment through onActivityResult, with RESULT_OK or RESULT_CANCELED, and neither
 * closes the dialog, so the target must do that. A target fragment has to be set before either
 * button is tapped.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.zennelia.chinaunicom.wxh.R;

public class ScrollToAgreeDialog extends DialogFragment implements View.OnScrollChangeListener {
    private WebView webView;
    private Button confirmButton;

    /**
     * Arguments go into a Bundle so they are still there when the fragment is recreated.
     */
    public static ScrollToAgreeDialog newInstance(String url, String desc) {
        Bundle args = new Bundle();

        args.putString("url", url);
        args.putString("desc", desc);
        ScrollToAgreeDialog scrollToAgreeDialog = new ScrollToAgreeDialog();
        scrollToAgreeDialog.setArguments(args);
        return scrollToAgreeDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_scroll_to_agree, null);

        webView = v.findViewById(R.id.web_view);
        confirmButton = (Button) v.findViewById(R.id.agree_btn);
        confirmButton.setEnabled(false);
        Button cancelButton = (Button) v.findViewById(R.id.btn_cancel);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTargetFragment().onActivityResult(getTargetRequestCode(),Activity.RESULT_OK, null);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTargetFragment().onActivityResult(getTargetRequestCode(),Activity.RESULT_CANCELED, null);
            }
        });

        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getArguments().getString("url"));
        webView.setOnScrollChangeListener(this);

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

    /**
     * Content height is scaled to pixels and compared with the bottom edge of the viewport, with
     * 100 px of slack. Example: content height 2000 at scale 1.5 gives 3000; with a view height of
     * 800, the button enables once scrollY reaches 2100. Nothing disables it again.
     */
    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

        // enable the confirm button once the page is scrolled near its end
        if (webView.getContentHeight() * webView.getScale() - 100 <= (webView.getHeight() + webView.getScrollY())) {
            confirmButton.setEnabled(true);
            confirmButton.setBackground(getContext().getResources().getDrawable(R.drawable.agree_btn_enabled_bg));
        }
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
