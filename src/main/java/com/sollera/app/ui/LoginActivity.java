/*
 * Signs a user in with Facebook, then either swaps the Facebook token for a SolleRa token or
 * registers a new account against a chosen Facebook page, then loads server data and moves on to
 * the tutorial or main screen. onCreate picks one of three paths: a force_reauth intent runs
 * onReauth with mReAuthStatusCallback and ends with a result; a stored SolleRa token goes straight
 * to getInitialData; otherwise loadFacebookSession and onClickLogin open a Facebook session whose
 * changes arrive in call. From call, exchangeFacebookToken leads to getInitialData or, on 404, to
 * registerUser, getFacebookPagesList, showRegisterView and register. getInitialData then chains
 * loadPublicConfig, getMe and navigateNext. isReauth decides which callback onStart and onStop
 * attach, isRegistering, retryCount and the ask flags track permission rounds, and the preferences
 * supress_sso, showtutorial and show_blog carry state between launches.
 */
package com.sollera.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookAuthorizationException;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.google.gson.JsonElement;
import com.sollera.app.BaseActivity;
import com.sollera.app.R;
import com.sollera.app.model.App;
import com.sollera.app.model.ConnectFacebookToken;
import com.sollera.app.model.ExchangeFacebookToken;
import com.sollera.app.model.GraphAccount;
import com.sollera.app.model.GraphMe;
import com.sollera.app.model.JGMGraphAccount;
import com.sollera.app.model.Page;
import com.sollera.app.model.Pages;
import com.sollera.app.model.PublicConfig;
import com.sollera.app.model.RegisterFacebookToken;
import com.sollera.app.model.SuccessResponse;
import com.sollera.app.model.Token;
import com.sollera.app.model.UserResponse;
import com.sollera.app.service.ApiErrorsHandler;
import com.sollera.app.service.CacheService;
import com.sollera.app.service.CallType;
import com.sollera.app.service.FacebookErrorType;
import com.sollera.app.service.SolleRaApiBuilder;
import com.sollera.app.service.SessionDataProvider;
import com.sollera.app.util.DialogUtils;
import com.sollera.app.util.KISSHelper;
import com.kissmetrics.sdk.KISSmetricsAPI;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Login Activity
 * 
 */
public class LoginActivity extends BaseActivity implements Session.StatusCallback {	

	/**
	 * Bound by ButterKnife.inject in onCreate through LoginActivity$$ViewInjector, so these stay
	 * null until that call; every listener and visibility change in this class runs after it.
	 */
	@InjectView(R.id.signup_btn) Button mSignUpBtn;
	@InjectView(R.id.fgm_register_button) Button mRegisterBtn;
	@InjectView(R.id.fgm_register_layout) LinearLayout mRegisterLayout;
	@InjectView(R.id.pages_list_view) ListView mPagesListView;
	@InjectView(R.id.logo) ImageView mLogo;
	@InjectView(R.id.debug_msg) TextView mDebugMsg;
	@InjectView(R.id.progress_loading) ProgressBar mLoadingView;
	@InjectView(R.id.terms_of_use_layout) LinearLayout mTermsLayout;
	@InjectView(R.id.blog_link_layout) LinearLayout mBlogLayout;
	
	/**
	 * Filled by LoginActivity$$InjectAdapter.injectMembers; onCreate reads mPrefs and mSession
	 * right after super.onCreate, so they must be set by then.
	 */
	@Inject SolleRaApiBuilder mApiBuilder;		
	@Inject SharedPreferences mPrefs;
	@Inject CacheService mCacheService;
	@Inject SessionDataProvider mSession;
	@Inject ApiErrorsHandler mErrorsHandler;
	
	/**
	 * Set only by onReauth and never cleared, so once reauth starts the activity stays in that
	 * mode: onStart and onStop use mReAuthStatusCallback, call ignores events, showError just
	 * cancels, and the blog link stays hidden.
	 */
	private boolean isReauth;
	/**
	 * True while registerUser waits on a permission request; call reads it to send the reopened
	 * session back to registerUser instead of exchangeFacebookToken.
	 */
	private boolean isRegistering;
	/**
	 * Passed to every open and permission request; onCreate replaces this default from the
	 * supress_sso preference, and showError and the reauth callback switch it to SUPPRESS_SSO.
	 */
	private SessionLoginBehavior mSessionLoginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
	
