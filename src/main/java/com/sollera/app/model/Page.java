/*
 * One page as returned by the API: numeric id, name, slug, timezone and photo URL, with
 * scheduled_posts_count mapped to postsCount. ProviderConnected holds one connected flag per
 * network, and ProviderUserName one username per network. Gson leaves any flag false and any name
 * null when its key is absent.
 */
package com.sollera.app.model;

import com.google.gson.annotations.SerializedName;

public class Page 
{
	public int id;
	public String name;
	public String slug;
	public String timezone;

	@SerializedName("photo_url") 
	public String photoUrl;
	
	@SerializedName("scheduled_posts_count")  
	public int postsCount;
	
	@SerializedName("provider_connected")
	public ProviderConnected providersConnected;

	@SerializedName("provider_username")
	public ProviderUserName providersUserName;
	
	public static class ProviderConnected
	{
		public boolean twitter;
		public boolean facebook;
		public boolean instagram;
		public boolean mixcloud;
		public boolean soundcloud;
		public boolean youtube;
	}
	
	public static class ProviderUserName
	{
		public String instagram;
		public String facebook;
		public String twitter;
		public String mixcloud;
		public String soundcloud;
		public String youtube;
	}
}
