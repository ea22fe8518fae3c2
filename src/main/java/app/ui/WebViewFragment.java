/*
 * Shows a web page inside the app, with a JavaScript bridge and a back button. onCreateView sets
 * the status bar color, inflates the layout, finds the views and then configures the WebView. The
 * page address is the application's action URL followed by its main number and a clientInfo
 * parameter. UrlOverrideClient routes link taps: same-host links stay in the WebView, and all
 * others go to an external viewer.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.listener.BackListener;
import app.web.JsBridge;
import com.example.punch.clock.WoAnalytics;
import com.zennelia.chinaunicom.wxh.R;
import com.zennelia.chinaunicom.wxh.WxhApplication;

public class WebViewFragment extends Fragment implements BackListener {

    /**
     * Page name passed to page tracking in both onCreate and onDestroy.
     */
    private static final String TAG = WebViewFragment.class.getSimpleName();

    /** 后退按钮 */
    ImageView backButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WoAnalytics.getInstance().startPage(getContext(),TAG);

    }

    private void setupWebView() {
        //back按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        WxhApplication app = (WxhApplication)getActivity().getApplication();
        webView.getSettings().setJavaScriptEnabled(true);
        // Caching is off, so each load fetches the page from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The JsBridge object's exposed methods become callable from the page's JavaScript under
        // the given name.
        webView.addJavascriptInterface(new JsBridge(getContext()), "");
        // The main number is appended directly after the action URL, then "&clientInfo=1", so the
        // action URL must already end inside a query string.
        webView.loadUrl(app.getActionUrl()+""+app.getMainNumber()+"&clientInfo=1");
        webView.setWebViewClient(new UrlOverrideClient());
    }

    private WebView webView;
    private void bindViews(View rootView) {
        backButton = (ImageView)rootView.findViewById(R.id.btn_back);
        webView = (WebView)rootView.findViewById(R.id.web_view);
    }
    /*生命周期回调 OnCreateView*/
    @Nullable
    @Override

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //设置状态栏颜色
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.darkYellow));
        //加载页面
        View rootView = inflater.inflate(R.layout.web_view_fragment, container, false);
        bindViews(rootView);
        // Must follow bindViews, which assigns the back button and WebView that setupWebView uses.
        setupWebView();

        return rootView;
    }

    @Override
    public void onDestroy() {
        WoAnalytics.getInstance().endPage(getContext(),TAG);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getFragmentManager();
        manager.popBackStack();
    }


    private class UrlOverrideClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the page's own site gets the native bridge; other sites open in the browser.
            String host = Uri.parse(url).getHost();
            // A URL without a host, such as an opaque "tel:" link, has a null host and goes to the
            // external branch.
            if (host != null && host.equals(Uri.parse(view.getUrl()).getHost())) {
                view.loadUrl(url);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            // Returning true tells the WebView that navigation was handled here, so it does not
            // load the URL a second time.
            return true;
        }
    }
}
