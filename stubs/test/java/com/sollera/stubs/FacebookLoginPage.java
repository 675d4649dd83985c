// Stand-in for Facebook's login page. The real Facebook SDK starts its com.facebook.LoginActivity,
// which shows Facebook's sign-in page in a WebView; Robolectric's WebView loads nothing, so this
// plays the page: it grants the asked scopes to the stand-in's signed-in Facebook user
// (StandInState.facebookLoginUser) with a token the stand-in issued, and hands the SDK's result
// back to the activity that asked.
package com.sollera.stubs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

public final class FacebookLoginPage {
    private FacebookLoginPage() {}

    /**
     * Answers the Facebook login the caller started, if any: signs in and grants, or, with
     * grant false, cancels as a user closing the page would. Returns false when none was started.
     */
    public static boolean answer(Activity caller, boolean grant) {
        shadowOf(caller.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        ShadowActivity.IntentForResult started = shadowOf(caller).peekNextStartedActivityForResult();
        if (started == null || started.intent.getComponent() == null
                || !"com.facebook.LoginActivity".equals(started.intent.getComponent().getClassName())) {
            return false;
        }
        shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).getNextStartedActivity();
        ActivityController<com.facebook.LoginActivity> controller =
                Robolectric.buildActivity(com.facebook.LoginActivity.class, started.intent);
        shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
        controller.setup();
        WebView webView = findWebView(ShadowDialog.getLatestDialog());
        String url;
        if (!grant || webView == null) {
            url = "fbconnect://cancel?error=access_denied&error_code=200";
        } else {
            Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
            StandInState state = StandIns.state();
            // Facebook answers with every scope the user has granted the app, the earlier ones too.
            Set<String> scopes = new LinkedHashSet<>();
            StandInState.FbToken earlier = page.getQueryParameter("access_token") == null ? null
                    : state.facebookToken(page.getQueryParameter("access_token"));
            if (earlier != null) scopes.addAll(earlier.scopes);
            String scope = page.getQueryParameter("scope");
            if (scope != null) scopes.addAll(Arrays.asList(scope.split(",")));
            String token = state.issueFacebookToken(state.facebookLoginUser, scopes);
            url = "fbconnect://success?access_token=" + token + "&expires_in=5183999&granted_scopes="
                    + TextUtils.join(",", scopes);
        }
        if (webView != null) {
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        } else {
            controller.get().finish();
        }
        com.facebook.LoginActivity page = controller.get();
        // A grant of more scopes is checked by the SDK against Graph in the background first.
        for (int i = 0; i < 200 && !page.isFinishing(); i++) Start.settle(50);
        Intent result = shadowOf(page).getResultIntent();
        shadowOf(caller).receiveResult(started.intent, shadowOf(page).getResultCode(), result);
        controller.pause().stop().destroy();
        return true;
    }

    private static WebView findWebView(Dialog dialog) {
        return dialog == null || dialog.getWindow() == null ? null : find(dialog.getWindow().getDecorView());
    }

    private static WebView find(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
