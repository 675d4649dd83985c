/*
 * Wraps the user object. CACHE_KEY is the fixed key "USER" kept with this type.
 */
package com.sollera.app.model;

public class UserResponse
{
	public static final String CACHE_KEY = "USER";
	
	public User user;
}
