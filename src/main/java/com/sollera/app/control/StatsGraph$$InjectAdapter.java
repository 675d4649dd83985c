/*
 * Fills the two formatter fields of a StatsGraph from Dagger 1 bindings and then hands the same
 * object to the BaseView members binding. attach must run first, because it resolves each binding
 * by key through the Linker and stores it in a field. injectMembers then reads those stored
 * bindings. getDependencies reports all three bindings as member-injection dependencies so the
 * graph can link and check them.
 */
package com.sollera.app.control;

import com.sollera.app.BaseView;
import com.sollera.app.service.NumberFormatter;
import com.sollera.app.service.TimeFormatter;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class StatsGraph$$InjectAdapter extends Binding<StatsGraph>
    implements MembersInjector<StatsGraph> {
  private Binding<TimeFormatter> mTimeFormatter;
  private Binding<NumberFormatter> mNumberFormatter;
  private Binding<BaseView> supertype;

  public StatsGraph$$InjectAdapter() {
    // A null provide key with a "members/" key means this binding only injects fields into an
    // existing view and never constructs one; false marks it as not a singleton.
    super(null, "members/com.sollera.app.control.StatsGraph", false, StatsGraph.class);
  }

  @Override
  public void attach(Linker linker) {
    mTimeFormatter = (Binding<TimeFormatter>) linker.requestBinding("com.sollera.app.service.TimeFormatter", StatsGraph.class, getClass().getClassLoader());
    mNumberFormatter = (Binding<NumberFormatter>) linker.requestBinding("com.sollera.app.service.NumberFormatter", StatsGraph.class, getClass().getClassLoader());
    // The extra flags let BaseView be linked even when it has no injectable members of its own.
    supertype = (Binding<BaseView>) linker.requestBinding("members/com.sollera.app.BaseView", StatsGraph.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void injectMembers(StatsGraph object) {
    object.mTimeFormatter = mTimeFormatter.get();
    object.mNumberFormatter = mNumberFormatter.get();
    // Runs after this class's own fields are set, so superclass members are filled last.
    supertype.injectMembers(object);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mTimeFormatter);
    injectMembersBindings.add(mNumberFormatter);
    injectMembersBindings.add(supertype);
  }
}
