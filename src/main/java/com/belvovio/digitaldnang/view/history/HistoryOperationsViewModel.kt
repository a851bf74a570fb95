/*
 * Loads, deletes and shows the operation history, and lists signed files, for a screen that
 * watches three LiveData streams. Each public call launches a coroutine on the computation
 * dispatcher. It first publishes Loading, then Success with the result or Error with the caught
 * exception. Every state change is switched onto uiContext before the LiveData value is set.
 * getOperations first moves any operations still held by HistoryManager into the history store and
 * then lists them, so entries that fail to move are retried on the next call.
 */
package com.belvovio.digitaldnang.view.history

import android.app.Application
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.belvovio.digitaldnang.Constants
import com.belvovio.digitaldnang.controller.manager.HistoryManager
import com.belvovio.digitaldnang.core.CoroutinesDispatcherProvider
import com.belvovio.digitaldnang.core.mappers.Mapper
import com.belvovio.digitaldnang.extensions.getUserDefinedDeviceName
import com.belvovio.digitaldnang.model.SignedFile
import com.belvovio.digitaldnang.model.TokenOperation
import com.belvovio.digitaldnang.view.models.UiStateModel
import com.belvovio.historymanager.data.entities.OperationEntity
import com.belvovio.historymanager.filters.OperationFilterState
import com.belvovio.historymanager.usecases.DeleteOperationUseCase
import com.belvovio.historymanager.usecases.InsertOperationUseCase
import com.belvovio.historymanager.usecases.ListOperationsUseCase
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HistoryOperationsViewModel @Inject constructor(
    application: Application,
    private val listUseCase: ListOperationsUseCase,
    private val deleteUseCase: DeleteOperationUseCase,
    private val mapperEntityToModel: Mapper<OperationEntity, TokenOperation>,
    private val mapperModelToEntity: Mapper<TokenOperation, OperationEntity>,
    private val historyManager: HistoryManager,
    private val insertOperationUseCase: InsertOperationUseCase,
    private val dispatcherProvider: CoroutinesDispatcherProvider
) : AndroidViewModel(application) {

    /**
     * Joins the scope's context with the ui dispatcher, so the withContext blocks below set
     * LiveData values on that dispatcher rather than on the computation one.
     */
    private val uiContext = viewModelScope.coroutineContext + dispatcherProvider.ui

    private val _uiOperationsState = MutableLiveData<UiStateModel<List<TokenOperation>>>()
    val uiOperationsState: LiveData<UiStateModel<List<TokenOperation>>> = _uiOperationsState

    private val _uiDeleteOperationState = MutableLiveData<UiStateModel<Boolean>>()
    val uiDeleteOperationState: LiveData<UiStateModel<Boolean>> = _uiDeleteOperationState

    private val _uiFilesState = MutableLiveData<UiStateModel<List<SignedFile>>>()
    val uiFilesState: LiveData<UiStateModel<List<SignedFile>>> = _uiFilesState

    /**
     * Moves operations kept by HistoryManager into the operation history,
     * removing each one from HistoryManager once it has been inserted.
     **/
    private suspend fun migrateOldOperationsIfExists() {
        val old = historyManager.operations
        // With nothing left in HistoryManager, migration is skipped and no device name is read.
        if (old.size > 0) {
            // Read once and stamped as softwareId on every migrated entity.
            val deviceName = getApplication<Application>().applicationContext.getUserDefinedDeviceName()
            val migratedEntities: List<OperationEntity> = old.map {
                // Maps the old type to a numeric identifierType, for example SSLAUTH to 3 and
                // CHANGEPIN to 1. Any other type becomes -1 and is still migrated.
                val type = when (it.type) {
                    Constants.OperationType.SSLAUTH -> 3
                    Constants.OperationType.UNLOCKPIN -> 2
                    Constants.OperationType.CHANGEPIN -> 1
                    else -> -1
                }
                // Each entity gets a new random UUID. Both date and dateAdded take the old date,
                // address is left null and status starts at 0.
                OperationEntity(
                    uuid = UUID.randomUUID(),
                    identifierType = type,
                    date = it.date,
                    identityName = it.device,
                    latitude = it.latitude,
                    longitude = it.longitude,
                    address = null,
                    description = it.value,
                    dateAdded = it.date,
                    status = 0,
                    softwareId = deviceName
                )
            }
            // Counts the entries removed so far, so each removal index matches the entry's
            // position once earlier entries are gone. For example, with three entries where only
            // the second fails, removals go to 0 and then 2 - 1 = 1, and the failed entry stays
            // behind.
            var removed = 0
            migratedEntities.forEachIndexed { index: Int, operation: OperationEntity ->
                val inserted = insertOperationUseCase.insert(operation)
                if (inserted) {
                    historyManager.removeOperation(index - removed)
                    removed++
                }
            }
        }
    }

    /**
     * A null prefix is passed straight into the filter. Migration runs before listing, so moved
     * entries show up in this same result.
     */
    fun getOperations(deviceNamePrefix: String? = null) {
        viewModelScope.launch(viewModelScope.coroutineContext + dispatcherProvider.computation) {
            withContext(uiContext) { updateOperationsUiState(UiStateModel.Loading()) }
            try {
                migrateOldOperationsIfExists()
                val entities =
                    listUseCase.list(OperationFilterState(identityNamePrefix = deviceNamePrefix))
                val models = entities.map { entity -> mapperEntityToModel.mapFrom(entity) }
                withContext(uiContext) { updateOperationsUiState(UiStateModel.Success(models)) }
            } catch (e: Exception) {
                withContext(uiContext) { updateOperationsUiState(UiStateModel.Error(e)) }
            }
        }
    }

    /**
     * The model is mapped back to an entity before deletion. Success carries the use case's
     * Boolean, which can be false without any exception.
     */
    fun deleteOperation(operation: TokenOperation) {
        viewModelScope.launch(viewModelScope.coroutineContext + dispatcherProvider.computation) {
            withContext(uiContext) { updateDeleteOperationUiState(UiStateModel.Loading()) }
            try {
                val entity = mapperModelToEntity.mapFrom(operation)
                val deleted = deleteUseCase.delete(entity)
                withContext(uiContext) { updateDeleteOperationUiState(UiStateModel.Success(deleted)) }
            } catch (e: Exception) {
                withContext(uiContext) {
                    updateDeleteOperationUiState(
                        UiStateModel.Error(e)
                    )
                }
            }
        }
    }

    fun getSignedFiles() {
        viewModelScope.launch(viewModelScope.coroutineContext + dispatcherProvider.computation) {
            withContext(uiContext) { updateFilesUiState(UiStateModel.Loading()) }
            try {
                // Signed files come straight from HistoryManager and take no part in the migration
                // above.
                val files = historyManager.signedFiles
                withContext(uiContext) { updateFilesUiState(UiStateModel.Success(files)) }
            } catch (e: Exception) {
                withContext(uiContext) { updateFilesUiState(UiStateModel.Error(e)) }
            }
        }
    }

    /**
     * These setters assign value directly, so callers switch to uiContext first. Tests can call
     * them directly to set a state.
     */
    @VisibleForTesting
    internal fun updateOperationsUiState(state: UiStateModel<List<TokenOperation>>) {
        _uiOperationsState.value = state
    }

    @VisibleForTesting
    internal fun updateDeleteOperationUiState(state: UiStateModel<Boolean>) {
        _uiDeleteOperationState.value = state
    }

    @VisibleForTesting
    internal fun updateFilesUiState(state: UiStateModel<List<SignedFile>>) {
        _uiFilesState.value = state
    }
}
