/*
 * Builds the objects behind smartcard activation: an OkHttpClient with fixed timeouts, a
 * SmartcardActivationApi made by Retrofit on that client, a repository over the API, and the work
 * scheduler.
 */
package com.belvovio.digitaldnang.view.smartcardactivation.di

import com.belvovio.digitaldnang.DigitalDNAApplication
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.view.smartcardactivation.SmartcardActivationWorkerScheduler
import com.belvovio.digitaldnang.view.smartcardactivation.network.api.SmartcardActivationApi
import com.belvovio.digitaldnang.view.smartcardactivation.repositories.SmartcardActivationRepository
import com.belvovio.digitaldnang.view.smartcardactivation.repositories.SmartcardActivationRepositoryImpl
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

/**
 * All bindings are unscoped: each activation worker gets its own client, API and repository.
 */
@InstallIn(SingletonComponent::class)
@Module
object SmartcardActivationModule {

    /**
     * Used for the connect, read and write timeouts alike. A connection attempt, or any single
     * read or write, that stalls for 30 seconds throws, and the repository returns that as a
     * Failure.
     */
    private const val TIMEOUT_SECONDS = 30L

    @Provides
    fun provideCMSActivationOkHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build()
    }

    @Provides
    fun provideSmartcardActivationApi(okHttpClient: OkHttpClient): SmartcardActivationApi {
        // The server address is a setting (string resource), not part of the code.
        val baseUrl = DigitalDNAApplication.getAppContext().getString(R.string.smartcard_activation_server_url)
        // Retrofit rejects a base URL whose path lacks a trailing slash, hence the slash added
        // below. With it, a base ending in /v1 keeps v1 when the API's relative path is resolved
        // against it. No converter factory is needed, because Retrofit reads ResponseBody itself.
        return Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .client(okHttpClient)
            .build()
            .create(SmartcardActivationApi::class.java)
    }

    @Provides
    fun provideSmartcardActivationRepository(apiServices: SmartcardActivationApi): SmartcardActivationRepository {
        return SmartcardActivationRepositoryImpl(apiServices)
    }

    @Provides
    fun provideSmartcardActivationWorkerScheduler(): SmartcardActivationWorkerScheduler {
        return SmartcardActivationWorkerScheduler()
    }

}
