/*
 * Builds MainActivity for Dagger with its no-argument constructor and then injects its fields.
 * attach must run before get or injectMembers, because it resolves the SessionDataProvider binding
 * and BaseActivity's members binding. Injection sets mSession and then passes the same object to
 * the superclass binding.
 */
package com.sollera.app.ui;

import com.sollera.app.BaseActivity;
import com.sollera.app.service.SessionDataProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MainActivity$$InjectAdapter extends Binding<MainActivity> implements Provider<MainActivity>, MembersInjector<MainActivity> {
  private Binding<SessionDataProvider> mSession;
  private Binding<BaseActivity> supertype;

  public MainActivity$$InjectAdapter() {
    super("com.sollera.app.ui.MainActivity", "members/com.sollera.app.ui.MainActivity", false, MainActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mSession = (Binding<SessionDataProvider>) linker.requestBinding("com.sollera.app.service.SessionDataProvider", MainActivity.class, getClass().getClassLoader());
    // The "members/" key resolves BaseActivity's field-injection binding, so inherited fields are
    // filled as well.
    supertype = (Binding<BaseActivity>) linker.requestBinding("members/com.sollera.app.BaseActivity", MainActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings fill fields, so they are listed as members-injection dependencies and not as
    // get-bindings.
    injectMembersBindings.add(mSession);
    injectMembersBindings.add(supertype);
  }

  @Override
  public MainActivity get() {
    MainActivity result = new MainActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MainActivity object) {
    object.mSession = mSession.get();
    supertype.injectMembers(object);
  }
}
