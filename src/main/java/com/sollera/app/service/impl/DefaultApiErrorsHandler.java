/*
 * Turns API failures into user-facing text and reactions for the screen in front. Activities
 * register through setCurrentActivity and leave through resetActivity. That shared, synchronized
 * state decides where connectivity changes are forwarded and which activity shows the single
 * non-cancelable auth-failure dialog, whose OK button sends the user to the login screen.
 * getErrorTitle and getErrorDescription map a call type and response code to string resources from
 * the Application, falling back to the generic server-error text for codes they don't list.
 */
package com.sollera.app.service.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.sollera.app.R;
import com.sollera.app.service.ApiErrorsHandler;
import com.sollera.app.service.CallType;
import com.sollera.app.service.FacebookErrorType;
import com.sollera.app.ui.LoginActivity;
import com.sollera.app.util.DialogUtils;

import javax.inject.Inject;

public class DefaultApiErrorsHandler implements ApiErrorsHandler {

	/**
	 * Used only for string lookups; unlike the registered activity, it is set once and never
	 * cleared.
	 */
	private final Application mApplicationContext;
	private Activity mCurrentActivity;
	private ConnectivityChangedListener mConnectivityListener;
	/**
	 * True from the moment a dialog is posted until the user confirms it or the showing screen
	 * finishes or is recreated; while true, further auth errors are ignored.
	 */
	private boolean mIsAuthErrorDialogShown = false;

	@Inject
	public DefaultApiErrorsHandler(Application application) {
		mApplicationContext = application;
	}

	@Override
	public synchronized void setCurrentActivity(Activity currentActivity) {
		mCurrentActivity = currentActivity;
		// Only activities that implement the listener receive connectivity changes; any other
		// activity clears the previous listener so the screen that left is no longer called.
		if(currentActivity instanceof ConnectivityChangedListener)
			mConnectivityListener = (ConnectivityChangedListener)currentActivity;
		else
			mConnectivityListener = null;
	}

	@Override
	public synchronized void resetActivity(Activity currentActivity) {
		// Clears only when the caller is still the registered activity, so an old screen reporting
		// late cannot unregister a newer one that already called setCurrentActivity.
		if(mCurrentActivity == currentActivity) {
			mCurrentActivity = null;
			mConnectivityListener = null;
			// A screen that is finishing or being recreated takes its auth-error dialog with it,
			// so the next auth failure may show one again.
			if (currentActivity.isFinishing() || currentActivity.isChangingConfigurations())
				mIsAuthErrorDialogShown = false;
		}
	}

	@Override
	public synchronized void internetConnectivityChanged(boolean hasInternetConnection){
		// With no listening activity registered, the change is dropped, not queued for later.
		if(mConnectivityListener != null)
			mConnectivityListener.onConnectivityChanged(hasInternetConnection);
	}

