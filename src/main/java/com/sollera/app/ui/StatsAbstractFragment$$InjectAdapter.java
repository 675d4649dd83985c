/*
 * Fills a StatsAbstractFragment's four service fields and its BaseFragment members from the Dagger
 * object graph. attach looks up each binding by its key string through the Linker. getDependencies
 * reports all five bindings as members-injection dependencies so the graph can link and check
 * them. injectMembers then copies one instance from each binding into the matching field. attach
 * has to run before injectMembers, because the binding fields stay null until then.
 */
package com.sollera.app.ui;

import com.sollera.app.BaseFragment;
import com.sollera.app.service.CacheService;
import com.sollera.app.service.SolleRaApiBuilder;
import com.sollera.app.service.NumberFormatter;
import com.sollera.app.service.SessionDataProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class StatsAbstractFragment$$InjectAdapter extends Binding<StatsAbstractFragment> implements MembersInjector<StatsAbstractFragment> {
  private Binding<CacheService> mCacheService;
  private Binding<SolleRaApiBuilder> mApiBuilder;
  private Binding<SessionDataProvider> mSession;
  private Binding<NumberFormatter> mNumberFormatter;
  private Binding<BaseFragment> supertype;

  public StatsAbstractFragment$$InjectAdapter() {
    // No provide key is passed, only the members key, so this binding can only inject into an
    // existing fragment and cannot create one; false means it is not a singleton.
    super(null, "members/com.sollera.app.ui.StatsAbstractFragment", false, StatsAbstractFragment.class);
  }

  @Override public void attach(Linker linker) {
    mCacheService = (Binding<CacheService>) linker.requestBinding("com.sollera.app.service.CacheService", StatsAbstractFragment.class, getClass().getClassLoader());
    mApiBuilder = (Binding<SolleRaApiBuilder>) linker.requestBinding("com.sollera.app.service.SolleRaApiBuilder", StatsAbstractFragment.class, getClass().getClassLoader());
    mSession = (Binding<SessionDataProvider>) linker.requestBinding("com.sollera.app.service.SessionDataProvider", StatsAbstractFragment.class, getClass().getClassLoader());
    mNumberFormatter = (Binding<NumberFormatter>) linker.requestBinding("com.sollera.app.service.NumberFormatter", StatsAbstractFragment.class, getClass().getClassLoader());
    // The extra false and true flags let the BaseFragment members binding link even if that class
    // has no injectable fields of its own.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.sollera.app.BaseFragment", StatsAbstractFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Every dependency goes into injectMembersBindings and none into getBindings, because this
   * binding never constructs the object.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mCacheService);
    injectMembersBindings.add(mApiBuilder);
    injectMembersBindings.add(mSession);
    injectMembersBindings.add(mNumberFormatter);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(StatsAbstractFragment object) {
    object.mCacheService = mCacheService.get();
    object.mApiBuilder = mApiBuilder.get();
    object.mSession = mSession.get();
    object.mNumberFormatter = mNumberFormatter.get();
    // The subclass fields are set first and the base-class members after them.
    supertype.injectMembers(object);
  }

}
