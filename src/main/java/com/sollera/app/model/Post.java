/*
 * A scheduled post: page, message, publish time, timezone, Twitter and Facebook flags, and photo
 * URL. The copy constructor copies every field, with string references shared.
 */
package com.sollera.app.model;

import com.google.gson.annotations.SerializedName;

public class Post implements Comparable<Post>
{
	public int id;
	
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
	
	@SerializedName("photo_url") 
	public String photoUrl;
	
	@Override
	public int compareTo(Post p)
	{
		// Orders posts by plain String comparison of publishAt. A null publishAt on either post
		// throws NullPointerException.
		return publishAt.compareTo(p.publishAt);
	}

	//----------------------------------------------------------------------------------------------
	public Post() {}
	public Post(Post post)
	{
		this.id = post.id;
		this.pageId = post.pageId;
		this.message = post.message;
		this.publishAt = post.publishAt;
		this.timezoneName = post.timezoneName;
		this.tweet = post.tweet;
		this.facebook = post.facebook;
		this.photoUrl = post.photoUrl;
	}
}
