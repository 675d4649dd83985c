/*
 * Adds upload_url to a PostUpdate. The two-argument constructor copies every PostUpdate field from
 * the given update, then attaches the URL, and leaves the source unchanged.
 */
package com.sollera.app.model;

import com.google.gson.annotations.SerializedName;

public class PostUpdateWithImage extends PostUpdate 
{
	@SerializedName("upload_url") 
	public String uploadUrl;
	
	
	public PostUpdateWithImage() {}
	
	public PostUpdateWithImage(PostUpdate postUpdate, String uploadUrl)
	{
		this.pageId = postUpdate.pageId;
		this.message = postUpdate.message;
		this.publishAt = postUpdate.publishAt;
		this.timezoneName = postUpdate.timezoneName;
		this.tweet = postUpdate.tweet;
		this.facebook = postUpdate.facebook;
		this.uploadUrl = uploadUrl;
	}
}
