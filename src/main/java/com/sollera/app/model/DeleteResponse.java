/*
 * Delete response holding an error string and a post string.
 */
package com.sollera.app.model;

public class DeleteResponse 
{
	public String error;
	public String post;
}