	/**
	 * This callback drives only the reauth flow: open for read, then request publish permissions,
	 * then send the refreshed token to SolleRa. Every outcome other than a successful connect ends
	 * the activity with RESULT_CANCELED.
	 */
	private Session.StatusCallback mReAuthStatusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Counts every callback since onReauth reset it to 0, including OPENING and token
			// updates. For example, OPENING makes 1 and OPENED makes 2; 2 is under 3, so publish
			// permissions are requested. Reaching OPENED with a count of 3 or more cancels
			// instead.
			retryCount++;
			Log.d("REAUTH", state.toString() + " " + session.getPermissions().size());
			if (exception != null) {
				
				if (exception instanceof FacebookAuthorizationException) {
						// reauth without SSO (login in webview) 
						mSessionLoginBehavior = SessionLoginBehavior.SUPPRESS_SSO;						
						// The callback is removed before close so the CLOSED event does not reach
						// the last branch here and cancel the activity while onReauth starts over
						// with web login.
						session.removeCallback(mReAuthStatusCallback);
						session.close();
						onReauth(true);
						
				} else {
					setResult(Activity.RESULT_CANCELED);
					finish();
				}				
			} else if (session.getState().isOpened()) {
				// OPENED follows the read-permission open from onReauth; OPENED_TOKEN_UPDATED
				// follows the publish-permission request made in this branch.
				if (state == SessionState.OPENED) {
					// session opened					
					if (retryCount < 3) {
						session.requestNewPublishPermissions(new Session.NewPermissionsRequest(LoginActivity.this, new String[]{"manage_pages", "publish_stream"}).setLoginBehavior(mSessionLoginBehavior));
					} else {
						setResult(Activity.RESULT_CANCELED);
						finish();						
					}
				} else if (state == SessionState.OPENED_TOKEN_UPDATED) {
					// token updated
					// check for permissions and send new facebook token to SolleRa to store
					if (session.getPermissions().contains("publish_stream")) {
						// The new token is sent only when publish_stream was granted; a declined
						// request ends with RESULT_CANCELED.
						connectFacebookToken(session);
					} else {
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
				}
			} else {
				// OPENING is a step toward OPENED, so it is waited out; any other state that is
				// not open cancels.
				if (state != SessionState.OPENING) {
					setResult(Activity.RESULT_CANCELED);
					finish();
				}												
			}
		}		
	};
	
	/**
	 * Shared by both session callbacks. The reauth callback requires it to be under 3 at OPENED,
	 * and call requires it to be under 4 before exchanging or registering. call resets it whenever
	 * the session is not open.
	 */
	int retryCount = 0;
	/**
	 * Each permission kind is requested at most once per open session; if it is still missing
	 * afterwards, the WRITE_PERM error is shown. Both flags reset together with retryCount in
	 * call.
	 */
	boolean askedForReadPermissions = false;
	boolean askedForWritePermissions = false;
	/**
	 * Counts logo taps for requestStaging; it is never reset, so the switch dialog appears only on
	 * the eighth tap in this activity instance.
	 */
	int logoClickCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_login);		
		isRegistering = false;
		ButterKnife.inject(this);		
		// Restores the web-only login that showError persists after a failed attempt; onLogout
		// sets the preference back to false.
		mSessionLoginBehavior = mPrefs.getBoolean("supress_sso", false) ? SessionLoginBehavior.SUPPRESS_SSO : SessionLoginBehavior.SSO_WITH_FALLBACK;
		// force_logout runs before the reauth and login branches, so both start after onLogout has
		// cleaned the cache, logged out the SolleRa session and cleared the Facebook token.
		if (getIntent().getBooleanExtra("force_logout", false)) {
			onLogout(savedInstanceState);
		}
		if (getIntent().getBooleanExtra("force_reauth", false)) {
			// reauth when token expired
			mSignUpBtn.setVisibility(View.GONE);
			// In reauth the sign-in button stays hidden; the activity ends only through setResult
			// and finish, with RESULT_OK only after connectFacebookToken succeeds.
			mLoadingView.setVisibility(View.VISIBLE);
			onReauth(false);
		} else {
			// normally show login activity
			mDebugMsg.setVisibility(mSession.useStagingApi() ? View.VISIBLE : View.GONE);							
			// Logo taps feed the staging switch in requestStaging; the debug message shown just
			// above is visible only in staging mode.
			mLogo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					requestStaging();
				}
			});
			mBlogLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showBlog();
				}
			});
			// A non-empty authorization header means a SolleRa token is stored. Facebook login is
			// then skipped and server data is loaded directly.
			if (mSession.getAuthorisationHeader().length() > 0) {
				// already logged in
				mSignUpBtn.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				getInitialData();
			} else {
				// log in
				setBlogLayoutVisibility();
				// The terms link is offered only on the sign-in path; tapping it opens
				// TermsOfUseActivity.
				mTermsLayout.setVisibility(View.VISIBLE);
				mTermsLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showTermsOfUse();
					}
				});
				// May reopen a cached Facebook token without UI; otherwise the user has to tap the
				// sign-in button.
				loadFacebookSession(savedInstanceState);
			}
		}
	}
	
	/**
	 * The first session only serves to clear any cached Facebook token. A closed session cannot be
	 * opened again, so a second one is built, made active and opened for read permissions.
	 * retryCount starts over for the reauth callback, and the app id follows staging mode.
	 */
	private void onReauth(boolean suppressSSO) {
		isReauth = true;
		retryCount = 0;
		Session session = new Session.Builder(LoginActivity.this).setApplicationId(mSession.useStagingApi() ? getString(R.string.facebook_staging_app_id) : getString(R.string.facebook_app_id)).build();
		session.closeAndClearTokenInformation();
		session = new Session.Builder(LoginActivity.this).setApplicationId(mSession.useStagingApi() ? getString(R.string.facebook_staging_app_id) : getString(R.string.facebook_app_id)).build();
		Session.setActiveSession(session);
		session.addCallback(mReAuthStatusCallback);
		session.openForRead(new Session.OpenRequest(LoginActivity.this).setPermissions("basic_info", "email").setLoginBehavior(mSessionLoginBehavior).setCallback(mReAuthStatusCallback));
	}		
	
	private void loadFacebookSession(Bundle savedInstanceState) {
		// Runs only when no session is active: a saved session is restored from the bundle, or
		// else a new one is built. Only a session that loaded a cached token
		// (CREATED_TOKEN_LOADED) is opened here, with this activity as callback; other states wait
		// for onClickLogin.
		Session session = Session.getActiveSession();		
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, this, savedInstanceState);
			}
			if (session == null) {
				session = new Session.Builder(LoginActivity.this).setApplicationId(mSession.useStagingApi() ? getString(R.string.facebook_staging_app_id) : getString(R.string.facebook_app_id)).build();				
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(this).setPermissions("basic_info", "email").setLoginBehavior(mSessionLoginBehavior).setCallback(this));
			}
		}
		// Runs whether or not a session was set up, so the button label and click action always
		// match the current session state.
		updateView();		
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports app activation to Facebook app events under the app id of the current mode.
		AppEventsLogger.activateApp(LoginActivity.this, mSession.useStagingApi() ? getString(R.string.facebook_staging_app_id) : getString(R.string.facebook_app_id));
	}

	@Override
	public void onStart() {
	    super.onStart();
	    Session session = Session.getActiveSession();
	    // The callback is chosen by isReauth, and onStop makes the same choice, so the callback
	    // added here is the one removed there. Session callbacks therefore reach this activity
	    // only while it is started.
	    if (session != null) {
	    	if (isReauth) {
	    		session.addCallback(mReAuthStatusCallback);
	    	} else {
	    		session.addCallback(this);
	    	}
	    }
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    Session session = Session.getActiveSession();
	    if (session != null) {
	    	if (isReauth) {
	    		session.removeCallback(mReAuthStatusCallback);
	    	} else {
	    		session.removeCallback(this);
	    	}	    	
	    }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    Session session = Session.getActiveSession();
	    if (session != null) {
	    	// The Facebook login and permission dialogs return here; forwarding the result lets
	    	// the session change state and call the attached callback.
	    	session.onActivityResult(this, requestCode, resultCode, data);
	    }
	    // A cancelled dialog counts as a failed attempt, so the blog link may appear.
	    if (resultCode == Activity.RESULT_CANCELED) {
	    	setBlogLayoutVisibility();
	    }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    Session session = Session.getActiveSession();
	    if (session != null) {
	    	// Saved so that loadFacebookSession or onLogout can restore the session when the
	    	// activity is recreated.
	    	Session.saveSession(session, outState);
	    }	    
	}	
	
	private void updateView() {
		Session session = Session.getActiveSession();
		// With an open session the button reads connected and clicks do nothing; otherwise a click
		// starts onClickLogin. call and showError rerun this after each change.
		if (session != null && session.isOpened()) {
			mSignUpBtn.setText(R.string.connected);			
			mSignUpBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
		} else {
			mSignUpBtn.setText(R.string.connect_to_facebook);
			mSignUpBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onClickLogin();
				}
			});
		}
	}
	
	/**
	 * Send new Facebook token to SolleRa Api
	 * @param session Facebook session holding the new access token
	 */
	private void connectFacebookToken(Session session) {
		ConnectFacebookToken fbToken = new ConnectFacebookToken();
		// Called only from mReAuthStatusCallback with the refreshed token, so every outcome below
		// ends the activity with a result.
		fbToken.facebookToken = session.getAccessToken();
		mApiBuilder.getApi().connectFbToken(fbToken, new Callback<SuccessResponse>() {
			@Override
			public void success(SuccessResponse successResponse, Response response) {
				// RESULT_OK is set only when the server reports success; a false flag cancels.
				if (successResponse.success) {
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			}
			@Override
			public void failure(RetrofitError error) {
				if (!error.isNetworkError()) {
					// Only a 422 shows the server's JSON body in a dialog, which cancels when
					// dismissed; if the body cannot be read as a JSON object, the activity cancels
					// at once. Other statuses and network errors cancel without a message.
					if (error.getResponse().getStatus() == 422) {
						try {
							JsonElement result = (JsonElement) error.getBodyAs(JsonElement.class);
							String errorStr = result.getAsJsonObject().toString();
							AlertDialog.Builder bldr = new AlertDialog.Builder(LoginActivity.this).setTitle(R.string.error).setMessage(errorStr).setCancelable(false).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
									setResult(Activity.RESULT_CANCELED);
									finish();
								}
							});
							DialogUtils.show(bldr);
						} catch (Exception e) {
							setResult(Activity.RESULT_CANCELED);
							finish();
						}
					} else {
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
				} else {
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			}
		});
	}

	/**
	 * Exchange Facebook application access token with SolleRa access token
	 * @param session Facebook session
	 */
	private void exchangeFacebookToken(Session session) {
		// On success the SolleRa token is stored and the tutorial flag is cleared, since this user
		// already has an account. A 404 leads to registerUser. Other statuses and network errors
		// show an error with logout set.
		ExchangeFacebookToken fbToken = new ExchangeFacebookToken();
		// The SolleRa app id follows staging mode, matching the Facebook app id the session was
		// built with.
		fbToken.appId = mSession.useStagingApi() ? getString(R.string.jgm_staging_app_id) : getString(R.string.jgm_app_id) ;
		fbToken.facebookToken = session.getAccessToken();
		mApiBuilder.getApi().exchangeFbToken(fbToken, new Callback<Token>() {
			@Override
			public void success(Token token, Response response) {
				KISSmetricsAPI.sharedAPI().record("AppUserLogin");
				// Disabling the button blocks a second login while getInitialData runs; showError
				// with logout enables it again.
				mSignUpBtn.setEnabled(false);
				mTermsLayout.setVisibility(View.GONE);
				mSession.storeToken(token);
				// commit writes the preference synchronously, before getInitialData starts the
				// chain that ends in navigateNext reading showtutorial.
				mPrefs.edit().putBoolean("showtutorial", false).commit();				
				getInitialData();				
			}
			
			@Override
			public void failure(RetrofitError error) {				
				if (error.isNetworkError()) {
					showNoInternetError(true);
				} else {
					int statusCode = error.getResponse().getStatus();
					if (statusCode == 404) {
						// registerUser needs an open session; without one it restarts login
						// through onClickLogin.
						registerUser(Session.getActiveSession());
					} else {
						// Errors reported with logout clear both sessions and persist supress_sso
						// through showError.
						showError(CallType.OAuth, statusCode, true);
					}									
				}
			}
		});
	}

	/**
	 * Get facebook page list and show register layout
	 * @param session Facebook session
	 */
	private void registerUser(Session session) {
		// Permissions are gathered in rounds: read (basic_info, email), then publish
		// (manage_pages, publish_stream). Each request reopens the session and reaches call, which
		// sees isRegistering and comes back here, until both sets are present and the pages load.
		if (session != null && session.isOpened()) {
			isRegistering = true;
			// get user pages
			if (session.getPermissions().contains("basic_info") && session.getPermissions().contains("email")) {
				// has minimum permissions
				if (!session.getPermissions().contains("manage_pages") || !session.getPermissions().contains("publish_stream")) {
					// new permissions required
					session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, new String[] {"manage_pages", "publish_stream"}).setLoginBehavior(mSessionLoginBehavior));
				} else {
					// load page list
					getFacebookPagesList(session);
					// Cleared once pages are requested, so later session callbacks go to
					// exchangeFacebookToken again.
					isRegistering = false;
				}
			} else {
				// new permissions required
				session.requestNewReadPermissions(new Session.NewPermissionsRequest(this, new String[] {"basic_info", "email"}).setLoginBehavior(mSessionLoginBehavior));
			}
		} else {
			// Without an open session the flag is dropped and login starts from the beginning.
			isRegistering = false;
			onClickLogin();
		}
	}	
	
	/**
	 * Get facebook page list
	 * @param session Facebook session
	 */
	private void getFacebookPagesList(Session session) {
		Bundle parameters = new Bundle(1);
		// One Graph call on me returns the user's name and id plus, for each managed page, its
		// name, id, perms, published flag and page access token.
		parameters.putString("fields", "id,name,accounts.fields(name,id,perms,is_published,access_token)");
		Request graphRequest = new Request(session, "me", parameters, null, new Request.Callback() {
			@Override
			public void onCompleted(com.facebook.Response response) {
				if (response.getError() == null) {					
					GraphMe me = response.getGraphObjectAs(GraphMe.class);
					List<JGMGraphAccount> accounts = new ArrayList<JGMGraphAccount>();
					if (me != null && me.getAccounts() != null && me.getAccounts().getData() != null) {					
						for (GraphAccount account : me.getAccounts().getData()) {
							// Only published pages on which the user has CREATE_CONTENT are
							// offered, and each keeps its own page access token.
							if (account.getIsPublished() && account.getPerms().contains("CREATE_CONTENT")) {
								JGMGraphAccount acc = new JGMGraphAccount();
								acc.id = account.getId();
								acc.name = account.getName();
								acc.accessToken = account.getAccessToken();
								accounts.add(acc);
							}
						}						
					}					
					// With no usable page, the NO_PAGES description is formatted with the user's
					// name plus a space, and showError logs out.
					if (accounts.size() > 0) {
						showRegisterView(accounts);
					} else {
						String title = mErrorsHandler.getErrorTitle(CallType.Facebook, FacebookErrorType.NO_PAGES.toInt());
						String desc = String.format(mErrorsHandler.getErrorDescription(CallType.Facebook, FacebookErrorType.NO_PAGES.toInt()), me.getName() + " ");
						showError(title, desc, true);
					}					
				} else {					
					// A Graph error also ends with logout.
					showError(CallType.Facebook, FacebookErrorType.CANT_LOAD_PAGES.toInt(), true);
				}
			}			
		});
		// Runs asynchronously; the callback above handles both the success and the error cases.
		Request.executeBatchAsync(graphRequest);
	}

	/**
	 * Setup and show register view
	 * @param accounts pages the user can publish to
	 */
	private void showRegisterView(List<JGMGraphAccount> accounts) {
		// new page on SolleRa
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// On Honeycomb and up the sign-in views only fade to transparent and keep their
			// visibility, while the register layout starts transparent and fades in at the end of
			// this method; older versions swap visibility instantly.
			ViewPropertyAnimator.animate(mSignUpBtn).setDuration(300).alpha(0.0f).start();
			ViewPropertyAnimator.animate(mTermsLayout).setDuration(300).alpha(0.0f).start();
			mRegisterLayout.setAlpha(0.0f);
			mRegisterLayout.setVisibility(View.VISIBLE);			
		} else {
			mSignUpBtn.setVisibility(View.GONE);
			mTermsLayout.setVisibility(View.GONE);
			mRegisterLayout.setVisibility(View.VISIBLE);
		}
		// The button hides the register views and shows the spinner, then registers the checked
		// page.
		mRegisterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideRegisterView();
				mLoadingView.setVisibility(View.VISIBLE);				
				register();
			}
		});
		// ArrayAdapter shows each account's toString in text1.
		mPagesListView.setAdapter(new ArrayAdapter<JGMGraphAccount>(this, R.layout.list_item_page, android.R.id.text1, accounts));
		mPagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The register button is enabled only while the list reports a checked row, which
				// keeps register's getCheckedItemPosition valid.
				mRegisterBtn.setEnabled(mPagesListView.getCheckedItemPosition() != ListView.INVALID_POSITION);
			}
		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ViewPropertyAnimator.animate(mRegisterLayout).setDuration(300).alpha(1.0f).start();
		}
	}	
	
	/**
	 * Register new user with selected facebook page
	 */
	private void register() {				
		Session session = Session.getActiveSession();		
		if (session != null && session.isOpened()) {
			// Reads the checked row; the click handler that enables the register button ensures a
			// row is checked when register is started from there.
			JGMGraphAccount account = (JGMGraphAccount) mPagesListView.getAdapter().getItem(mPagesListView.getCheckedItemPosition());
			RegisterFacebookToken fbToken = new RegisterFacebookToken();
			fbToken.appId = mSession.useStagingApi() ? getString(R.string.jgm_staging_app_id) : getString(R.string.jgm_app_id) ;
			fbToken.facebookToken = Session.getActiveSession().getAccessToken();
			fbToken.pageId = account.id;			
			// Metrics record the new user and the chosen page id before the request goes out.
			KISSmetricsAPI.sharedAPI().record("AppNewUser");
			KISSmetricsAPI.sharedAPI().record("SetPage", KISSHelper.getParams("pageId", fbToken.pageId));
			mApiBuilder.getApi().register(fbToken, new Callback<Token>() {
				@Override
				public void success(Token token, Response response) {
					hideRegisterView();					
					mSession.storeToken(token);					
					// A newly registered user is sent through the tutorial by navigateNext.
					mPrefs.edit().putBoolean("showtutorial", true).commit();					
					getInitialData();
				}
				
				@Override
				public void failure(RetrofitError error) {
					hideRegisterView();					
					if (error.isNetworkError()) {
						showNoInternetError(true);
					} else {
						int statusCode = error.getResponse().getStatus();						
						showError(CallType.Register, statusCode, true);
					}
				}
			});						
		} else {
			hideRegisterView();
			// If the session closed while the page was being chosen, a Facebook TIMEOUT error is
			// shown with logout.
			showError(CallType.Facebook, FacebookErrorType.TIMEOUT.toInt(), true);
		}
	}
	
	/**
	 * Get initial data from SolleRa server
	 */
	private void getInitialData() {
		mLoadingView.setVisibility(View.VISIBLE);
		// A positive stored default page id skips the page list. Otherwise the stored id is kept
		// if it is among the returned pages, or else the first page becomes the default; for
		// example, stored 0 and pages with ids 12 and 40 store page 12. Either way
		// loadPublicConfig follows.
		if (mSession.getDefaultPageId() > 0) {
			loadPublicConfig();
		} else {
			mApiBuilder.getApi().getPages(new Callback<Pages>() {
				@Override
				public void success(Pages pages, Response response) {
					int currentPageId = mSession.getDefaultPageId();					
					if (pages.pages.size() != 0) {					
						mLoadingView.setVisibility(View.INVISIBLE);
						for (Page page : pages.pages) {
							if (page.id == currentPageId) {
								loadPublicConfig();
								return;
							}						
						}
						mSession.storeDefaultPage(pages.pages.get(0));
						loadPublicConfig();
					} else {
						// An account with no connected pages cannot continue, so the error clears
						// both sessions.
						showError(getString(R.string.OAuth_fail), getString(R.string.no_pages_connected), true);
					}
				}
				@Override
				public void failure(RetrofitError error) {					
					if (error.isNetworkError()) {
						showNoInternetError(false);
					} else {
						// A 401 runs onLogout, which clears the stored SolleRa token and the
						// Facebook session without showing a dialog, then shows the sign-in button.
						if (error.getResponse().getStatus() == 401) {
							// The stored token was rejected; onLogout gets null because there is
							// no saved state at this point.
							onLogout(null);
							mLoadingView.setVisibility(View.INVISIBLE);
							mSignUpBtn.setVisibility(View.VISIBLE);
							updateView();
						} else {
							// Any other status becomes a JGM error with logout.
							showError(CallType.JGM, (error != null && error.getResponse() != null) ? error.getResponse().getStatus() : 0, true);
						}
					}					
				}
			});
		}		
	}	
	
	/**
	 * Request user information from SolleRa server
	 */
	private void getMe() {
		// Drops the cached me_key entry before asking for a fresh user.
		mCacheService.remove("me_key");
		mApiBuilder.getApi().getMe(new Callback<UserResponse>() {
			@Override
			public void success(UserResponse user, Response response) {
				mSession.storeUser(user.user);
				// The user is stored before navigateNext, so it is in the session when the next
				// activity starts.
				navigateNext();
			}

			@Override
			public void failure(RetrofitError error) {				
				if (error.isNetworkError()) {
					showNoInternetError(false);
				} else {
					// Non-network failures go through showNoMeDataError without logout, whose
					// Retry reruns getInitialData; a 401 shows nothing.
					showNoMeDataError(CallType.JGM, (error != null && error.getResponse() != null) ? error.getResponse().getStatus() : 0, false);
				}				
			}
		});
	}

	/**
	 * Request public config and check minimum supported app version
	 */
	private void loadPublicConfig() {
		mApiBuilder.getApi().getPublicConfig(new Callback<PublicConfig>() {
			@Override
			public void success(PublicConfig publicConfig, Response response) {				
				// The cache time is stored before the version check, so it is set even when the
				// version is too low.
				mSession.setDefaultCacheTime(publicConfig.publicConfig.app.android.cacheTime);
				if (isValidVersion(publicConfig.publicConfig.app.android)) {
					getMe();
				} else {
					showVersionTooLowError();
				}
			}
			
			@Override
			public void failure(RetrofitError error) {				
				if (error.isNetworkError()) {
					showNoInternetError(false);
				} else {
					// A non-network config failure skips the version check and continues to getMe;
					// only a network error stops here, with a retry dialog.
					getMe();
				}
			}
		});
	}
	
	/**
	 * Show too low app version error dialog
	 */
	private void showVersionTooLowError() {
		// The dialog cannot be cancelled: the user either exits or goes to the store, and both
		// buttons finish the activity.
		AlertDialog.Builder bldr = new AlertDialog.Builder(LoginActivity.this).setTitle(R.string.version_too_low).setMessage(R.string.version_too_low_body).setCancelable(false).setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				finish();
			}
		}).setPositiveButton(R.string.go_to_play, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				final String appPackageName = getPackageName();
			    try {
			        // The market URI opens the store app; if no app handles it, the same listing
			        // opens through the web URL.
			        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
			    } catch (ActivityNotFoundException anfe) {
			        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
			    }
			    finish();
			}
		});
		DialogUtils.show(bldr);
	}

	/**
	 * Check is app compatible with remote min supported android app version
	 * @param info info from remote server
	 * @return false only if current version is lower than required
	 */
	private boolean isValidVersion(App.AppInfo info) {
		try {
			String minSupportedVersion = info.minSupportedVersion;
			// Read from the installed package; if the lookup throws, the catch below returns true,
			// as for any exception.
			String currentVersion = (getPackageManager().getPackageInfo(getPackageName(), 0)).versionName;
			// The versions compare part by part as numbers, a missing part counting as 0. For
			// example, minimum "1.3" and current "1.2.7" is invalid; minimum "1.2" and current
			// "1.10" is valid, and so is minimum "2.0" with current "2.0.1". Any exception,
			// including a null info or a part that is not a number, ends in true.
			String[] min = minSupportedVersion.split("\\.");
			String[] cur = currentVersion.split("\\.");
			for (int i = 0; i < Math.max(min.length, cur.length); i++) {
				int m = i < min.length ? Integer.parseInt(min[i]) : 0;
				int c = i < cur.length ? Integer.parseInt(cur[i]) : 0;
				if (c < m) {
					return false;
				}
				if (c > m) {
					// The first part where the versions differ decides the result, so later parts
					// are not compared.
					break;
				}
			}
		} catch (Exception ex) {
			// unparsable versions are treated as valid
		}
		return true;
	}
	
	/**
	 * Shows No Internet error
	 * @param logout TRUE to clear the Facebook session instead of retrying
	 */
	private void showNoInternetError(boolean logout) {
		// Uses the standard no-internet title and body.
		showNoInternetError(getString(R.string.no_internet), getString(R.string.no_internet_body), logout);
	}	

	/**
	 * Shows NoMeData error 
	 * @param type {@link CallType} of call that produce this error	 
	 * @param errorCode error code of the server response
	 * @param logout TRUE to clear the Facebook session instead of retrying
	 */
	private void showNoMeDataError(CallType type, int errorCode, boolean logout) {
		// A 401 from a JGM call leaves the screen as it is; other codes are shown in the
		// exit/retry dialog.
		if (type == CallType.JGM && errorCode == 401) {
			// do nothing
		} else {
			String title = mErrorsHandler.getErrorTitle(type, errorCode);
			String desc = mErrorsHandler.getErrorDescription(type, errorCode);
			showNoInternetError(title, desc, logout);
		}
	}
	
	/**
	 * Shows No Internet error
	 * @param title error dialog title
	 * @param message error dialog message
	 * @param logout TRUE to clear the Facebook session instead of retrying
	 */
	private void showNoInternetError(String title, String message, final boolean logout) {
		// The spinner is hidden and the blog link may appear before the dialog shows.
		mLoadingView.setVisibility(View.INVISIBLE);
		setBlogLayoutVisibility();
		AlertDialog.Builder bldr = new AlertDialog.Builder(LoginActivity.this).setTitle(title).setMessage(message).setCancelable(false).setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				// With logout, Exit clears the Facebook token before finishing.
				if (logout) {
					if (Session.getActiveSession() != null) {
						Session.getActiveSession().closeAndClearTokenInformation();
					}
				}
				finish();
			}
		}).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();				
				// With logout, Retry only clears the Facebook token and leaves the login screen as
				// it is; without logout it shows the spinner and reruns getInitialData.
				if (logout) {
					if (Session.getActiveSession() != null) {
						Session.getActiveSession().closeAndClearTokenInformation();
					}
				}
				if (!logout) {
					mLoadingView.setVisibility(View.VISIBLE);
					getInitialData();
				}
			}
		});		
		DialogUtils.show(bldr);
	}

	/**
	 * Shows error
	 * @param type {@link CallType} of call that produce this error	  
	 * @param errorCode error code of the server response
	 * @param logout TRUE to sign out
	 */
	private void showError(CallType type, int errorCode, boolean logout) {
		// Same filter as showNoMeDataError: a JGM 401 is ignored, and other codes are turned into
		// a title and description by mErrorsHandler.
		if (type == CallType.JGM && errorCode == 401) {
			// do nothing
		} else {
			String title = mErrorsHandler.getErrorTitle(type, errorCode);
			String desc = mErrorsHandler.getErrorDescription(type, errorCode);
			showError(title, desc, logout);		
		}
	}
	
	/**
	 * Shows error
	 * @param title error dialog title
	 * @param description error dialog description/message
	 * @param logout TRUE to sign out
	 */
	private void showError(String title, String description, boolean logout) {
		// During reauth any error simply cancels the activity. Otherwise the login screen is
		// restored. With logout set, it also records a signup failure and persists supress_sso, so
		// later logins, even after a restart, use the web dialog. It then clears both the Facebook
		// token and the SolleRa session.
		if (isReauth) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else {
			// isRegistering is dropped so the next opened session goes to exchangeFacebookToken.
			isRegistering = false;
			mLoadingView.setVisibility(View.INVISIBLE);
			mSignUpBtn.setVisibility(View.VISIBLE);
			mTermsLayout.setVisibility(View.VISIBLE);
			setBlogLayoutVisibility();
			if (logout) {
				KISSmetricsAPI.sharedAPI().record("AppSignupFail");
				// Re-enables the button that exchangeFacebookToken disabled on success.
				mSignUpBtn.setEnabled(true);
				mPrefs.edit().putBoolean("supress_sso", true).commit();
				mSessionLoginBehavior = SessionLoginBehavior.SUPPRESS_SSO;			
				if (Session.getActiveSession() != null) {
					Session.getActiveSession().closeAndClearTokenInformation();
				}
				mSession.logOut();
			}
			AlertDialog.Builder bldr = new AlertDialog.Builder(LoginActivity.this).setTitle(title).setMessage(description).setCancelable(false).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			});
			DialogUtils.show(bldr);			
			// Resets the button label and click action to match the session, which may just have
			// been cleared.
			updateView();
		}
	}	
	
	/**
	 * Hides register view and shows login button
	 */
	private void hideRegisterView() {
		// On Honeycomb and up only alpha changes, mirroring showRegisterView; the register layout
		// keeps its visibility while transparent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ViewPropertyAnimator.animate(mSignUpBtn).setDuration(300).alpha(1.0f).start();
			ViewPropertyAnimator.animate(mTermsLayout).setDuration(300).alpha(1.0f).start();
			ViewPropertyAnimator.animate(mRegisterLayout).setDuration(300).alpha(0.0f).start();
		} else {
			mSignUpBtn.setVisibility(View.VISIBLE);
			mTermsLayout.setVisibility(View.VISIBLE);
			mRegisterLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Starts login procedure
	 */
	private void onClickLogin() {
		// The "show_blog" flag set here lets later failures or cancels show the blog link. With a
		// stored SolleRa token this skips straight to getInitialData. Otherwise the minimum version
		// is checked first; a non-network config failure still proceeds to Facebook login.
		mLoadingView.setVisibility(View.VISIBLE);
		
		// set "show_blog" prefs on login attempt
		mPrefs.edit().putBoolean("show_blog", true).apply();

		if (mSession.getAuthorisationHeader().length() > 0) {
			getInitialData();
		} else {
			// Min App Version Check
			mApiBuilder.getApi().getPublicConfig(new Callback<PublicConfig>() {
				@Override
				public void success(PublicConfig publicConfig, Response response) {				
					mSession.setDefaultCacheTime(publicConfig.publicConfig.app.android.cacheTime);
					if (isValidVersion(publicConfig.publicConfig.app.android)) {					
						Session session = Session.getActiveSession();
							// openForRead may only be called on a session that is neither opened
							// nor closed, so a fresh session is built in those cases and when none
							// exists; a session not yet opened is reused. Both branches ask for
							// basic_info and email and report to call.
							if (session == null || session.isOpened() || session.isClosed()) {
								session = new Session.Builder(LoginActivity.this).setApplicationId(mSession.useStagingApi() ? getString(R.string.facebook_staging_app_id) : getString(R.string.facebook_app_id)).build();
								Session.setActiveSession(session);
								session.openForRead(new Session.OpenRequest(LoginActivity.this).setPermissions("basic_info", "email").setLoginBehavior(mSessionLoginBehavior).setCallback(LoginActivity.this));	
							} else {
								session.openForRead(new Session.OpenRequest(LoginActivity.this).setLoginBehavior(mSessionLoginBehavior).setPermissions("basic_info", "email").setCallback(LoginActivity.this));
							}  								
						} else {
							showVersionTooLowError();
						}
				}				
				@Override
				public void failure(RetrofitError error) {
					if (error.isNetworkError()) {
						// A network error offers the retry dialog without logout.
						showNoInternetError(false);
					} else {												
						Session session = Session.getActiveSession();
						// Same session handling as in success, without the version check.
						if (session == null || session.isOpened() || session.isClosed()) {
							session = new Session.Builder(LoginActivity.this).setApplicationId(mSession.useStagingApi() ? getString(R.string.facebook_staging_app_id) : getString(R.string.facebook_app_id)).build();
							Session.setActiveSession(session);
							session.openForRead(new Session.OpenRequest(LoginActivity.this).setPermissions("basic_info", "email").setLoginBehavior(mSessionLoginBehavior).setCallback(LoginActivity.this));	
						} else {
							session.openForRead(new Session.OpenRequest(LoginActivity.this).setLoginBehavior(mSessionLoginBehavior).setPermissions("basic_info", "email").setCallback(LoginActivity.this));
						}												
					}			
				}
			});			
		}
		
	}
	
	/**
	 * Clean token and log out
	 */
	private void onLogout(Bundle savedInstanceState) {
		// Clears the cache and the SolleRa session, and allows SSO again. A session is restored or
		// built when none is active, so any cached Facebook token is cleared either way. onCreate
		// passes the saved state; the 401 path passes null.
		mCacheService.clean();
		mSession.logOut();
		mPrefs.edit().putBoolean("supress_sso", false).commit();
		mSessionLoginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, this, savedInstanceState);
			}
			if (session == null) {
				session = new Session.Builder(LoginActivity.this).setApplicationId(mSession.useStagingApi() ? getString(R.string.facebook_staging_app_id) : getString(R.string.facebook_app_id)).build();
			}			
			Session.setActiveSession(session);
		}
		if (session != null) {
			session.closeAndClearTokenInformation();
		}				
	}
	
	@Override
	public void call(Session session, SessionState state, Exception exception) {
		// Handles only normal login; during reauth, mReAuthStatusCallback does this work.
		if (!isReauth) {
			// user has either logged in or not...
			if (session.getState().isOpened() && state.isOpened()) {
				// session is open
				retryCount++;				
				// On a first login, the open with read permissions (retryCount 1) lacks publish
				// permissions, so they are requested once. The updated session (2) has all four
				// and goes to exchangeFacebookToken, or to registerUser when isRegistering is set.
				// At a count of 4 or more, or when either request comes back refused, WRITE_PERM
				// is shown with logout.
				if (session.getPermissions().contains("basic_info") && session.getPermissions().contains("email")) {
					boolean reAuth = true;
					if (session.getPermissions().contains("manage_pages") && session.getPermissions().contains("publish_stream")) {
						reAuth = false;
					}
					if (reAuth) {						
						if (!askedForWritePermissions) {
							askedForWritePermissions = true;
							session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, new String[] {"manage_pages", "publish_stream"}).setLoginBehavior(mSessionLoginBehavior));
						} else {
							showError(CallType.Facebook, FacebookErrorType.WRITE_PERM.toInt(), true);
						}
						// Returning skips updateView while the permission dialog is pending.
						return;
					} else {
						if (retryCount < 4) {
							updateView();
							if (isRegistering) {
								registerUser(session);
							} else {						
								exchangeFacebookToken(session);
							}
							return;
						} else {
							// Falls through to updateView after the error.
							showError(CallType.Facebook, FacebookErrorType.WRITE_PERM.toInt(), true);
						}
					}
				} else {
					if (!askedForReadPermissions) {
						askedForReadPermissions = true;
						session.requestNewReadPermissions(new Session.NewPermissionsRequest(this, new String[] {"basic_info", "email"}).setLoginBehavior(mSessionLoginBehavior));
					} else {
						showError(CallType.Facebook, FacebookErrorType.WRITE_PERM.toInt(), true);
					}
					return;
				}				
			} else {
				// session is not opened
				mLoadingView.setVisibility(View.INVISIBLE);
				// A session that is not open resets the counters, so the next login attempt starts
				// over.
				retryCount = 0;
				askedForWritePermissions = false;
				askedForReadPermissions = false;				
			}
			updateView();
		}			
	}
	
	/**
	 * Navigate to Main or Tutorial Activity
	 */
	private void navigateNext() {
		// showtutorial defaults to true, so a user with no stored flag also sees the tutorial, and
		// staging mode always shows it. Either way this activity finishes, so Back does not return
		// here.
		if (mPrefs.getBoolean("showtutorial", true) || mSession.useStagingApi()) {			
			Intent intent = new Intent(LoginActivity.this, TutorialActivity.class);
			startActivity(intent);
			finish();
		}
		else {
			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Switch staging/production mode
	 */
	private void requestStaging() {
		logoClickCount++;
		// Only the eighth tap opens the dialog; later taps do nothing.
		if (logoClickCount == 8) {
			AlertDialog dlg = new AlertDialog.Builder(LoginActivity.this)
			.setTitle("Switch mode")
			.setMessage("Do you want to " + (mSession.useStagingApi() ? "disable" : "enable") + " staging api? App will be closed and you have to start it again from launcher")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
					// The mode is toggled first, then the cache, the builder's API and the
					// Facebook token are cleared, and the activity finishes; the user starts the
					// app again from the launcher.
					mSession.toggleStagingMode();
					mCacheService.clean();
					mApiBuilder.clearApi();
					if (Session.getActiveSession() != null) {
						Session.getActiveSession().closeAndClearTokenInformation();
					}
					finish();
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			})
			.create();
			dlg.show();					
		}
	}

	private void showTermsOfUse() {
		// This activity is not finished, so it stays below the terms screen.
		Intent intent = new Intent(LoginActivity.this, TermsOfUseActivity.class);
		startActivity(intent);		
	}
	
	/**
	 * Set blog layout visibility (show if user tried to log in before)
	 */
	private void setBlogLayoutVisibility() {
		// This only ever shows the link: show_blog is set by onClickLogin and persists, it is
		// never shown during reauth, and nothing here hides it again.
		if (mPrefs.getBoolean("show_blog", false) && !isReauth) {
			mBlogLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Show blog view
	 */
	private void showBlog() {
		KISSmetricsAPI.sharedAPI().record("blog-opened-from-signup");
		Intent in = new Intent(this, BlogReaderActivity.class);
		in.putExtra("show_share", false);
		startActivity(in);
	}
		
}
