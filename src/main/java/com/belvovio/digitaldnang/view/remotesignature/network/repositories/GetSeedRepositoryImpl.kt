/*
 * Implements the seed repository by passing the URL unchanged to the injected helper and returning
 * its Retrofit response as is.
 */
package com.belvovio.digitaldnang.view.remotesignature.network.repositories

import com.belvovio.digitaldnang.view.remotesignature.network.api.ApiHelper
import com.belvovio.digitaldnang.view.remotesignature.network.responses.QrCodeSeedResponse
import retrofit2.Response

class GetSeedRepositoryImpl(private val apiHelper: ApiHelper) : GetSeedRepository {

    override suspend fun getSeed(url: String): Response<QrCodeSeedResponse> = apiHelper.getSeed(url)

}
