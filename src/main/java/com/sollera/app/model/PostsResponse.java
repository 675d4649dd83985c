/*
 * Response holding the list of posts under the key "posts".
 */
package com.sollera.app.model;

import java.util.List;

public class PostsResponse 
{
	public List<Post> posts;
}
