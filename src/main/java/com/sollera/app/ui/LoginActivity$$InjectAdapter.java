/*
 * Supplies LoginActivity instances and fills their injected fields for Dagger. attach asks the
 * Linker for bindings of the five services and for BaseActivity's members, and getDependencies
 * reports those bindings. get builds a LoginActivity with its no-arg constructor and hands it to
 * injectMembers, which sets each field and then lets the BaseActivity binding fill the inherited
 * ones. attach must run before get or injectMembers, because the binding fields stay null until
 * then.
 */
package com.sollera.app.ui;

import android.content.SharedPreferences;

import com.sollera.app.BaseActivity;
import com.sollera.app.service.ApiErrorsHandler;
import com.sollera.app.service.CacheService;
import com.sollera.app.service.SolleRaApiBuilder;
import com.sollera.app.service.SessionDataProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * LoginActivity injector
 *  
 */
public final class LoginActivity$$InjectAdapter extends Binding<LoginActivity> implements Provider<LoginActivity>, MembersInjector<LoginActivity> {
	private Binding<SolleRaApiBuilder> mApiBuilder;
	private Binding<SharedPreferences> mPrefs;
	private Binding<CacheService> mCacheService;
	private Binding<SessionDataProvider> mSession;
	private Binding<ApiErrorsHandler> mErrorsHandler;
	private Binding<BaseActivity> supertype;

	public LoginActivity$$InjectAdapter() {
		// Registers both the provider key and the members/ key for LoginActivity; false marks the
		// binding as not a singleton, so each get builds a new instance.
		super("com.sollera.app.ui.LoginActivity", "members/com.sollera.app.ui.LoginActivity", false, LoginActivity.class);
	}

	@Override
	public void attach(Linker linker) {
		mApiBuilder = (Binding<SolleRaApiBuilder>) linker.requestBinding("com.sollera.app.service.SolleRaApiBuilder", LoginActivity.class, getClass().getClassLoader());
		mPrefs = (Binding<SharedPreferences>) linker.requestBinding("android.content.SharedPreferences", LoginActivity.class, getClass().getClassLoader());
		mCacheService = (Binding<CacheService>) linker.requestBinding("com.sollera.app.service.CacheService", LoginActivity.class, getClass().getClassLoader());
		mSession = (Binding<SessionDataProvider>) linker.requestBinding("com.sollera.app.service.SessionDataProvider", LoginActivity.class, getClass().getClassLoader());
		mErrorsHandler = (Binding<ApiErrorsHandler>) linker.requestBinding("com.sollera.app.service.ApiErrorsHandler", LoginActivity.class, getClass().getClassLoader());
		// The members/ prefix asks for BaseActivity's field injector rather than a way to
		// construct a BaseActivity.
		supertype = (Binding<BaseActivity>) linker.requestBinding("members/com.sollera.app.BaseActivity", LoginActivity.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Every dependency is a field and none is a constructor argument, so all of them go in the
		// members set and getBindings stays empty.
		injectMembersBindings.add(mApiBuilder);
		injectMembersBindings.add(mPrefs);
		injectMembersBindings.add(mCacheService);
		injectMembersBindings.add(mSession);
		injectMembersBindings.add(mErrorsHandler);
		injectMembersBindings.add(supertype);
	}

	@Override
	public LoginActivity get() {
		LoginActivity result = new LoginActivity();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(LoginActivity object) {
		object.mApiBuilder = mApiBuilder.get();
		object.mPrefs = mPrefs.get();
		object.mCacheService = mCacheService.get();
		object.mSession = mSession.get();
		object.mErrorsHandler = mErrorsHandler.get();
		// BaseActivity's fields are filled after this class's own fields.
		supertype.injectMembers(object);
	}
}
