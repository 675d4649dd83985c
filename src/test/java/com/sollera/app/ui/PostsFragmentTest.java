package com.sollera.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sollera.app.AppTest;
import com.sollera.app.R;
import com.sollera.app.model.Post;
import com.sollera.stubs.StandInState;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PostsFragmentTest extends AppTest {

    /** Scheduled posts of the page by publish time, then recent blog posts; a blog row opens the reader. */
    @Test
    public void listsPostsThenBlog() throws Exception {
        // the earliest post is made the latest: the list follows publish time
        server.posts.get(101).publishAt = server.posts.get(103).publishAt.plusSeconds(60);
        MainActivity main = startMain();
        until(() -> rows(main, R.id.post_title).size() == 5);
        assertEquals(asList(message(102), message(103), message(101)), rows(main, R.id.post_content));
        assertEquals(View.VISIBLE, list(main).findViewById(R.id.blog_label).getVisibility());
        assertEquals("/api/get_recent_posts?count=10", server.callsTo("blog").get(0).path);
        ListView list = list(main);
        for (int i = 0; ; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.post_title) != null) {
                row.performClick();
                break;
            }
        }
        Intent blog = started(main);
        assertEquals(BlogReaderActivity.class.getName(), blog.getComponent().getClassName());
        assertEquals("http://localhost:18082/2015/04/one-message-every-network/", blog.getStringExtra("url"));
    }

    /** Pulling the posts list down from its top reloads the posts from the server. */
    @Test
    public void pullReloads() throws Exception {
        MainActivity main = startMain();
        until(() -> rows(main, R.id.post_content).size() == 3);
        server.posts.get(102).message = "Rehearsal moved to Thursday.";
        int gets = postsGets(server, 11);
        pull(main);
        until(() -> postsGets(server, 11) == gets + 1);
        until(() -> rows(main, R.id.post_content).contains("Rehearsal moved to Thursday."));

        // No posts left: the footer with "no posts" fills the list above the blog posts.
        server.posts.clear();
        pull(main);
        until(() -> postsGets(server, 11) == gets + 2);
        View footer = (View) list(main).findViewById(R.id.error_layout).getParent();
        int height = main.findViewById(R.id.main_fragment_view).getHeight()
                - main.getResources().getDimensionPixelSize(R.dimen.blog_listview_height)
                - main.getResources().getDimensionPixelSize(R.dimen.posts_list_top_margin);
        try {
            until(() -> footer.getLayoutParams().height == height);
        } catch (AssertionError e) {
            assertEquals(height, footer.getLayoutParams().height);
        }
        assertTrue(rows(main, R.id.post_content).isEmpty());
    }

    /** Row menu Edit opens the edit screen with post_id; Delete and Post now reach the server and drop the row. */
    @Test
    public void rowMenu() throws Exception {
        MainActivity main = startMain();
        until(() -> row(main, 103) != null);
        menu(main, 101, R.string.edit);
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EditPostActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(101, edit.intent.getIntExtra("post_id", 0));
        assertEquals(101, edit.requestCode);

        menu(main, 101, R.string.delete);
        until(() -> row(main, 101) == null);
        assertFalse(server.posts.containsKey(101));

        menu(main, 103, R.string.post_now);
        AlertDialog sent = sentDialog(main);
        StandInState.Call put = server.callsTo("api").get(server.callsTo("api").size() - 1);
        assertEquals("PUT /v1/pages/11/posts/103", put.method + " " + put.path);
        assertFalse(put.body.contains("\"publish_at\":\""));
        assertNotNull(server.posts.get(103).publishedAt);
        sent.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        assertEquals(asList(message(102)), rows(main, R.id.post_content));
    }

    /** Delete and Post now of a post the server no longer has: each shows its error and the row stays. */
    @Test
    public void deleteAndPostNowFailuresShowErrors() throws Exception {
        MainActivity main = startMain();
        until(() -> row(main, 101) != null);
        server.posts.remove(101);
        menu(main, 101, R.string.delete);
        until(() -> main.getString(R.string.error_cant_delete_post).equals(ShadowToast.getTextOfLatestToast()));
        menu(main, 101, R.string.post_now);
        until(() -> main.getString(R.string.error_cant_post_now).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(row(main, 101));
    }

    /** Waits for the dialog that tells a post was sent. */
    static AlertDialog sentDialog(Activity activity) throws Exception {
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && activity.getString(R.string.post_sent).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private String message(int postId) {
        return server.posts.get(postId).message;
    }

    static ListView list(Activity main) {
        return (ListView) main.findViewById(R.id.posts_list_view);
    }

    /** The text of the given view in each row of the posts list that has one, in list order. */
    static List<String> rows(Activity main, int textId) {
        ListView list = list(main);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(textId);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    /** Posts lists the server gave (screens of earlier tests still listen to broadcasts and ask with stale tokens). */
    static int postsGets(StandInState server, int pageId) {
        int n = 0;
        for (StandInState.Call c : server.callsTo("api")) {
            if (c.status == 200 && c.method.equals("GET") && c.path.equals("/v1/pages/" + pageId + "/posts")) n++;
        }
        return n;
    }

    /** A finger drags the posts list down from its top, past the pull threshold. */
    static void pull(Activity main) {
        View layout = (View) list(main).getParent();
        float x = layout.getWidth() / 2f, d = main.getResources().getDisplayMetrics().density;
        float[] ys = {10, 10 + 20 * d, 10 + 120 * d, 10 + 120 * d};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], x, ys[i], 0));
        }
    }

    /** The menu button of the shown row of the post, or null. */
    private static View row(Activity main, int postId) {
        ListView list = list(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i).findViewById(R.id.post_actions_btn);
            if (button != null && ((Post) button.getTag(R.id.post)).id == postId) return button;
        }
        return null;
    }

    /** Taps the row's menu button, then the item with the given title in the popup menu it opens. */
    private static void menu(Activity main, int postId, int title) throws Exception {
        row(main, postId).performClick();
        settle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
        ListView items = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getTitle().toString().equals(main.getString(title))) {
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
        settle();
    }
}
