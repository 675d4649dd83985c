/*
 * Per-platform app settings, one AppInfo each for ios and android. Each holds the minimum
 * supported and current versions as strings and a cache time as an int.
 */
package com.sollera.app.model;

import com.google.gson.annotations.SerializedName;

public class App 
{	
	public AppInfo ios;
	public AppInfo android;
	
	public static class AppInfo
	{
		@SerializedName("min_supported_version")
		public String  minSupportedVersion;
		
		@SerializedName("current_version")
		public String  currentVersion;
		
		@SerializedName("cache_time")
		public int cacheTime;
	}
}
