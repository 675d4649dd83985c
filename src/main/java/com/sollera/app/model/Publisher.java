/*
 * Twitter length settings from the config: characters reserved per media item, plus short URL
 * lengths for plain and https links.
 */
package com.sollera.app.model;

import com.google.gson.annotations.SerializedName;

public class Publisher
{
	@SerializedName("twitter_characters_reserved_per_media")
	public int reservedCharacters;
	
	@SerializedName("twitter_short_url_length")
	public int shortUrlLength;
	
	@SerializedName("twitter_short_url_length_https")
	public int shortUrlLengthHttps;
}
