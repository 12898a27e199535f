/*
 * Shows the web page whose address comes from the "payUrl" intent extra. A progress bar tracks
 * loading. Every link the page follows is loaded in the same WebView instead of leaving the app.
 * settingWebView adds JavaScript, DOM storage, cache and client settings after the first load has
 * been requested.
 */
package wang.lvbu.mobile.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.manager.TitleManager;
import wang.lvbu.mobile.widgets.progressbar.NumberProgressBar;

public class RenewQRCodeActivity extends BaseActivity {

    private WebView webView;
    private NumberProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renew_qrcode);
        initView();
    }

    @Override
    protected void initView() {
        setLeftReturn();
        TitleManager.showTitle(this, new int[]{TitleManager.COMMON}, getString(R.string.xml_activityRenewQRCodeActivity_title), 0, 0);
        Intent it = getIntent();
        // Stays empty when there is no intent; getStringExtra returns null when the extra is
        // missing.
        String url = "";
        if (null != it) {
            url = it.getStringExtra("payUrl");
        }

        pb = (NumberProgressBar) this.findViewById(R.id.pb_id);
        // The WebChromeClient reports progress from 0 to 100, so a max of 100 lets it be set
        // directly.
        pb.setMax(100);
        final NumberProgressBar nb = (NumberProgressBar) this.findViewById(R.id.pb_id);

        webView = (WebView) this.findViewById(R.id.web_view_id);
        Log.e("mainHHH", "iii = " + url);
        webView.loadUrl(url);
        settingWebView();
    }

    private void settingWebView() {
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true);

        // A color of 0 is fully transparent in ARGB, so the layout behind shows until the page
        // paints.
        webView.setBackgroundColor(0); // 设置背景色
        // Cached resources are used even when expired, and the network is used only when nothing
        // is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                webView.setVisibility(View.VISIBLE);
                pb.setProgress(newProgress);
                // The bar is hidden only at 100, so a load that never completes keeps it on
                // screen.
                if (newProgress == 100) {
                    pb.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
//                加载的时候弹出进度条
                pb.setVisibility(View.VISIBLE);
                view.loadUrl(url);// 强制在当前 WebView 中加载 url
                // Returning true after loading the url ourselves stops the system from opening the
                // link elsewhere.
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                //捕获所有的url
                if (Build.VERSION.SDK_INT >= 21) {
                    view.loadUrl(request.getUrl().toString());
                } else {
                    view.loadUrl(request.toString());
                }
                return true;
            }
        });
    }


}
