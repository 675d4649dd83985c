/*
 * Dagger binding that creates DefaultSessionDataProvider from two graph entries, SharedPreferences
 * and CacheService. attach looks both up by key and getDependencies reports them for linking. get
 * passes their current values to the constructor, creating a new instance per call.
 */
package com.sollera.app.service.impl;

import android.content.SharedPreferences;

import com.sollera.app.service.CacheService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DefaultSessionDataProvider$$InjectAdapter extends Binding<DefaultSessionDataProvider>
    implements Provider<DefaultSessionDataProvider> {
  private Binding<SharedPreferences> prefs;
  private Binding<CacheService> cacheService;

  public DefaultSessionDataProvider$$InjectAdapter() {
    super("com.sollera.app.service.impl.DefaultSessionDataProvider", "members/com.sollera.app.service.impl.DefaultSessionDataProvider", false, DefaultSessionDataProvider.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    prefs = (Binding<SharedPreferences>)linker.requestBinding("android.content.SharedPreferences", DefaultSessionDataProvider.class, getClass().getClassLoader());
    cacheService = (Binding<CacheService>)linker.requestBinding("com.sollera.app.service.CacheService", DefaultSessionDataProvider.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(prefs);
    getBindings.add(cacheService);
  }

  @Override
  public DefaultSessionDataProvider get() {
    // Argument order must match the constructor: preferences first, then the cache service.
    DefaultSessionDataProvider result = new DefaultSessionDataProvider(prefs.get(), cacheService.get());
    return result;
  }

}
