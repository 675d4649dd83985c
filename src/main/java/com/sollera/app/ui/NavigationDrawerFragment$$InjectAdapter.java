/*
 * Dagger binding that builds NavigationDrawerFragment instances and fills their injected fields.
 * attach resolves bindings for the Application, SolleRaApiBuilder, SessionDataProvider and
 * CacheService fields, plus the members binding of BaseFragment, through the Linker.
 * getDependencies reports all five as members-injection dependencies. get calls the no-argument
 * constructor and then injectMembers, which assigns the four fields and delegates to the
 * BaseFragment binding. attach has to run before get or injectMembers, because the binding fields
 * stay null until it does.
 */
package com.sollera.app.ui;

import android.app.Application;

import com.sollera.app.BaseFragment;
import com.sollera.app.service.CacheService;
import com.sollera.app.service.SolleRaApiBuilder;
import com.sollera.app.service.SessionDataProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class NavigationDrawerFragment$$InjectAdapter extends Binding<NavigationDrawerFragment> implements Provider<NavigationDrawerFragment>, MembersInjector<NavigationDrawerFragment> {
  private Binding<SolleRaApiBuilder> mApiBuilder;
  private Binding<Application> mApp;
  private Binding<CacheService> mCacheService;
  private Binding<SessionDataProvider> mSession;
  private Binding<BaseFragment> supertype;

  public NavigationDrawerFragment$$InjectAdapter() {
    // The provide key is the class name and the members key adds the "members/" prefix; false
    // means instances are not shared as a singleton.
    super("com.sollera.app.ui.NavigationDrawerFragment", "members/com.sollera.app.ui.NavigationDrawerFragment", false, NavigationDrawerFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mApp = (Binding<Application>) linker.requestBinding("android.app.Application", NavigationDrawerFragment.class, getClass().getClassLoader());
    mApiBuilder = (Binding<SolleRaApiBuilder>) linker.requestBinding("com.sollera.app.service.SolleRaApiBuilder", NavigationDrawerFragment.class, getClass().getClassLoader());
    mSession = (Binding<SessionDataProvider>) linker.requestBinding("com.sollera.app.service.SessionDataProvider", NavigationDrawerFragment.class, getClass().getClassLoader());
    mCacheService = (Binding<CacheService>) linker.requestBinding("com.sollera.app.service.CacheService", NavigationDrawerFragment.class, getClass().getClassLoader());
    // The superclass is requested by its members key, so only BaseFragment's field injection is
    // linked here and never its construction.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.sollera.app.BaseFragment", NavigationDrawerFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to obtain dependencies for an instance of this class.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the members-injection set and none into getBindings, since the
    // constructor takes no arguments.
    injectMembersBindings.add(mApp);
    injectMembersBindings.add(mApiBuilder);
    injectMembersBindings.add(mSession);
    injectMembersBindings.add(mCacheService);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully-constructed instance.
   */
  @Override
  public NavigationDrawerFragment get() {
    NavigationDrawerFragment result = new NavigationDrawerFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the fields of this class, then the members of the superclass.
   */
  @Override
  public void injectMembers(NavigationDrawerFragment object) {
    object.mApp = mApp.get();
    object.mApiBuilder = mApiBuilder.get();
    object.mSession = mSession.get();
    object.mCacheService = mCacheService.get();
    // The superclass members are injected after this class's own four fields.
    supertype.injectMembers(object);
  }

}
