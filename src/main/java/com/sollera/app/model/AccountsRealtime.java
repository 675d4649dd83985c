/*
 * Holds realtime follower figures for each network plus a totals entry. Gson fills the network
 * fields from their *_account_realtime keys and totals from a key named after the field.
 * Stats.Results.getAccountsRealtimeFromResults also builds one.
 */
package com.sollera.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AccountsRealtime
{
	public AccountRealtime totals;
	
	@SerializedName("facebook_account_realtime")
	public AccountRealtime facebook;
	
	@SerializedName("twitter_account_realtime")
	public AccountRealtime twitter;

	@SerializedName("instagram_account_realtime")
	public AccountRealtime instagram;

	@SerializedName("sound_cloud_account_realtime")
	public AccountRealtime soundCloud;

	@SerializedName("you_tube_account_realtime")
	public AccountRealtime youtube;

	@SerializedName("mixcloud_account_realtime")
	public AccountRealtime mixcloud;
	
	/**
	 * Returns the non-null networks in a fixed order: facebook, twitter, instagram, soundCloud,
	 * youtube, mixcloud. totals is left out, and the list is empty when no network is set.
	 */
	public List<AccountRealtime> getAccountsAsList()
	{
		List<AccountRealtime> list = new ArrayList<AccountRealtime>();

		if (facebook != null) list.add(facebook);
		if (twitter != null) list.add(twitter);
		if (instagram != null) list.add(instagram);
		if (soundCloud != null) list.add(soundCloud);
		if (youtube != null) list.add(youtube);
		if (mixcloud != null) list.add(mixcloud);

		return list;
	}
}
