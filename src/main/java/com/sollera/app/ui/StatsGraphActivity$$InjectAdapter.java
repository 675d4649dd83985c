/*
 * Dagger binding that creates and fills a StatsGraphActivity. attach requests a
 * SessionDataProvider binding and the members binding of BaseActivity from the linker, and
 * getDependencies reports both as members-injection dependencies. injectMembers sets mSession,
 * then lets the BaseActivity binding inject the inherited fields. get builds an instance with the
 * no-argument constructor and injects it, so attach must run before get or injectMembers.
 */
package com.sollera.app.ui;

import com.sollera.app.BaseActivity;
import com.sollera.app.service.SessionDataProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link com.sollera.app.ui.StatsGraphActivity}
 */
public final class StatsGraphActivity$$InjectAdapter extends Binding<StatsGraphActivity> implements Provider<StatsGraphActivity>, MembersInjector<StatsGraphActivity> {
  private Binding<SessionDataProvider> mSession;
  private Binding<BaseActivity> supertype;

  public StatsGraphActivity$$InjectAdapter() {
    super("com.sollera.app.ui.StatsGraphActivity", "members/com.sollera.app.ui.StatsGraphActivity", false, StatsGraphActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mSession = (Binding<SessionDataProvider>) linker.requestBinding("com.sollera.app.service.SessionDataProvider", StatsGraphActivity.class, getClass().getClassLoader());
    supertype = (Binding<BaseActivity>) linker.requestBinding("members/com.sollera.app.BaseActivity", StatsGraphActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSession);
    injectMembersBindings.add(supertype);
  }

  @Override
  public StatsGraphActivity get() {
    StatsGraphActivity result = new StatsGraphActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(StatsGraphActivity object) {
    object.mSession = mSession.get();
    supertype.injectMembers(object);
  }

}
