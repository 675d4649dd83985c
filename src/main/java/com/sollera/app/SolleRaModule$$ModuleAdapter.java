/*
 * Registers the module's eight provider methods with the dependency-injection graph, keyed by
 * service interface name, and declares which classes the graph may inject fields into. getBindings
 * builds one adapter per interface key, all sharing one module instance. The linker then calls
 * attach on each adapter to resolve its implementation class key, calls getDependencies to report
 * that key for graph checks, and calls get to produce a value. Every get except the S3 one asks
 * the implementation binding for an instance and passes it through the module method. The class
 * names written here as strings must match the module's parameter types and imports.
 */
package com.sollera.app;

import com.sollera.app.service.ApiErrorsHandler;
import com.sollera.app.service.CacheService;
import com.sollera.app.service.SolleRaApiBuilder;
import com.sollera.app.service.NumberFormatter;
import com.sollera.app.service.S3ApiBuilder;
import com.sollera.app.service.SessionDataProvider;
import com.sollera.app.service.TimeFormatter;
import com.sollera.app.service.WordpressApiExecutor;
import com.sollera.app.service.impl.DefaultApiErrorsHandler;
import com.sollera.app.service.impl.DefaultNumberFormatter;
import com.sollera.app.service.impl.DefaultSessionDataProvider;
import com.sollera.app.service.impl.MemoryCacheService;
import com.sollera.app.service.impl.RestApiBuilder;
import com.sollera.app.service.impl.TimezoneTimeFormatter;
import com.sollera.app.service.impl.WordpressRestApi;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @Provides} methods for {@link SolleRaModule}.
 */
public final class SolleRaModule$$ModuleAdapter extends ModuleAdapter<SolleRaModule> {
  /**
   * Keys with the members/ prefix are member-injection requests, not instance provision. Each
   * entry mirrors a class in the module annotation's injects list, in the same order, and only
   * these types may be handed to the graph for field injection.
   */
  private static final String[] INJECTS = { "members/com.sollera.app.BaseActivity", "members/com.sollera.app.ui.LoginActivity", "members/com.sollera.app.ui.TutorialActivity", "members/com.sollera.app.ui.MainActivity", "members/com.sollera.app.ui.ConnectSocialActivity", "members/com.sollera.app.ui.SettingsActivity", "members/com.sollera.app.ui.NavigationDrawerFragment", "members/com.sollera.app.ui.TutorialActivity$TutorialLastPageFragment", "members/com.sollera.app.ui.StatsFragment", "members/com.sollera.app.ui.StatsAbstractFragment", "members/com.sollera.app.ui.StatsDateFragment", "members/com.sollera.app.ui.StatsTodayFragment", "members/com.sollera.app.ui.PostsFragment", "members/com.sollera.app.ui.EditPostActivity", "members/com.sollera.app.ui.PostScheduleDateFragment", "members/com.sollera.app.ui.TermsOfUseActivity", "members/com.sollera.app.ui.BlogReaderActivity", "members/com.sollera.app.control.StatsGraph", "members/com.sollera.app.ui.StatsGraphActivity" };
  /**
   * Both arrays are empty because the module declares no static injections and includes no other
   * modules.
   */
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public SolleRaModule$$ModuleAdapter() {
    // The flags follow the module annotation. With overrides false, a second binding for any of
    // these keys conflicts instead of replacing the first. With complete false, the graph accepts
    // dependencies this module does not satisfy by itself. With library false, unused bindings may
    // still be reported.
    super(SolleRaModule.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, false /*complete*/, false /*library*/);
  }

  @Override public SolleRaModule newModule() {
    // The module has no fields, so every fresh instance behaves the same.
    return new SolleRaModule();
  }

  /**
   * Each key is the fully qualified interface name, and it must match exactly the type that
   * injection sites request.
   */
  @Override public void getBindings(BindingsGroup map, SolleRaModule module) {
    // These keys are plain class names with no prefix, so they are provision keys; all eight
    // adapters share the one module instance passed in.
    map.contributeProvidesBinding("com.sollera.app.service.TimeFormatter", new ProvideTimeFormatterProvidesAdapter(module));
    map.contributeProvidesBinding("com.sollera.app.service.NumberFormatter", new ProvideNumberFormatterProvidesAdapter(module));
    map.contributeProvidesBinding("com.sollera.app.service.ApiErrorsHandler", new ProvideApiErrorsHandlerProvidesAdapter(module));
    map.contributeProvidesBinding("com.sollera.app.service.CacheService", new ProvideCacheServiceProvidesAdapter(module));
    map.contributeProvidesBinding("com.sollera.app.service.SessionDataProvider", new ProvideSessionDataProviderProvidesAdapter(module));
    map.contributeProvidesBinding("com.sollera.app.service.SolleRaApiBuilder", new ProvideSolleRaApiBuilderProvidesAdapter(module));
    map.contributeProvidesBinding("com.sollera.app.service.S3ApiBuilder", new ProvideS3ApiBuilderProvidesAdapter(module));
    map.contributeProvidesBinding("com.sollera.app.service.WordpressApiExecutor", new ProvideWordpressApiExecutorProvidesAdapter(module));
  }

