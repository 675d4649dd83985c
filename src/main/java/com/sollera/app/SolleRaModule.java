/*
 * Maps each service interface to the concrete class the rest of the app receives, and lists the
 * activities, fragments and view that receive field injection from the graph. Each provider except
 * the S3 one returns the instance the graph built for its parameter type, so the parameter type
 * alone picks the implementation. The companion adapter hard-codes these types and keys as
 * strings, so any change here must be mirrored there.
 */
package com.sollera.app;

import com.sollera.app.control.StatsGraph;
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
import com.sollera.app.service.impl.S3RestApiBuilder;
import com.sollera.app.service.impl.TimezoneTimeFormatter;
import com.sollera.app.service.impl.WordpressRestApi;
import com.sollera.app.ui.BlogReaderActivity;
import com.sollera.app.ui.ConnectSocialActivity;
import com.sollera.app.ui.EditPostActivity;
import com.sollera.app.ui.LoginActivity;
import com.sollera.app.ui.MainActivity;
import com.sollera.app.ui.NavigationDrawerFragment;
import com.sollera.app.ui.PostScheduleDateFragment;
import com.sollera.app.ui.PostsFragment;
import com.sollera.app.ui.SettingsActivity;
import com.sollera.app.ui.StatsAbstractFragment;
import com.sollera.app.ui.StatsDateFragment;
import com.sollera.app.ui.StatsFragment;
import com.sollera.app.ui.StatsGraphActivity;
import com.sollera.app.ui.StatsTodayFragment;
import com.sollera.app.ui.TermsOfUseActivity;
import com.sollera.app.ui.TutorialActivity;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * Every type passed to the graph for field injection must appear in injects. With complete false,
 * the graph check does not fail when a dependency is not provided by this module alone.
 */
@dagger.Module(
        complete = false,
        injects = {BaseActivity.class,
                LoginActivity.class,
                TutorialActivity.class,
                MainActivity.class,
                ConnectSocialActivity.class,
                SettingsActivity.class,
                NavigationDrawerFragment.class,
                TutorialActivity.TutorialLastPageFragment.class,
                StatsFragment.class,
                StatsAbstractFragment.class,
                StatsDateFragment.class,
                StatsTodayFragment.class,
                PostsFragment.class,
                EditPostActivity.class,
                PostScheduleDateFragment.class,
                TermsOfUseActivity.class,
                BlogReaderActivity.class,
                StatsGraph.class,
                StatsGraphActivity.class
        }
)
public class SolleRaModule {

    // Singleton scope makes the graph hand one TimeFormatter instance to every injection site in
    // the same graph.
    @Provides @Singleton
    TimeFormatter provideTimeFormatter(TimezoneTimeFormatter timeFormatter) {
        // The argument is returned unchanged; widening it to the interface type is what binds
        // TimezoneTimeFormatter to TimeFormatter.
        return timeFormatter;
    }

    @Provides @Singleton
    NumberFormatter provideNumberFormatter(DefaultNumberFormatter numberFormatter) {
        return numberFormatter;
    }

    @Provides @Singleton
    ApiErrorsHandler provideApiErrorsHandler(DefaultApiErrorsHandler errorsHandler) {
        return errorsHandler;
    }

    @Provides @Singleton
    CacheService provideCacheService(MemoryCacheService cacheService) {
        return cacheService;
    }

    @Provides @Singleton
    SessionDataProvider provideSessionDataProvider(DefaultSessionDataProvider provider) {
        return provider;
    }

    @Provides @Singleton
    SolleRaApiBuilder provideSolleRaApiBuilder(RestApiBuilder apiBuilder) {
        return apiBuilder;
    }

    @Provides @Singleton
    S3ApiBuilder provideS3ApiBuilder() {
        // The builder is constructed directly, so the graph neither chooses its constructor nor
        // injects into it; with singleton scope this runs once per graph.
        return new S3RestApiBuilder();
    }

    @Provides @Singleton
    WordpressApiExecutor provideWordpressApiExecutor(WordpressRestApi api) {
        return api;
    }
}