	@Override
	public synchronized void authorisationError() {
		// Skips when no screen is registered, the screen is closing, or a dialog is already up.
		// Setting the flag here, before posting, stops several errors arriving together from
		// queueing several dialogs.
		if (mCurrentActivity != null && !mCurrentActivity.isFinishing() && !mIsAuthErrorDialogShown) {
			mIsAuthErrorDialogShown = true;
			// Captured locally so the dialog and its button keep using the activity that was
			// current at the error, even if another activity registers before the runnable runs.
			final Activity currentActivity = mCurrentActivity;
			// Dialogs must be created on the UI thread, so the work is posted there whatever
			// thread reports the error.
			currentActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AlertDialog.Builder bldr = new AlertDialog.Builder(currentActivity)
					.setTitle(R.string.OAuth_fail)
					.setMessage(R.string.OAuth_fail_body)
					.setCancelable(false)
					.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(currentActivity, LoginActivity.class);
							intent.putExtra("force_logout", true);
							currentActivity.startActivity(intent);
							// Cleared once the user confirms, or in resetActivity when the screen
							// goes away, so the next auth failure can show a dialog again.
							mIsAuthErrorDialogShown = false;
							// Finishing removes the failed screen so Back from the login screen
							// does not return to it.
							currentActivity.finish();
						}
					});
					DialogUtils.show(bldr);
				}
			});
		}
	}

	@Override
	public String getErrorDescription(CallType type, int responseCode) {
		//get correct description for code
		String desc = "";
		// JGM and any other call type share the default branch. For example, (JGM, 503) gives the
		// 503 body, while Facebook codes are first mapped through FacebookErrorType.fromInt.
		switch(type) {
		case OAuth:
			desc = getOAuthDescriptionForCode(responseCode);
			break;
		case Register:
			desc = getRegisterDescriptionForCode(responseCode);
			break;
		case Facebook:
			desc = getDescForFacebookError(FacebookErrorType.fromInt(responseCode));
			break;
		default:
			desc = getJGMDescForCode(responseCode);
			break;
		}
		return desc;
	}

	@Override
	public String getErrorTitle(CallType type, int responseCode) {
		String title = null;
		// There is no default branch, so a call type other than these four returns null.
		switch(type) {
		case OAuth:
			title = mApplicationContext.getString(R.string.JGM_OAuth);
			break;
		case Register:
			// Register failures reuse the OAuth title.
			title = mApplicationContext.getString(R.string.JGM_OAuth);
			break;
		case Facebook:
			// Only the no-pages code gets its own title; every other Facebook code shares the
			// generic one.
			title = (responseCode == FacebookErrorType.NO_PAGES.toInt())
			? mApplicationContext.getString(R.string.facebook_nopages_title)
			: mApplicationContext.getString(R.string.facebook_2_title);
			break;
		case JGM:
			title = mApplicationContext.getString(R.string.JGM_50x_title);
			break;
		}
		return title;
	}

	private String getJGMDescForCode(int responseCode) {
		String desc;
		// Unlisted codes fall back to the 500 text, so 404 here gives the same body as 500.
		switch(responseCode) {
		case 310:
			desc = mApplicationContext.getString(R.string.JGM_connection_error_310);
			break;
		case 500:
			desc = mApplicationContext.getString(R.string.JGM_500_body);
			break;
		case 503:
			desc = mApplicationContext.getString(R.string.JGM_503_body);
			break;
		default:
			desc = mApplicationContext.getString(R.string.JGM_500_body);
			break;
		}
		return desc;
	}

	private String getRegisterDescriptionForCode(int responseCode) {
		String desc;
		switch(responseCode) {
		// 401 shares the OAuth text, while 422 uses a registration-specific message.
		case 401:
			desc = mApplicationContext.getString(R.string.OAuth_error_401);
			break;
		case 422:
			desc = mApplicationContext.getString(R.string.register_422);
			break;
		case 500:
			desc = mApplicationContext.getString(R.string.JGM_500_body);
			break;
		case 503:
			desc = mApplicationContext.getString(R.string.JGM_503_body);
			break;
		case 310:
			desc = mApplicationContext.getString(R.string.JGM_connection_error_310);
			break;
		default:
			desc = mApplicationContext.getString(R.string.JGM_500_body);
			break;
		}
		return desc;
	}

	private String getOAuthDescriptionForCode(int responseCode) {
		String desc;
		// 310, 401, 403, 404, 422 and 999 each get their own text; 500, 503 and any unlisted code
		// use the shared server texts.
		switch(responseCode) {
		case 310:
			desc = mApplicationContext.getString(R.string.JGM_connection_error_310);
			break;
		case 401:
			desc = mApplicationContext.getString(R.string.OAuth_error_401);
			break;
		case 403:
			desc = mApplicationContext.getString(R.string.OAuth_error_403);
			break;
		case 404:
			desc = mApplicationContext.getString(R.string.OAuth_error_404);
			break;
		case 422:
			desc = mApplicationContext.getString(R.string.OAuth_error_422);
			break;
		case 999:
			desc = mApplicationContext.getString(R.string.OAuth_error_999);
			break;
		case 500:
			desc = mApplicationContext.getString(R.string.JGM_500_body);
			break;
		case 503:
			desc = mApplicationContext.getString(R.string.JGM_503_body);
			break;
		default:
			desc = mApplicationContext.getString(R.string.JGM_500_body);
			break;
		}
		return desc;
	}

	private String getDescForFacebookError(FacebookErrorType type) {
		String desc = "";
		// TIMEOUT and any unlisted type show the same text.
		switch(type) {
		case TIMEOUT:
			desc = mApplicationContext.getString(R.string.facebook_3_body);
			break;
		case NO_PAGES:
			desc = mApplicationContext.getString(R.string.facebook_nopages_body);
			break;
		case CANT_LOAD_PAGES:
			desc = mApplicationContext.getString(R.string.facebook_2b_body);
			break;
		case WRITE_PERM:
			desc = mApplicationContext.getString(R.string.facebook_4_body);
			break;
		default:
			desc = mApplicationContext.getString(R.string.facebook_3_body);
			break;
		}
		return desc;
	}
}
