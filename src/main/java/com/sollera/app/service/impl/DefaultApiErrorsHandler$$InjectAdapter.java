/*
 * Dagger binding that builds a DefaultApiErrorsHandler from the graph's Application. The linker
 * must call attach first, because it looks up the Application binding that get later reads.
 * getDependencies reports that binding so the graph can link it. get then passes the binding's
 * value to the constructor, creating a new instance each time it runs.
 */
package com.sollera.app.service.impl;

import android.app.Application;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DefaultApiErrorsHandler$$InjectAdapter extends Binding<DefaultApiErrorsHandler>
    implements Provider<DefaultApiErrorsHandler> {
  private Binding<Application> app;

  public DefaultApiErrorsHandler$$InjectAdapter() {
    super("com.sollera.app.service.impl.DefaultApiErrorsHandler", "members/com.sollera.app.service.impl.DefaultApiErrorsHandler", false, DefaultApiErrorsHandler.class);
  }

  @Override
  public void attach(Linker linker) {
    app = (Binding<Application>)linker.requestBinding("android.app.Application", DefaultApiErrorsHandler.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(app);
  }

  @Override
  public DefaultApiErrorsHandler get() {
    DefaultApiErrorsHandler result = new DefaultApiErrorsHandler(app.get());
    return result;
  }

}
