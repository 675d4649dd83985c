/*
 * Request body carrying app id, Facebook page id and token, under the keys app_id, fb_page_id and
 * fb_token.
 */
package com.sollera.app.model;

import com.google.gson.annotations.SerializedName;

public class RegisterFacebookToken 
{
	@SerializedName("app_id")
	public String appId;

	@SerializedName("fb_page_id")
	public String pageId;

	@SerializedName("fb_token")
	public String facebookToken;
}
