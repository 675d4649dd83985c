/*
 * Serializable request body for creating or editing a post. It has Post's fields except id and
 * photoUrl. One constructor copies those fields from a Post. The other builds a minimal update for
 * a page and message.
 */
package com.sollera.app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PostUpdate implements Serializable
{
	//----------------------------------------------------------------------------------------------
	@SerializedName("page_id") 
	public long pageId;
	
	public String message;

	@SerializedName("publish_at") 
	public String publishAt;
	
	@SerializedName("timezone_name")
	public String timezoneName;
	
	public boolean tweet;
	
	@SerializedName("post_to_facebook") 
	public boolean facebook;
	
	//----------------------------------------------------------------------------------------------
	public PostUpdate() {}
	
	//----------------------------------------------------------------------------------------------
	public PostUpdate(Post post)
	{
		this.pageId = post.pageId;
		this.message = post.message;
		this.publishAt = post.publishAt;
		this.timezoneName = post.timezoneName;
		this.tweet = post.tweet;
		this.facebook = post.facebook;
	}

	//----------------------------------------------------------------------------------------------
	public PostUpdate(int page, String message)
	{
		// The int page id widens to the long field.
		this.pageId = page;
		// A null message becomes "", publishAt stays null and the timezone is "UTC". Both network
		// flags keep their default of false.
		this.message = message==null ? "" : message;
		this.publishAt = null;
		this.timezoneName = "UTC";
	}
}
