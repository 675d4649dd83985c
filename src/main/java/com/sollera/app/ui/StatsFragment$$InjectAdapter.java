/*
 * Dagger binding that creates and fills a StatsFragment. attach asks the linker for a
 * SessionDataProvider binding and for the members binding of BaseFragment, and getDependencies
 * reports both as members-injection dependencies. injectMembers sets mSession, then hands the
 * remaining fields to the BaseFragment binding. get builds a fragment with the no-argument
 * constructor and injects it, so attach must run before get or injectMembers.
 */
package com.sollera.app.ui;

import com.sollera.app.BaseFragment;
import com.sollera.app.service.SessionDataProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link com.sollera.app.ui.StatsFragment}
 */
public final class StatsFragment$$InjectAdapter extends Binding<StatsFragment> implements Provider<StatsFragment>, MembersInjector<StatsFragment> {
  private Binding<SessionDataProvider> mSession;
  private Binding<BaseFragment> supertype;

  public StatsFragment$$InjectAdapter() {
    super("com.sollera.app.ui.StatsFragment", "members/com.sollera.app.ui.StatsFragment", false, StatsFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    mSession = (Binding<SessionDataProvider>) linker.requestBinding("com.sollera.app.service.SessionDataProvider", StatsFragment.class, getClass().getClassLoader());
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.sollera.app.BaseFragment", StatsFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSession);
    injectMembersBindings.add(supertype);
  }

  @Override
  public StatsFragment get() {
    StatsFragment result = new StatsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(StatsFragment object) {
    object.mSession = mSession.get();
    supertype.injectMembers(object);
  }

}
