/*
 * Runs a five-page onboarding pager in which swipes, dot taps and the initial setup all go through
 * changePage. changePage keeps the pager, the dot picker, the done button's label and visibility,
 * and isSwipeToMainEnabled in step. Leaving the tutorial, by the button or by a left drag on the
 * last page, stores false under "showtutorial", opens MainActivity and finishes this activity. The
 * last page fetches pages from the API, finds the session's default page and offers a connect
 * button per network. After a connect screen returns OK, it drops the "pages_key" cache entry,
 * records an analytics event and reloads.
 */
package com.sollera.app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.sollera.app.BaseActivity;
import com.sollera.app.BaseFragment;
import com.sollera.app.R;
import com.sollera.app.control.DotPicker;
import com.sollera.app.model.Page;
import com.sollera.app.model.Pages;
import com.sollera.app.model.SocialNetworkType;
import com.sollera.app.service.CacheService;
import com.sollera.app.service.SolleRaApiBuilder;
import com.sollera.app.service.SessionDataProvider;
import com.kissmetrics.sdk.KISSmetricsAPI;
import com.squareup.picasso.Picasso;

import javax.inject.Inject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class TutorialActivity extends BaseActivity {

	private GestureDetector mGestureDetector;
	
	/**
	 * onScroll's distanceX is the previous x minus the current x since the last scroll event, so a
	 * swipe to the left gives positive steps; one step of more than 100 pixels passes this bound.
	 */
	private static final float SWIPE_LEFT_THRESHOLD = 100;
	
	/**
	 * True only while page 4 is current; changePage sets it and the swipe listener clears it
	 * before ending the tutorial.
	 */
	private boolean isSwipeToMainEnabled = false;
	
	@InjectView(R.id.pager)
	ViewPager mViewPager;

	@InjectView(R.id.picker)
	DotPicker mPicker;
	
	@InjectView(R.id.done_button)
	Button mDoneButton;
	
	/**
	 * {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the sections.
	 */
	SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Filled by the Dagger adapter's injectMembers, not by this class.
     */
    @Inject
    SharedPreferences mPrefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        // Must follow setContentView so the views exist, and must precede the listener setup
        // below, which dereferences the injected fields.
        ButterKnife.inject(this);

		// Create the adapter that will return a fragment for each of the five
		// primary sections of the activity.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			    changePage(position);
			}
		});
		
		mPicker.setDotPickedListener(new DotPicker.IDotPickedListener() {
			@Override
			public void onDotPicked(int position) {
				changePage(position);
			}
		});
		
		mDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				endTutorial();
			}
		});

		mGestureDetector = new GestureDetector(this, new SwipeGestureListener());
		// onTouch returns false, so the ViewPager still receives every touch and pages normally;
		// the detector only watches the stream.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				mGestureDetector.onTouchEvent(motionEvent);
				return false;
			}
		});

		// The pager starts at item 0, so this applies page 0's state (button hidden, swipe-out
		// off) without waiting for a selection event.
		changePage(0);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (mViewPager != null) {
			// The null check covers a save before ButterKnife has bound the pager.
			outState.putInt("selected_page", mViewPager.getCurrentItem());
		}
    	super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	if (mViewPager != null && savedInstanceState.containsKey("selected_page")) {
    		// This runs after onCreate, so a restored index other than 0 fires onPageSelected and
    		// changePage reapplies that page's button and flag.
    		mViewPager.setCurrentItem(savedInstanceState.getInt("selected_page", 0));
    	}
	}

	
	private void endTutorial() {
        // commit writes synchronously, so the flag is stored before MainActivity starts.
        mPrefs.edit().putBoolean("showtutorial", false).commit();

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // Finishing removes the tutorial from the back stack, so Back from MainActivity does not
        // return here.
        finish();
	}
	
	/**
	 * Valid pages are 0 to 4, matching getCount. For example, page 2 shows the button labelled
	 * skip with swipe-out off, page 4 shows it labelled done with swipe-out on, and page 0 hides
	 * it.
	 */
	private void changePage(int page) {
		mViewPager.setCurrentItem(page);
		mPicker.setSelection(page);
		
		// Page 0 hides the button.
		if (page == 0) {
		    mDoneButton.setVisibility(View.GONE);
		    isSwipeToMainEnabled = false;
		} else if (page == 4) {
			mDoneButton.setText(R.string.tutorial_done);
			mDoneButton.setVisibility(View.VISIBLE);
			isSwipeToMainEnabled = true;
		} else {
			mDoneButton.setText(R.string.tutorial_skip);
			mDoneButton.setVisibility(View.VISIBLE);
			isSwipeToMainEnabled = false;
		}
	}
	
	/**
	 * FragmentPagerAdapter calls getItem only when no fragment for a position is held yet; any
	 * position outside 0 to 4 yields null.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			
			switch (position) {
				case 0:
					// Page 0 uses its own layout and passes -1 as the device image, which the
					// fragment's deviceId > 0 check skips.
					fragment = TutorialFragment.newInstance(R.layout.fragment_tutorial_01, R.drawable.welcome_01_background, -1, R.string.tutorial_title_01, R.string.tutorial_msg_01);
					break;
				case 1:
					fragment = TutorialFragment.newInstance(R.layout.fragment_tutorial,R.drawable.welcome_02_background, R.drawable.welcome_02_device, R.string.tutorial_title_02, R.string.tutorial_msg_02);
					break;
				case 2:
					fragment = TutorialFragment.newInstance(R.layout.fragment_tutorial,R.drawable.welcome_03_background, R.drawable.welcome_03_device, R.string.tutorial_title_03, R.string.tutorial_msg_03);
					break;
				case 3:
					fragment = TutorialFragment.newInstance(R.layout.fragment_tutorial,R.drawable.welcome_04_background, R.drawable.welcome_04_device, R.string.tutorial_title_04, R.string.tutorial_msg_04);
					break;
				case 4:
					// Page 4 passes a color resource where the other pages pass a drawable;
					// setBackgroundResource accepts either.
					fragment = TutorialLastPageFragment.newInstance(R.layout.fragment_tutorial_05,R.color.tutorial_last_background, -1, R.string.tutorial_title_05, R.string.tutorial_msg_05);
					break;
			}
			
			return fragment;
		}

		@Override
		public int getCount() {
			return 5;
		}
	}
	
	/**
	 * Ends the tutorial on a mostly horizontal drag past SWIPE_LEFT_THRESHOLD, but only while the
	 * last page is showing.
	 */
	private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			
			if (isSwipeToMainEnabled) {
				// The drag must also be more horizontal than vertical. For example, distanceX 120
				// with distanceY 30 ends the tutorial, while distanceX -150 (a drag to the right)
				// does not.
				if (distanceX > SWIPE_LEFT_THRESHOLD && Math.abs(distanceX) > Math.abs(distanceY)) {
					// Once only: the later steps of the same drag pass the bound too.
					isSwipeToMainEnabled = false;
					endTutorial();
					
				}
			}
			
			// The superclass returns false, so the scroll is never reported as consumed.
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
		
		
	}
	
	/**
	 * Last tutorial page: it reads the same argument keys as TutorialFragment and adds a loading
	 * view and four connect buttons, whose states come from the API's page data.
	 */
	public static class TutorialLastPageFragment extends BaseFragment{
		private static final String ARG_LAYOUT_ID = "layout_id"; 
		private static final String ARG_BACKGROUND_ID = "background_id";
		private static final String ARG_DEVICE_ID = "device_id";
		private static final String ARG_TITLE_ID = "title_id";
		private static final String ARG_MSG_ID = "msg_id";
		
		@Inject
		SessionDataProvider mSession;
		
		@Inject
		SolleRaApiBuilder mApiBuilder;
		
		@Inject
		CacheService mCacheService;
		
		private View mContent;
		private View mLoadingStatus;
		
		private Button mTwitter;
		private Button mInstagram;
		private Button mSoundcloud;
		private Button mYoutube;
		
		public TutorialLastPageFragment() {
		}
		
		/**
		 * The ids travel in the arguments Bundle so they survive the fragment being recreated
		 * through its no-argument constructor.
		 */
		public static TutorialLastPageFragment newInstance(int layoutId, int backgroundId, int deviceId, int titleId, int msgId) {
			TutorialLastPageFragment fragment = new TutorialLastPageFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_LAYOUT_ID, layoutId);
			args.putInt(ARG_BACKGROUND_ID, backgroundId);
			args.putInt(ARG_DEVICE_ID, deviceId);
			args.putInt(ARG_TITLE_ID, titleId);
			args.putInt(ARG_MSG_ID, msgId);
			fragment.setArguments(args);
			return fragment;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			int layoutId = getArguments().getInt(ARG_LAYOUT_ID);
			int backgroundId = getArguments().getInt(ARG_BACKGROUND_ID);
			int deviceId = getArguments().getInt(ARG_DEVICE_ID);
			int titleId = getArguments().getInt(ARG_TITLE_ID);
			int msgId = getArguments().getInt(ARG_MSG_ID);
			
			View rootView = inflater.inflate(layoutId, container, false);
			rootView.findViewById(R.id.container).setBackgroundResource(backgroundId);
			mContent = rootView.findViewById(R.id.content);
			mLoadingStatus = rootView.findViewById(R.id.status);
			
			TextView textView = (TextView) rootView.findViewById(R.id.title);
			textView.setText(titleId);
			
			TextView msgTextView = (TextView) rootView.findViewById(R.id.msg);
			msgTextView.setText(Html.fromHtml(getResources().getString(msgId)));
			
			// Pages without a device image pass -1, and this check keeps Picasso from loading it.
			if (deviceId > 0) {
				Picasso.with(getActivity())
				.load(deviceId)
				.into((ImageView) rootView.findViewById(R.id.device));
			}
			
			mTwitter = (Button) rootView.findViewById(R.id.connect_twitter);
			mInstagram = (Button) rootView.findViewById(R.id.connect_instagram);
			mSoundcloud = (Button) rootView.findViewById(R.id.connect_soundcloud);
			mYoutube = (Button) rootView.findViewById(R.id.connect_youtube);
			
			// Runs each time the view is created, so a recreated view fetches the pages again.
			loadData();

			return rootView;
		}
		
		private void loadData() {
			// Content stays hidden behind the loading view until loadPageData finds a page.
			mContent.setVisibility(View.GONE);
			mLoadingStatus.setVisibility(View.VISIBLE);
			
			mApiBuilder.getApi().getPages(new retrofit.Callback<Pages>() {
				@Override
				public void success(Pages pages, Response response) {
		
					// The first page whose id equals the session's default id is stored in the
					// session and shown; if none matches, loadPageData(null) shows the error
					// toast.
					int pageId = mSession.getDefaultPageId();
					
					// find the default page
					
					for (Page page : pages.pages) {
						if (page.id == pageId) {
							mSession.storeDefaultPage(page);
							loadPageData(page);
							return;
						}
					}
					loadPageData(null);
				}
				
				@Override
				public void failure(RetrofitError error) {
					// The callback arrives asynchronously, so the fragment may be detached or its
					// activity finishing by then; the toast is skipped in those cases.
					if (getActivity() != null && !getActivity().isFinishing()) {
						Toast.makeText(getActivity(), "Can't load page info", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
		/**
		 * Each of the four buttons gets one of two states: connected, with the done drawable,
		 * empty text and no click listener, or unconnected, with the connect label and a listener
		 * that opens the connect screen for page.id. The whole body is skipped when the activity
		 * is gone or finishing.
		 */
		private void loadPageData(final Page page) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				if (page != null) {
					if (page.providersConnected.twitter) {
						mTwitter.setBackgroundResource(R.drawable.connect_twitter_done);
						mTwitter.setText("");
						mTwitter.setOnClickListener(null);
						
					} else {
						mTwitter.setBackgroundResource(R.drawable.connect_twitter_btn);
						mTwitter.setText(getString(R.string.connect));
						mTwitter.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								connectSocialNetwork(SocialNetworkType.TWITTER, page.id);
							}
						});
					}
					
					if (page.providersConnected.instagram) {
						mInstagram.setBackgroundResource(R.drawable.connect_instagram_done);
						mInstagram.setText("");
						mInstagram.setOnClickListener(null);
						
					} else {
						mInstagram.setBackgroundResource(R.drawable.connect_instagram_btn);
						mInstagram.setText(getString(R.string.connect));
						mInstagram.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								connectSocialNetwork(SocialNetworkType.INSTAGRAM, page.id);
							}
						});
					}
					
					if (page.providersConnected.soundcloud) {
						mSoundcloud.setBackgroundResource(R.drawable.connect_soundcloud_done);
						mSoundcloud.setText("");
						mSoundcloud.setOnClickListener(null);
						
					} else {
						mSoundcloud.setBackgroundResource(R.drawable.connect_soundcloud_btn);
						mSoundcloud.setText(getString(R.string.connect));
						mSoundcloud.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								connectSocialNetwork(SocialNetworkType.SOUNDCLOUD, page.id);
							}
						});
					}
					
					if (page.providersConnected.youtube) {
						mYoutube.setBackgroundResource(R.drawable.connect_youtube_done);
						mYoutube.setText("");
						mYoutube.setOnClickListener(null);
						
					} else {
						mYoutube.setBackgroundResource(R.drawable.connect_youtube_btn);
						mYoutube.setText(getString(R.string.connect));
						mYoutube.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								connectSocialNetwork(SocialNetworkType.YOUTUBE, page.id);
							}
						});
					}
					
					mLoadingStatus.setVisibility(View.GONE);
					// The swap to content happens only after all four buttons are set, so the user
					// never sees a half-updated row.
					mContent.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(getActivity(), "Can't load page info", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		private void connectSocialNetwork(SocialNetworkType socialNetworkType, int pageId) {
			Intent connect = new Intent(getActivity(), ConnectSocialActivity.class);
			// The network goes as its int code under "social_type", and onActivityResult reads it
			// back under the same key.
			connect.putExtra("social_type", socialNetworkType.toInt());
			connect.putExtra("page_id", pageId);
			
			// Started from the fragment, so the result returns to this fragment's
			// onActivityResult; request code 0 is not checked there.
			startActivityForResult(connect, 0);
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == RESULT_OK) {
				// invalidate cache 
				mCacheService.remove("pages_key");
				
				// A missing "social_type" extra defaults to 0 before being converted back to a
				// network type.
				reportConnectedToKiss(SocialNetworkType.fromInt(data.getIntExtra("social_type", 0)));
	
				// update page
				loadData();
	
			} else if (resultCode == 99) {
				// connecting failed, show error
				Toast.makeText(getActivity(), getString(R.string.connect_failure), Toast.LENGTH_SHORT).show();
			}
		}
		
		/**
		 * Method to log kissmetrics event depending on connected social network
		 * @param type enum value of connected social network
		 */
		private void reportConnectedToKiss(SocialNetworkType type) {
			
			// Records one analytics event per connected network; any other type records nothing.
			switch (type) {
				case TWITTER:
					KISSmetricsAPI.sharedAPI().record("OnboardingTWconnected");
					break;
				
				case INSTAGRAM:
					KISSmetricsAPI.sharedAPI().record("OnboardingIGconnected");
					break;
					
				case SOUNDCLOUD:
					KISSmetricsAPI.sharedAPI().record("OnboardingSCconnected");
					break;
					
				case YOUTUBE:
					KISSmetricsAPI.sharedAPI().record("OnboardingYTconnected");
					break;
					
				default:
					break;
			}
		}
		
		
	}
	
	/**
	 * Plain tutorial page for positions 0 to 3. It takes the same five argument ids as the last
	 * page, with no injection, no network call and no buttons.
	 */
	public static class TutorialFragment extends Fragment {
		private static final String ARG_LAYOUT_ID = "layout_id"; 
		private static final String ARG_BACKGROUND_ID = "background_id";
		private static final String ARG_DEVICE_ID = "device_id";
		private static final String ARG_TITLE_ID = "title_id";
		private static final String ARG_MSG_ID = "msg_id";
		
		public TutorialFragment() {
		}
		
		/**
		 * Arguments go into a Bundle for the same reason as in the last page's newInstance: the
		 * platform recreates fragments through the no-argument constructor.
		 */
		public static TutorialFragment newInstance(int layoutId, int backgroundId, int deviceId, int titleId, int msgId) {
			TutorialFragment fragment = new TutorialFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_LAYOUT_ID, layoutId);
			args.putInt(ARG_BACKGROUND_ID, backgroundId);
			args.putInt(ARG_DEVICE_ID, deviceId);
			args.putInt(ARG_TITLE_ID, titleId);
			args.putInt(ARG_MSG_ID, msgId);
			fragment.setArguments(args);
			return fragment;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			int layoutId = getArguments().getInt(ARG_LAYOUT_ID);
			int backgroundId = getArguments().getInt(ARG_BACKGROUND_ID);
			int deviceId = getArguments().getInt(ARG_DEVICE_ID);
			int titleId = getArguments().getInt(ARG_TITLE_ID);
			int msgId = getArguments().getInt(ARG_MSG_ID);
			
			View rootView = inflater.inflate(layoutId, container, false);
			rootView.findViewById(R.id.container).setBackgroundResource(backgroundId);

			TextView textView = (TextView) rootView.findViewById(R.id.title);
			textView.setText(titleId);
			
			TextView msgTextView = (TextView) rootView.findViewById(R.id.msg);
			msgTextView.setText(Html.fromHtml(getResources().getString(msgId)));

			// Page 0 passes -1 here, so only pages 1 to 3 load a device image.
			if (deviceId > 0) {
				Picasso.with(getActivity())
				.load(deviceId)
				.into((ImageView) rootView.findViewById(R.id.device));
			}
			return rootView;
		}
	}

}
