/*
 * Shows a web page in a WebView that runs JavaScript and keeps link navigation inside itself. On a
 * fresh start it loads the URL extra; after recreation it restores the saved history. Back steps
 * through that history before it closes the screen.
 */
package be.zentevan.vtm.hetnieuws.components.core;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import be.zentevan.vtm.hetnieuws.R;

import butterknife.ButterKnife;

/**
 * Shows the web page named by the extra {@link #EXTRA_URL} in a WebView, with the toolbar's up
 * button to go back.
 */
public class WebviewActivity extends BaseActivity {

    public static final String EXTRA_URL = "WebviewActivity.URL";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        ButterKnife.inject(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, a followed link would be handed to another app; a plain client
        // keeps it in this view.
        mWebView.setWebViewClient(new WebViewClient());
        // restoreState brings back the pages that onSaveInstanceState stored, so a rotation
        // doesn't reload the start URL from the extra.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        } else {
            mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mWebView.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
