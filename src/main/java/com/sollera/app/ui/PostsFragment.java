/*
 * Shows the current page's scheduled posts in one list, followed by a footer holding the empty or
 * error state and the blog label, then recent blog posts and a closing shadow, all joined in a
 * MergeAdapter. loadData fetches the posts and fills PostsAdapter; both outcomes then call
 * showBlogPostsIfRoom, which after 100 ms sizes the footer to the space left on screen and fetches
 * blog posts into BlogPostsAdapter. Pull-to-refresh and two local broadcasts start reloads, while
 * isDataLoading keeps at most one posts request in flight. Each post row opens an editor or a
 * popup to delete, edit or post it now, and removing a post re-runs the footer sizing.
 */
package com.sollera.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.commonsware.cwac.adapter.MergeAdapter;
import com.google.gson.JsonElement;
import com.sollera.app.BaseFragment;
import com.sollera.app.R;
import com.sollera.app.control.DelayedProgressBar;
import com.sollera.app.model.DeleteResponse;
import com.sollera.app.model.Post;
import com.sollera.app.model.PostUpdate;
import com.sollera.app.model.PostsResponse;
import com.sollera.app.model.WordpressBlogResponse;
import com.sollera.app.service.CacheService;
import com.sollera.app.service.SolleRaApiBuilder;
import com.sollera.app.service.SessionDataProvider;
import com.sollera.app.service.TimeFormatter;
import com.sollera.app.service.WordpressApiExecutor;
import com.sollera.app.util.DialogUtils;
import com.sollera.app.util.KISSHelper;
import com.sollera.app.util.ViewHolder;
import com.kissmetrics.sdk.KISSmetricsAPI;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PostsFragment extends BaseFragment implements OnRefreshListener {
    /**
     * Filled by the inject adapter's injectMembers; each stays null until that has run.
     */
    @Inject SolleRaApiBuilder mApiBuilder;
    @Inject WordpressApiExecutor mBlog;
    @Inject SessionDataProvider mSession;
    @Inject CacheService mCacheService;
    @Inject TimeFormatter mTimeFormatter;

    /**
     * Set by ButterKnife.inject in onCreateView.
     */
    @InjectView(R.id.posts_list_view) ListView mPostsListView;
    @InjectView(R.id.ptr_layout) PullToRefreshLayout mPullToRefreshLayout;
    @InjectView(R.id.status) View mLoadingView;
    @InjectView(R.id.main_fragment_view) View mParentView;
    /**
     * Rebuilt by prepareMergeAdapter with its sections in this order: posts, footer, blog posts,
     * shadow.
     */
    private MergeAdapter mMergeAdapter;
    private PostsAdapter mAdapter;
    private BlogPostsAdapter mBlogPostsAdapter;
    private View mEmptyView;
    private TextView mNoDataBtn;
    /**
     * Last blog response that had posts; loadBlogPosts falls back to it when a later fetch fails.
     */
    private WordpressBlogResponse mRecentBlogPosts;
    private View mShadow;
    private View mFooter;
    private TextView mNoDataTitle;
    private TextView mNoDataDesc;
    private View mBlogTitle;
    private ImageView mErrorSmiley;
    private ViewPager mParentPager;
    /**
     * True from the start of a posts request until either callback runs; loadData ignores calls
     * while it is set, including refreshes.
     */
    private boolean isDataLoading = false;
    private ProgressDialog mProgressDialog;
    /**
     * Number of blog posts asked for in each loadBlogPosts call.
     */
    private static final int INITIAL_BLOG_POSTS_COUNT = 10;
    /**
     * Created in onCreateView and set to null in onDestroy; it only carries the delayed blog load.
     */
    private Handler mHandler;

    public static PostsFragment newInstance() {
        PostsFragment f = new PostsFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here; the fragment machinery adds the returned view.
        View rootView = inflater.inflate(R.layout.fragment_posts, container, false);
        // Must run before the footer and shadow are inflated, since both use mPostsListView as
        // their layout parent.
        ButterKnife.inject(this, rootView);

        // Inflated against the list so the root gets list layout parameters without being
        // attached; the footer holds the empty and error views and the blog label, whose
        // references are cached below.
        mFooter = inflater.inflate(R.layout.merge_posts_footer, mPostsListView, false);
        mEmptyView = mFooter.findViewById(R.id.error_layout);
        mNoDataTitle = (TextView) mFooter.findViewById(R.id.no_data_title);
        mNoDataDesc = (TextView) mFooter.findViewById(R.id.no_data_desc);
        mNoDataBtn = (Button) mFooter.findViewById(R.id.no_data_btn);
        mBlogTitle = mFooter.findViewById(R.id.blog_label);
        mErrorSmiley = (ImageView) mFooter.findViewById(R.id.error_image);

        // Added as the last section and kept inactive until blog posts are shown.
        mShadow = inflater.inflate(R.layout.merge_shadow, mPostsListView, false);

        // This is the PullToRefreshLayout. It wraps the contents of the fragment
        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(this)
                .setup(mPullToRefreshLayout);

        // Starts the editor from the fragment with request code 101, so the result comes back to
        // the fragment, unlike openPostForEdit, which starts it from the activity.
        mNoDataBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent post = new Intent(getActivity(), EditPostActivity.class);
                startActivityForResult(post, 101);
            }
        });
        // Created before prepareMergeAdapter and before onViewCreated triggers the first load,
        // which can end in showBlogPostsIfRoom.
        mHandler = new Handler();
        prepareMergeAdapter();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load runs once the views and the merge adapter exist.
        loadData();
    }

    /**
     * Detaches the list's current adapter, then builds a fresh MergeAdapter over new empty posts
     * and blog adapters plus the footer and shadow views. Any data held by the previous adapters
     * is dropped. The shadow starts inactive, while the empty blog adapter stays active but shows
     * no rows.
     */
    private void prepareMergeAdapter() {
        mPostsListView.setAdapter(null);
        mMergeAdapter = new MergeAdapter();
        mAdapter = new PostsAdapter(getActivity(), new ArrayList<Post>());
        mBlogPostsAdapter = new BlogPostsAdapter(getActivity(), new ArrayList<WordpressBlogResponse.WordpressPost>());

        mMergeAdapter.addAdapter(mAdapter);
        mMergeAdapter.addView(mFooter);

        mMergeAdapter.addAdapter(mBlogPostsAdapter);
        mMergeAdapter.addView(mShadow);
        mMergeAdapter.setActive(mShadow, false);

        mPostsListView.setAdapter(mMergeAdapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Register to receive messages.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("com.sollera.app.REFRESH_DATA"));

        // Register to receive messages.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("com.sollera.app.POSTS_REFRESH"));
        // The host must be a MainActivity, otherwise the cast throws here.
        mParentPager = ((MainActivity)activity).getParentPager();
    }

    /**
     * Both actions reload the posts; REFRESH_DATA first rebuilds every adapter, so the whole list
     * starts empty. If a posts request is already running, loadData returns at once and that
     * request's callback fills the new adapters, since it reads the adapter fields when it runs.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.sollera.app.REFRESH_DATA".equals(intent.getAction()) ||
                "com.sollera.app.POSTS_REFRESH".equals(intent.getAction())) {
                if ("com.sollera.app.REFRESH_DATA".equals(intent.getAction())) {
                    // recreate the merge adapter so the whole view is rebuilt
                    prepareMergeAdapter();
                }
                loadData();
            }
        }
    };

    @Override
    public void onDetach() {
        // Unregister since the activity is about to be closed.
        if (getActivity()!=null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        }
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        mHandler = null;
        super.onDestroy();
    }

    /**
     * Load all the needed data.
     */
    private void loadData() {
        if (!isDataLoading) {
            isDataLoading = true;
            // The loading view replaces the list, and the posts section is deactivated until the
            // response decides what to show.
            setLoadingViewVisibility(true);
            mMergeAdapter.setActive(mAdapter, false);
            mApiBuilder.getApi().getPosts(mSession.getDefaultPageId(), new Callback<PostsResponse>() {
                @Override
                public void success(PostsResponse posts, Response response) {
                    isDataLoading = false;
                    // Callbacks can arrive after the fragment has lost its activity or the
                    // activity is finishing; in that case only the loading flag is cleared.
                    if (getActivity()!=null && !getActivity().isFinishing()) {
                        if (mPullToRefreshLayout != null) {
                            // Stops the pull-to-refresh indicator whichever way the response turns
                            // out.
                            mPullToRefreshLayout.setRefreshComplete();
                        }

                        // A null response, a null list and an empty list are all treated as no
                        // posts.
                        if (posts != null && posts.posts != null && posts.posts.size() > 0) {
                            // Sorts the response list in place by Post's natural order before the
                            // adapter takes it over as its own list.
                            Collections.sort(posts.posts);
                            fillPostsList(posts.posts);
                            setEmptyLayoutVisibility(false, false);
                            setLoadingViewVisibility(false);
                        } else {
                            // The old posts go too, so the footer is sized for an empty list.
                            fillPostsList(new ArrayList<Post>());
                            setEmptyLayoutVisibility(true, false);
                            setLoadingViewVisibility(false);
                        }

                        // Runs for both outcomes, so the footer is resized and blog posts are
                        // fetched after every successful load.
                        showBlogPostsIfRoom();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    isDataLoading = false;
                    if (getActivity()!=null && !getActivity().isFinishing()) {
                        // Shows the error layout, which also hides the blog label and deactivates
                        // the blog section.
                        handleError(error);
                        // Only non-network errors have their body recorded: it is parsed as JSON
                        // and its object form is sent as ErrorData. If parsing fails or the body
                        // is not a JSON object, the exception is swallowed and an empty string is
                        // recorded.
                        if (!error.isNetworkError())
                        {
                            String errorStr = "";
                            try
                            {
                                JsonElement elem = (JsonElement)error.getBodyAs(JsonElement.class);
                                errorStr = elem.getAsJsonObject().toString();
                            }
                            catch (Exception ex)
                            {
                            }
                            KISSmetricsAPI.sharedAPI().record("ErrorData", KISSHelper.getParams("ErrorPageData", errorStr));
                        }
                    }
                }
            });
        }
    }

    /**
     * Cancels any pending delayed run and posts a new one 100 ms later, so several calls in quick
     * succession end in a single footer resize and blog fetch. The activity is checked again
     * inside the run because it may have gone away during the delay.
     */
    private void showBlogPostsIfRoom() {
        if (getActivity()!=null && !getActivity().isFinishing()) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        setPostsFooterHeight();
                        loadBlogPosts();
                    }
                }
            }, 100);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops a pending blog load, so a stop within the 100 ms delay leaves blog posts unloaded
        // until the next trigger.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Replaces the footer's layout parameters only when the computed height differs from its
     * current one, then notifies the merge adapter so the list lays out again.
     */
    private void setPostsFooterHeight() {
        int footerHeight = getPostsFooterHeight();
        if (footerHeight!=mFooter.getHeight()) {
            mFooter.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    footerHeight));
        }

        if (mMergeAdapter!=null) {
            mMergeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the footer height in pixels. With no posts, the footer fills the parent's height
     * minus the blog list height and the top margin. With more than five posts, it is just the
     * blog title height. With one to five posts the rows are measured: if the space below them,
     * counted from the parent's bottom, exceeds blog_layout_height, the footer takes that space
     * minus the blog list height, else the title height. For example, bottom 1200, posts 500, blog
     * layout 400 and blog list 300 give 700 > 400, so the footer is 400.
     */
    private int getPostsFooterHeight() {
        int res = 0;
        if (mAdapter==null || mAdapter.getCount()==0) {
            res = mParentView.getHeight() - getResources().getDimensionPixelSize(R.dimen.blog_listview_height)
                    - getResources().getDimensionPixelSize(R.dimen.posts_list_top_margin);
        }
        else {
            if (mAdapter.getCount()>5) {
                res = getResources().getDimensionPixelSize(R.dimen.blog_title_height);
            }
            else {
                int totalPostsHeight = getTotalHeightOfPostsAdapter();
                if ((mParentView.getBottom() - totalPostsHeight) > getResources().getDimensionPixelSize(R.dimen.blog_layout_height)) {
                    res = mParentView.getBottom() - totalPostsHeight - getResources().getDimensionPixelSize(R.dimen.blog_listview_height);
                }
                else {
                    res = getResources().getDimensionPixelSize(R.dimen.blog_title_height);
                }
            }
        }
        return res;
    }

    /**
     * Sums the measured heights of all post rows, each inflated fresh by getView with no recycled
     * view and measured without size limits. It then adds one divider per row plus one, and the
     * top margin. For example, three rows of 150 with a divider of 2 give 450 + 8, plus the
     * margin. Each call binds every row again, which also starts image loads for rows with photos.
     */
    public int getTotalHeightOfPostsAdapter() {
        int res = 0;
        if (mAdapter==null) {
            res = 0;
        }
        else {
            int totalHeight = 0;
            int itemsCount = mAdapter.getCount();
            for (int i = 0; i < itemsCount; i++) {
                View listItem = mAdapter.getView(i, null, mPostsListView);
                listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalHeight += listItem.getMeasuredHeight();
            }

            totalHeight += (mPostsListView.getDividerHeight() * (itemsCount + 1));
            res = totalHeight + getResources().getDimensionPixelSize(R.dimen.posts_list_top_margin);
        }
        return res;
    }

    /**
     * Display the empty layout if needed
     *
     * @param shouldDisplayEmptyLayout true if the empty layout should be displayed
     */
    private void setEmptyLayoutVisibility(boolean shouldDisplayEmptyLayout, boolean error) {
        // getString needs the fragment attached, so nothing changes when there is no activity.
        if (getActivity()!=null) {
            mNoDataTitle.setVisibility(shouldDisplayEmptyLayout ? View.VISIBLE : View.GONE);
            mNoDataDesc.setVisibility(shouldDisplayEmptyLayout && error ? View.VISIBLE : View.GONE);
            mNoDataBtn.setText(shouldDisplayEmptyLayout ? R.string.start_posting : R.string.schedule_something);
            mNoDataBtn.setVisibility(error ? View.GONE : View.VISIBLE);
            mErrorSmiley.setVisibility(error ? View.VISIBLE : View.GONE);

            if (error) {
                mNoDataTitle.setText(getString(R.string.stats_no_internet_1));
                mNoDataDesc.setText(getString(R.string.stats_no_internet_2));
            } else {
                mNoDataTitle.setText(getString(R.string.no_posts));
            }

            if (error) {
                // On error the blog section goes away; only a later fillBlogPostsView brings the
                // label, blog rows and shadow back.
                mBlogTitle.setVisibility(View.INVISIBLE);
                mMergeAdapter.setActive(mShadow, false);
                mMergeAdapter.setActive(mBlogPostsAdapter, false);
            }

            mEmptyView.setVisibility(shouldDisplayEmptyLayout ? View.VISIBLE : View.GONE);

            if (shouldDisplayEmptyLayout) {
                // Only the empty case resizes here; when the empty view is hidden, the footer
                // keeps its height until showBlogPostsIfRoom runs.
                setPostsFooterHeight();
            }
        }
    }

    /**
     * Fetches up to INITIAL_BLOG_POSTS_COUNT recent blog posts. A missing response, or one with a
     * count of zero, leaves the blog section as it was. On failure, the last good response is
     * shown again if there is one; otherwise the blog label, rows and shadow are hidden.
     */
    private void loadBlogPosts() {
        mBlog.getRecentPosts(INITIAL_BLOG_POSTS_COUNT, new Callback<WordpressBlogResponse>() {
            @Override
            public void success(WordpressBlogResponse wordpressPost, Response response) {
                if (getActivity()!=null && !getActivity().isFinishing()) {
                    // Only the count field is checked here; fillBlogPostsView then uses the posts
                    // list size to decide whether blog rows show.
                    if (wordpressPost != null && wordpressPost.count > 0) {
                        mRecentBlogPosts = wordpressPost;
                        fillBlogPostsView();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (mRecentBlogPosts!=null){
                    fillBlogPostsView();
                }
                else {
                    mBlogTitle.setVisibility(View.INVISIBLE);
                    mMergeAdapter.setActive(mShadow, false);
                    mMergeAdapter.setActive(mBlogPostsAdapter, false);
                }
            }
        });
    }

    /**
     * Requires mRecentBlogPosts and its posts list to be non-null. The label and shadow become
     * visible even when the list is empty; only the rows section depends on its size.
     */
    private void fillBlogPostsView() {
        mBlogTitle.setVisibility(View.VISIBLE);
        mBlogPostsAdapter.setData(mRecentBlogPosts.posts);
        mMergeAdapter.setActive(mBlogPostsAdapter, mRecentBlogPosts.posts.size() > 0);
        mMergeAdapter.setActive(mShadow, true);
    }

    /**
     * Shows the given posts in the list.
     */
    private void fillPostsList(List<Post> postsToShow) {
        mAdapter.setData(postsToShow);
        mMergeAdapter.setActive(mAdapter, postsToShow.size() > 0);
    }

    /**
     * Shows the loading view and hides the list if {@code loadingContent} is true,
     * and the other way around otherwise.
     *
     * @param loadingContent true if should display the loading content, false for otherwise.
     */
    private void setLoadingViewVisibility(boolean loadingContent) {
        // The loading view and the list are always in opposite states.
        mLoadingView.setVisibility(loadingContent ? View.VISIBLE : View.GONE);
        mPostsListView.setVisibility(!loadingContent ? View.VISIBLE : View.GONE);
    }

    /**
     * This method is called when something went wrong while loading the posts list.
     * It stops the refresh indicator and displays the error layout.
     *
     * @param error Retrofit Error.
     */
    private void handleError(RetrofitError error) {
        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setRefreshComplete();
        }

        // Display Error message
        setEmptyLayoutVisibility(true, true);
        // Hiding the loading view shows the list again, whose footer now carries the error layout.
        setLoadingViewVisibility(false);
    }


    /**
     * This method deletes the selected post
     */
    private void deletePost(final Post post) {
        // Records the delete, then asks the API to delete the post by id for the current page. The
        // post is removed from the list only when the response carries a post; a response without
        // one shows a failure toast and leaves the list as it is.
        KISSmetricsAPI.sharedAPI().record("ScheduledDeletePost");
        mApiBuilder.getApi().deletePost(mSession.getDefaultPageId(), post.id, new Callback<DeleteResponse>() {
            @Override
            public void success(DeleteResponse resp, Response response) {
                if (getActivity()!=null && !getActivity().isFinishing()) {
                    if (resp.post != null) {
                        if (mAdapter != null) {
                            boolean isEmpty = mAdapter.deletePostFromList(post);

                            // When the last post is gone, the empty layout replaces the posts
                            // section; in every case the footer is resized and blog posts are
                            // reloaded.
                            if (isEmpty) {
                                setEmptyLayoutVisibility(true, false);
                                setLoadingViewVisibility(false);
                            }
                            showBlogPostsIfRoom();
                        }
                    } else {
                        if (getActivity()!=null) {
                            Toast.makeText(getActivity(), getString(R.string.error_cant_delete_post), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (getActivity()!=null && !getActivity().isFinishing()) {
                        Toast.makeText(getActivity(), getString(R.string.error_cant_delete_post), Toast.LENGTH_SHORT).show();
                    // Same error recording as in loadData: non-network errors record their JSON
                    // body, or an empty string if it cannot be read.
                    if (!error.isNetworkError())
                    {
                        String errorStr = "";
                        try
                        {
                            JsonElement elem = (JsonElement)error.getBodyAs(JsonElement.class);
                            errorStr = elem.getAsJsonObject().toString();
                        }
                        catch (Exception ex)
                        {
                        }
                        KISSmetricsAPI.sharedAPI().record("ErrorData", KISSHelper.getParams("ErrorPageData", errorStr));
                    }
                }
            }
        });
    }

    /**
     * This method opens selected post for edit
     */
    private void openPostForEdit(final Post post) {
        // Starts the editor from the host activity with the post id and request code 101, so the
        // result goes to the activity's onActivityResult rather than the fragment's.
        if (getActivity()!=null && !getActivity().isFinishing()) {
            KISSmetricsAPI.sharedAPI().record("ScheduledEditPost", KISSHelper.getParams("uid", post.id));
            Intent edit = new Intent(getActivity(), EditPostActivity.class);
            edit.putExtra("post_id", post.id);
            getActivity().startActivityForResult(edit, 101);
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // The indicator is stopped at once; progress is then shown through the loading view that
        // loadData displays.
        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setRefreshComplete();
        }
        KISSmetricsAPI.sharedAPI().record("ScheduledRefresh");
        refreshData();
    }

    /**
     * Removes the cached posts entry keyed by posts_key and the current page id, then reloads.
     */
    public void refreshData() {
        // remove cached data
        mCacheService.remove(mCacheService.buildKey("posts_key", Integer.toString(mSession.getDefaultPageId())));

        // If a load is already running, only the cache entry is cleared.
        loadData();
    }


    /**
     * This method shows the "more action" popup menu
     */
    private void showPostActionsPopup(final View anchor) {
        // The anchor is a row's actions button, whose tag holds the post set in getView.
        PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);
        popupMenu.inflate(R.menu.post_popup);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                boolean res = false;

                // Read at click time from the anchor's tag rather than captured, so a recycled row
                // acts on the post it currently shows.
                Post post = (Post)anchor.getTag(R.id.post);

                if (menuItem.getItemId() == R.id.action_delete) {
                    res = true;
                    deletePost(post);
                } else if (menuItem.getItemId() == R.id.action_edit) {
                    res = true;
                    openPostForEdit(post);
                } else if (menuItem.getItemId() == R.id.action_post_now) {
                    res = true;
                    postNow(post);
                }

                // Unknown items return false, leaving the click unhandled.
                return res;
            }
        });

        popupMenu.show();
    }

    private void postNow(final Post post) {
        // The progress dialog stays until either callback runs hideProgressDialog.
        mProgressDialog = DialogUtils.createAndShowSubmitDialog(getActivity());

        PostUpdate update = new PostUpdate(post);
        update.publishAt = null; // set now
        mApiBuilder.getApi().updatePost(mSession.getDefaultPageId(), post.id, update, new Callback<Post>() {
            @Override
            public void success(Post submittedPost, Response response) {
                if (getActivity()!=null && !getActivity().isFinishing()) {
                    hideProgressDialog();

                    // The post leaves the list only when the user taps OK; the dialog cannot be
                    // cancelled, so that tap is the only way to close it.
                    AlertDialog.Builder bldr = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.post_sent)
                            .setMessage(R.string.post_sent_msg)
                            .setCancelable(false)
                            .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    if (mAdapter != null) {
                                        // Removal matches by id, since the list's entry may be a
                                        // different object from the one captured.
                                        boolean isEmpty = mAdapter.deletePostFromList(post);

                                        if (isEmpty) {
                                            setLoadingViewVisibility(false);
                                            setEmptyLayoutVisibility(true, false);
                                        }
                                        showBlogPostsIfRoom();
                                    }
                                }
                            });

                    DialogUtils.show(bldr);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (getActivity()!=null && !getActivity().isFinishing()) {
                    hideProgressDialog();
                    Toast.makeText(getActivity(), getString(R.string.error_cant_post_now), Toast.LENGTH_SHORT).show();

                    // Same non-network error recording as the other requests.
                    if (!error.isNetworkError()) {
                        String errorStr = "";
                        try
                        {
                            JsonElement elem = (JsonElement)error.getBodyAs(JsonElement.class);
                            errorStr = elem.getAsJsonObject().toString();
                        }
                        catch (Exception ex)
                        {
                        }
                        KISSmetricsAPI.sharedAPI().record("ErrorData", KISSHelper.getParams("ErrorPageData", errorStr));
                    }
                }
            }
        });
    }

    /**
     * Dismisses and clears the dialog, so a second call does nothing.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Adapter used to populate the posts list
     */
    private class PostsAdapter extends ArrayAdapter<Post> {
        private final Context mContext;
        private List<Post> mData;
        private final int mDisplayWidth;

        public PostsAdapter(Context context, List<Post> postsToShow) {
            super(context, R.layout.list_item_post);
            mContext = context;
            mData = postsToShow;
            mDisplayWidth = getDisplayWidth()
                    - (mContext.getResources().getDimensionPixelSize(R.dimen.posts_list_margin) * 2);
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return mData!=null ? mData.size() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            // create a new view if needed
            if (rowView == null || ViewHolder.get(rowView, R.id.post_layout) == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                rowView = inflater.inflate(R.layout.list_item_post, null);
            }

            Post post = mData.get(position);

            LinearLayout postLayout = ViewHolder.get(rowView, R.id.post_layout);
            // The tag is reset on every bind, so the click listeners read the post the row shows
            // now.
            postLayout.setTag(R.id.post, post);
            postLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Post post = (Post)v.getTag(R.id.post);
                    openPostForEdit(post);
                }
            });

            ImageButton postActionsBtn = ViewHolder.get(rowView, R.id.post_actions_btn);
            postActionsBtn.setTag(R.id.post, post);
            postActionsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPostActionsPopup(v);
                }
            });

            // Display content
            TextView postName = ViewHolder.get(rowView, R.id.post_content);
            postName.setText(post.message);

            // Display Image
            ImageView postImage = ViewHolder.get(rowView, R.id.post_image);
            postImage.setVisibility(post.photoUrl != null ? View.VISIBLE : View.GONE);
            // The progress bar shows while Picasso loads the photo and hides on success or error.
            // Rows without a photo hide it at once, which also clears a bar left over from a
            // recycled row.
            final DelayedProgressBar loadingProgressBar = ViewHolder.get(rowView, R.id.image_loading_progressbar);
            if (post.photoUrl != null) {
                loadingProgressBar.show();
                Picasso.with(mContext).load(post.photoUrl).fit().centerCrop()
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .into(postImage, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                loadingProgressBar.hide();
                            }

                            @Override
                            public void onError() {
                                loadingProgressBar.hide();
                            }
                        });
            }
            else {
                loadingProgressBar.hide();
            }

            // Display Facebook Button
            ImageView fb = ViewHolder.get(rowView, R.id.post_facebook);
            fb.setVisibility(post.facebook ? View.VISIBLE : View.GONE);

            // Display Twitter button
            ImageView tw = ViewHolder.get(rowView, R.id.post_twitter);
            tw.setVisibility(post.tweet ? View.VISIBLE : View.GONE);

            // Display scheduled time
            TextView postTime = ViewHolder.get(rowView, R.id.post_schedule_time);
            // Formatting of the scheduled time is left to TimeFormatter.
            String date = mTimeFormatter.formatScheduledPostDate(post);
            postTime.setText(date);

            return rowView;
        }


        public void setData(List<Post> postsToShow) {
            // Keeps the caller's list itself, not a copy.
            mData = postsToShow;
            notifyDataSetChanged(); // tell the adapter it should refresh its view
        }

        @SuppressWarnings("deprecation")
        private int getDisplayWidth() {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int width;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                display.getSize(size);
                width = size.x;
            } else {
                width = display.getWidth();
            }
            return width;
        }

        /**
         * Finds the entry with the same id and removes it; if none matches, it removes the given
         * object itself, which changes nothing unless that object is in the list. Returns true
         * when the list is then empty. For example, with posts of ids 1 and 2, deleting a copy
         * with id 2 removes the second entry and returns false.
         */
        public boolean deletePostFromList(Post postToDelete) {
            Post postForRemove = postToDelete;
            for (Post post : mData) {
                if (post.id==postToDelete.id){
                    postForRemove = post;
                    break;
                }
            }
            mData.remove(postForRemove);
            notifyDataSetChanged();
            return mData.size()==0;
        }
    }

    /**
     * Adapter used to populate the blog posts list
     */
    private class BlogPostsAdapter extends ArrayAdapter<WordpressBlogResponse.WordpressPost> {
        private final Context mContext;
        private List<WordpressBlogResponse.WordpressPost> mData;

        public BlogPostsAdapter(Context context, List<WordpressBlogResponse.WordpressPost> posts) {
            super(context, R.layout.list_item_blogpost);
            mContext = context;
            mData = posts;
        }

        @Override
        public int getCount() {
            return mData!=null ? mData.size() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            // create a new view if needed
            if (rowView == null || ViewHolder.get(rowView, R.id.post_title)==null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                rowView = inflater.inflate(R.layout.list_item_blogpost, null);
            }

            WordpressBlogResponse.WordpressPost post = mData.get(position);

            rowView.setTag(R.id.post, post);

            // Display content
            TextView postName = ViewHolder.get(rowView, R.id.post_title);
            // The title is parsed as HTML before display.
            postName.setText(Html.fromHtml(post.title));

            // Display Image
            ImageView postImage = ViewHolder.get(rowView, R.id.post_image);
            postImage.setVisibility(post.attachments!=null && post.attachments.size()>0 ? View.VISIBLE : View.GONE);
            // Only the first attachment's homeMiddle image is loaded; rows without attachments
            // hide the image view.
            if (post.attachments!=null && post.attachments.size()>0) {
                Picasso.with(mContext).load(post.attachments.get(0).images.homeMiddle.url).fit().centerCrop()
                        .placeholder(R.color.main_background)
                        .error(R.color.main_background)
                        .into(postImage);
            }

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The post is read from the row's tag, which is set on every bind, so a
                    // recycled row opens its current post.
                    KISSmetricsAPI.sharedAPI().record("blog-opened-from-scheduledlist");
                    WordpressBlogResponse.WordpressPost post = (WordpressBlogResponse.WordpressPost)v.getTag(R.id.post);
                    String url = post.url;
                    Intent intent = new Intent(getActivity(), BlogReaderActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            });

            return rowView;
        }


        public void setData(List<WordpressBlogResponse.WordpressPost> posts) {
            mData = posts;
            notifyDataSetChanged();
        }
    }
}
