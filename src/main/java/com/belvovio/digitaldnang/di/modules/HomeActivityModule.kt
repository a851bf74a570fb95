/*
 * Provides a ScopedStorageMigrationServiceManager to activities. A new one is built from the
 * injected Context for each request.
 */
package com.belvovio.digitaldnang.di.modules

import android.content.Context

import com.belvovio.digitaldnang.controller.manager.ScopedStorageMigrationServiceManager

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent

@InstallIn(ActivityComponent::class)
@Module
object HomeActivityModule {

    @Provides
    fun provideScopedStorageMigrationManager(context: Context): ScopedStorageMigrationServiceManager =
        ScopedStorageMigrationServiceManager(context)
    
}
