package com.belvovio.digitaldnang;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.hilt.work.HiltWorkerFactory;
import androidx.work.Configuration;

import com.belvovio.arubaremoteidentity.ArubaIdentityManager;
import com.belvovio.bit4signtool.sign.signer.FileSignerFactory;
import com.belvovio.bit4cloudsynchronizer.Bit4CloudSynchronizer;
import com.belvovio.bit4cloudsynchronizer.storage.Bit4CloudSyncStorageImpl;
import com.belvovio.digitaldnang.controller.manager.BluetoothServiceManager;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.utils.CloudSyncUtils;
import com.belvovio.digitaldnang.core.RemoteProfileCredentialsProvider;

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
        // The cloud sync library keeps its upload/delete queues in this storage.
        Bit4CloudSynchronizer.setup(new Bit4CloudSyncStorageImpl(this));
        String cloudApiHost = getString(R.string.cloud_storage_api_host);
        if (!cloudApiHost.isEmpty()) {
            Bit4CloudSynchronizer.setApiHost(cloudApiHost);
        }
        cloudSyncUtils.restart(this);
        // The remote signature service's address is a setting; remote signatures take the
        // credentials of the current remote profile.
        ArubaIdentityManager.init(getString(R.string.remote_signature_service_url));
        FileSignerFactory.setRemoteCredentialsProvider(new RemoteProfileCredentialsProvider(this));
        // A paired Key is looked for from the start (find-my-phone, the Home signal, its position).
        if (PreferencesManager.checkPairingStatus()) {
            BluetoothServiceManager.getInstance().startService(this);
        }
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder()
                .setWorkerFactory(workerFactory)
                .build();
    }
}
