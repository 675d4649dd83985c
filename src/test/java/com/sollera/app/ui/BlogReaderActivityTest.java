/*
 * Checks the blog reader. BlogReaderActivity first lists posts from the blog API, and an item
 * click starts another BlogReaderActivity that loads that post's URL in a WebView. The first test
 * comes from the main screen's drawer and checks the share menu. The second builds the list
 * directly with show_share false and checks that the flag reaches the opened post.
 */
package com.sollera.app.ui;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollera.app.AppTest;
import com.sollera.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BlogReaderActivityTest extends AppTest {
    private static final String NEWEST = "http://localhost:18082/2015/04/one-message-every-network/";

    /** The drawer's Blog lists the blog API's recent posts, newest first; a post opens with a share action. */
    @Test
    public void listsRecentPostsAndSharesOne() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.page_blog).performClick();
        BlogReaderActivity reader = follow(main, BlogReaderActivity.class);
        ListView list = find(reader.getWindow().getDecorView(), ListView.class);
        // The adapter may be set before rows are laid out, so the wait also needs at least one
        // child before row 0 is read.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5 && list.getChildCount() > 0);
        assertEquals("One message, every network", ((TextView) list.getChildAt(0).findViewById(R.id.post_title)).getText().toString());
        // The list screen has no menu; only an opened post gets the share item.
        assertEquals(0, shadowOf(reader).getOptionsMenu().size());

        shadowOf(list).performItemClick(0);
        BlogReaderActivity post = follow(reader, BlogReaderActivity.class);
        assertEquals(NEWEST, shadowOf(find(post.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        // Menu item 1 is the share action; the activity it starts carries the share intent as
        // EXTRA_INTENT, whose text is the post's URL.
        assertTrue(shadowOf(post).clickMenuItem(1));
        Intent share = next(post).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(NEWEST, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** With show_share false (the login screen's blog) the list passes it on and the opened post has no share action. */
    @Test
    public void noShareWhenShowShareFalse() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlogReaderActivity.class).putExtra("show_share", false);
        BlogReaderActivity reader = Robolectric.buildActivity(BlogReaderActivity.class, intent).setup().visible().get();
        ListView list = find(reader.getWindow().getDecorView(), ListView.class);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        shadowOf(list).performItemClick(0);
        Intent opened = next(reader);
        // The default of true makes this fail unless the list put show_share false into the
        // intent.
        assertFalse(opened.getBooleanExtra("show_share", true));
        // The post is built from the very intent the list started, as it would be launched on a
        // device.
        BlogReaderActivity post = Robolectric.buildActivity(BlogReaderActivity.class, opened).setup().visible().get();
        assertEquals(NEWEST, shadowOf(find(post.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        assertEquals(0, shadowOf(post).getOptionsMenu().size());
    }
}
