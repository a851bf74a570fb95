/*
 * Abstracts fetching a QR-code seed response from a caller-supplied URL as a suspending call.
 */
package com.belvovio.digitaldnang.view.remotesignature.network.repositories

import com.belvovio.digitaldnang.view.remotesignature.network.responses.QrCodeSeedResponse
import retrofit2.Response

interface GetSeedRepository {

    suspend fun getSeed(url: String): Response<QrCodeSeedResponse>

}
