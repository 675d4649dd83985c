package com.sollera.app.service.impl;

import android.app.Application;

import com.sollera.app.service.CacheService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding to inject a new {@code WordpressRestApi} instance.
 */
public final class WordpressRestApi$$InjectAdapter extends Binding<WordpressRestApi> implements Provider<WordpressRestApi> {
  private Binding<Application> app;
  private Binding<CacheService> cacheService;

  public WordpressRestApi$$InjectAdapter() {
    // The false flag marks this binding as not a singleton, so every get() builds a new
    // WordpressRestApi.
    super("com.sollera.app.service.impl.WordpressRestApi", "members/com.sollera.app.service.impl.WordpressRestApi", false, WordpressRestApi.class);
  }

  @Override @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // attach must run before get(), or the bindings are still null.
    app = (Binding<Application>) linker.requestBinding("android.app.Application", WordpressRestApi.class, getClass().getClassLoader());
    cacheService = (Binding<CacheService>) linker.requestBinding("com.sollera.app.service.CacheService", WordpressRestApi.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are listed as get-bindings because they are constructor arguments, not injected
    // fields.
    getBindings.add(app);
    getBindings.add(cacheService);
  }

  @Override
  public WordpressRestApi get() {
    WordpressRestApi result = new WordpressRestApi(app.get(), cacheService.get());
    return result;
  }

}
