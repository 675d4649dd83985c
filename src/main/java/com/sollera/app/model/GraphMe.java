package com.sollera.app.model;

import com.facebook.model.GraphObject;

/*
 * A class to get data from the FB SDK in a type safe way.
 */
public interface GraphMe extends GraphObject
{
	/**
	 * Accounts come back as a list object, not as a plain List.
	 */
	public GraphAccountList getAccounts();
	public void setAccounts(GraphAccountList accounts);

	public String getName();
	public void setName(String name);

	public String getId();
	public void setId(String id);
}
