package com.sollera.app.model;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;

/*
 * A class to get the data for a user's accounts from the FB SDK in a type safe way.
 */
public interface GraphAccountList extends GraphObject
{
	/**
	 * Accounts are read from the nested data list.
	 */
	public GraphObjectList<GraphAccount> getData();
	public void setData(GraphObjectList<GraphAccount> data);
}
