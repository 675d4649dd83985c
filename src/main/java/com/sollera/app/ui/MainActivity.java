/*
 * Runs the app's main screen: a navigation drawer, a two-tab pager for posts and stats with a tab
 * strip, a no-internet bar, and an action bar showing the current page's name and round photo.
 * onCreate binds the views, sets up the drawer and shows the session's default page. onPostCreate
 * builds the pager and restores the saved tab. Page changes reload the title and icon through
 * Picasso into an ActionBarIconTarget. Connectivity callbacks toggle the bar on the UI thread, and
 * a successful post edit sends a local broadcast to refresh posts.
 */
package com.sollera.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.sollera.app.BaseActivity;
import com.sollera.app.BaseFragment;
import com.sollera.app.R;
import com.sollera.app.control.CircleTransform;
import com.sollera.app.control.FixedViewPager;
import com.sollera.app.control.PagerSlidingTabStrip;
import com.sollera.app.model.Page;
import com.sollera.app.service.SessionDataProvider;
import com.sollera.app.service.impl.ConnectivityChangedListener;
import com.kissmetrics.sdk.KISSmetricsAPI;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import javax.inject.Inject;

public class MainActivity extends BaseActivity implements
		ConnectivityChangedListener, PageChangedListener {
	private NavigationDrawerFragment mNavigationDrawerFragment;

	private MainPagerAdapter mMainAdapter;

	@Inject
    SessionDataProvider mSession;

    @InjectView(R.id.no_internet_bar)
    Button mNoInternetBar;
	@InjectView(R.id.viewpager)
	FixedViewPager mPager;
	@InjectView(R.id.indicator)
	PagerSlidingTabStrip mIndicator;

	private static final String STATE_SELECTED_NAVIGATION_ITEM = "com.sollera.app.SELECTED_NAVIGATION_ITEM";

	/**
	 * Picasso keeps targets only weakly, so this field holds the target strongly to keep it alive
	 * until the bitmap arrives.
	 */
	private ActionBarIconTarget mActionBarTarget;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ButterKnife.inject(this);

		// The cast assumes the layout's navigation_drawer fragment is a NavigationDrawerFragment.
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		// appcompat's action bar shows the page icon only while its home part is shown
		getSupportActionBar().setDisplayShowHomeEnabled(true);

        mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

		mNoInternetBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNoInternetBar.setVisibility(View.GONE);
            }
        });

        // Without a default page, the title and icon are left at their defaults until pageChanged
        // is called.
        if (mSession.getDefaultPage() != null) {
            setTitle(mSession.getDefaultPage().name);
            setPageIcon(mSession.getDefaultPage());
        }
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// onPostCreate runs after onCreate has bound the views, so mPager is set. The adapter is
		// also in place before the saved tab index is applied.
		initPager();

		if (savedInstanceState != null
				&& savedInstanceState
						.containsKey(STATE_SELECTED_NAVIGATION_ITEM)) {
			int selectedNavigationItem = savedInstanceState
					.getInt(STATE_SELECTED_NAVIGATION_ITEM);
			// The saved index comes from onSaveInstanceState. For example, a saved value of 1
			// reopens the stats tab.
			if (mPager != null) {
				mPager.setCurrentItem(selectedNavigationItem);
			}
		}
	}

    private void setPageIcon(Page page) {
        // Each call replaces the target. Because every ActionBarIconTarget compares equal, Picasso
        // treats a newer request as aimed at the same target as an older one.
        mActionBarTarget = new ActionBarIconTarget();

        // Loads the page photo without a fade, resizes it to actionbar_page_icon_size on both
        // sides, crops it to a circle, and delivers it to the target.
        Picasso.with(this)
                .load(page.photoUrl)
                .noFade()
                .resizeDimen(R.dimen.actionbar_page_icon_size, R.dimen.actionbar_page_icon_size)
                .transform(new CircleTransform())
                .into(mActionBarTarget);
    }

	public class MainPagerAdapter extends FragmentPagerAdapter implements
			PagerSlidingTabStrip.IconTabProvider {

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;
			switch (position) {
			case 0:
				fragment = PostsFragment.newInstance();
				break;
			case 1:
				fragment = StatsFragment.newInstance();
				break;
			// getCount is 2, so the pager only asks for positions 0 and 1 and this null is never
			// returned to it.
			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// show 2 total pages.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = null;

			switch (position) {
			case 0:
				title = getString(R.string.title_section1);
				break;
			case 1:
				title = getString(R.string.title_section2);
				break;
			default:
				break;
			}

			return title;
		}

		@Override
		public int getPageIconResId(int position) {
			// Position 0 and any unlisted position use tab_schedule, and only position 1 uses
			// tab_stats.
			int resId = R.drawable.tab_schedule;

			switch (position) {
			case 1:
				resId = R.drawable.tab_stats;
				break;
			default:
				break;
			}

			return resId;
		}
	}

	private void initPager() {
		mMainAdapter = new MainPagerAdapter(getSupportFragmentManager());
		// With only two pages, a limit of 3 keeps both fragments attached, so getStatsFragment can
		// find the stats fragment from either tab.
		mPager.setOffscreenPageLimit(3);
		mPager.setAdapter(mMainAdapter);
		mIndicator.setShouldExpand(true);
		mIndicator.setViewPager(mPager);
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Returning to the first tab also sets the stats fragment back to its first item.
				// Selecting the other tab asks it to report its current page instead.
				if (position == 0) {
					KISSmetricsAPI.sharedAPI().record("ScheduledView");
					StatsFragment stats = getStatsFragment();
					if (stats != null)
						stats.navigateToItem(0);
				} else {
					KISSmetricsAPI.sharedAPI().record("ShowStats");
					StatsFragment stats = getStatsFragment();
					if (stats != null)
						stats.reportPageToKiss();
				}
			}
		});

		// Report the first ScheduledView
		KISSmetricsAPI.sharedAPI().record("ScheduledView");
	}

	private StatsFragment getStatsFragment() {
		if (mPager != null) {
			// FragmentPagerAdapter tags its fragments as "android:switcher:" plus the pager id
			// plus the item position, so ":1" is the stats tab. The lookup gives null until that
			// fragment has been created.
			Fragment f = getSupportFragmentManager().findFragmentByTag(
					"android:switcher:" + R.id.viewpager + ":1");
			if (f != null) {
				return (StatsFragment) f;
			}
		}

		return null;
	}

	public ViewPager getParentPager() {
		return mPager;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The value written here is the tab index that onPostCreate reads back.
		if (mPager != null) {
			outState.putInt(STATE_SELECTED_NAVIGATION_ITEM,
					mPager.getCurrentItem());
		}
		super.onSaveInstanceState(outState);
	}

	public void restoreActionBar() {
		getSupportActionBar().setDisplayShowTitleEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The main menu is only inflated while the drawer is closed.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.main, menu);
			restoreActionBar();
			return true;
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_post) {
			Intent intent = new Intent(this, EditPostActivity.class);
			// Request code 101 is the value onActivityResult checks to recognise this editor.
			startActivityForResult(intent, 101);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed edit leaves the posts as they are.
		if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                refreshPostsData();
            }
		}
	}

    private void refreshPostsData() {
        // The broadcast is local, so only receivers in this app that registered for this action
        // get it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.sollera.app.POSTS_REFRESH"));
    }

	@Override
	public void onConnectivityChanged(final boolean connected) {
		// The callback may arrive on another thread, so the bar's visibility is changed on the UI
		// thread, and only while the activity is not finishing.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (connected && !isFinishing()) {
					mNoInternetBar.setVisibility(View.GONE);
				}
				if (!connected && !isFinishing()) {
					mNoInternetBar.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void pageChanged(Page page) {
		// Updates are skipped once the activity is finishing.
		if (!isFinishing()) {
			setPageIcon(page);
			setTitle(page.name);
		}
	}

    private class ActionBarIconTarget implements Target {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // A bitmap that arrives after finish is ignored.
            if (!isFinishing()) {
                Drawable drawable = new BitmapDrawable(getResources(), bitmap);

                getSupportActionBar().setIcon(drawable);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            if (!isFinishing()) {
                // A failed load falls back to the launcher icon.
                getSupportActionBar().setIcon(R.drawable.ic_launcher);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

        /**
         * Any two ActionBarIconTargets are equal, and the hash comes from the enclosing activity,
         * so targets from this activity act as one key.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof ActionBarIconTarget || super.equals(o);
        }

        @Override
        public int hashCode() {
            // Stays the same while Picasso keeps the target as a key, finishing or not.
            return MainActivity.this.hashCode();
        }
    }
}
