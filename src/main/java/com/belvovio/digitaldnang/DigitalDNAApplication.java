package com.belvovio.digitaldnang;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.hilt.work.HiltWorkerFactory;
import androidx.work.Configuration;

import com.belvovio.digitaldnang.controller.utils.CloudSyncUtils;

import dagger.hilt.android.HiltAndroidApp;

import javax.inject.Inject;

/**
 * The application. Keeps the application context reachable through getAppContext(), gives
 * WorkManager the Hilt worker factory (so workers get their dependencies) and, at start, brings
 * back the cloud storage chosen by the user.
 */
@HiltAndroidApp
public class DigitalDNAApplication extends Hilt_DigitalDNAApplication implements Configuration.Provider {

    private static Context appContext;

    // Set by DigitalDNAApplication_MembersInjector, so neither field may be private.
    @Inject
    CloudSyncUtils cloudSyncUtils;

    @Inject
    HiltWorkerFactory workerFactory;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set this early: content providers and PreferencesManager's static initializer may run
        // before onCreate and read the context.
        appContext = this;
    }

    @Override
    public void onCreate() {
        appContext = this;
        // Injects cloudSyncUtils and workerFactory.
        super.onCreate();
        cloudSyncUtils.restart(this);
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder()
                .setWorkerFactory(workerFactory)
                .build();
    }
}
