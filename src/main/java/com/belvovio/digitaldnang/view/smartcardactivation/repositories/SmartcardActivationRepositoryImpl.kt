/*
 * Turns the activation POST into a Result: any exception from the call, such as a network error,
 * becomes Failure through runCatching.
 */
package com.belvovio.digitaldnang.view.smartcardactivation.repositories

import com.belvovio.digitaldnang.view.smartcardactivation.network.api.SmartcardActivationApi
import javax.inject.Inject

class SmartcardActivationRepositoryImpl @Inject constructor(
    private val apiService: SmartcardActivationApi
) : SmartcardActivationRepository {

    override suspend fun activateSmartcard(serialNumber: String): Result<Boolean> = runCatching {
        val response = apiService.activateSmartcard(serialNumber)
        // Bodies are not used; close them so the connection can be reused.
        response.body()?.close()
        response.errorBody()?.close()
        // isSuccessful covers codes 200 to 299, so a 404 yields Success(false), not Failure.
        response.isSuccessful
    }

}
