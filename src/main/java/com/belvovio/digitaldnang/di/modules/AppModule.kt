/*
 * Supplies app-wide singletons: a dispatcher provider, the cloud storage manager,
 * SharedPreferences, the preferences repository, bookmark storage and the logger. Each one is
 * created on first injection and then reused.
 */
package com.belvovio.digitaldnang.di.modules

import android.content.Context
import android.content.SharedPreferences

import com.belvovio.bit4browser.storage.BookmarksStorage
import com.belvovio.bit4browser.storage.PreferencesStorage
import com.belvovio.bit4cloudsynchronizer.Bit4CloudSynchronizer
import com.belvovio.bit4cloudsynchronizer.managers.CloudStorageManager
import com.belvovio.digitaldnang.core.CoroutinesDispatcherProvider
import com.belvovio.digitaldnang.core.logger.BitLogger
import com.belvovio.digitaldnang.core.logger.DigitalDNABitLogger
import com.belvovio.digitaldnang.data.preferences.repository.DigitalDNAPreferencesRepository
import com.belvovio.digitaldnang.data.preferences.repository.DigitalDNAPreferencesRepositorySharedImpl

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@InstallIn(SingletonComponent::class)
@Module
object AppModule {

    @Provides
    @Singleton
    fun provideCoroutinesDispatcherProvider(): CoroutinesDispatcherProvider = CoroutinesDispatcherProvider()

    @Provides
    @Singleton
    fun provideCloudStorageManager(): CloudStorageManager? {
        return Bit4CloudSynchronizer.getCurrentCloudStorageManager()
    }

    @Provides
    @Singleton
    fun provideSharedPreferences(@ApplicationContext context: Context): SharedPreferences {
        // This opens the private preferences file named "digitaldna" for the application context.
        return context.getSharedPreferences("digitaldna", Context.MODE_PRIVATE)
    }

    @Provides
    @Singleton
    fun provideDigitalDNAPreferencesRepository(): DigitalDNAPreferencesRepository {
        // The repository is built with no arguments, so it does not receive the SharedPreferences
        // provided above.
        return DigitalDNAPreferencesRepositorySharedImpl()
    }

    @Provides
    @Singleton
    fun provideBookmarksStorage(@ApplicationContext context: Context): PreferencesStorage {
        return BookmarksStorage(context)
    }

    @Provides
    @Singleton
    fun provideLogger(): BitLogger = DigitalDNABitLogger()

}
