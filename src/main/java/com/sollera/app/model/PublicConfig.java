/*
 * Maps the public_config JSON object to a nested wrapper holding only the App settings.
 */
package com.sollera.app.model;

import com.google.gson.annotations.SerializedName;

public class PublicConfig
{
	@SerializedName("public_config")
	public PublicConfigReponse publicConfig;
	
	public static class PublicConfigReponse
	{
		public App app;
	}
}
