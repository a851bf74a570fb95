/*
 * Removes the stored operations for one device name through a single repository call and returns
 * its success flag.
 */
package com.belvovio.historymanager.usecases

import com.belvovio.historymanager.repository.HistoryOperationsRepository
import javax.inject.Inject

class DeleteOperationsByDeviceUseCase @Inject constructor(
    private val repository: HistoryOperationsRepository) {

    suspend fun delete(deviceName: String): Boolean {
        return repository.deleteByDeviceName(deviceName)
    }
}
