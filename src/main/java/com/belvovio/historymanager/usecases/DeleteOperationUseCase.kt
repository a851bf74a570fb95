/*
 * Deletes one operation record by passing the entity unchanged to the repository and returning its
 * Boolean result.
 */
package com.belvovio.historymanager.usecases

import com.belvovio.historymanager.data.entities.OperationEntity
import com.belvovio.historymanager.repository.HistoryOperationsRepository
import javax.inject.Inject

class DeleteOperationUseCase @Inject constructor(private val repository: HistoryOperationsRepository) {

    suspend fun delete(entity: OperationEntity): Boolean {
        return repository.delete(entity)
    }

}
