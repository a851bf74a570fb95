/*
 * Forwards each call to ApiService; opening a session, closing it and signing a hash all go
 * through the same makeRequest endpoint, so only the request body tells them apart.
 */
package com.belvovio.arubaremoteidentity.network.api

import okhttp3.RequestBody
import retrofit2.http.Body

class ApiHelper(
    private val apiService: ApiService
) {

    suspend fun getCertificates(body: RequestBody) =
        apiService.getCertificates(body)

    suspend fun openSession(@Body body: RequestBody) =
        apiService.makeRequest(body)

    suspend fun closeSession(@Body body: RequestBody) =
        apiService.makeRequest(body)

    suspend fun signHash(@Body body: RequestBody) =
        apiService.makeRequest(body)

    suspend fun sendSuccessCreationDevice(
        url: String,
        @Body body: RequestBody
    ) =
        apiService.sendSuccessCreationDevice(url, body)
}
