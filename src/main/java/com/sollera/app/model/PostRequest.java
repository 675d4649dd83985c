/*
 * Wraps a Post under the key "post" for request bodies.
 */
package com.sollera.app.model;

public class PostRequest 
{
	public PostRequest() {}
	public PostRequest(Post post)
	{
		this.post = post;
	}
	
	public Post post;
}
