/*
 * Runs a two-screen flow for signing several files in one batch. The list of files to sign lives
 * in signingFileList and is published through homeUiState. updateSignatureType and
 * proceedToSignature fill the shared signatureConfiguration, and proceedToSignature then moves
 * navigation to Results. onLoadResultsData turns the file list into result items and signs them
 * one by one, updating each item in place. Share and verify requests are sent as one-shot events
 * through sharableFiles and fileToVerify.
 */
package com.belvovio.digitaldnang.view.signatures

import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.belvovio.bit4signtool.exceptions.CryptokiException
import com.belvovio.bit4signtool.sign.models.SignatureConfiguration
import com.belvovio.bit4utils.io.FileUtils
import com.belvovio.digitaldnang.controller.manager.HistoryManager
import com.belvovio.digitaldnang.controller.service.WidgetProvider
import com.belvovio.digitaldnang.core.CoroutinesDispatcherProvider
import com.belvovio.digitaldnang.core.logger.BitLogger
import com.belvovio.digitaldnang.data.profiles.repository.ProfilesRepository
import com.belvovio.digitaldnang.view.signatures.manager.FileSignerManager
import com.belvovio.digitaldnang.view.signatures.models.SigningFileModel
import com.belvovio.digitaldnang.view.signatures.models.isCryptokiException
import com.belvovio.digitaldnang.view.signatures.models.isSuccess
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class MultiSignaturesViewModel @Inject constructor(
    private val fileSignerManager: FileSignerManager,
    private val profilesRepository: ProfilesRepository,
    private val logger: BitLogger,
    private val dispatcher: CoroutinesDispatcherProvider,
    application: Application
) : AndroidViewModel(application) {

    /**
     * Backing list for the home screen, changed in place; every home UI state built here is given
     * this same list instance.
     */
    private val signingFileList: MutableList<SigningFileModel> = mutableListOf()

    private val mutableNavigationState =
        MutableStateFlow<MultiSignatureNavigationState>(MultiSignatureNavigationState.Home)
    val navigationState: StateFlow<MultiSignatureNavigationState> = mutableNavigationState.asStateFlow()


    private val mutableHomeUiState =
        MutableStateFlow<HomeMultiSignatureUiState>(HomeMultiSignatureUiState.SigningFileList())
    /**
     * Replay of 1 gives new collectors the latest home state, and the upstream stays shared for
     * 5000 ms after the last collector leaves.
     */
    val homeUiState: SharedFlow<HomeMultiSignatureUiState> = mutableHomeUiState.shareIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5.seconds.inWholeMilliseconds),
        replay = 1
    )

    private val mutableResultsUiState =
        MutableStateFlow<ResultsMultiSignatureUiState>(ResultsMultiSignatureUiState.Signing)
    val resultsUiState: StateFlow<ResultsMultiSignatureUiState> = mutableResultsUiState.asStateFlow()

    /**
     * Compose snapshot list, so replacing an element at an index triggers recomposition; items are
     * never changed in place, only swapped for copies.
     */
    private val mutableResultsItemsState = mutableStateListOf<ResultsListItemState>()
    val resultsItemsState: List<ResultsListItemState> = mutableResultsItemsState

    /**
     * True only when every result item is selected; kept in sync by selectItem and toggleAllItems.
     */
    var allItemsSelected: MutableState<Boolean> = mutableStateOf(false)

    /**
     * No replay and no buffer, so files emitted while nothing is collecting are dropped.
     */
    private val mutableSharableFiles = MutableSharedFlow<List<String>>()
    val sharableFiles: SharedFlow<List<String>> = mutableSharableFiles.asSharedFlow()

    private val mutableFileToVerify = MutableSharedFlow<File>()
    val fileToVerify: SharedFlow<File> = mutableFileToVerify.asSharedFlow()

    /**
     * Collects the signature type and PIN across separate calls, and startSignature passes it to
     * the signer setup.
     */
    private var signatureConfiguration = SignatureConfiguration()

    /**
     * Replaces the whole list rather than merging, so files passed earlier but missing from files
     * are gone.
     */
    fun onUpdateHomeData(files: List<SigningFileModel>) {
        viewModelScope.launch(dispatcher.computation) {
            logger.debug("onUpdateHomeData() called::files size: ${files.size}")
            logger.debug("current signingFileList size: ${signingFileList.size}")
            signingFileList.clear()
            signingFileList.addAll(files)
            mutableHomeUiState.update {
                HomeMultiSignatureUiState.SigningFileList(
                    signingFiles = signingFileList
                )
            }
        }
    }

    fun refreshHomeData() {
        viewModelScope.launch(dispatcher.computation) {
            logger.debug("refreshHomeData() called :: current signingFileList size: ${signingFileList.size}")
            mutableHomeUiState.update {
                HomeMultiSignatureUiState.SigningFileList(
                    signingFiles = signingFileList
                ).apply {
                    logger.debug("refreshHomeData ----- updating ui state: $this")
                }
            }
        }
    }

    /**
     * If the model is not in the list, nothing is removed and no new home state is published.
     */
    fun removeSigningFile(signingFileModel: SigningFileModel) {
        viewModelScope.launch(dispatcher.computation) {
            if (signingFileList.contains(signingFileModel)) {
                signingFileList.remove(signingFileModel)
                mutableHomeUiState.update {
                    HomeMultiSignatureUiState.SigningFileList(
                        signingFiles = signingFileList
                    )
                }
            }
        }
    }

    fun updateSignatureType(signatureType: SignatureConfiguration.SignatureType) {
        signatureConfiguration.type = signatureType
    }

    /**
     * Only stores the PIN and switches navigation; signing starts later, when the results screen
     * calls onLoadResultsData.
     */
    fun proceedToSignature(pin: String) {
        signatureConfiguration.pin = pin
        mutableNavigationState.update { MultiSignatureNavigationState.Results }
    }

    /**
     * indexOf matches by equality, so an item that no longer matches the current element is
     * ignored. The new flag is taken from the passed item and negated. With 3 items and 2 already
     * selected, selecting the third sets allItemsSelected to true.
     */
    fun selectItem(item: ResultsListItemState) {
        viewModelScope.launch(dispatcher.computation) {
            val index = mutableResultsItemsState.indexOf(item)
            if (index >= 0) {
                mutableResultsItemsState[index] =
                    mutableResultsItemsState[index].copy(selected = !item.selected)
                allItemsSelected.value = mutableResultsItemsState.all { it.selected }
            }
        }
    }

    /**
     * Sets every item to the same flag and sets allItemsSelected directly instead of recomputing
     * it.
     */
    fun toggleAllItems(selected: Boolean) {
        viewModelScope.launch(dispatcher.computation) {
            for (i in 0 until mutableResultsItemsState.size) {
                mutableResultsItemsState[i] =
                    mutableResultsItemsState[i].copy(selected = selected)
            }
            allItemsSelected.value = selected
        }
    }

    fun onLoadResultsData() {
        // The size check runs before the launch, so once items exist, later calls neither rebuild
        // the list nor sign again.
        if (mutableResultsItemsState.size <= 0) {
            viewModelScope.launch(dispatcher.computation) {
                mutableResultsItemsState.addAll(
                    signingFileList.map {
                        ResultsListItemState(
                            state = ResultsListItemState.State.SIGNING,
                            signingFile = it
                        )
                    }
                )
                startSignature()
            }
        }
    }

    /**
     * Signs the items in list order, one at a time, inside a single coroutine.
     */
    private fun startSignature() {
        viewModelScope.launch(dispatcher.computation) {
            // The signer is set up once with the current profile and the collected configuration,
            // and the finally block below closes it.
            fileSignerManager.setup(profilesRepository.getCurrent(), signatureConfiguration)
            var errorCount = 0
            try {
                for (i in 0 until mutableResultsItemsState.size) {
                    val currentItem = mutableResultsItemsState[i]
                    val signingResult = fileSignerManager.sign(currentItem.signingFile)

                    // A Cryptoki PIN_ALERT stops the whole batch. A FatalError navigation state is
                    // emitted and the coroutine returns. The rest of the items stay in SIGNING
                    // state and resultsUiState is not updated, but finally still closes the
                    // signer.
                    if (signingResult.isCryptokiException &&
                        (signingResult.exception as CryptokiException).errorCode == CryptokiException.PIN_ALERT) {
                        mutableNavigationState.emit(
                            MultiSignatureNavigationState.FatalError(signingResult.errorMessage!!)
                        )
                        return@launch
                    }

                    // Each success advances the history badge count; each failure adds to
                    // errorCount.
                    val resultState = if (signingResult.isSuccess) {
                        HistoryManager.getInstance().advanceHistoryBadgeCount()
                        ResultsListItemState.State.SIGNED
                    } else {
                        errorCount++
                        ResultsListItemState.State.ERROR
                    }
                    // The item is swapped for a copy that holds the outcome, the signed file path
                    // and any error message.
                    mutableResultsItemsState[i] = mutableResultsItemsState[i].copy(
                        state = resultState,
                        signedFilePath = signingResult.signedFile,
                        errorMessage = signingResult.errorMessage
                    )
                }
                WidgetProvider.sendRefreshBroadcast(getApplication())
                mutableResultsUiState.update {
                    // Branches are checked in order. With 5 files, 0 failures gives Completed, 5
                    // failures give Errors, and 2 give SomeErrors(2). An empty list has 0 errors
                    // and so gives Completed.
                    when (errorCount) {
                        0 -> ResultsMultiSignatureUiState.Completed
                        mutableResultsItemsState.size -> ResultsMultiSignatureUiState.Errors
                        else -> ResultsMultiSignatureUiState.SomeErrors(errorCount)
                    }
                }
            } finally {
                fileSignerManager.close()
            }
        }
    }

    /**
     * When shareSelectedOnly is false, the filter keeps every item. Signed items give their signed
     * path. Any other item gives a temporary copy of its source URI with the "ddna-" prefix. Null
     * paths are dropped, and the list is emitted even if it ends up empty.
     */
    fun onShareFiles(shareSelectedOnly: Boolean) {
        viewModelScope.launch(dispatcher.io) {
            mutableSharableFiles.emit(
                resultsItemsState
                    .filter { !shareSelectedOnly || it.selected }
                    .mapNotNull {
                        when(it.state) {
                            ResultsListItemState.State.SIGNED -> it.signedFilePath
                            else -> FileUtils.saveTemporaryFileWithUriData(
                                getApplication(), "ddna-", it.signingFile.uri
                            )
                        }
                    }
            )
        }
    }

    /**
     * A null item is ignored, and nothing is emitted when the chosen path is null. Otherwise a
     * single-element list is sent.
     */
    fun onShareFile(item: ResultsListItemState?) {
        viewModelScope.launch(dispatcher.io) {
            item?.let {
                val shareableFilePath = when(it.state) {
                    ResultsListItemState.State.SIGNED -> it.signedFilePath
                    else -> FileUtils.saveTemporaryFileWithUriData(
                        getApplication(), "ddna-", it.signingFile.uri
                    )
                }
                shareableFilePath?.let { file -> mutableSharableFiles.emit(listOf(file)) }
            }
        }
    }

    /**
     * Only items with a signed file path produce a verify event; others are ignored.
     */
    fun onVerifyFile(item: ResultsListItemState?) {
        viewModelScope.launch(dispatcher.io) {
            item?.signedFilePath?.let {
                mutableFileToVerify.emit(File(it))
            }
        }
    }
}
