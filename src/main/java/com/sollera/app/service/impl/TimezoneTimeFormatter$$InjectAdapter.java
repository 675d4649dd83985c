/*
 * Supplies TimezoneTimeFormatter to a Dagger 1 object graph. Its only dependency is the
 * Application binding: attach resolves it, getDependencies reports it, and get passes its value to
 * the constructor. attach must come before get.
 */
package com.sollera.app.service.impl;

import android.app.Application;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class TimezoneTimeFormatter$$InjectAdapter extends Binding<TimezoneTimeFormatter> implements Provider<TimezoneTimeFormatter> {
  private Binding<Application> app;

  public TimezoneTimeFormatter$$InjectAdapter() {
    super("com.sollera.app.service.impl.TimezoneTimeFormatter", "members/com.sollera.app.service.impl.TimezoneTimeFormatter", false, TimezoneTimeFormatter.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    app = (Binding<Application>) linker.requestBinding("android.app.Application", TimezoneTimeFormatter.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(app);
  }

  @Override
  public TimezoneTimeFormatter get() {
    // Not a singleton binding, so each call builds a new formatter.
    TimezoneTimeFormatter result = new TimezoneTimeFormatter(app.get());
    return result;
  }

}
