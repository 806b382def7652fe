/*
 * Shows one web page whose address arrives in the intent under IntentConfig.INTENT_URL. The
 * address first goes through resolve, which swaps its host prefix when a backend override is set.
 * The page loads inside this screen, and its title, once received, replaces the title bar text.
 */
package com.renvato.league.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvato.league.R;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.utils.IntentConfig;
import com.renvato.league.views.ComTitleView;

/**
 * 网页
 */
public class AppWebActivity extends BaseActivity {

    private ComTitleView mComTitleView;
    private WebView web_view;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_web);

        mComTitleView = (ComTitleView) findViewById(R.id.main_title);
        web_view = (WebView) findViewById(R.id.web_view);
        // Links stay in this WebView instead of opening a browser.
        web_view.setWebViewClient(new WebViewClient());
        // The title bar shows the page's own title.
        web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                mComTitleView.setComTitle(title);
            }
        });

        String url = getIntent().getStringExtra(IntentConfig.INTENT_URL);
        // resolve returns the address unchanged unless the league.backend system property is set.
        web_view.loadUrl(AbstractWebLoadManager.resolve(url));
    }
}
