/*
 * Dagger binding that builds PostScheduleDateFragment instances and fills their injected fields.
 * attach resolves a TimeFormatter binding and the members binding of BaseDialogFragment through
 * the linker. getDependencies reports both as members dependencies. get creates the fragment with
 * its no-argument constructor and then runs injectMembers, which sets mTimeFormatter before
 * handing the object to the superclass binding.
 */
package com.sollera.app.ui;

import com.sollera.app.BaseDialogFragment;
import com.sollera.app.service.TimeFormatter;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PostScheduleDateFragment$$InjectAdapter extends Binding<PostScheduleDateFragment> implements Provider<PostScheduleDateFragment>, MembersInjector<PostScheduleDateFragment> {
  private Binding<TimeFormatter> mTimeFormatter;
  private Binding<BaseDialogFragment> supertype;

  public PostScheduleDateFragment$$InjectAdapter() {
    // The first key provides the fragment and the second injects members only; false means no
    // singleton, so each get call builds a new fragment.
    super("com.sollera.app.ui.PostScheduleDateFragment", "members/com.sollera.app.ui.PostScheduleDateFragment", false, PostScheduleDateFragment.class);
  }

  @Override public void attach(Linker linker) {
    mTimeFormatter = (Binding<TimeFormatter>) linker.requestBinding("com.sollera.app.service.TimeFormatter", PostScheduleDateFragment.class, getClass().getClassLoader());
    supertype = (Binding<BaseDialogFragment>) linker.requestBinding("members/com.sollera.app.BaseDialogFragment", PostScheduleDateFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mTimeFormatter);
    injectMembersBindings.add(supertype);
  }

  @Override public PostScheduleDateFragment get() {
    PostScheduleDateFragment result = new PostScheduleDateFragment();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(PostScheduleDateFragment object) {
    object.mTimeFormatter = mTimeFormatter.get();
    // Runs after this class's own field, so fields declared in BaseDialogFragment are filled by
    // that class's binding.
    supertype.injectMembers(object);
  }
}
