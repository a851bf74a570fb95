package com.belvovio.digitaldnang.view.remotesignature.network

import com.belvovio.digitaldnang.DigitalDNAApplication
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.view.remotesignature.network.api.ApiService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Retrofit client of the remote signature services. Every call passes its absolute URL (read from
 * the scanned QR code), so the base URL, taken from the app's settings strings, is only a
 * required placeholder.
 */
class NetworkClient private constructor() {

    companion object {
        @Volatile
        private var instance: NetworkClient? = null

        @JvmStatic
        fun getInstance(): NetworkClient =
            instance ?: synchronized(this) { instance ?: NetworkClient().also { instance = it } }
    }

    private val lazyApiService: ApiService by lazy {
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
        Retrofit.Builder()
            .baseUrl(baseUrl())
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    fun getApiService(): ApiService = lazyApiService

    private fun baseUrl(): String {
        val url = DigitalDNAApplication.getAppContext().getString(R.string.ddna_url).trim()
        return if (url.endsWith("/")) url else "$url/"
    }
}
