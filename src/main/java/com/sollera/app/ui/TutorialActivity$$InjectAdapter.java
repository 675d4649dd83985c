/*
 * Creates and fills TutorialActivity for Dagger's object graph. attach looks up a
 * SharedPreferences binding and BaseActivity's members binding, and getDependencies reports both
 * as members-injection dependencies. injectMembers copies the preferences into mPrefs and then
 * hands the object to the superclass binding. attach must run before get or injectMembers, because
 * both read the bindings it stores.
 */
package com.sollera.app.ui;

import android.content.SharedPreferences;

import com.sollera.app.BaseActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class representing TutorialActivity's dependencies.
 */
public final class TutorialActivity$$InjectAdapter extends Binding<TutorialActivity> implements Provider<TutorialActivity>, MembersInjector<TutorialActivity> {
  private Binding<SharedPreferences> mPrefs;
  private Binding<BaseActivity> supertype;

  public TutorialActivity$$InjectAdapter() {
    // Registers a provide key and a members key for the class; false marks the binding as not a
    // singleton.
    super("com.sollera.app.ui.TutorialActivity", "members/com.sollera.app.ui.TutorialActivity", false, TutorialActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mPrefs = (Binding<SharedPreferences>) linker.requestBinding("android.content.SharedPreferences", TutorialActivity.class, getClass().getClassLoader());
    // Requested by its members key, so it fills BaseActivity's injected fields on an existing
    // object instead of creating one.
    supertype = (Binding<BaseActivity>) linker.requestBinding("members/com.sollera.app.BaseActivity", TutorialActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mPrefs);
    injectMembersBindings.add(supertype);
  }

  @Override
  public TutorialActivity get() {
    TutorialActivity result = new TutorialActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TutorialActivity object) {
    object.mPrefs = mPrefs.get();
    // The superclass fields are filled after this class's own field.
    supertype.injectMembers(object);
  }

}
