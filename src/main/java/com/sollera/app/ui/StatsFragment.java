/*
 * Hosts a four-page pager of stats for today, yesterday, the last 7 days and the last 30 days,
 * nested inside the activity's own pager. onAttach fetches that parent pager before onCreateView
 * builds the adapter, so the inner pager can be given the parent to intercept. Each page selection
 * makes the visible child fragment load its data and reports the page to analytics, except while
 * navigateToItem has autoNavigate set. The selected page and a portrait flag are saved and
 * restored, so a switch from portrait to another orientation is reported once after recreation.
 */
package com.sollera.app.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.sollera.app.BaseFragment;
import com.sollera.app.R;
import com.sollera.app.control.InterceptingViewPager;
import com.sollera.app.model.SocialNetworkType;
import com.sollera.app.service.SessionDataProvider;
import com.kissmetrics.sdk.KISSmetricsAPI;
import com.viewpagerindicator.TitlePageIndicator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import javax.inject.Inject;

/**
 * A simple {@link Fragment} subclass. Manage stats pages (today, yesterday...)
 */
public class StatsFragment extends BaseFragment {

	// store the pager intercepted by this fragment
	private ViewPager mParentPager;
	
	// the inner pager adapter to use
	private StatsPagerAdapter mStatsAdapter;
	
	// injected views
	@InjectView(R.id.viewpager)
	InterceptingViewPager mPager;
	@InjectView(R.id.indicator)
	TitlePageIndicator mIndicator;
	
	@Inject
	SessionDataProvider mSession;
	
	private final static String STATE_SELECTED_STATS_ITEM  = "com.sollera.app.SELECTED_STATS_ITEM";
	private final static String STATE_ORIENTATION_PORTRAIT  = "com.sollera.app.ORIENTATION";
	/**
	 * Captured in onViewCreated and saved as a portrait flag in onSaveInstanceState.
	 */
	private int mCurrentOrientation;
	
	public StatsFragment() {
		super();
		setRetainInstance(false);
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 * 
	 * @return A new instance of fragment {@link StatsFragment}
	 */
	public static StatsFragment newInstance() {
		StatsFragment fragment = new StatsFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
		View rootView = inflater.inflate(R.layout.fragment_stats_pager, container, false);
        
        // Inject views
		ButterKnife.inject(this, rootView);
        
        // Prepare pager
        initPager();
        
        // Restores the previously selected page; this works only because initPager has already set
        // the adapter.
        if(savedInstanceState != null && savedInstanceState.containsKey(STATE_SELECTED_STATS_ITEM)) {
        	int forcedStatsInitialPosition = savedInstanceState.getInt(STATE_SELECTED_STATS_ITEM);
            mPager.setCurrentItem(forcedStatsInitialPosition);
        }
        
        return rootView;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(savedInstanceState != null && savedInstanceState.containsKey(STATE_ORIENTATION_PORTRAIT)) {
        	if(getActivity() != null) {
                boolean wasPortrait = savedInstanceState.getBoolean(STATE_ORIENTATION_PORTRAIT);
                // Only a change away from portrait is reported; a return to portrait is not.
                if(wasPortrait && getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                    reportOrientationChangeToKiss();
                }
        	}
        }
        // getResources needs an attached activity, so the orientation is only read while attached.
        if(getActivity() != null) {
        	mCurrentOrientation = getResources().getConfiguration().orientation;
        }
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The pager is null before views are injected or after they are reset; nothing is saved
		// then, and onViewCreated skips the orientation report.
		if(mPager != null) {
	        outState.putInt(STATE_SELECTED_STATS_ITEM, mPager.getCurrentItem());
	        outState.putBoolean(STATE_ORIENTATION_PORTRAIT, mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT);
		}
		super.onSaveInstanceState(outState);
	}

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires MainActivity as the host; any other activity throws
		// ClassCastException.
		mParentPager = ((MainActivity) activity).getParentPager();
	}
	
