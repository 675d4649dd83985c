/*
 * Runs a social-network connect flow inside a WebView. onCreate reads the network type and page id
 * from the launching intent. It then builds a connect URL on the staging or production API,
 * carrying the session's authorisation value and the page id. The page's navigations end the
 * activity: a connections success URL returns RESULT_OK with the type and page id, and a
 * connections failure URL returns result code 99. Every other URL is loaded in the same view.
 */
package com.sollera.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.sollera.app.BaseActivity;
import com.sollera.app.R;
import com.sollera.app.model.SocialNetworkType;
import com.sollera.app.service.SessionDataProvider;

import javax.inject.Inject;

public class ConnectSocialActivity extends BaseActivity {

    @Inject
    SessionDataProvider mSession;

    @InjectView(R.id.web_view)
    WebView mWebView;

    private SocialNetworkType mType;
    private int mPageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_social);
        ButterKnife.inject(this);

        // A missing extra falls back to 0 for both the type and the page id.
        mType = SocialNetworkType.fromInt(getIntent().getIntExtra("social_type", 0));
        mPageId = getIntent().getIntExtra("page_id", 0);
        loadConnectPage();
    }

    private void loadConnectPage() {
        // The URL is the API base, then the network's connect path, then the query. For example,
        // page id 42 ends the query with "&page_id=42".
        String url = String.format("%s%s?access_token=%s&page_id=%d",
                mSession.useStagingApi() ? getString(R.string.staging_api_url) : getString(R.string.api_url),
                getConnectionUrl(mType),
                mSession.getAuthorisationHeader(),
                mPageId);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Both substrings must appear, so a "_success" URL outside "/connections/" is just
                // loaded like any other page.
                if(url.contains("/connections/") && url.contains("_success"))  {
                    //setting the intent data so we can use it later in onActivityResult
                    Intent retValue = new Intent();
                    // These extras mirror the intent extras read in onCreate, so the caller gets
                    // back the same type and page id it sent.
                    retValue.putExtra("social_type", mType.toInt());
                    retValue.putExtra("page_id", mPageId);
                    setResult(Activity.RESULT_OK, retValue);
                    finish();

                } else if(url.contains("/connections/") && url.contains("_failure"))  {
                    setResult(99);
                    finish();

                } else {
                    // URLs that are neither success nor failure stay inside this WebView.
                    view.loadUrl(url);
                }
                return false;
            }
        });
        mWebView.loadUrl(url);
    }

    private String getConnectionUrl(SocialNetworkType type) {
        String connectionUrl;
        switch (type) {
            case TWITTER:
                connectionUrl = getString(R.string.connect_twitter);
                break;
            case INSTAGRAM:
                connectionUrl = getString(R.string.connect_instagram);
                break;
            case YOUTUBE:
                connectionUrl = getString(R.string.connect_youtube);
                break;
            case SOUNDCLOUD:
                connectionUrl = getString(R.string.connect_soundcloud);
                break;
            // Any type not listed here, including types added later, uses the Twitter connect
            // path.
            default:
                connectionUrl = getString(R.string.connect_twitter);
        }
        return connectionUrl;
    }
}
