package com.sollera.app.model;

import com.facebook.model.GraphObject;

import java.util.List;

/*
 * A class to get the data for a user's accounts from the FB SDK in a type safe way.
 */
public interface GraphAccount extends GraphObject
{
	/**
	 * The SDK backs these accessors with the graph object's fields, so the names must match those
	 * fields.
	 */
	public String getName();
	public void setName(String name);

	public boolean getIsPublished();
	public void setIsPublished(boolean isPublished);

	public String getId();
	public void setId(String id);
	
	public String getAccessToken();
	public void setAccessToken(String token);
	
	public List<String> getPerms();
	public void setPerms(List<String> perms);
}
