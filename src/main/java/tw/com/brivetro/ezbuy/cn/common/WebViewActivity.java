package tw.com.brivetro.ezbuy.cn.common;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseActivity;

/**
 * Shows the page at EXTRAS_WEBVIEW_URL.
 */
public class WebViewActivity extends BaseActivity {

    private String mUrl;

    @Override
    protected int setContentView() {
        return R.layout.activity_webview;
    }

    @Override
    protected void getExtras() {
        mUrl = getIntent().getStringExtra("EXTRAS_WEBVIEW_URL");
    }

    @Override
    protected void findViews() {
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(mUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected boolean isBottomBar() {
        return false;
    }

    @Override
    protected boolean isNotifyWhenPressBottomBar() {
        return false;
    }

    @Override
    protected boolean isNotifyExist() {
        return false;
    }

    @Override
    protected Activity thisActivity() {
        return this;
    }
}
