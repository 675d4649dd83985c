/*
 * Fills the dependency fields of an EditPostActivity and builds new instances of it for Dagger's
 * object graph. attach asks the Linker for one binding per injected field, plus a members binding
 * for BaseActivity. getDependencies reports those same seven bindings so the graph can link and
 * check them. get() creates the activity and hands it to injectMembers, which reads each binding
 * and then passes the object to the superclass binding. attach must run before get or
 * injectMembers, because every binding field stays null until it does.
 */
package com.sollera.app.ui;

import com.sollera.app.BaseActivity;
import com.sollera.app.service.ApiErrorsHandler;
import com.sollera.app.service.CacheService;
import com.sollera.app.service.SolleRaApiBuilder;
import com.sollera.app.service.S3ApiBuilder;
import com.sollera.app.service.SessionDataProvider;
import com.sollera.app.service.TimeFormatter;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing an object's inject() method, which is responsible for
 * injecting dependencies into the object's fields. This binding also
 * delegates to a binding for the superclass.
 */
public final class EditPostActivity$$InjectAdapter extends Binding<EditPostActivity> implements MembersInjector<EditPostActivity>, Provider<EditPostActivity> {
  private Binding<SolleRaApiBuilder> mApiBuilder;
  private Binding<SessionDataProvider> mSession;
  private Binding<ApiErrorsHandler> mErrorsHandler;
  private Binding<TimeFormatter> mTimeFormatter;
  private Binding<S3ApiBuilder> mS3ApiBuilder;
  private Binding<CacheService> mCacheService;
  /**
   * Members binding for BaseActivity, used so that fields declared in the superclass are injected
   * too.
   */
  private Binding<BaseActivity> supertype;

  public EditPostActivity$$InjectAdapter() {
    // The provide key and the members key under which this binding is registered; false marks it
    // as not a singleton, so each get() returns a new activity.
    super("com.sollera.app.ui.EditPostActivity", "members/com.sollera.app.ui.EditPostActivity", false, EditPostActivity.class);
  }

  @Override public void attach(Linker linker) {
    mApiBuilder = (Binding<SolleRaApiBuilder>) linker.requestBinding("com.sollera.app.service.SolleRaApiBuilder", EditPostActivity.class, getClass().getClassLoader());
    mSession = (Binding<SessionDataProvider>) linker.requestBinding("com.sollera.app.service.SessionDataProvider", EditPostActivity.class, getClass().getClassLoader());
    mErrorsHandler = (Binding<ApiErrorsHandler>) linker.requestBinding("com.sollera.app.service.ApiErrorsHandler", EditPostActivity.class, getClass().getClassLoader());
    mTimeFormatter = (Binding<TimeFormatter>) linker.requestBinding("com.sollera.app.service.TimeFormatter", EditPostActivity.class, getClass().getClassLoader());
    mS3ApiBuilder = (Binding<S3ApiBuilder>) linker.requestBinding("com.sollera.app.service.S3ApiBuilder", EditPostActivity.class, getClass().getClassLoader());
    mCacheService = (Binding<CacheService>) linker.requestBinding("com.sollera.app.service.CacheService", EditPostActivity.class, getClass().getClassLoader());
    // Requested with the members/ key prefix, because only field injection of BaseActivity is
    // needed here, not a way to construct one.
    supertype = (Binding<BaseActivity>) linker.requestBinding("members/com.sollera.app.BaseActivity", EditPostActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Every binding goes into injectMembersBindings, since all seven are used only to fill fields;
   * none is needed to construct the object.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mApiBuilder);
    injectMembersBindings.add(mSession);
    injectMembersBindings.add(mErrorsHandler);
    injectMembersBindings.add(mTimeFormatter);
    injectMembersBindings.add(mS3ApiBuilder);
    injectMembersBindings.add(mCacheService);
    injectMembersBindings.add(supertype);
  }

  @Override public EditPostActivity get() {
    EditPostActivity result = new EditPostActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(EditPostActivity object) {
    object.mApiBuilder = mApiBuilder.get();
    object.mSession = mSession.get();
    object.mErrorsHandler = mErrorsHandler.get();
    object.mTimeFormatter = mTimeFormatter.get();
    object.mS3ApiBuilder = mS3ApiBuilder.get();
    object.mCacheService = mCacheService.get();
    // Runs after the subclass fields are set, so by the time this returns the fields of both
    // EditPostActivity and BaseActivity hold values.
    supertype.injectMembers(object);
  }

}
