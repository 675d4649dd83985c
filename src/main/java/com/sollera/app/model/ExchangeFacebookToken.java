/*
 * Request body pairing app_id with a Facebook token under the key "token".
 */
package com.sollera.app.model;

import com.google.gson.annotations.SerializedName;

public class ExchangeFacebookToken 
{
	@SerializedName("app_id")
	public String appId;

	@SerializedName("token")
	public String facebookToken;
}
