/*
 * Fetches operation records by rendering a filter state as condition text for the repository.
 */
package com.belvovio.historymanager.usecases

import com.belvovio.historymanager.data.entities.OperationEntity
import com.belvovio.historymanager.filters.OperationFilterState
import com.belvovio.historymanager.repository.HistoryOperationsRepository
import javax.inject.Inject

class ListOperationsUseCase @Inject constructor(private val repository: HistoryOperationsRepository) {
    /**
     * The default filter state has status 0 and no name fields, so it yields "status = 0".
     */
    suspend fun list(filterState: OperationFilterState = OperationFilterState()) : List<OperationEntity> {
        return repository.getList(filterState.toString())
    }
}
