/*
 * Checks DefaultApiErrorsHandler's messages and its routing of connectivity changes. The first
 * test walks a table of call types and codes through getErrorTitle and getErrorDescription. The
 * second sets and resets the current activity and watches the main screen's no-internet bar. It
 * calls settle before each check so that posted UI work has run.
 */
package com.sollera.app.service.impl;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.sollera.app.AppTest;
import com.sollera.app.R;
import com.sollera.app.service.CallType;
import com.sollera.app.ui.MainActivity;
import com.sollera.app.ui.TermsOfUseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.sollera.app.service.CallType.Facebook;
import static com.sollera.app.service.CallType.JGM;
import static com.sollera.app.service.CallType.OAuth;
import static com.sollera.app.service.CallType.Register;
import static org.junit.Assert.assertEquals;

public class DefaultApiErrorsHandlerTest extends AppTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final DefaultApiErrorsHandler mHandler = new DefaultApiErrorsHandler(mApp);

    @Test
    public void titlesAndDescriptionsPerCallTypeAndCode() {
        // Each row is {index into CallType.values(), code, title string, description string}, so
        // reordering the enum changes which type each row tests. Codes with no message of their
        // own fall back: 418 for the first type and 404 for the second and fourth all give
        // JGM_500_body, and 0 and 4 for the third share facebook_3_body.
        int[][] cases = {
                {0, 310, R.string.JGM_OAuth, R.string.JGM_connection_error_310}, {0, 401, R.string.JGM_OAuth, R.string.OAuth_error_401},
                {0, 403, R.string.JGM_OAuth, R.string.OAuth_error_403}, {0, 404, R.string.JGM_OAuth, R.string.OAuth_error_404},
                {0, 422, R.string.JGM_OAuth, R.string.OAuth_error_422}, {0, 999, R.string.JGM_OAuth, R.string.OAuth_error_999},
                {0, 503, R.string.JGM_OAuth, R.string.JGM_503_body}, {0, 418, R.string.JGM_OAuth, R.string.JGM_500_body},
                {1, 401, R.string.JGM_OAuth, R.string.OAuth_error_401}, {1, 422, R.string.JGM_OAuth, R.string.register_422},
                {1, 310, R.string.JGM_OAuth, R.string.JGM_connection_error_310}, {1, 404, R.string.JGM_OAuth, R.string.JGM_500_body},
                {2, 1, R.string.facebook_2_title, R.string.facebook_4_body}, {2, 2, R.string.facebook_nopages_title, R.string.facebook_nopages_body},
                {2, 3, R.string.facebook_2_title, R.string.facebook_2b_body}, {2, 4, R.string.facebook_2_title, R.string.facebook_3_body},
                {2, 0, R.string.facebook_2_title, R.string.facebook_3_body},
                {3, 310, R.string.JGM_50x_title, R.string.JGM_connection_error_310}, {3, 500, R.string.JGM_50x_title, R.string.JGM_500_body},
                {3, 503, R.string.JGM_50x_title, R.string.JGM_503_body}, {3, 404, R.string.JGM_50x_title, R.string.JGM_500_body}};
        for (int[] c : cases) {
            CallType type = CallType.values()[c[0]];
            // Title and description are joined in one string so a failure shows both, with the
            // type and code as the message.
            assertEquals(type + " " + c[1], mApp.getString(c[2]) + " / " + mApp.getString(c[3]),
                    mHandler.getErrorTitle(type, c[1]) + " / " + mHandler.getErrorDescription(type, c[1]));
        }
    }

    /** Connectivity changes reach the main screen while it is the current screen, and no other. */
    @Test
    public void connectivityHandedToTheMainScreenInFront() throws Exception {
        MainActivity main = startMain();
        View bar = main.findViewById(R.id.no_internet_bar);
        Activity terms = Robolectric.buildActivity(TermsOfUseActivity.class).setup().get();
        mHandler.setCurrentActivity(main);
        // A late reset from another screen leaves the main screen current.
        mHandler.resetActivity(terms);
        mHandler.internetConnectivityChanged(false);
        settle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // A screen that is no listener in front: changes reach nobody.
        mHandler.setCurrentActivity(terms);
        mHandler.internetConnectivityChanged(true);
        settle();
        assertEquals(View.VISIBLE, bar.getVisibility());

        mHandler.setCurrentActivity(main);
        mHandler.internetConnectivityChanged(true);
        settle();
        assertEquals(View.GONE, bar.getVisibility());
        // Resetting the current screen clears it, so the later false goes to nobody and the bar
        // stays hidden.
        mHandler.resetActivity(main);
        mHandler.internetConnectivityChanged(false);
        settle();
        assertEquals(View.GONE, bar.getVisibility());
    }
}
