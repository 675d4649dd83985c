/*
 * Supplies MockRestApiBuilder to a Dagger 1 object graph. attach asks the Linker for the four
 * constructor dependencies by key, getDependencies reports them to the graph, and get builds an
 * instance from their current values. attach must run before get, because the four binding fields
 * stay null until then.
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

public final class MockRestApiBuilder$$InjectAdapter extends Binding<MockRestApiBuilder> implements Provider<MockRestApiBuilder> {
  private Binding<Application> context;
  private Binding<CacheService> cacheService;
  private Binding<ApiErrorsHandler> errorsHandler;
  private Binding<SessionDataProvider> session;

  public MockRestApiBuilder$$InjectAdapter() {
    // The first key is the provide key and the second the members-injection key; false marks the
    // binding as not a singleton, so each get call creates a new MockRestApiBuilder.
    super("com.sollera.app.service.impl.MockRestApiBuilder", "members/com.sollera.app.service.impl.MockRestApiBuilder", false, MockRestApiBuilder.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is a fully qualified type name and must equal the key of a binding the graph
    // provides.
    context = (Binding<Application>) linker.requestBinding("android.app.Application", MockRestApiBuilder.class, getClass().getClassLoader());
    cacheService = (Binding<CacheService>) linker.requestBinding("com.sollera.app.service.CacheService", MockRestApiBuilder.class, getClass().getClassLoader());
    errorsHandler = (Binding<ApiErrorsHandler>) linker.requestBinding("com.sollera.app.service.ApiErrorsHandler", MockRestApiBuilder.class, getClass().getClassLoader());
    session = (Binding<SessionDataProvider>) linker.requestBinding("com.sollera.app.service.SessionDataProvider", MockRestApiBuilder.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(cacheService);
    getBindings.add(errorsHandler);
    getBindings.add(session);
  }

  @Override
  public MockRestApiBuilder get() {
    // Argument order follows the MockRestApiBuilder constructor: application, cache service,
    // errors handler, session.
    MockRestApiBuilder result = new MockRestApiBuilder(context.get(), cacheService.get(), errorsHandler.get(), session.get());
    return result;
  }

}
