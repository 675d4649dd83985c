/*
 * Robolectric tests of the main screen, each starting it through startMain and waiting with until
 * for the server's answers to reach the views. They check the tabs and toolbar icon, switching
 * pages in the drawer, the drawer's actions, the no-internet bar and the new-post round trip
 * through the edit screen. The posts-list helpers rows, list, pull, postsGets and sentDialog come
 * from PostsFragmentTest, so server GETs are counted the same way in both classes. Graphics run
 * natively on a fixed 360x640 dp xhdpi screen, so pixel and size checks repeat between runs.
 */
package com.sollera.app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sollera.app.AppTest;
import com.sollera.app.R;
import com.sollera.stubs.Start;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static com.sollera.app.ui.PostsFragmentTest.list;
import static com.sollera.app.ui.PostsFragmentTest.postsGets;
import static com.sollera.app.ui.PostsFragmentTest.pull;
import static com.sollera.app.ui.PostsFragmentTest.rows;
import static com.sollera.app.ui.PostsFragmentTest.sentDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest extends AppTest {
    /** Two tabs with icons; title and round icon of the default page. */
    @Test
    public void showsTabsAndDefaultPage() throws Exception {
        MainActivity main = startMain();
        // Only blog rows carry a post_title, so five of them means the blog part of the list has
        // loaded.
        until(() -> rows(main, R.id.post_title).size() == 5);
        Toolbar bar = (Toolbar) main.findViewById(R.id.action_bar);
        // The logo arrives later than the toolbar, so the wait covers both its type and its
        // pixels; the short-circuit && keeps the cast from running before the instanceof check
        // passes.
        until(() -> bar.getLogo() instanceof BitmapDrawable && isRoundIcon(((BitmapDrawable) bar.getLogo()).getBitmap(), 0xffad1457));
        // The indicator's first child holds one ImageButton per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        for (int i = 0; i < 2; i++) assertNotNull(((ImageButton) tabs.getChildAt(i)).getDrawable());
        assertEquals("Mara Lindqvist Music", main.getSupportActionBar().getTitle().toString());
        Start.screenshot(main, "main-posts");
    }

    /** Filled with the page's colour in the middle, clear in the corners. */
    private static boolean isRoundIcon(Bitmap icon, int colour) {
        // Reads the centre pixel for the exact ARGB colour and the top-left pixel for zero alpha,
        // so a square icon fails because its corner is opaque; for a 96x96 bitmap this reads
        // pixels (48,48) and (0,0).
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2) == colour && Color.alpha(icon.getPixel(0, 0)) == 0;
    }

    /** Choosing another page in the drawer makes it current, drops the caches and reloads the posts for it. */
    @Test
    public void drawerChangesPage() throws Exception {
        MainActivity main = startMain();
        ListView pages = (ListView) main.findViewById(R.id.pages_list_view);
        // performItemClick needs a child view at position 1, so the drawer list must show its
        // three entries first.
        until(() -> pages.getChildCount() == 3);
        // android.R.id.home is the toolbar's navigation button; settle lets the drawer finish
        // opening before the screenshot.
        shadowOf(main).clickMenuItem(android.R.id.home);
        settle();
        Start.screenshot(main, "main-drawer");
        // After the switch the chosen page moves to the top of the list, which the check on child
        // 0 confirms.
        pages.performItemClick(pages.getChildAt(1), 1, 0);
        // postsGets counts only answers with status 200, so this waits for a completed load of the
        // new page.
        until(() -> postsGets(server, 12) == 1);
        settle();
        assertEquals("Northside Sessions", main.getSupportActionBar().getTitle().toString());
        assertEquals("Northside Sessions", ((TextView) pages.getChildAt(0).findViewById(R.id.page_name)).getText().toString());
        // the new page has no posts: the empty state offers to start posting
        TextView start = (TextView) list(main).findViewById(R.id.no_data_btn);
        // The button text is set only when the empty load finishes, so it is polled rather than
        // read once.
        until(() -> start.getText().toString().equals(main.getString(R.string.start_posting)));
        assertEquals(View.VISIBLE, list(main).findViewById(R.id.error_layout).getVisibility());
        start.performClick();
        assertEquals(EditPostActivity.class.getName(), started(main).getComponent().getClassName());
        // back to the first page: its posts come from the server again, not from the dropped cache
        pages.performItemClick(pages.getChildAt(1), 1, 0);
        // A second successful GET for page 11 shows its posts were fetched again rather than
        // served from a cache.
        until(() -> postsGets(server, 11) == 2 && rows(main, R.id.post_content).size() == 3);
    }

    /** Drawer Feedback (mailto chooser with device, version, Android release), Blog, Sign out; header Settings. */
    @Test
    public void drawerActions() throws Exception {
        MainActivity main = startMain();
        // Waiting on page_signout makes sure the drawer's action views exist before any of them is
        // clicked.
        until(() -> main.findViewById(R.id.page_signout) != null);
        main.findViewById(R.id.page_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), started(main).getComponent().getClassName());

        main.findViewById(R.id.page_feedback).performClick();
        Intent chooser = started(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The address is compared with the string resource, so changing it needs no change here.
        assertEquals(main.getString(R.string.feedback_email_address), mail.getData().getSchemeSpecificPart());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        // The model is compared case-insensitively, version and release exactly; the body is the
        // failure message, so a failing run prints it.
        assertTrue(body, body.toLowerCase().contains(Build.MODEL.toLowerCase())
                && body.contains(version) && body.contains(Build.VERSION.RELEASE));

        main.findViewById(R.id.page_blog).performClick();
        Intent blog = started(main);
        assertEquals(BlogReaderActivity.class.getName(), blog.getComponent().getClassName());
        assertTrue(blog.getBooleanExtra("show_share", false));

        main.findViewById(R.id.page_signout).performClick();
        Intent out = started(main);
        assertEquals(LoginActivity.class.getName(), out.getComponent().getClassName());
        assertTrue(out.getBooleanExtra("force_logout", false));
        // Signing out both starts the login screen with force_logout and finishes the main screen.
        assertTrue(main.isFinishing());
    }

    /** The no-internet bar shows when calls fail for lack of network, hides on the next success and when tapped. */
    @Test
    public void noInternetBar() throws Exception {
        MainActivity main = startMain();
        View bar = main.findViewById(R.id.no_internet_bar);
        until(() -> rows(main, R.id.post_content).size() == 3);
        assertEquals(View.GONE, bar.getVisibility());
        // With offline set, calls fail as they would without a network; each pull issues a fresh
        // request, so the bar follows the latest result.
        server.offline = true;
        pull(main);
        until(() -> bar.getVisibility() == View.VISIBLE);
        server.offline = false;
        pull(main);
        until(() -> bar.getVisibility() == View.GONE);
        server.offline = true;
        pull(main);
        until(() -> bar.getVisibility() == View.VISIBLE);
        // Tapping hides the bar at once, with no request, so it is checked without waiting.
        bar.performClick();
        assertEquals(View.GONE, bar.getVisibility());
    }

    /** The action bar's new-post action opens the edit screen; its RESULT_OK reloads the posts. */
    @Test
    public void newPostFromActionBar() throws Exception {
        MainActivity main = startMain();
        until(() -> rows(main, R.id.post_content).size() == 3);
        shadowOf(main).clickMenuItem(R.id.action_post);
        // The request code travels with the intent here, which receiveResult needs to route the
        // result back.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EditPostActivity.class.getName(), started.intent.getComponent().getClassName());
        // Building the edit screen from the captured intent gives it the same extras as a real
        // launch.
        EditPostActivity edit = Robolectric.buildActivity(EditPostActivity.class, started.intent).setup().visible().get();
        settle();
        ((EditText) edit.findViewById(R.id.post_text)).setText("Tour dates are up!");
        edit.findViewById(R.id.post_to_twitter_button).performClick();
        settle();
        edit.getSupportActionBar().getCustomView().findViewById(R.id.submit_button).performClick();
        // Dismissing the sent dialog with its neutral button, then settling, lets the edit screen
        // set RESULT_OK.
        sentDialog(edit).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Taken before the result is delivered, so only the reload that result triggers is
        // counted.
        int gets = postsGets(server, 11);
        // Robolectric does not carry results between activities built separately, so the code and
        // data are handed to the main screen by hand.
        shadowOf(main).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        until(() -> postsGets(server, 11) == gets + 1);
    }
}
