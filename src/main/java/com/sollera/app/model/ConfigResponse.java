/*
 * Response wrapper whose config field holds the Config object.
 */
package com.sollera.app.model;

public class ConfigResponse
{
	public Config config;
}
