/*
 * Full-screen page that shows one of two fixed web documents in a WebView, chosen by an integer
 * page type, with a back icon that pops the fragment back stack. The caller must call setPageType
 * before the view is created, because initViews reads pageType once to pick both the loaded
 * address and the title. The fragment also reports its page start and end to the analytics
 * singleton under its class's simple name.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.listener.BackListener;

import com.example.punch.clock.WoAnalytics;
import com.zennelia.chinaunicom.wxh.R;

public class WebPageFragment extends Fragment implements BackListener {

    private static final String TAG = WebPageFragment.class.getSimpleName();
    private int pageType;

    private WebView webView;

    private void initViews(View view) {
        TextView titleView = (TextView) view.findViewById(R.id.title);
        ImageView backIcon = (ImageView) view.findViewById(R.id.backIcon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Type 1 loads the agreement page and type 2 the privacy page; any other value, including
        // the default 0, loads nothing and leaves the title as the layout set it.
        if (pageType == 1) {
            webView.loadUrl("https://terms.example/agreement.html");
            titleView.setText("服务协议");
        }
        else if (pageType == 2) {
            webView.loadUrl("https://terms.example/privacy.html");
            titleView.setText("隐私策略");
        }
        webView.setWebViewClient(new LinkWebViewClient());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with endPage in onDestroy under the same TAG, so start and end are recorded for one page
        // name.
        WoAnalytics.getInstance().startPage(getContext(), TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_training_detail, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        WoAnalytics.getInstance().endPage(getContext(), TAG);
        super.onDestroy();
    }

    public void setPageType(int type) {
        this.pageType = type;
    }

    @Override
    public void onBackPressed() {
        // Back handling pops this fragment rather than going back through the WebView's own
        // history, so pages reached by links are left in one step.
        getFragmentManager().popBackStack();
    }

    // Opens followed links inside this WebView instead of an external browser.
    private class LinkWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the url in the same view keeps every followed link
            // inside this WebView.
            view.loadUrl(url);
            return true;
        }
    }

}