  /**
   * A {@code Binding<TimeFormatter>} which was generated
   * from {@code SolleRaModule.provideTimeFormatter(TimezoneTimeFormatter)}.
   */
  public static final class ProvideTimeFormatterProvidesAdapter extends ProvidesBinding<TimeFormatter>
      implements Provider<TimeFormatter> {
    /**
     * The module instance that get relays through.
     */
    private final SolleRaModule module;
    /**
     * Stays null until attach runs; get dereferences it, so calling get before linking throws a
     * NullPointerException.
     */
    private Binding<TimezoneTimeFormatter> timeFormatter;

    public ProvideTimeFormatterProvidesAdapter(SolleRaModule module) {
      // The true argument marks the binding as a singleton, matching the provide method's scope
      // annotation, so the linker keeps the first value and get runs once per graph for this key.
      super("com.sollera.app.service.TimeFormatter", true, "com.sollera.app.SolleRaModule", "provideTimeFormatter");
      this.module = module;
      // This is not a library binding, so graph analysis may flag it if nothing requests the
      // TimeFormatter key.
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      // The key is the implementation's class name, so the linker must be able to resolve that
      // concrete class itself; the module is named as the requester. The unchecked cast holds
      // because the binding comes back for that exact class name.
      timeFormatter = (Binding<TimezoneTimeFormatter>) linker.requestBinding("com.sollera.app.service.impl.TimezoneTimeFormatter", SolleRaModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting the dependency lets graph validation follow the chain from TimeFormatter to its
      // implementation and detect cycles. The members set stays untouched because this adapter
      // injects no fields.
      getBindings.add(timeFormatter);
    }

    @Override public TimeFormatter get() {
      // The implementation binding supplies the instance and the module method returns it
      // unchanged. The singleton flag caches only under the interface key, so whether a direct
      // request for TimezoneTimeFormatter yields the same object depends on that class's own
      // binding.
      return module.provideTimeFormatter(timeFormatter.get());
    }
  }

  /**
   * A {@code Binding<NumberFormatter>} which was generated
   * from {@code SolleRaModule.provideNumberFormatter(DefaultNumberFormatter)}.
   */
  public static final class ProvideNumberFormatterProvidesAdapter extends ProvidesBinding<NumberFormatter>
      implements Provider<NumberFormatter> {
    private final SolleRaModule module;
    private Binding<DefaultNumberFormatter> numberFormatter;

    public ProvideNumberFormatterProvidesAdapter(SolleRaModule module) {
      super("com.sollera.app.service.NumberFormatter", true, "com.sollera.app.SolleRaModule", "provideNumberFormatter");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      // Same linking pattern as the time formatter adapter: the concrete DefaultNumberFormatter
      // class is the only dependency, and get below reads it.
      numberFormatter = (Binding<DefaultNumberFormatter>) linker.requestBinding("com.sollera.app.service.impl.DefaultNumberFormatter", SolleRaModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(numberFormatter);
    }

    @Override public NumberFormatter get() {
      return module.provideNumberFormatter(numberFormatter.get());
    }
  }

  /**
   * A {@code Binding<ApiErrorsHandler>} which was generated
   * from {@code SolleRaModule.provideApiErrorsHandler(DefaultApiErrorsHandler)}.
   */
  public static final class ProvideApiErrorsHandlerProvidesAdapter extends ProvidesBinding<ApiErrorsHandler>
      implements Provider<ApiErrorsHandler> {
    private final SolleRaModule module;
    private Binding<DefaultApiErrorsHandler> errorsHandler;

    public ProvideApiErrorsHandlerProvidesAdapter(SolleRaModule module) {
      super("com.sollera.app.service.ApiErrorsHandler", true, "com.sollera.app.SolleRaModule", "provideApiErrorsHandler");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      // The errors handler interface resolves through the DefaultApiErrorsHandler class key, so
      // renaming or moving that class also means changing this string.
      errorsHandler = (Binding<DefaultApiErrorsHandler>) linker.requestBinding("com.sollera.app.service.impl.DefaultApiErrorsHandler", SolleRaModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(errorsHandler);
    }

    @Override public ApiErrorsHandler get() {
      return module.provideApiErrorsHandler(errorsHandler.get());
    }
  }

  /**
   * A {@code Binding<CacheService>} which was generated
   * from {@code SolleRaModule.provideCacheService(MemoryCacheService)}.
   */
  public static final class ProvideCacheServiceProvidesAdapter extends ProvidesBinding<CacheService>
      implements Provider<CacheService> {
    private final SolleRaModule module;
    private Binding<MemoryCacheService> cacheService;

    public ProvideCacheServiceProvidesAdapter(SolleRaModule module) {
      super("com.sollera.app.service.CacheService", true, "com.sollera.app.SolleRaModule", "provideCacheService");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      // The cache service is bound to MemoryCacheService; because this key is a singleton, every
      // consumer of CacheService in one graph shares the same cache object.
      cacheService = (Binding<MemoryCacheService>) linker.requestBinding("com.sollera.app.service.impl.MemoryCacheService", SolleRaModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(cacheService);
    }

    @Override public CacheService get() {
      return module.provideCacheService(cacheService.get());
    }
  }

  /**
   * A {@code Binding<SessionDataProvider>} which was generated
   * from {@code SolleRaModule.provideSessionDataProvider(DefaultSessionDataProvider)}.
   */
  public static final class ProvideSessionDataProviderProvidesAdapter extends ProvidesBinding<SessionDataProvider>
      implements Provider<SessionDataProvider> {
    private final SolleRaModule module;
    private Binding<DefaultSessionDataProvider> provider;

    public ProvideSessionDataProviderProvidesAdapter(SolleRaModule module) {
      super("com.sollera.app.service.SessionDataProvider", true, "com.sollera.app.SolleRaModule", "provideSessionDataProvider");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      // The session data key resolves through DefaultSessionDataProvider; as a singleton, all
      // injected consumers share the same provider object.
      provider = (Binding<DefaultSessionDataProvider>) linker.requestBinding("com.sollera.app.service.impl.DefaultSessionDataProvider", SolleRaModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(provider);
    }

    @Override public SessionDataProvider get() {
      return module.provideSessionDataProvider(provider.get());
    }
  }

  /**
   * A {@code Binding<SolleRaApiBuilder>} which was generated
   * from {@code SolleRaModule.provideSolleRaApiBuilder(RestApiBuilder)}.
   */
  public static final class ProvideSolleRaApiBuilderProvidesAdapter extends ProvidesBinding<SolleRaApiBuilder>
      implements Provider<SolleRaApiBuilder> {
    private final SolleRaModule module;
    private Binding<RestApiBuilder> apiBuilder;

    public ProvideSolleRaApiBuilderProvidesAdapter(SolleRaModule module) {
      super("com.sollera.app.service.SolleRaApiBuilder", true, "com.sollera.app.SolleRaModule", "provideSolleRaApiBuilder");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      // The API builder key depends on RestApiBuilder, linked the same way as the other
      // implementation-backed adapters.
      apiBuilder = (Binding<RestApiBuilder>) linker.requestBinding("com.sollera.app.service.impl.RestApiBuilder", SolleRaModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(apiBuilder);
    }

    @Override public SolleRaApiBuilder get() {
      return module.provideSolleRaApiBuilder(apiBuilder.get());
    }
  }

  /**
   * A {@code Binding<S3ApiBuilder>} which was generated
   * from {@code SolleRaModule.provideS3ApiBuilder()}.
   */
  public static final class ProvideS3ApiBuilderProvidesAdapter extends ProvidesBinding<S3ApiBuilder>
      implements Provider<S3ApiBuilder> {
    /**
     * There is no Binding field because the provide method takes no parameters.
     */
    private final SolleRaModule module;

    public ProvideS3ApiBuilderProvidesAdapter(SolleRaModule module) {
      super("com.sollera.app.service.S3ApiBuilder", true, "com.sollera.app.SolleRaModule", "provideS3ApiBuilder");
      this.module = module;
      setLibrary(false);
    }

    /**
     * attach and getDependencies keep the superclass behaviour because there is nothing to
     * resolve. With the singleton flag, the module method, and the constructor it calls, run once
     * per graph.
     */
    @Override public S3ApiBuilder get() {
      return module.provideS3ApiBuilder();
    }
  }

  /**
   * A {@code Binding<WordpressApiExecutor>} which was generated
   * from {@code SolleRaModule.provideWordpressApiExecutor(WordpressRestApi)}.
   */
  public static final class ProvideWordpressApiExecutorProvidesAdapter extends ProvidesBinding<WordpressApiExecutor>
      implements Provider<WordpressApiExecutor> {
    private final SolleRaModule module;
    private Binding<WordpressRestApi> api;

    public ProvideWordpressApiExecutorProvidesAdapter(SolleRaModule module) {
      super("com.sollera.app.service.WordpressApiExecutor", true, "com.sollera.app.SolleRaModule", "provideWordpressApiExecutor");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      // The WordPress executor key resolves through the WordpressRestApi class key; get below
      // reads that binding.
      api = (Binding<WordpressRestApi>) linker.requestBinding("com.sollera.app.service.impl.WordpressRestApi", SolleRaModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(api);
    }

    @Override public WordpressApiExecutor get() {
      // Like the other pass-through adapters, this returns the linked implementation instance
      // typed as the interface.
      return module.provideWordpressApiExecutor(api.get());
    }
  }
}
