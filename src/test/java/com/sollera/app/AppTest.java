package com.sollera.app;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.Session;
import com.nineoldandroids.animation.ValueAnimator;
import com.sollera.app.ui.MainActivity;
import com.sollera.stubs.FacebookLoginPage;
import com.sollera.stubs.StandInState;
import com.sollera.stubs.StandIns;
import com.sollera.stubs.Start;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app from its start against fresh stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandInState server;

    @Before
    public void startServers() {
        server = StandIns.reset();
        // A new process has no Facebook session or context yet, no local broadcast receivers of earlier
        // screens and no running animations; all live in static fields that outlast a test.
        Session.setActiveSession(null);
        ReflectionHelpers.setStaticField(Session.class, "staticContext", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ValueAnimator.clearAllAnimations();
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

    /** Waits until the activity starts another one and returns that intent. */
    protected static Intent started(Activity activity) throws Exception {
        final Intent[] intent = new Intent[1];
        until(() -> (intent[0] = next(activity)) != null);
        return intent[0];
    }

    /** Waits until the activity starts one of the given type and creates it as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        Intent intent = started(from);
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        settle();
        return activity;
    }

    /** The registered stand-in user (user 1) with a stored token, started from the launcher to the main screen. */
    protected MainActivity startMain() throws Exception {
        signedInAs(1);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("showtutorial", false).commit();
        return follow(start(), MainActivity.class);
    }

    /** The first view of the given type in the tree under view, or null. */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