	private void initPager() {
		mStatsAdapter = new StatsPagerAdapter(getChildFragmentManager());
		// A limit of 3 with 4 pages keeps every page alive, so switching pages does not recreate a
		// child fragment.
		mPager.setOffscreenPageLimit(3);
		mPager.setAdapter(mStatsAdapter);
		// Needs mParentPager, which onAttach has set before onCreateView runs.
		mPager.setInterceptedParent(mParentPager);
		mIndicator.setViewPager(mPager);
		mIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Triangle);
        // Every selection, whether by the user or by code, loads the new page's data and reports
        // it.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) { }
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            public void onPageSelected(int position) {
            	forceDataLoad();
            	reportPageToKiss(position);
            }
        });
	}
	
    private void forceDataLoad() {
    	if(mPager != null) {
        	// FragmentPagerAdapter tags each child as android:switcher:<pager id>:<position>, so
        	// the current page's child is found by that tag; it is null if the page has not been
        	// created yet.
        	Fragment listFragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + mPager.getCurrentItem());
        	if(listFragment != null) {
     		   // Every page built by StatsPagerAdapter is a StatsAbstractFragment subclass, so
     		   // this cast holds.
     		   StatsAbstractFragment fragment = (StatsAbstractFragment) listFragment;
     		   fragment.loadData();
        	}
    	}
    }

	public void reportOrientationChangeToKiss() {
        // Report to analytics
        KISSmetricsAPI.sharedAPI().record("StatsSwitchLandscape");
	}

    /**
     * Public entry that loads the current page's data and reports it; with no pager yet it reports
     * the today page at position 0.
     */
    public void reportPageToKiss() {
    	if(mPager != null) {
        	forceDataLoad();
			reportPageToKiss(mPager.getCurrentItem());
    	} else {
    		reportPageToKiss(0);
    	}
    }

    /**
     * True only during navigateToItem, so a page selection made by code while it runs is not
     * reported.
     */
    private boolean autoNavigate = false;
    
    private void reportPageToKiss(int position) {
        // Report to analytics if not automatic navigation
        if(!autoNavigate) {
            // Positions follow the adapter's page order; any other position records nothing.
            switch (position) {
                case 0:
                    KISSmetricsAPI.sharedAPI().record("StatsViewToday");
                    break;
                case 1:
                    KISSmetricsAPI.sharedAPI().record("StatsViewYesterday");
                    break;
                case 2:
                    KISSmetricsAPI.sharedAPI().record("StatsViewLast7days");
                    break;
                case 3:
                    KISSmetricsAPI.sharedAPI().record("StatsViewLast30days");
                    break;
            }
        }
    }

	public void navigateToItem(int position) {
        // The flag must be cleared afterwards, or later swipes by the user would go unreported.
        autoNavigate = true;
    	if(mPager != null) {
    		mPager.setCurrentItem(position);
    	}
        autoNavigate = false;
    }

    public class StatsPagerAdapter extends FragmentPagerAdapter {

		public StatsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			// Shifting the instant back by the device zone's offset and then formatting in the
			// default zone yields the UTC date. For example, at UTC+2 and local 01:00 on the 10th,
			// the shifted time prints as 23:00 on the 9th, so today is the 9th.
			cal.add(Calendar.MILLISECOND, TimeZone.getDefault().getOffset(cal.getTime().getTime()) * -1);
			final String today = sdf.format(cal.getTime());
			// The other dates use the same shift and then go back whole days: 1 for yesterday, 7
			// for a week and 30 for a month.
			final String yesterday = getFormattedDateWithDaysDelta(-1, sdf);
			final String weekAgo = getFormattedDateWithDaysDelta(-7, sdf);
			final String monthAgo = getFormattedDateWithDaysDelta(-30, sdf);
			StatsAbstractFragment fragment;
			switch (position) {
			// Every range ends today; the yesterday page disables the graph, the week and month
			// pages enable it, and none forces graph-only display.
			case 1:
				fragment = StatsDateFragment.newInstance(yesterday, today, false, false, SocialNetworkType.ALL);
				break;
			case 2:
				fragment = StatsDateFragment.newInstance(weekAgo, today, true, false, SocialNetworkType.ALL);
				break;
			case 3:
				fragment = StatsDateFragment.newInstance(monthAgo, today, true, false, SocialNetworkType.ALL);
				break;
			// Position 0, and any position outside the expected range, gets the today fragment.
			default:
				fragment = StatsTodayFragment.newInstance();
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Must stay in step with the cases in getItem, getPageTitle and reportPageToKiss.
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions outside 0 to 3 yield a null title.
			String title = null;
			switch (position) {
			case 0:
				title = getString(R.string.title_stats_today);
				break;
			case 1:
				title = getString(R.string.title_stats_yesterday);
				break;
			case 2:
				title = getString(R.string.title_stats_week);
				break;
			case 3:
				title = getString(R.string.title_stats_month);
				break;
			}
			return title;
		}
    }

	/**
	 * Applies the same UTC shift as getItem, then adds daysDelta days; for example, -7 with a UTC
	 * date of the 10th gives the 3rd.
	 */
	private String getFormattedDateWithDaysDelta(int daysDelta, SimpleDateFormat sdf) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.add(Calendar.MILLISECOND, TimeZone.getDefault().getOffset(cal.getTime().getTime()) * -1);
		cal.add(Calendar.DATE, daysDelta);
		return sdf.format(cal.getTime());
	}
}
