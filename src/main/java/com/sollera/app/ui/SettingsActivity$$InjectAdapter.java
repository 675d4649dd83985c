package com.sollera.app.ui;

import com.sollera.app.BaseActivity;
import com.sollera.app.service.CacheService;
import com.sollera.app.service.SolleRaApiBuilder;
import com.sollera.app.service.SessionDataProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing an object's classes's
 * references to {@code @Inject}-annotated fields
 * and methods for members injection.
 */
public final class SettingsActivity$$InjectAdapter extends Binding<SettingsActivity>
    implements Provider<SettingsActivity>, MembersInjector<SettingsActivity> {
    private Binding<BaseActivity> supertype;
    private Binding<SessionDataProvider> mSession;
    private Binding<SolleRaApiBuilder> mApiBuilder;
    private Binding<CacheService> mCacheService;

    public SettingsActivity$$InjectAdapter() {
        // Provide key, members key, and false, which marks the binding as not a singleton.
        super("com.sollera.app.ui.SettingsActivity", "members/com.sollera.app.ui.SettingsActivity", false, SettingsActivity.class);
    }

    /**
     * Used internally to link bindings together at run time.
     *
     * @param linker the linker used to request a binding
     */
    @Override
    public void attach(Linker linker) {
        mSession = (Binding<SessionDataProvider>) linker.requestBinding("com.sollera.app.service.SessionDataProvider", SettingsActivity.class, getClass().getClassLoader());
        mApiBuilder = (Binding<SolleRaApiBuilder>) linker.requestBinding("com.sollera.app.service.SolleRaApiBuilder", SettingsActivity.class, getClass().getClassLoader());
        mCacheService = (Binding<CacheService>) linker.requestBinding("com.sollera.app.service.CacheService", SettingsActivity.class, getClass().getClassLoader());
        // Requested with mustHaveInjections false, so BaseActivity need not declare any @Inject
        // members.
        supertype = (Binding<BaseActivity>) linker.requestBinding("members/com.sollera.app.BaseActivity", SettingsActivity.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Collects the bindings this binding depends on.
     *
     * @param getBindings the mutable set of bindings used to satisfy {@code @Inject}
     * @param injectMembersBindings the mutable set of bindings used to satisfy {@code @Inject} on
     *     members.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mSession);
        injectMembersBindings.add(mApiBuilder);
        injectMembersBindings.add(mCacheService);
        // Everything goes into injectMembersBindings. getBindings stays empty because only fields
        // are injected, not constructor arguments.
        injectMembersBindings.add(supertype);
    }

    /**
     * Returns a fully injected instance of com.sollera.app.ui.SettingsActivity by constructing with the
     * constructor and injecting the {@code @Inject} fields and methods of it and
     * its supertypes.
     */
    @Override
    public SettingsActivity get() {
        SettingsActivity result = new SettingsActivity();
        injectMembers(result);
        return result;
    }

    /**
     * Injects any {@code @Inject} fields and methods in the provided
     * instance of {@code SettingsActivity}.
     *
     * @param object  An instance of com.sollera.app.ui.SettingsActivity
     */
    @Override
    public void injectMembers(SettingsActivity object) {
        // Writes the fields directly, so they must stay non-private and in this package.
        object.mSession = mSession.get();
        object.mApiBuilder = mApiBuilder.get();
        object.mCacheService = mCacheService.get();
        // BaseActivity's members are injected after this class's own fields.
        supertype.injectMembers(object);
    }

}
