/*
 * Fragment that fills the navigation drawer with the user's pages fetched from the API. Once the
 * activity is created it requests the page list, and on failure it builds a one-page list from the
 * session instead. loadPagesData picks the current page by the session's stored id, stores it,
 * notifies the host through PageChangedListener, and builds either a fixed header and footer (one
 * page) or a list of the other pages between them. The host must call setUp with its DrawerLayout
 * to wire the action-bar toggle. Tapping a page stores it, closes the drawer, rebuilds the list,
 * clears cached stats and posts, and broadcasts a refresh.
 */
package com.sollera.app.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.JsonElement;
import com.sollera.app.BaseFragment;
import com.sollera.app.R;
import com.sollera.app.control.CircleTransform;
import com.sollera.app.model.Page;
import com.sollera.app.model.Pages;
import com.sollera.app.service.CacheService;
import com.sollera.app.service.SolleRaApiBuilder;
import com.sollera.app.service.SessionDataProvider;
import com.sollera.app.util.KISSHelper;
import com.sollera.app.util.ViewHolder;
import com.kissmetrics.sdk.KISSmetricsAPI;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class NavigationDrawerFragment extends BaseFragment {

    @InjectView(R.id.pages_list_view)
    ListView mPagesListView;

    @InjectView(R.id.status)
    View mLoadingView;

    @InjectView(R.id.container)
    LinearLayout mContainerLayout;

    @Inject
    Application mApp;

    @Inject
    SolleRaApiBuilder mApiBuilder;

    @Inject
    SessionDataProvider mSession;

    @Inject
    CacheService mCacheService;

    /**
     * Set only when the hosting activity implements PageChangedListener, so every call site checks
     * it for null first.
     */
    private PageChangedListener mPageChangedListener;
    /**
     * All fetched pages except the current one; list row n (after the header at row 0) shows
     * element n-1.
     */
    private List<Page> mOtherPages;
    /**
     * The last page list shown, whether fetched or the fallback, kept so selectItem can rebuild
     * the drawer without another request.
     */
    private Pages mPages;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof PageChangedListener)
            mPageChangedListener = (PageChangedListener)activity;
    }

    @Override
    public void onDetach() {
        mPageChangedListener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // loadData runs here rather than in onCreate because its callbacks use mInflater,
        // mContainerLayout and mPagesListView, which onCreateView has set by this point.
        setHasOptionsMenu(true);
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for loadPagesData, which builds the header and footer later, when the asynchronous
        // page request returns.
        mInflater = inflater;
        mContainerLayout = (LinearLayout) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        ButterKnife.inject(this, mContainerLayout);

        mPagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts the header row; selectItem subtracts it.
                selectItem(position);
            }
        });

        return mContainerLayout;
    }

    View mHeader;
    View mFooter;
    View mHeaderInfo;
    ImageView mHeaderImage;
    TextView mHeaderTitle;
    Button mHeaderButton;

    Button mFeedbackButton;
    Button mBlogReaderButton;
    Button mSignOutButton;

    private LayoutInflater mInflater;
    /**
     * The container supplies only layout parameters (attachToRoot is false); loadPagesData decides
     * whether the view goes into the container or becomes a list header.
     */
    private void prepareHeader(LayoutInflater inflater, ViewGroup container) {
        mHeader = inflater.inflate(R.layout.flyout_pages_header, container, false);
        mHeaderImage = (ImageView) mHeader.findViewById(R.id.page_image);
        mHeaderTitle = (TextView) mHeader.findViewById(R.id.page_name);
        mHeaderButton = (Button) mHeader.findViewById(R.id.page_settings);
        mHeaderInfo = mHeader.findViewById(R.id.pages_other_msg);

        mHeaderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSettings();
            }
        });
    }

    private void prepareFooter(LayoutInflater inflater, ViewGroup container) {
        mFooter = inflater.inflate(R.layout.flyout_pages_footer, container, false);
        mFeedbackButton = (Button) mFooter.findViewById(R.id.page_feedback);
        mBlogReaderButton = (Button) mFooter.findViewById(R.id.page_blog);
        mSignOutButton = (Button) mFooter.findViewById(R.id.page_signout);

        mFeedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFeedback();
            }
        });

        mBlogReaderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBlog();
            }
        });

        mSignOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSignOut();
            }
        });
    }

    private void doBlog() {
        KISSmetricsAPI.sharedAPI().record("blog-opened-from-menu");
        Intent intent = new Intent(getActivity(), BlogReaderActivity.class);
        intent.putExtra("show_share", true);
        startActivity(intent);
    }

    private void doSignOut() {
        KISSmetricsAPI.sharedAPI().record("MenuLogout");
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // The login screen is started with force_logout set, and finishing this activity removes
        // the drawer's screen from the back stack.
        intent.putExtra("force_logout", true);
        startActivity(intent);
        getActivity().finish();
    }

    private void doFeedback() {
        KISSmetricsAPI.sharedAPI().record("MenuFeedback");
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email; the
        // address and subject come from string resources.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.fromParts("mailto", getString(R.string.feedback_email_address), null));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_email_subject));
        intent.putExtra(Intent.EXTRA_TEXT, prepareFeedbackEmailBody());
        startActivity(Intent.createChooser(intent, getString(R.string.feedback_email_chooser_title)));
    }

    private String prepareFeedbackEmailBody() {
        String deviceName = getDeviceName();
        // Stays "-" when the package lookup fails, so the body still formats.
        String appVersion = "-";

        try {
            appVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        String androidVersion = Build.VERSION.RELEASE;

        // The format resource receives device name, app version and Android release, in that
        // order.
        return getString(R.string.feedback_email_body, deviceName, appVersion, androidVersion);
    }

    private void doSettings() {
        Intent settingsIntent = new Intent(getActivity(), SettingsActivity.class);
        startActivity(settingsIntent);
    }

    private void loadData() {
        // The request is asynchronous; both callbacks return early if the activity is gone or
        // finishing, because the fragment may have been detached by the time the response arrives.
        mApiBuilder.getApi().getPages(new retrofit.Callback<Pages>() {
            @Override
            public void success(Pages p, Response response) {
                if(getActivity() != null && !getActivity().isFinishing()) {
                    mPages = p;
                    loadPagesData(p);
                    mLoadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if(getActivity() != null && !getActivity().isFinishing()) {
                    // On failure the drawer still shows a single entry, the session's default
                    // page, which takes the one-page layout in loadPagesData.
                    Pages p = new Pages();
                    p.pages = new ArrayList<Page>();
                    p.pages.add(mSession.getDefaultPage());

                    mPages = p;
                    loadPagesData(p);
                    mLoadingView.setVisibility(View.GONE);

                    // Network errors are not recorded; for other errors the response body is sent
                    // as a JSON string, or as "" if it cannot be read as a JSON object.
                    if(!error.isNetworkError()) {
                        String errorStr = "";
                        try {
                            JsonElement errorBody = (JsonElement)error.getBodyAs(JsonElement.class);
                            errorStr = errorBody.getAsJsonObject().toString();
                        } catch(Exception ex) {}
                        KISSmetricsAPI.sharedAPI().record("ErrorData", KISSHelper.getParams("ErrorPageData", errorStr));
                    }
                }
            }
        });
    }

    private void loadPagesData(Pages p) {
        // With no pages only the error event is recorded; the header, list and mOtherPages are
        // left as they were.
        if(p.pages.size() == 0) {
            KISSmetricsAPI.sharedAPI().record("ErrorData", KISSHelper.getParams("ErrorPageNotFound", ""));
        } else {
            int currentPageId = mSession.getDefaultPageId();
            Page currentPage = null;
            mOtherPages = new ArrayList<Page>(p.pages.size());

            // Example: stored id 7 and page ids [3, 7, 9] give current page 7 and other pages [3,
            // 9]. With stored id 5 and ids [3, 9], nothing matches, so current becomes 3 and the
            // other pages stay [3, 9].
            for(Page page : p.pages) {
                if(page.id == currentPageId) {
                    currentPage = page;
                } else {
                    mOtherPages.add(page);
                }
            }
            if(currentPage == null)
                currentPage = p.pages.get(0);

            // This runs on every load, including the reload from selectItem, so the listener can
            // be notified again for the same page.
            mSession.storeDefaultPage(currentPage);
            if(mPageChangedListener != null) {
                mPageChangedListener.pageChanged(currentPage);
            }

            // With only one page, the header and footer are added directly to the container and
            // the list is hidden.
            if(mOtherPages.size() == 0){
                prepareHeader(mInflater, mContainerLayout);
                prepareFooter(mInflater, mContainerLayout);
                fillHeader(currentPage);

                mContainerLayout.addView(mHeader);
                mContainerLayout.addView(mFooter);

                mPagesListView.setVisibility(View.GONE);
            } else {
                // The previous header and footer are removed before new ones are added, so
                // repeated loads do not stack them in the list.
                if(mHeader != null && mFooter != null) {
                    mPagesListView.removeHeaderView(mHeader);
                    mPagesListView.removeFooterView(mFooter);
                }

                prepareHeader(mInflater, mPagesListView);
                prepareFooter(mInflater, mPagesListView);

                mHeaderInfo.setVisibility(View.VISIBLE);
                fillHeader(currentPage);

                // The header and footer are added as non-selectable rows before setAdapter, the
                // order older platform versions require for list headers.
                mPagesListView.addHeaderView(mHeader, null, false);
                mPagesListView.addFooterView(mFooter, null, false);

                mPagesListView.setVisibility(View.VISIBLE);
                // A new adapter is built on each load from the freshly rebuilt mOtherPages.
                mPagesListView.setAdapter(new PagesAdapter(getActivity(), mOtherPages));
            }
        }
    }

    private void fillHeader(Page page) {
        // Loaded with the injected Application context and cropped to a circle by CircleTransform.
        Picasso.with(mApp).load(page.photoUrl)
                .transform(new CircleTransform())
                .into(mHeaderImage);
        mHeaderTitle.setText(page.name);
    }

    /**
     * The base ArrayAdapter is given no data; getCount and getView read only mData, which is
     * empty-safe when null.
     */
    private class PagesAdapter extends ArrayAdapter<Page> {

        private final Context mContext;
        private final List<Page> mData;

        public PagesAdapter(Context context, List<Page> pagesToShow) {
            super(context, R.layout.flyout_item_layout);
            mContext = context;
            mData = pagesToShow;
        }

        @Override
        public int getCount() {
            return mData != null ? mData.size() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // A recycled row view is reused, and only its text and image are replaced.
            if (convertView == null) {
                view = LayoutInflater.from(mContext).
                        inflate(R.layout.flyout_item_layout, null);
            } else {
                view = convertView;
            }

            Page page = mData.get(position);
            TextView name = ViewHolder.get(view, R.id.page_name);
            name.setText(page.name);

            ImageView image = ViewHolder.get(view, R.id.page_image);
            // fit().centerCrop() scales the photo to the ImageView's size before the circular
            // transform runs.
            Picasso.with(mContext).load(page.photoUrl)
                    .fit().centerCrop()
                    .transform(new CircleTransform())
                    .into(image);

            return view;
        }
    }

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private View mFragmentContainerView;

    public NavigationDrawerFragment() {
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp has supplied the DrawerLayout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Needs the fragment to be attached, and the host to be an ActionBarActivity, because
        // getActionBar casts getActivity().
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                R.drawable.ic_drawer,             /* nav drawer image to replace 'Up' caret */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The drawer callbacks can fire after the fragment is removed; without this guard
                // getActivity() would be null.
                if (!isAdded()) {
                    return;
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                KISSmetricsAPI.sharedAPI().record("MenuOpen");
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // syncState is posted so it runs after the DrawerLayout has processed pending work, making
        // the toggle icon match the drawer's actual open state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    private void selectItem(int position) {
        // Taps are ignored until setUp has run.
        if (mDrawerLayout != null) {
            // Example: rows [header, A, B, footer]; tapping B gives position 2, which maps to
            // mOtherPages index 1. The header and footer are non-selectable, so they do not reach
            // this point.
            Page newPage = mOtherPages.get(position > 0 ? position - 1 : 0);
            KISSmetricsAPI.sharedAPI().record("MenuChangePage", KISSHelper.getParams("pageId", newPage.id));
            mSession.storeDefaultPage(newPage);
            if(mPageChangedListener != null) {
                mPageChangedListener.pageChanged(newPage);
            }

            // drop cached data of the previous page and let listeners reload
            mDrawerLayout.closeDrawer(mFragmentContainerView);
            // Rebuilds the header and list from the last fetched pages. The header page is chosen
            // again through mSession.getDefaultPageId().
            loadPagesData(mPages);
            mCacheService.removeAll("stats_key");
            mCacheService.removeAll("stats_latest_key");
            mCacheService.removeAll("posts_key");

            // LocalBroadcastManager delivers the refresh action only inside this process.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.sollera.app.REFRESH_DATA"));
        }
    }

    private void restartMain() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(0,0);
        getActivity().finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the drawer is open, show the global app actions in the action bar. See also
        // showGlobalContextActionBar, which controls the top-left area of the action bar.
        if (mDrawerLayout != null && isDrawerOpen()) {
            showGlobalContextActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home/drawer icon and opens or closes the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

    }

    private ActionBar getActionBar() {
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Example: manufacturer "samsung" and model "SM-G900" give "Samsung SM-G900". If the model
     * already starts with the manufacturer (a case-sensitive check), only the capitalized model is
     * returned.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Returns "" for null or empty input and changes only the first character, e.g. "lge" becomes
     * "Lge".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
