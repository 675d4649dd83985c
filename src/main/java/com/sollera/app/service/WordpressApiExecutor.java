/*
 * Runs the recent-posts request with the same arguments as WordpressApi.
 */
package com.sollera.app.service;

import com.sollera.app.model.WordpressBlogResponse;

import retrofit.Callback;

public interface WordpressApiExecutor {
  void getRecentPosts(int count, Callback<WordpressBlogResponse> cb);
}
