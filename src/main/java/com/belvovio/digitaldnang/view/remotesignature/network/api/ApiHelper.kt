package com.belvovio.digitaldnang.view.remotesignature.network.api

import com.belvovio.digitaldnang.view.remotesignature.network.responses.QrCodeSeedResponse
import retrofit2.Response

/**
 * Thin layer over [ApiService], used by the repositories.
 */
class ApiHelper(private val apiService: ApiService) {

    suspend fun getSeed(url: String): Response<QrCodeSeedResponse> = apiService.getSeed(url)
}
