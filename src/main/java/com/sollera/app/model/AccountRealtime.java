/*
 * Gson maps the followers_count, followers_count_delta and updated_at keys onto the fields. The
 * empty constructor is the one Stats.Result.getAccountRealtimeFromResult fills in. The
 * three-argument constructor sets all three fields directly.
 */
package com.sollera.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the latest number of followers and its delta for a social network account.
 */
public class AccountRealtime
{
	@SerializedName("followers_count_delta")
	public int followersCountDelta;
	
	@SerializedName("followers_count")
	public int followersCount;
	
	@SerializedName("updated_at")
	public String updatedAt;

	//----------------------------------------------------------------------------------------------
	public AccountRealtime() {}
	
	//----------------------------------------------------------------------------------------------
	public AccountRealtime(int delta, int total, String updatedAtDate)
	{
		followersCount = total;
		followersCountDelta = delta;
		updatedAt = updatedAtDate;
	}
}
