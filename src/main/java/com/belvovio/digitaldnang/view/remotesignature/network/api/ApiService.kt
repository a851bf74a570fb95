/*
 * Declares a Retrofit GET call whose full URL is supplied at call time. It returns the raw seed
 * response.
 */
package com.belvovio.digitaldnang.view.remotesignature.network.api

import com.belvovio.digitaldnang.view.remotesignature.network.responses.QrCodeSeedResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

interface ApiService {

    @GET
    suspend fun getSeed(@Url url: String): Response<QrCodeSeedResponse>

}
