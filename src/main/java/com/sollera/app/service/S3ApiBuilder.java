/*
 * Supplies an S3Api that posts to the given endpoint.
 */
package com.sollera.app.service;

public interface S3ApiBuilder {
  S3Api getApi(String endpoint);
}
