/*
 * Supplies PostsFragment instances to a Dagger object graph and fills their injected fields. The
 * linker calls attach first, which looks up one binding per injected service plus the members
 * binding of BaseFragment. getDependencies then reports those six bindings so the graph can check
 * them. get builds a new fragment and hands it to injectMembers, which copies each service
 * binding's value into the fragment's fields and then lets the BaseFragment binding inject the
 * inherited members. attach must have run before get or injectMembers, since every binding field
 * stays null until then.
 */
package com.sollera.app.ui;

import com.sollera.app.BaseFragment;
import com.sollera.app.service.CacheService;
import com.sollera.app.service.SolleRaApiBuilder;
import com.sollera.app.service.SessionDataProvider;
import com.sollera.app.service.TimeFormatter;
import com.sollera.app.service.WordpressApiExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injection Adapter.
 */
public final class PostsFragment$$InjectAdapter extends Binding<PostsFragment> implements Provider<PostsFragment>, MembersInjector<PostsFragment>
{
  private Binding<SolleRaApiBuilder> mApiBuilder;
  private Binding<WordpressApiExecutor> mBlog;
  private Binding<CacheService> mCacheService;
  private Binding<SessionDataProvider> mSession;
  private Binding<TimeFormatter> mTimeFormatter;
  private Binding<BaseFragment> supertype;

  public PostsFragment$$InjectAdapter()
  {
    // The provide key and the members key both name PostsFragment; the false flag makes the
    // binding non-singleton, so each get call yields a new fragment.
    super("com.sollera.app.ui.PostsFragment", "members/com.sollera.app.ui.PostsFragment", false, PostsFragment.class);
  }

  @Override
  public void attach(Linker linker)
  {
    mApiBuilder = (Binding<SolleRaApiBuilder>)linker.requestBinding("com.sollera.app.service.SolleRaApiBuilder", PostsFragment.class, getClass().getClassLoader());
    mBlog = (Binding<WordpressApiExecutor>)linker.requestBinding("com.sollera.app.service.WordpressApiExecutor", PostsFragment.class, getClass().getClassLoader());
    mSession = (Binding<SessionDataProvider>)linker.requestBinding("com.sollera.app.service.SessionDataProvider", PostsFragment.class, getClass().getClassLoader());
    mCacheService = (Binding<CacheService>)linker.requestBinding("com.sollera.app.service.CacheService", PostsFragment.class, getClass().getClassLoader());
    mTimeFormatter = (Binding<TimeFormatter>)linker.requestBinding("com.sollera.app.service.TimeFormatter", PostsFragment.class, getClass().getClassLoader());
    // Requested by its members key, so this binding only injects BaseFragment's fields into an
    // existing object and never constructs a BaseFragment.
    supertype = (Binding<BaseFragment>)linker.requestBinding("members/com.sollera.app.BaseFragment", PostsFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    injectMembersBindings.add(mApiBuilder);
    injectMembersBindings.add(mBlog);
    injectMembersBindings.add(mSession);
    injectMembersBindings.add(mCacheService);
    injectMembersBindings.add(mTimeFormatter);
    injectMembersBindings.add(supertype);
  }

  @Override
  public PostsFragment get()
  {
    PostsFragment result = new PostsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PostsFragment object)
  {
    object.mApiBuilder = mApiBuilder.get();
    object.mBlog = mBlog.get();
    object.mSession = mSession.get();
    object.mCacheService = mCacheService.get();
    object.mTimeFormatter = mTimeFormatter.get();
    // Inherited members are injected after the subclass fields.
    supertype.injectMembers(object);
  }

}
