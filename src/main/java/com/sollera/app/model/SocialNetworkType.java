/*
 * Lists the supported networks plus ALL, each with a fixed int code and a localized display name.
 * toInt and fromInt are inverses for codes 0 to 6. The codes are written out rather than taken
 * from ordinal(), so reordering the constants does not change them. getName reads string resources
 * through the given Context.
 */
package com.sollera.app.model;

import android.content.Context;

import com.sollera.app.R;

public enum SocialNetworkType
{
	TWITTER, INSTAGRAM, SOUNDCLOUD, YOUTUBE, FACEBOOK, MIXCLOUD, ALL;

	//#############################################################################################
	// METHODS
	//#############################################################################################

	//---------------------------------------------------------------------------------------------
	public int toInt()
	{
		switch (this) {
			case TWITTER: return 0;
			case INSTAGRAM: return 1;
			case SOUNDCLOUD: return 2;
			case YOUTUBE: return 3;
			case FACEBOOK: return 4;
			case MIXCLOUD: return 5;
			case ALL: return 6;
		}
		
		// Every constant has a case, so no constant reaches this return; Java still requires a
		// return after the switch.
		return 0;
	}

	//---------------------------------------------------------------------------------------------
	public static SocialNetworkType fromInt(int index)
	{
		switch (index) {
			case 0: return TWITTER;
			case 1: return INSTAGRAM;
			case 2: return SOUNDCLOUD;
			case 3: return YOUTUBE;
			case 4: return FACEBOOK;
			case 5: return MIXCLOUD;
			case 6: return ALL;
		}

		// Any index outside 0 to 6, such as -1 or 7, yields TWITTER instead of an exception.
		return TWITTER;
	}

	//---------------------------------------------------------------------------------------------
	public String getName(Context context)
	{
		switch (this) {
			case TWITTER: return context.getResources().getString(R.string.twitter);
			case INSTAGRAM: return context.getResources().getString(R.string.instagram);
			case SOUNDCLOUD: return context.getResources().getString(R.string.soundcloud);
			case YOUTUBE: return context.getResources().getString(R.string.youtube);
			case FACEBOOK: return context.getResources().getString(R.string.facebook);
			case MIXCLOUD: return context.getResources().getString(R.string.mixcloud);
			case ALL: return context.getResources().getString(R.string.all);
		}

		// No constant reaches this return, because each has a case above.
		return "";
	}
}
