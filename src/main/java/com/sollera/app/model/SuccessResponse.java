/*
 * Response carrying only a success flag, which stays false when the key is absent.
 */
package com.sollera.app.model;

public class SuccessResponse 
{
	public boolean success;
}
