package com.sollera.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * Provides the Android objects that SolleRaModule's classes request: the application and its
 * default shared preferences.
 */
@dagger.Module(library = true)
public class AndroidModule {
    private final Application mApplication;

    public AndroidModule(Application application) {
        mApplication = application;
    }

    @Provides @Singleton
    Application provideApplication() {
        return mApplication;
    }

    @Provides @Singleton
    SharedPreferences provideSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(mApplication);
    }
}
