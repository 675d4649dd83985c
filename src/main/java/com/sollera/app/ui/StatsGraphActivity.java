/*
 * Shows graph-only stats for one date range, with one pager page per social network linked to the
 * default page plus a final ALL page. On phones, meaning is_tablet is false, it locks to landscape
 * and full screen. onCreate reads the dates from the intent built by createOpeningIntent and sets
 * the title. onPostCreate builds the network list from the session, sets up the pager, then
 * restores the saved page or records the landscape switch and opens on the requested network. The
 * list must be complete before initPager, since the adapter's count, titles and pages all read it.
 */
package com.sollera.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.MenuItem;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.sollera.app.BaseActivity;
import com.sollera.app.R;
import com.sollera.app.control.FixedViewPager;
import com.sollera.app.model.Page;
import com.sollera.app.model.SocialNetworkType;
import com.sollera.app.service.SessionDataProvider;
import com.kissmetrics.sdk.KISSmetricsAPI;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Landscape only (on phones) dedicated stats graph activity. 
 * Display a simple pager view with current stats graph fragment
 */
public class StatsGraphActivity extends BaseActivity {

	@Inject
	SessionDataProvider mSession;
    
    // injected views
  	@InjectView(R.id.viewpager)
  	FixedViewPager mPager;
  	@InjectView(R.id.indicator)
  	TitlePageIndicator mIndicator;
  	
  	// stored date range
    private String mStartDate;
    private String mEndDate;
	
  	// the inner pager adapter to use
	private StatsGraphPagerAdapter mStatsAdapter;
	
	// connected social networks
	private ArrayList<SocialNetworkType> mConnectedSocialNetworks = new ArrayList<SocialNetworkType>();
	
    private final static String STATE_SELECTED_STATS_ITEM  = "com.sollera.app.SELECTED_STATS_ITEM";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Tablets keep their current orientation and window flags.
		if(!getResources().getBoolean(R.bool.is_tablet)) {
			// set landscape mode programmaticaly
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
			// force full screen mode
			getWindow().setFlags(
			         WindowManager.LayoutParams.FLAG_FULLSCREEN,
			         WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		// set the layout
		setContentView(R.layout.activity_stats_graph);
		
		// inject views
		ButterKnife.inject(this);
		
		// parse intent parameters
		Intent intent = getIntent();
		mStartDate = intent.getStringExtra("start_date");
		mEndDate = intent.getStringExtra("end_date");
		// The title shows the dates exactly as passed in the intent.
		setTitle(String.format("%s %s - %s",
								getString(R.string.title_activity_stats_graph),
								mStartDate,
								mEndDate));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// parse intent parameters
		Intent intent = getIntent();
		// A missing social_type extra falls back to ALL.
		SocialNetworkType socialType = SocialNetworkType.fromInt(intent.getIntExtra("social_type", SocialNetworkType.ALL.toInt()));
		
		ArrayList<SocialNetworkType> socialNetworks = new ArrayList<SocialNetworkType>();
		Page page = mSession.getDefaultPage();
		// A network counts when it is connected or has a stored user name; networks are checked in
		// a fixed order, so page positions depend only on which are present.
		if(page.providersConnected.facebook || page.providersUserName.facebook != null) {
			socialNetworks.add(SocialNetworkType.FACEBOOK);
		}
		if(page.providersConnected.twitter || page.providersUserName.twitter != null) {
			socialNetworks.add(SocialNetworkType.TWITTER);
		}
		if(page.providersConnected.instagram || page.providersUserName.instagram != null) {
			socialNetworks.add(SocialNetworkType.INSTAGRAM);
		}
		if(page.providersConnected.soundcloud || page.providersUserName.soundcloud != null) {
			socialNetworks.add(SocialNetworkType.SOUNDCLOUD);
		}
		if(page.providersConnected.youtube || page.providersUserName.youtube != null) {
			socialNetworks.add(SocialNetworkType.YOUTUBE);
		}
		if(page.providersConnected.mixcloud || page.providersUserName.mixcloud != null) {
			socialNetworks.add(SocialNetworkType.MIXCLOUD);
		}
		
		mConnectedSocialNetworks = socialNetworks;
		// ALL is always appended last, so the pager has at least one page; for example, with
		// Facebook and YouTube linked the pages are Facebook, YouTube, ALL.
		mConnectedSocialNetworks.add(SocialNetworkType.ALL);
		
		initPager();
        
        // The restored position indexes the list rebuilt just above, so if the linked networks
        // changed it may land on a different network.
        if(savedInstanceState != null && savedInstanceState.containsKey(STATE_SELECTED_STATS_ITEM)) {
        	int forcedStatsInitialPosition = savedInstanceState.getInt(STATE_SELECTED_STATS_ITEM);
            mPager.setCurrentItem(forcedStatsInitialPosition);
        } else {
            // Report to analytics
            KISSmetricsAPI.sharedAPI().record("StatsSwitchLandscape");
        	// Only a fresh start records the landscape switch and jumps to the requested network.
        	navigateToItem(socialType);
        }
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(mPager != null) {
	        outState.putInt(STATE_SELECTED_STATS_ITEM, mPager.getCurrentItem());
		}
		super.onSaveInstanceState(outState);
	}
	
	private void initPager() {
		mStatsAdapter = new StatsGraphPagerAdapter(getSupportFragmentManager());
		// Keeps up to two pages on each side of the current one alive.
		mPager.setOffscreenPageLimit(2);
		mPager.setAdapter(mStatsAdapter);
		mIndicator.setViewPager(mPager);
		mIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Triangle);
	}
	
	private class StatsGraphPagerAdapter extends FragmentPagerAdapter {

		public StatsGraphPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Every page forces graph-only display for the activity's range, using the network at
			// that position.
			return StatsDateFragment.newInstance(mStartDate, mEndDate, true, true, mConnectedSocialNetworks.get(position));
		}

		@Override
		public int getCount() {
			return mConnectedSocialNetworks.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mConnectedSocialNetworks.get(position).getName(StatsGraphActivity.this);
		}
    }

	private void navigateToItem(SocialNetworkType socialType) {
		// If the requested type is not in the list, for example a network no longer linked, the
		// first page is shown.
		int position = 0;
		for(int i = 0; i < mConnectedSocialNetworks.size(); i++) {
			if(mConnectedSocialNetworks.get(i).equals(socialType)) {
				position = i;
				break;
			}
		}
    	if(mPager != null) {
    		mPager.setCurrentItem(position);
    	}
    }

	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // The home button just finishes the activity.
	        case android.R.id.home:
	            finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Create an opening intent to start the activity
	 * @param context the context for the activity
	 * @return the opening intent to start the graph activity
	 */
	public static Intent createOpeningIntent(Context context, String startdate, String endDate, SocialNetworkType socialType) {
		// The keys must match those read in onCreate and onPostCreate; the network type travels as
		// its int form.
		Bundle bundle = new Bundle();
		bundle.putString("start_date", startdate);
		bundle.putString("end_date", endDate);
		bundle.putInt("social_type", socialType.toInt());
		Intent intent = new Intent(context, StatsGraphActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
}
