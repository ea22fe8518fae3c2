/*
 * Shows an app detail web page inside a WebView, with a back button that pops this fragment off
 * the back stack. onCreateView inflates the layout, binds the two views and then configures the
 * WebView. Analytics page tracking is opened in onCreate and closed in onDestroy under the class's
 * simple name.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.example.punch.clock.WoAnalytics;
import com.zennelia.chinaunicom.wxh.R;

import app.listener.BackListener;

public class AppDetailFragment extends Fragment implements BackListener {

    private static final String TAG = AppDetailFragment.class.getSimpleName();

    private WebView webView;

    ImageView backButton;

    // ====================================================================================
    // generic fragment methods
    // ====================================================================================


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WoAnalytics.getInstance().startPage(getContext(), TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tint is applied to the host activity's window, so it stays in effect after this
        // fragment is popped unless another screen sets it again.
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.wxhStatusBarColor1));

        View view = inflater.inflate(R.layout.fragment_wo_app_detail, container, false);
        bindViews(view);

        setupWebView();

        return view;
    }

    @Override
    public void onDestroy() {

        WoAnalytics.getInstance().endPage(getContext(), TAG);

        super.onDestroy();
    }

    /**
     * bindViews must run first, because both backButton and webView are dereferenced here.
     */
    private void setupWebView() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each load fetch from the network instead of reusing cached
        // responses.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.loadUrl("https://service.example/app/appdetail.html");

        webView.setWebViewClient(new InPageWebViewClient());
    }

    /**
     * 无论打开什么url都在webView中加载
     */
    private class InPageWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the url in the same view and returning true keeps link navigation inside
            // this WebView instead of passing it to another app.
            view.loadUrl(url);
            return true;
        }
    }

    private void bindViews(View view) {

        backButton = view.findViewById(R.id.btn_back);
        webView = view.findViewById(R.id.webView);
    }

    @Override
    public void onBackPressed() {
        // Removes only the top entry of the back stack, which returns to the screen that opened
        // this one.
        getFragmentManager().popBackStack();
    }
}
