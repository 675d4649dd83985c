/*
 * Serializable holder for one token string. It is given at construction and kept in a public field
 * that can still be reassigned.
 */
package com.sollera.app.model;

import java.io.Serializable;

public class Token implements Serializable
{
	//----------------------------------------------------------------------------------------------
	public String token;	
	
	//----------------------------------------------------------------------------------------------
	public Token(String token)
	{
		this.token = token;
	}
}
