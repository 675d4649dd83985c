/*
 * Declares a Retrofit call fetching recent blog posts, with count sent as a query parameter.
 */
package com.sollera.app.service;

import com.sollera.app.model.WordpressBlogResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface WordpressApi {
  @GET("/api/get_recent_posts")
  void getRecentPosts(@Query("count") int count, Callback<WordpressBlogResponse> cb);
}
