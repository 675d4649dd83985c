/*
 * Groups the app, publisher and upload settings into one configuration object.
 */
package com.sollera.app.model;

public class Config
{
	public App app;
	public Publisher publisher;
	public Uploads uploads;
}
