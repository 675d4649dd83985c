/*
 * Blog feed response: status, count and a list of posts. Each post has a URL, a plain title read
 * from title_plain, content and attachments. Each attachment has a URL and images in home-middle,
 * thumbnail and full sizes, each reduced to a URL.
 */
package com.sollera.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WordpressBlogResponse
{
	public String status;
	public int count;
	public List<WordpressPost> posts;

	public static class WordpressPost
	{
		public String url;
		
		@SerializedName("title_plain")
		public String title;
		public String content;
		public List<WordpressAttachment> attachments;
	}

	public static class WordpressAttachment
	{
		public String url;
		public WordpressImages images;
	}

	public static class WordpressImages
	{
		@SerializedName("home-middle")
		public WordpressImage homeMiddle;

		public WordpressImage thumbnail;

		public WordpressImage full;
	}

	public static class WordpressImage
	{
		public String url;
	}
}
