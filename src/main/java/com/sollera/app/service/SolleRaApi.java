/*
 * Declares the backend REST endpoints as a Retrofit interface: each method returns void and
 * delivers its parsed result to the trailing Callback. Page and post ids fill path segments, while
 * stats dates and the social checks use query parameters, and POST and PUT bodies are serialized
 * from the model objects. CachedApi implements this same interface around a real instance, so
 * callers can hold either.
 */
package com.sollera.app.service;

import com.sollera.app.model.AccountsRealtime;
import com.sollera.app.model.ConfigResponse;
import com.sollera.app.model.ConnectFacebookToken;
import com.sollera.app.model.DeleteResponse;
import com.sollera.app.model.ExchangeFacebookToken;
import com.sollera.app.model.Page;
import com.sollera.app.model.Pages;
import com.sollera.app.model.Post;
import com.sollera.app.model.PostUpdate;
import com.sollera.app.model.PostUpdateWithImage;
import com.sollera.app.model.PostsResponse;
import com.sollera.app.model.PublicConfig;
import com.sollera.app.model.RegisterFacebookToken;
import com.sollera.app.model.Stats;
import com.sollera.app.model.SuccessResponse;
import com.sollera.app.model.Token;
import com.sollera.app.model.UserResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface SolleRaApi {
  @GET("/v1/pages")
  void getPages(Callback<Pages> cb);

  @GET("/v1/pages/{pageId}")
  void getPage(@Path("pageId") int pageId, Callback<Page> cb);

  @GET("/v1/public_config")
  void getPublicConfig(Callback<PublicConfig> cb);

  @GET("/v1/config_data")
  void getConfig(Callback<ConfigResponse> cb);

  @GET("/v1/me")
  void getMe(Callback<UserResponse> cb);

  @GET("/v1/pages/{pageId}/posts")
  void getPosts(@Path("pageId") int pageId, Callback<PostsResponse> cb);

  /**
   * Sends a Facebook token body and receives an API Token.
   */
  @POST("/v1/register")
  void register(@Body RegisterFacebookToken fbToken, Callback<Token> cb);

  @POST("/v1/users/connect_fb")
  void connectFbToken(@Body ConnectFacebookToken fbToken, Callback<SuccessResponse> cb);

  /**
   * Same token-for-Token exchange shape as register, on a different route.
   */
  @POST("/v1/tokens/exchange_fb_token")
  void exchangeFbToken(@Body ExchangeFacebookToken fbToken, Callback<Token> cb);

  @POST("/v1/pages/{pageId}/posts")
  void insertPost(@Path("pageId") int pageId, @Body PostUpdateWithImage post, Callback<Post> cb);

  /**
   * Both updatePost overloads hit the same PUT route; Java picks one by the static type of the
   * body argument.
   */
  @PUT("/v1/pages/{pageId}/posts/{postId}")
  void updatePost(@Path("pageId") int pageId, @Path("postId") int postId, @Body PostUpdate post, Callback<Post> cb);

  @PUT("/v1/pages/{pageId}/posts/{postId}")
  void updatePost(@Path("pageId") int pageId, @Path("postId") int postId, @Body PostUpdateWithImage post, Callback<Post> cb);

  @DELETE("/v1/pages/{pageId}/posts/{postId}")
  void deletePost(@Path("pageId") int pageId, @Path("postId") int postId, Callback<DeleteResponse> cb);

  /**
   * Dates are sent exactly as given; CachedApi keys its cache on both of them.
   */
  @GET("/v1/pages/{pageId}/stats")
  void getStats(@Path("pageId") int pageId, @Query("start_date") String startDate, @Query("end_date") String endDate, Callback<Stats> cb);

  /**
   * The latest and today calls share the AccountsRealtime result type but differ in route.
   */
  @GET("/v1/pages/{pageId}/stats/latest")
  void getLatestStats(@Path("pageId") int pageId, Callback<AccountsRealtime> cb);

  @GET("/v1/pages/{pageId}/stats/today")
  void getTodayStats(@Path("pageId") int pageId, Callback<AccountsRealtime> cb);

  /**
   * The page id travels as a query parameter here, not in the path.
   */
  @GET("/v1/users/check_fb")
  void checkFacebook(@Query("page_id") int pageId, Callback<SuccessResponse> cb);

  @GET("/v1/users/check_twitter")
  void checkTwitter(@Query("page_id") int pageId, Callback<SuccessResponse> cb);
}
