/*
 * Builds a new Retrofit S3Api for the given endpoint on every call. Nothing is cached, and no
 * converter or interceptor is set, so Retrofit defaults apply.
 */
package com.sollera.app.service.impl;

import com.sollera.app.service.S3Api;
import com.sollera.app.service.S3ApiBuilder;

import retrofit.RestAdapter;

public class S3RestApiBuilder implements S3ApiBuilder {

    @Override
    public S3Api getApi(String url) {

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(url)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();

        return restAdapter.create(S3Api.class);
    }
}
