/*
 * Supplies RestApiBuilder to a Dagger 1 object graph. attach resolves the application, session,
 * cache and errors-handler bindings from the Linker, and getDependencies lists them so the graph
 * can validate and order them. get then calls the constructor with their values. get works only
 * after attach has filled the four fields.
 */
package com.sollera.app.service.impl;

import android.app.Application;

import com.sollera.app.service.ApiErrorsHandler;
import com.sollera.app.service.CacheService;
import com.sollera.app.service.SessionDataProvider;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class RestApiBuilder$$InjectAdapter extends Binding<RestApiBuilder> implements Provider<RestApiBuilder> {
  private Binding<Application> context;
  private Binding<SessionDataProvider> sessionData;
  private Binding<CacheService> cacheService;
  private Binding<ApiErrorsHandler> errorsHandler;

  public RestApiBuilder$$InjectAdapter() {
    // false means no singleton at this level: every get call returns a new RestApiBuilder.
    super("com.sollera.app.service.impl.RestApiBuilder", "members/com.sollera.app.service.impl.RestApiBuilder", false, RestApiBuilder.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key strings must match the provided types' qualified names exactly, or no binding is
    // found for them.
    context = (Binding<Application>) linker.requestBinding("android.app.Application", RestApiBuilder.class, getClass().getClassLoader());
    sessionData = (Binding<SessionDataProvider>) linker.requestBinding("com.sollera.app.service.SessionDataProvider", RestApiBuilder.class, getClass().getClassLoader());
    cacheService = (Binding<CacheService>) linker.requestBinding("com.sollera.app.service.CacheService", RestApiBuilder.class, getClass().getClassLoader());
    errorsHandler = (Binding<ApiErrorsHandler>) linker.requestBinding("com.sollera.app.service.ApiErrorsHandler", RestApiBuilder.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(sessionData);
    getBindings.add(cacheService);
    getBindings.add(errorsHandler);
  }

  @Override
  public RestApiBuilder get() {
    // The session comes second here, unlike in MockRestApiBuilder, because this order follows the
    // RestApiBuilder constructor.
    RestApiBuilder result = new RestApiBuilder(context.get(), sessionData.get(), cacheService.get(), errorsHandler.get());
    return result;
  }

}
