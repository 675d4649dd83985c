/*
 * Keeps session state in SharedPreferences: the API token, the default page (id plus a Gson JSON
 * copy), user id and plan, the cache-age setting and the staging flag. Each write uses commit, so
 * it is stored when the call returns. Reads supply defaults when a key was never stored.
 */
package com.sollera.app.service.impl;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sollera.app.model.Page;
import com.sollera.app.model.Token;
import com.sollera.app.model.User;
import com.sollera.app.service.CacheService;
import com.sollera.app.service.SessionDataProvider;

import java.util.Date;

import javax.inject.Inject;

public class DefaultSessionDataProvider implements SessionDataProvider {

	private final SharedPreferences mPrefs;
	/**
	 * 24 * 60 * 1000 = 1,440,000 ms, which is 24 minutes. The value is held only in memory, so a
	 * value from setDefaultCacheTime lasts only as long as this instance.
	 */
	private long mCacheTime = 24 * 60 * 1000;
	private final CacheService mCacheService;
	private Gson gson = new GsonBuilder().create();

	@Inject
	public DefaultSessionDataProvider(SharedPreferences preferences, CacheService cacheService) {
		mPrefs = preferences;
		mCacheService = cacheService;
	}

	@Override
	public String getAuthorisationHeader() {
		return mPrefs.getString("jgmtoken", "");
	}

	@Override
	public void storeToken(Token token) {
		// The write time goes under "jgmtokenstamp" alongside the token in the same commit.
		mPrefs.edit()
		.putString("jgmtoken", token.token)
		.putLong("jgmtokenstamp", new Date().getTime())
		.commit();
	}

	@Override
	public void storeDefaultPage(Page page) {
		// A null page is ignored, leaving the earlier default in place.
		if (page != null) {
			mPrefs.edit()
			.putInt("default_page", page.id)
			.putString("default_page_obj", gson.toJson(page))
			.commit();
		}

	}

	@Override
	public int getDefaultPageId() {
		return mPrefs.getInt("default_page", 0);
	}

	@Override
	public Page getDefaultPage() {
		String pageJson = mPrefs.getString("default_page_obj", "");
		// An empty string means nothing is stored, so the method returns null without calling
		// Gson.
		return (!pageJson.equals("")) 
				? gson.fromJson(pageJson, Page.class) 
		: null;
	}

	@Override
	public void logOut() {
		mPrefs.edit()
		.putString("jgmtoken", "")
		.putInt("default_page", 0)
		.commit();
	}

	@Override
	public void storeUser(User user) {
		mPrefs.edit()
		.putInt("user_id", user.id)
		.putString("user_plan", user.plan)
		.commit();
	}

	@Override
	public User getUser() {
		// With nothing stored, the user has id 0 and plan "free".
		User user = new User();
		user.id = mPrefs.getInt("user_id", 0);
		user.plan = mPrefs.getString("user_plan", "free");
		return user;
	}

	@Override
	public void setDefaultCacheTime(int milliSeconds) {
		mCacheTime = milliSeconds;
	}

	@Override
	public long getDefaultCacheTime() {
		return mCacheTime;
	}

	@Override
	public String getMaxCacheAge() {
		return mPrefs.getString("cache_time", "1440");
	}
	
	//STAGING
	@Override
	public boolean useStagingApi() {
		return mPrefs.getBoolean("use_staging", false);
	}
	
	@Override
	public void toggleStagingMode() {
		// Reads the mode before logOut, then flips it. logOut empties the token and default page
		// id, so the new mode starts signed out.
		boolean useStaging = useStagingApi();
		logOut();		
		mPrefs.edit().putBoolean("use_staging", !useStaging).commit();
	}
}
