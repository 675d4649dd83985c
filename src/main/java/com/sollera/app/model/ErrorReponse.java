/*
 * Holds the errors part of a response as an org.json JSONObject.
 */
package com.sollera.app.model;

import org.json.JSONObject;

public class ErrorReponse 
{
	public JSONObject errors;
}
