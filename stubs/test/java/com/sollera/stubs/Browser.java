// Stands in for the browser engine behind an app's WebView, which Robolectric's WebView lacks: it
// requests the page the WebView last loaded over HTTP, and when the server redirects it hands the
// target URL to the WebView's WebViewClient.shouldOverrideUrlLoading, as the real WebView does.
package com.sollera.stubs;

import android.webkit.WebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.robolectric.Shadows.shadowOf;

public final class Browser {
    private Browser() {}

    /** Loads the WebView's last URL; returns where the server redirected it (offered to the app), or null. */
    public static String load(WebView webView) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        c.setInstanceFollowRedirects(false);
        int code = c.getResponseCode();
        String location = c.getHeaderField("Location");
        c.disconnect();
        if (code / 100 != 3 || location == null) return null;
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location);
        return location;
    }
}
