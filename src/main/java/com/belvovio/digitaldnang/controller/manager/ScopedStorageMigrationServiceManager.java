package com.belvovio.digitaldnang.controller.manager;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.belvovio.digitaldnang.controller.service.ScopedStorageMigrationService;

/**
 * Starts the foreground service that moves the documents from the legacy shared storage to the
 * app's scoped storage.
 */
public class ScopedStorageMigrationServiceManager {

    private final Context context;

    public ScopedStorageMigrationServiceManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void startMigration() {
        ContextCompat.startForegroundService(context, new Intent(context, ScopedStorageMigrationService.class));
    }
}
