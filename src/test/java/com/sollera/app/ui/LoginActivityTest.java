package com.sollera.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.facebook.Session;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;
import com.sollera.app.AppTest;
import com.sollera.app.R;
import com.sollera.stubs.FacebookLoginPage;
import com.sollera.stubs.StandInState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {
    /**
     * Preferences and the Facebook token cache are read through the test's application, so the
     * checks see what the app wrote.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Lets tests check whether the Facebook token was kept or cleared.
     */
    private final SharedPreferencesTokenCachingStrategy fbCache = new SharedPreferencesTokenCachingStrategy(app);

    /** The SDK keeps the first Application it saw (its token cache) in a static field: a new process has none. */
    @Test
    public void startShowsSignIn() throws Exception {
        Activity login = start();
        // No token is stored, so sign-up and terms of use are offered.
        assertEquals(View.VISIBLE, login.findViewById(R.id.signup_btn).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.terms_of_use_layout).getVisibility());
    }

    @Test
    public void storedTokenLoadsInitialDataThenTutorial() throws Exception {
        signedInAs(1);
        Activity login = start();
        // A stored token hides sign-up while initial data loads.
        assertEquals(View.GONE, login.findViewById(R.id.signup_btn).getVisibility());
        starts(login, TutorialActivity.class);
        // Initial data is pages, then public config, then the user, in this order.
        assertEquals(Arrays.asList("GET /v1/pages", "GET /v1/public_config", "GET /v1/me"), calls("api"));
        // The first page from the server, 11, becomes the default page.
        assertEquals(11, prefs.getInt("default_page", 0));
    }

    /** No network: retry dialog; Retry after the server forgot the token: 401 on pages signs out. */
    @Test
    public void initialDataRetriesWithoutNetworkAndSignsOutOn401() throws Exception {
        signedInAs(1);
        server.offline = true;
        Activity login = start();
        AlertDialog noNetwork = dialog(app.getString(R.string.no_internet));
        // Back online only after the dialog shows, so Retry reaches the server.
        server.offline = false;
        assertEquals(app.getString(R.string.exit), noNetwork.getButton(BUTTON_NEGATIVE).getText().toString());
        // Clearing the server's tokens makes the stored token unknown, so pages answers 401.
        server.tokens.clear();
        click(noNetwork, BUTTON_POSITIVE);
        AlertDialog expired = dialog(app.getString(R.string.OAuth_fail));
        // Signed out at once: the sign-in button is back under the session-expired dialog.
        showsSignIn(login);
        click(expired, BUTTON_NEUTRAL);
        // Sign-out leaves jgmtoken as an empty string rather than removing it; removal would give
        // the default null.
        assertEquals("", prefs.getString("jgmtoken", null));
        showsSignIn(relaunched(login));
    }

    @Test
    public void registeredUserSignsInToMain() throws Exception {
        Activity login = start();
        login.findViewById(R.id.signup_btn).performClick();
        facebookSignsIn(login);
        starts(login, MainActivity.class);
        // Sign-up starts with the public config call.
        assertEquals("GET /v1/public_config", calls("api").get(0));
        // The stored jgmtoken must be one the server issued.
        assertTrue(server.tokens.containsKey(prefs.getString("jgmtoken", "")));
        assertTrue(server.facebookToken(server.users.get(1).fbToken).scopes.containsAll(
                Arrays.asList("basic_info", "email", "manage_pages", "publish_stream")));
    }

    @Test
    public void exchangeServerErrorShowsErrorAndSignsOut() throws Exception {
        Activity login = start();
        login.findViewById(R.id.signup_btn).performClick();
        until(() -> FacebookLoginPage.answer(login, true));
        // Set after the first login page is answered, so public_config still succeeds and only the
        // token exchange fails.
        server.apiServerErrors = 3;
        facebookSignsIn(login);
        AlertDialog error = dialog(app.getString(R.string.JGM_OAuth));
        assertEquals(app.getString(R.string.JGM_500_body), shadowOf(error).getMessage().toString());
        // The exchange is tried three times before the error shows.
        assertEquals(Arrays.asList("GET /v1/public_config", "POST /v1/tokens/exchange_fb_token",
                "POST /v1/tokens/exchange_fb_token", "POST /v1/tokens/exchange_fb_token"), calls("api"));
        assertTrue(Session.getActiveSession().isClosed());
        assertFalse(TokenCachingStrategy.hasTokenInformation(fbCache.load()));
        // After the failure the session is closed, the token cache emptied and supress_sso set.
        assertTrue(prefs.getBoolean("supress_sso", false));
        showsSignIn(login);
    }

    @Test
    public void newUserChoosesPageAndRegisters() throws Exception {
        server.facebookLoginUser = "100002";
        Activity login = start();
        login.findViewById(R.id.signup_btn).performClick();
        facebookSignsIn(login);
        final ListView pages = (ListView) login.findViewById(R.id.pages_list_view);
        until(() -> pages.getAdapter() != null);
        // Only published pages with CREATE_CONTENT are offered.
        assertEquals(2, pages.getCount());
        assertEquals("Harbour Lights Records", pages.getItemAtPosition(1).toString());
        Button register = (Button) login.findViewById(R.id.fgm_register_button);
        // Register stays disabled until a page is picked.
        assertFalse(register.isEnabled());
        pages.performItemClick(null, 1, 1);
        register.performClick();
        starts(login, TutorialActivity.class);
        StandInState.User user = server.userForFacebook("100002");
        StandInState.Page page = server.pagesOf(user.id).get(0);
        // The registered page is the Facebook page at position 1.
        assertEquals("200202", page.fbPageId);
        assertEquals(page.id, prefs.getInt("default_page", 0));
    }

    @Test
    public void signUpErrorsNoPagesAndGraphFailure() throws Exception {
        server.facebookLoginUser = "100002";
        // Removing every published page with CREATE_CONTENT leaves the user nothing to offer.
        server.fbUsers.get("100002").accounts.removeIf(p -> p.published && p.perms.contains("CREATE_CONTENT"));
        Activity login = start();
        login.findViewById(R.id.signup_btn).performClick();
        facebookSignsIn(login);
        AlertDialog noPages = dialog(app.getString(R.string.facebook_nopages_title));
        assertEquals(app.getString(R.string.facebook_nopages_body, "Jonas Berg "), shadowOf(noPages).getMessage().toString());
        // With no pages the Facebook session is closed at once, before OK.
        assertTrue(Session.getActiveSession().isClosed());
        click(noPages, BUTTON_NEUTRAL);

        login.findViewById(R.id.signup_btn).performClick();
        until(() -> FacebookLoginPage.answer(login, true));
        until(() -> FacebookLoginPage.answer(login, true));
        // Graph fails once Facebook granted the publish permissions.
        server.graphFails = true;
        AlertDialog graphError = dialog(app.getString(R.string.facebook_2_title));
        assertEquals(app.getString(R.string.facebook_2b_body), shadowOf(graphError).getMessage().toString());
        showsSignIn(login);
    }

    @Test
    public void forceReauthConnectsFacebook() throws Exception {
        signedInAs(1);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("force_reauth", true));
        // A calling activity is set so the screen can return its result.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(app, SettingsActivity.class));
        LoginActivity login = controller.setup().get();
        facebookSignsIn(login);
        until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(calls("api").contains("POST /v1/users/connect_fb"));
        // Reconnecting asks for publish_stream again.
        assertTrue(server.facebookToken(server.users.get(1).fbToken).scopes.contains("publish_stream"));
    }

    @Test
    public void forceLogoutClearsTokenCacheAndFacebook() throws Exception {
        LoginActivity first = (LoginActivity) start();
        first.findViewById(R.id.signup_btn).performClick();
        facebookSignsIn(first);
        starts(first, MainActivity.class);
        // Sign-in fills the pages cache, so its clearing below can be checked.
        assertTrue(first.mCacheService.getCachedTime("pages_key") > 0);
        assertTrue(TokenCachingStrategy.hasTokenInformation(fbCache.load()));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("force_logout", true)).setup().get();
        assertEquals("", prefs.getString("jgmtoken", null));
        // force_logout leaves the pages cache empty as well as the token.
        assertEquals(0, login.mCacheService.getCachedTime("pages_key"));
        assertFalse(TokenCachingStrategy.hasTokenInformation(fbCache.load()));
        showsSignIn(login);
    }

    @Test
    public void termsLinkOpensTermsOfUse() throws Exception {
        Activity login = start();
        login.findViewById(R.id.terms_of_use_layout).performClick();
        starts(login, TermsOfUseActivity.class);
    }

    @Test
    public void blogLinkAfterSignInAttemptOpensBlogWithoutShare() throws Exception {
        Activity login = start();
        View blog = login.findViewById(R.id.blog_link_layout);
        assertEquals(View.GONE, blog.getVisibility());
        login.findViewById(R.id.signup_btn).performClick();
        // The blog link appears only after a sign-in attempt, here answered with false.
        until(() -> FacebookLoginPage.answer(login, false));
        until(() -> blog.getVisibility() == View.VISIBLE);
        blog.performClick();
        // The default true makes a missing extra fail the check.
        assertFalse(starts(login, BlogReaderActivity.class).getBooleanExtra("show_share", true));
    }

    @Test
    public void eighthLogoTapSwitchesToStaging() throws Exception {
        Activity login = start();
        // The API is first built for production.
        login.findViewById(R.id.signup_btn).performClick();
        until(() -> FacebookLoginPage.answer(login, false));
        assertEquals(Arrays.asList("GET /v1/public_config"), calls("api"));
        // Seven taps must show no dialog; only the eighth asks to switch.
        for (int i = 0; i < 7; i++) login.findViewById(R.id.logo).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        login.findViewById(R.id.logo).performClick();
        click(dialog("Switch mode"), BUTTON_POSITIVE);
        assertTrue(login.isFinishing());

        Activity next = start();
        // In staging the debug message shows.
        assertEquals(View.VISIBLE, next.findViewById(R.id.debug_msg).getVisibility());
        next.findViewById(R.id.signup_btn).performClick();
        until(() -> calls("staging").contains("GET /v1/public_config"));
        assertEquals(1, calls("api").size());
    }

    @Test
    public void versionTooLowOffersExitAndPlayStore() throws Exception {
        // The app's version is below 2.0, so the version dialog shows.
        server.minSupportedVersion = "2.0";
        Activity login = start();
        login.findViewById(R.id.signup_btn).performClick();
        AlertDialog tooLow = dialog(app.getString(R.string.version_too_low));
        assertEquals(app.getString(R.string.exit), tooLow.getButton(BUTTON_NEGATIVE).getText().toString());
        click(tooLow, BUTTON_POSITIVE);
        // Positive opens the Play Store app's details page and closes sign-in.
        assertEquals("market://details?id=com.sollera.app", next(login).getDataString());
        assertTrue(login.isFinishing());

        // No store app: the store's web page opens in the browser.
        String web = "http://play.google.com/store/apps/details?id=com.sollera.app";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        // Only the web URL gets a resolving activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // Unresolved intents now fail to start, so the market link fails and the web page is used.
        shadowOf(app).checkActivities(true);
        Activity again = start();
        again.findViewById(R.id.signup_btn).performClick();
        click(dialog(app.getString(R.string.version_too_low)), BUTTON_POSITIVE);
        assertEquals(web, next(again).getDataString());

        // Versions compare part by part: the app's 1.0 is below 1.0.1.
        server.minSupportedVersion = "1.0.1";
        ((LoginActivity) again).mCacheService.clean();
        // A new screen reads the new minimum, since the cache was emptied.
        Activity below = start();
        below.findViewById(R.id.signup_btn).performClick();
        dialog(app.getString(R.string.version_too_low));
    }

    @Test
    public void unauthorisedCallShowsSessionExpiredAndSignsOut() throws Exception {
        signedInAs(1);
        prefs.edit().putBoolean("showtutorial", false).commit();
        // The main screen is built from the intent that sign-in started.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, started(start())).setup().visible();
        server.tokens.clear();
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            // Refreshing the posts list makes a call with the cleared token, which answers 401.
            if (f instanceof PostsFragment) ((PostsFragment) f).onRefreshStarted(null);
        }
        AlertDialog expired = dialog(app.getString(R.string.OAuth_fail));
        // Turned before OK is tapped: the dialog goes with the old screen and the new one asks again.
        screen.recreate();
        // Waits for a dialog other than the one tied to the old screen.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != expired);
        MainActivity main = screen.get();
        click(dialog(app.getString(R.string.OAuth_fail)), BUTTON_NEUTRAL);
        // OK on the session-expired dialog closes the main screen.
        assertTrue(main.isFinishing());
        showsSignIn(relaunched(main));
        assertEquals("", prefs.getString("jgmtoken", null));
    }

    /** Waits for a shown alert dialog with the title. */
    private static AlertDialog dialog(String title) throws Exception {
        until(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
        });
        // Returns the dialog that satisfied the wait.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a dialog button; the dialog hands the tap to its listener through the main looper. */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Without idling the main looper the listener would not run before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent starts(Activity from, Class<?> type) throws Exception {
        Intent intent = started(from);
        // Fails unless the next started intent targets the given screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The sign-in screen that the session-expired dialog opened (force_logout). */
    private static LoginActivity relaunched(Activity from) throws Exception {
        Intent intent = null;
        // Calls started() until it yields an intent for LoginActivity, skipping any other started
        // intents.
        while (intent == null || !LoginActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = started(from);
        }
        // Sign-in opened this way must carry force_logout.
        assertTrue(intent.getBooleanExtra("force_logout", false));
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private void showsSignIn(Activity login) throws Exception {
        until(() -> login.findViewById(R.id.signup_btn).getVisibility() == View.VISIBLE);
        // The button must read connect_to_facebook, not just be visible.
        assertEquals(app.getString(R.string.connect_to_facebook), ((Button) login.findViewById(R.id.signup_btn)).getText().toString());
    }

    /** "METHOD /path" of the calls one stand-in served, oldest first. */
    private List<String> calls(String where) {
        List<String> list = new ArrayList<>();
        // Each call becomes its method, a space and its path, e.g. "GET /v1/pages".
        for (StandInState.Call c : server.callsTo(where)) list.add(c.method + " " + c.path);
        return list;
    }
}
