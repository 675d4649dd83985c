/*
 * Binds LoginActivity's view fields to views in its layout. inject looks up each id in source
 * through the Finder and casts the view to the field's type, and reset clears the same nine
 * fields. A missing view makes findRequiredView fail, naming the field given as the description. A
 * view of another type makes the cast fail.
 */
package com.sollera.app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sollera.app.R;

/**
 * LoginActivity view injector
 *  
 */
public class LoginActivity$$ViewInjector {
	public static void inject(ButterKnife.Finder finder, final com.sollera.app.ui.LoginActivity target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.signup_btn, "field 'mSignUpBtn'");
		target.mSignUpBtn = (Button) view;
		view = finder.findRequiredView(source, R.id.fgm_register_button, "field 'mRegisterBtn'");
		target.mRegisterBtn = (Button) view;
		view = finder.findRequiredView(source, R.id.fgm_register_layout, "field 'mRegisterLayout'");
		target.mRegisterLayout = (LinearLayout) view;
		view = finder.findRequiredView(source, R.id.pages_list_view, "field 'mPagesListView'");
		target.mPagesListView = (ListView) view;
		view = finder.findRequiredView(source, R.id.logo, "field 'mLogo'");
		target.mLogo = (ImageView) view;
		view = finder.findRequiredView(source, R.id.debug_msg, "field 'mDebugMsg'");
		target.mDebugMsg = (TextView) view;
		view = finder.findRequiredView(source, R.id.progress_loading, "field 'mLoadingView'");
		target.mLoadingView = (ProgressBar) view;
		view = finder.findRequiredView(source, R.id.terms_of_use_layout, "field 'mTermsLayout'");
		target.mTermsLayout = (LinearLayout) view;
		view = finder.findRequiredView(source, R.id.blog_link_layout, "field 'mBlogLayout'");
		target.mBlogLayout = (LinearLayout) view;
	}

	/**
	 * Sets every field that inject assigned back to null, so the target no longer holds those
	 * views.
	 */
	public static void reset(com.sollera.app.ui.LoginActivity target) {
		target.mSignUpBtn = null;
		target.mRegisterBtn = null;
		target.mRegisterLayout = null;
		target.mPagesListView = null;
		target.mLogo = null;
		target.mDebugMsg = null;
		target.mLoadingView = null;
		target.mTermsLayout = null;
		target.mBlogLayout = null;
	}
}
