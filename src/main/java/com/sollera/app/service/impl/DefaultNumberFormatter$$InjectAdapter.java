/*
 * Dagger binding for DefaultNumberFormatter, constructed with the graph's Application. attach must
 * run before get, since it fills the binding that get reads, and getDependencies declares that
 * binding so the graph links it. Each get call constructs a new formatter, which reads its
 * resource string in its constructor.
 */
package com.sollera.app.service.impl;

import android.app.Application;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DefaultNumberFormatter$$InjectAdapter extends Binding<DefaultNumberFormatter>
    implements Provider<DefaultNumberFormatter> {
  private Binding<Application> app;

  public DefaultNumberFormatter$$InjectAdapter() {
    super("com.sollera.app.service.impl.DefaultNumberFormatter", "members/com.sollera.app.service.impl.DefaultNumberFormatter", false, DefaultNumberFormatter.class);
  }

  @Override
  public void attach(Linker linker) {
    app = (Binding<Application>)linker.requestBinding("android.app.Application", DefaultNumberFormatter.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(app);
  }

  @Override
  public DefaultNumberFormatter get() {
    DefaultNumberFormatter result = new DefaultNumberFormatter(app.get());
    return result;
  }

}
