/*
 * Wrapper for the list of Page objects under the key "pages".
 */
package com.sollera.app.model;

import java.util.List;

public class Pages 
{
	public List<Page> pages;
}
