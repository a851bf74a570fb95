/*
 * Builds the analytics, crash, location and deep-link services, each from its Builder with a
 * manager class. None of these providers is scoped, so each injection builds a new instance.
 */
package com.belvovio.digitaldnang.di

import android.content.Context

import com.belvovio.bms.bit4analytics.Bit4Analytics
import com.belvovio.bms.bit4analytics.google.Bit4AnalyticsGoogle
import com.belvovio.bms.bit4crash.Bit4Crash
import com.belvovio.bms.bit4crash.google.Bit4CrashGoogle
import com.belvovio.bms.bit4deeplink.Bit4DeepLink
import com.belvovio.bms.bit4deeplink.google.Bit4DeepLinkGoogle
import com.belvovio.bms.bit4locationmanager.Bit4LocationManager
import com.belvovio.bms.bit4locationmanager.google.Bit4LocationManagerGoogle
import com.belvovio.digitaldnang.core.AnalyticsService
import com.belvovio.digitaldnang.core.CrashReportsService
import com.belvovio.digitaldnang.data.preferences.repository.DigitalDNAPreferencesRepository

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

@InstallIn(SingletonComponent::class)
@Module
object Bit4idMediaServicesModule {

    /**
     * The built Bit4Analytics is wrapped in AnalyticsService together with the preferences
     * repository. The wrapper is handed out under the Bit4Analytics type, so consumers get the
     * wrapper rather than the raw service.
     */
    @Provides
    fun provideAnalyticsService(@ApplicationContext context: Context, preferencesRepository: DigitalDNAPreferencesRepository): Bit4Analytics {
        return AnalyticsService(
            preferencesRepository,
            Bit4Analytics.Builder()
                .context(context)
                .manager(Bit4AnalyticsGoogle())
                .build()
        )
    }

    /**
     * This wraps the built Bit4Crash in CrashReportsService with the preferences repository, in
     * the same way as analytics. Unlike analytics, its builder is given no context.
     */
    @Provides
    fun provideCrashService(preferencesRepository: DigitalDNAPreferencesRepository): Bit4Crash {
        return CrashReportsService(
            preferencesRepository,
            Bit4Crash.Builder()
                .manager(Bit4CrashGoogle())
                .build()
        )
    }

    /**
     * The location and deep-link services are returned straight from their builders, with no
     * preferences wrapper.
     */
    @Provides
    fun provideLocationService(@ApplicationContext context: Context): Bit4LocationManager {
        return Bit4LocationManager.Builder()
            .context(context)
            .manager(Bit4LocationManagerGoogle())
            .build()
    }

    @Provides
    fun provideDeepLinkService(): Bit4DeepLink {
        return Bit4DeepLink.Builder()
            .manager(Bit4DeepLinkGoogle())
            .build()
    }

}
