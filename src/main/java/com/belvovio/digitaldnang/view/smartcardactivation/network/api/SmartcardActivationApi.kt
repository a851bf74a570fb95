package com.belvovio.digitaldnang.view.smartcardactivation.network.api

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The activation server. Relative to the base URL in the string resource
 * smartcard_activation_server_url.
 */
interface SmartcardActivationApi {

    /**
     * Reports that the smartcard with this serial number has been activated. Any 2xx answer means
     * the server recorded it; the body is not read.
     */
    @POST("smartcards/{serialNumber}/activation")
    suspend fun activateSmartcard(@Path("serialNumber") serialNumber: String): Response<ResponseBody>

}
