/*
 * Fetches the seed response for a URL through the repository and publishes its progress as
 * LiveData of CoroutineResource values, running the call on the IO dispatcher.
 */
package com.belvovio.digitaldnang.view.remotesignature.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.belvovio.digitaldnang.view.remotesignature.network.repositories.GetSeedRepositoryImpl
import com.belvovio.digitaldnang.view.remotesignature.network.responses.QrCodeSeedResponse
import com.belvovio.digitaldnang.view.remotesignature.utilities.CoroutineResource

import kotlinx.coroutines.Dispatchers

import retrofit2.Response

class QrCodeReaderViewModel(private val getSeedRepositoryImpl: GetSeedRepositoryImpl) :
    ViewModel() {


    /**
     * Each call builds a new LiveData whose block starts when it gains an active observer, so
     * every getSeed call makes its own request.
     */
    fun getSeed(url: String): LiveData<CoroutineResource<Response<QrCodeSeedResponse>>> =
        liveData(Dispatchers.IO) {
            // Observers see LOADING first, then SUCCESS or ERROR.
            emit(CoroutineResource.loading(null))
            try {
                val seed = getSeedRepositoryImpl.getSeed(url)
                // The whole Response is wrapped, not just its body, so observers read status and
                // body from it.
                emit(CoroutineResource.success(seed))
            } catch (exception: Exception) {
                // Errors carry no data, and an exception with a null message gets a fixed fallback
                // text.
                emit(
                    CoroutineResource.error(
                        null,
                        exception.message ?: "Error Occurred!"
                    )
                )
            }
        }
}
