/*
 * Creates and fills TutorialLastPageFragment for Dagger. attach looks up bindings for the session
 * provider, API builder and cache service, plus BaseFragment's members binding, and
 * getDependencies lists all four as members-injection dependencies. injectMembers sets the three
 * fields, then passes the object to the BaseFragment binding so that the superclass's injected
 * fields are filled as well. attach has to run first, because get and injectMembers dereference
 * the bindings it stores.
 */
package com.sollera.app.ui;

import com.sollera.app.BaseFragment;
import com.sollera.app.service.CacheService;
import com.sollera.app.service.SolleRaApiBuilder;
import com.sollera.app.service.SessionDataProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class representing TutorialActivity$TutorialLastPageFragment's dependencies.
 */
public final class TutorialActivity$TutorialLastPageFragment$$InjectAdapter extends Binding<TutorialActivity.TutorialLastPageFragment> implements Provider<TutorialActivity.TutorialLastPageFragment>, MembersInjector<TutorialActivity.TutorialLastPageFragment> {
  private Binding<SessionDataProvider> mSession;
  private Binding<SolleRaApiBuilder> mApiBuilder;
  private Binding<CacheService> mCacheService;
  private Binding<BaseFragment> supertype;

  public TutorialActivity$TutorialLastPageFragment$$InjectAdapter() {
    // The nested class is keyed by its binary name with the dollar sign; false marks the binding
    // as not a singleton.
    super("com.sollera.app.ui.TutorialActivity$TutorialLastPageFragment", "members/com.sollera.app.ui.TutorialActivity$TutorialLastPageFragment", false, TutorialActivity.TutorialLastPageFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    mSession = (Binding<SessionDataProvider>) linker.requestBinding("com.sollera.app.service.SessionDataProvider", TutorialActivity.TutorialLastPageFragment.class, getClass().getClassLoader());
    mApiBuilder = (Binding<SolleRaApiBuilder>) linker.requestBinding("com.sollera.app.service.SolleRaApiBuilder", TutorialActivity.TutorialLastPageFragment.class, getClass().getClassLoader());
    mCacheService = (Binding<CacheService>) linker.requestBinding("com.sollera.app.service.CacheService", TutorialActivity.TutorialLastPageFragment.class, getClass().getClassLoader());
    // Asked for by its members key, so this binding only injects BaseFragment's fields into an
    // object that already exists.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.sollera.app.BaseFragment", TutorialActivity.TutorialLastPageFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSession);
    injectMembersBindings.add(mApiBuilder);
    injectMembersBindings.add(mCacheService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public TutorialActivity.TutorialLastPageFragment get() {
    TutorialActivity.TutorialLastPageFragment result = new TutorialActivity.TutorialLastPageFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TutorialActivity.TutorialLastPageFragment object) {
    // Each get asks the linked binding for its current value at injection time rather than holding
    // one from attach.
    object.mSession = mSession.get();
    object.mApiBuilder = mApiBuilder.get();
    object.mCacheService = mCacheService.get();
    supertype.injectMembers(object);
  }

}
