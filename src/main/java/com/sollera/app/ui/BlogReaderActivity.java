/*
 * Runs in one of two modes, chosen by the "url" extra: with a URL the post loads in a full-screen
 * WebView; without one, a list built in code fetches recent posts through the injected
 * WordpressApiExecutor. Tapping a row starts a fresh instance of this activity with that post's
 * URL and the current show_share flag, so the same class then shows the post, with the share item
 * only in that mode.
 */
package com.sollera.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sollera.app.BaseActivity;
import com.sollera.app.R;
import com.sollera.app.model.WordpressBlogResponse;
import com.sollera.app.service.WordpressApiExecutor;
import com.sollera.app.util.ViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows the blog post given by the "url" extra, or without it the recent blog posts, a tap on one
 * opening it. The shown post has a share action unless "show_share" is false.
 */
public class BlogReaderActivity extends BaseActivity {

    private static final int RECENT_POSTS_COUNT = 10;
    /**
     * Id of the only menu item this activity adds; onOptionsItemSelected matches against it.
     */
    private static final int MENU_SHARE = Menu.FIRST;

    @Inject
    WordpressApiExecutor mBlogApi;

    private String mUrl;
    private boolean mShowShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must come first: BaseActivity injects mBlogApi there, and showRecentPosts
        // calls it.
        super.onCreate(savedInstanceState);
        mUrl = getIntent().getStringExtra("url");
        // Defaults to true, so only an explicit false hides the share action.
        mShowShare = getIntent().getBooleanExtra("show_share", true);

        if (mUrl != null) {
            WebView webView = new WebView(this);
            // Links inside the post open here rather than in a browser.
            webView.setWebViewClient(new WebViewClient());
            setContentView(webView);
            webView.loadUrl(mUrl);
        } else {
            showRecentPosts();
        }
    }

    private void showRecentPosts() {
        FrameLayout layout = new FrameLayout(this);
        final ListView list = new ListView(this);
        final ProgressBar progress = new ProgressBar(this);
        layout.addView(list);
        // The progress bar sits centred above the list and is hidden in both callbacks, so it
        // shows only while the request is pending.
        layout.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(layout);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns the adapter's WordpressPost; no header rows are added,
                // so position maps straight to the post.
                WordpressBlogResponse.WordpressPost post =
                        (WordpressBlogResponse.WordpressPost) parent.getItemAtPosition(position);
                Intent intent = new Intent(BlogReaderActivity.this, BlogReaderActivity.class);
                intent.putExtra("url", post.url);
                // Passing mShowShare on keeps sharing hidden in the opened post when it was hidden
                // here.
                intent.putExtra("show_share", mShowShare);
                startActivity(intent);
            }
        });

        mBlogApi.getRecentPosts(RECENT_POSTS_COUNT, new Callback<WordpressBlogResponse>() {
            @Override
            public void success(WordpressBlogResponse response, Response r) {
                progress.setVisibility(View.GONE);
                if (response.posts != null) {
                    list.setAdapter(new BlogPostsAdapter(BlogReaderActivity.this, response.posts));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                progress.setVisibility(View.GONE);
                // A network error, such as no connection, shows the no-internet text; any other
                // failure, such as an HTTP error status, shows the server-error text.
                Toast.makeText(BlogReaderActivity.this,
                        error.isNetworkError() ? R.string.no_internet_body : R.string.JGM_500_body,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both fields are set in onCreate before the menu is built; in list mode mUrl is null, so
        // no item is added.
        if (mUrl != null && mShowShare) {
            MenuItem share = menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, R.string.blog_share)
                    .setIcon(android.R.drawable.ic_menu_share);
            MenuItemCompat.setShowAsAction(share, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SHARE) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The post's URL is shared as plain text through a chooser, so the user picks the
            // receiving app each time.
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, mUrl);
            startActivity(Intent.createChooser(intent, getString(R.string.blog_share)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rows of list_item_blogpost: the title and the first attachment's image.
     */
    private static class BlogPostsAdapter extends ArrayAdapter<WordpressBlogResponse.WordpressPost> {

        BlogPostsAdapter(Context context, List<WordpressBlogResponse.WordpressPost> posts) {
            super(context, R.layout.list_item_blogpost, posts);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // A recycled row keeps its tag, so ViewHolder finds its children without another
            // findViewById.
            if (rowView == null) {
                rowView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_blogpost, parent, false);
            }
            WordpressBlogResponse.WordpressPost post = getItem(position);

            TextView title = ViewHolder.get(rowView, R.id.post_title);
            // The title is parsed as HTML, so entities and tags in it are rendered rather than
            // shown raw.
            title.setText(Html.fromHtml(post.title));

            ImageView image = ViewHolder.get(rowView, R.id.post_image);
            boolean hasImage = post.attachments != null && post.attachments.size() > 0;
            // Visibility is set on every row in both directions, because a recycled row may still
            // show an earlier post's image.
            image.setVisibility(hasImage ? View.VISIBLE : View.GONE);
            if (hasImage) {
                // Picasso cancels any earlier load into this recycled ImageView; the background
                // colour fills it while loading and on failure.
                Picasso.with(getContext()).load(post.attachments.get(0).images.homeMiddle.url)
                        .fit().centerCrop()
                        .placeholder(R.color.main_background)
                        .error(R.color.main_background)
                        .into(image);
            }
            return rowView;
        }
    }
}
