/*
 * Dagger binding that supplies MemoryCacheService with the graph's Application: attach looks the
 * binding up, getDependencies reports it, and get builds the service. Each get call builds a
 * separate service with its own empty map, so entries are shared only among holders of the same
 * instance.
 */
package com.sollera.app.service.impl;

import android.app.Application;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MemoryCacheService$$InjectAdapter extends Binding<MemoryCacheService>
    implements Provider<MemoryCacheService> {
  private Binding<Application> context;

  public MemoryCacheService$$InjectAdapter() {
    super("com.sollera.app.service.impl.MemoryCacheService", "members/com.sollera.app.service.impl.MemoryCacheService", false, MemoryCacheService.class);
  }

  @Override
  public void attach(Linker linker) {
    context = (Binding<Application>)linker.requestBinding("android.app.Application", MemoryCacheService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }

  @Override
  public MemoryCacheService get() {
    MemoryCacheService result = new MemoryCacheService(context.get());
    return result;
  }

}
