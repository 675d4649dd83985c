/*
 * Builds ConnectSocialActivity for Dagger with its no-argument constructor, then fills its fields.
 * attach must run first, because it resolves the SessionDataProvider binding and the BaseActivity
 * members binding. injectMembers then sets mSession and hands the object to the superclass
 * binding.
 */
package com.sollera.app.ui;

import com.sollera.app.BaseActivity;
import com.sollera.app.service.SessionDataProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ConnectSocialActivity$$InjectAdapter extends Binding<ConnectSocialActivity> implements Provider<ConnectSocialActivity>, MembersInjector<ConnectSocialActivity> {
  private Binding<SessionDataProvider> mSession;
  private Binding<BaseActivity> supertype;

  public ConnectSocialActivity$$InjectAdapter() {
    super("com.sollera.app.ui.ConnectSocialActivity", "members/com.sollera.app.ui.ConnectSocialActivity", false, ConnectSocialActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mSession = (Binding<SessionDataProvider>) linker.requestBinding("com.sollera.app.service.SessionDataProvider", ConnectSocialActivity.class, getClass().getClassLoader());
    // The "members/" key requests BaseActivity's field-injection binding rather than a provider,
    // so inherited injected fields are filled as well.
    supertype = (Binding<BaseActivity>) linker.requestBinding("members/com.sollera.app.BaseActivity", ConnectSocialActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are listed as members-injection dependencies, because they fill fields and are
    // not constructor arguments.
    injectMembersBindings.add(mSession);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ConnectSocialActivity get() {
    ConnectSocialActivity result = new ConnectSocialActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ConnectSocialActivity object) {
    object.mSession = mSession.get();
    // The superclass binding receives the same instance, so BaseActivity's fields are set on this
    // object too.
    supertype.injectMembers(object);
  }
}
