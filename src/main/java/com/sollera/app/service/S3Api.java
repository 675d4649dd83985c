/*
 * Declares Retrofit multipart uploads of a photo to the endpoint root, sending access key, object
 * key, policy, signature, ACL and content type as form parts alongside the file.
 */
package com.sollera.app.service;

import com.sollera.app.util.TypedPhoto;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedString;

public interface S3Api {
  /**
   * Blocking variant; returns the response parsed as a string map.
   */
  @Multipart
  @POST("/")
  Map<String, String> upload(@Part("AWSAccessKeyId") TypedString accessKey,
                       @Part("key") TypedString key, @Part("policy") TypedString policy,
                       @Part("signature") TypedString signature,
                       @Part("acl") TypedString acl,
                       @Part("Content-Type") TypedString contentType,
                       @Part("file") TypedPhoto file);

  /**
   * Same parts, but returns immediately and delivers the map to the callback.
   */
  @Multipart
  @POST("/")
  void uploadAsync(@Part("AWSAccessKeyId") TypedString accessKey,
                   @Part("key") TypedString key, @Part("policy") TypedString policy,
                   @Part("signature") TypedString signature,
                   @Part("acl") TypedString acl,
                   @Part("Content-Type") TypedString contentType,
                   @Part("file") TypedPhoto file,
                   Callback<Map<String, String>> cb);
}
