/*
 * Request body that sends a Facebook token under the JSON key "token".
 */
package com.sollera.app.model;

import com.google.gson.annotations.SerializedName;

public class ConnectFacebookToken 
{
	@SerializedName("token")
	public String facebookToken;
}
