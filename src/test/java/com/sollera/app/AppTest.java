package com.sollera.app;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.facebook.Session;
import com.sollera.stubs.FacebookLoginPage;
import com.sollera.stubs.StandInState;
import com.sollera.stubs.StandIns;
import com.sollera.stubs.Start;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app from its start against fresh stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandInState server;

    @Before
    public void startServers() {
        server = StandIns.reset();
        // A new process has no Facebook session yet; the SDK keeps it in a static field.
        Session.setActiveSession(null);
    }

    protected Activity start() throws Exception {
        return Start.launch();
    }

    /** Stores a SolleRa token of the given user, as an earlier sign-in would have. */
    protected void signedInAs(int userId) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("jgmtoken", server.issueToken(userId)).commit();
    }

    protected static void until(Callable<Boolean> condition) throws Exception {
        Start.until(condition);
    }

    protected static void settle() {
        Start.settle(300);
    }

    /** Plays Facebook's login page for the caller until it asks no more. */
    protected static void facebookSignsIn(Activity caller) throws Exception {
        settle();
        while (FacebookLoginPage.answer(caller, true)) {
            settle();
        }
    }

    /** The next activity the given one started, or null. */
    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
