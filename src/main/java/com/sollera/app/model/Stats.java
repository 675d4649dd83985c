/*
 * Follower statistics for a date range, filled by Gson. Results holds one Result for the totals
 * and one for each network. Each Result holds its own rows of samples and a RangeDelta.
 * getAccountsRealtimeFromResults turns each present Result into an AccountRealtime: the delta
 * comes from the range delta and the count from the last row. Rows also feed the chart classes
 * through SocialDataRender.
 */
package com.sollera.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Stats
{
	@SerializedName("start_date")
	public String  startDate;
	
	@SerializedName("end_date")
	public String  endDate;

	@SerializedName("results")
	public Results results;
	
	//----------------------------------------------------------------------------------------------
	public static class Results
	{
		/**
		 * totals is converted the same way as the networks, but AccountsRealtime.getAccountsAsList
		 * later leaves it out.
		 */
		@SerializedName("totals")
		public Result totals;
		
		@SerializedName("facebook")
		public Result facebook;
		
		@SerializedName("twitter")
		public Result twitter;

		@SerializedName("instagram")
		public Result instagram;

		@SerializedName("sound_cloud")
		public Result soundCloud;

		@SerializedName("you_tube")
		public Result youtube;

		@SerializedName("mixcloud")
		public Result mixcloud;
		
		/**
		 * Networks missing from the response stay null in the returned object, and
		 * getAccountsAsList then skips them.
		 */
		public AccountsRealtime getAccountsRealtimeFromResults()
		{
			AccountsRealtime accountsRealtime = new AccountsRealtime();
			
			if (totals != null) accountsRealtime.totals = totals.getAccountRealtimeFromResult();
			if (facebook != null) accountsRealtime.facebook = facebook.getAccountRealtimeFromResult();
			if (twitter != null) accountsRealtime.twitter = twitter.getAccountRealtimeFromResult();
			if (instagram != null) accountsRealtime.instagram = instagram.getAccountRealtimeFromResult();
			if (soundCloud != null) accountsRealtime.soundCloud = soundCloud.getAccountRealtimeFromResult();
			if (youtube != null) accountsRealtime.youtube = youtube.getAccountRealtimeFromResult();
			if (mixcloud != null) accountsRealtime.mixcloud = mixcloud.getAccountRealtimeFromResult();
			
			return accountsRealtime;
		}
	}
	
	//----------------------------------------------------------------------------------------------
	public static class Result 
	{
		/**
		 * Each Result carries its own start and end date strings, separate from the top-level
		 * ones.
		 */
		@SerializedName("start_date")
		public String  startDate;
		
		@SerializedName("end_date")
		public String  endDate;
		
		@SerializedName("rows")
		public List<Row> rows;
		
		@SerializedName("range_deltas")
		public RangeDelta rangeDelta;
		
		public AccountRealtime getAccountRealtimeFromResult()
		{
			AccountRealtime account = new AccountRealtime();
			
			// Requires the range_deltas key to be present. A null rangeDelta makes this
			// dereference throw.
			account.followersCountDelta = rangeDelta.followersCount;
			
			// look for the last row for the followers count value
			account.followersCount = 0;
			// The last list element supplies the count. Example: counts 100, 104, 110 give 110,
			// while the delta comes from rangeDelta, not from the rows. Null or empty rows leave
			// the count at 0.
			if (rows != null && rows.size() > 0) account.followersCount = rows.get(rows.size() - 1).followersCount;
			
			return account;
		}
	}
	
	//----------------------------------------------------------------------------------------------
	public static class Row
	{
		/**
		 * Bar and BarChunk stack followersCountDelta as bar heights. LinearSeries reads
		 * followersCount as the running total.
		 */
		@SerializedName("followers_count")
		public int followersCount;
		
		@SerializedName("playback_count")
		public int playbackCount;
		
		@SerializedName("followers_count_delta")
		public int followersCountDelta;
		
		@SerializedName("playback_count_delta")
		public int playbackCountDelta;
		
		@SerializedName("sample_date")
		public String  sampleDate;
		
		@SerializedName("sampled_at")
		public String  sampledAt;
	}
	
	//----------------------------------------------------------------------------------------------
	public static class RangeDelta
	{
		/**
		 * getAccountRealtimeFromResult copies followersCount into
		 * AccountRealtime.followersCountDelta. playbackCount is not read there.
		 */
		@SerializedName("followers_count")
		public int followersCount;
		
		@SerializedName("playback_count")
		public int playbackCount;
	}
}
