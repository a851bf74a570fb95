/*
 * Declares the Retrofit endpoints: three SOAP calls posted as text/xml to one fixed path, and one
 * JSON post to a URL supplied on each call.
 */
package com.belvovio.arubaremoteidentity.network.api

import com.belvovio.arubaremoteidentity.models.results.OpenSessionResult
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface ApiService {

    /**
     * The SOAPAction header is sent under two spellings, each with an empty quoted value.
     */
    @POST("/ArubaSignService/ArubaSignService")
    @Headers("SOAPAction: \"\"", "Soapaction: \"\"", "Content-Type: text/xml")
    suspend fun getCertificates(@Body body: RequestBody): Response<Map<*, *>>

    @POST("/ArubaSignService/ArubaSignService")
    @Headers("SOAPAction: \"\"", "Soapaction: \"\"", "Content-Type: text/xml")
    suspend fun openSession(@Body body: RequestBody): OpenSessionResult

    @POST("/ArubaSignService/ArubaSignService")
    @Headers("SOAPAction: \"\"", "Soapaction: \"\"", "Content-Type: text/xml")
    suspend fun makeRequest(@Body body: RequestBody): Response<*>

    @POST
    @Headers("Content-Type: application/json")
    suspend fun sendSuccessCreationDevice(
        @Url url: String,
        @Body body: RequestBody
    ): Response<Void>
}
