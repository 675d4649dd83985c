/*
 * Plain account record with name, id and access token. toString returns only the name.
 */
package com.sollera.app.model;

public class JGMGraphAccount
{
	public String name;
	public String id;
	public String accessToken;
	
	@Override
	public String toString()
	{
		return name;
	}
}
