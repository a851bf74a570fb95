package com.belvovio.digitaldnang.view.history

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TabHost
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvovio.bit4utils.io.FileUtils
import com.belvovio.bms.bit4crash.Bit4Crash
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.controller.manager.HistoryManager
import com.belvovio.digitaldnang.controller.manager.PreferencesManager
import com.belvovio.digitaldnang.controller.service.WidgetProvider
import com.belvovio.digitaldnang.controller.utils.GraphicsUtility
import com.belvovio.digitaldnang.helpers.ShareActivityHelper
import com.belvovio.digitaldnang.helpers.VerifyActivityHelper
import com.belvovio.digitaldnang.model.SignedFile
import com.belvovio.digitaldnang.model.TokenOperation
import com.belvovio.digitaldnang.view.FilePreviewActivity
import com.belvovio.digitaldnang.view.lastposition.LastPositionActivity
import com.belvovio.digitaldnang.view.models.UiStateModel
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject

@AndroidEntryPoint
class HistoryOperationsActivity : Hilt_HistoryOperationsActivity(), ActivityCompat.OnRequestPermissionsResultCallback {
    @Inject lateinit var crashService: Bit4Crash

    private val viewModel: HistoryOperationsViewModel by viewModels()

    /**
     * Shared by both lists. It holds the row tapped in whichever actions dialog opened last, and
     * stays -1 until a row is tapped. The file handlers read it against filesAdapter, and the log
     * and map handlers read it against operationsAdapter.
     */
    private var selectedIndex = -1

    private lateinit var linearLayoutManager: LinearLayoutManager
    private var historydialog: AlertDialog? = null

    private lateinit var operationsAdapter: HistoryOperationsAdapter
    private lateinit var filesAdapter: HistoryOperationsAdapter

    @Inject
    lateinit var historyManager: HistoryManager

    override fun onCreate(savedInstanceState: Bundle?) {
        // Hilt injects crashService and historyManager inside this call, so neither may be used
        // before it.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        findViewById<View>(R.id.backButton).visibility = VISIBLE
        findViewById<ImageView>(R.id.header_image).setImageResource(R.drawable.ic_storico)

        setupTabHost()
        setupRecyclerViewOperations()
        setupRecyclerViewFiles()

        viewModel.uiOperationsState.observe(this) {
            updateOperationsUiState(it)
        }
        viewModel.uiDeleteOperationState.observe(this) {
            updateDeleteOperationUiState(it)
        }
        viewModel.uiFilesState.observe(this) {
            updateFilesUiState(it)
        }
    }

    override fun onStart() {
        super.onStart()
        // Resetta il contatore delle operazioni visualizzate
        historyManager.flushHistoryBadgeCount()
        // Carica lo storico delle operazioni
        if (requestStoragePermissions()) {
            loadOperations()
            loadSignedFiles()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only results for request code 127 are handled; any other code is left to the superclass
        // call above.
        if (requestCode == 127) {
            // Request for write storage permission.
            if (grantResults.isEmpty()) {
                // If user interaction was interrupted, the permission request is cancelled and you receive empty arrays.
                Log.d(HistoryOperationsActivity::class.java.simpleName, "User interaction was cancelled.")
            } else {
                // Every entry that is not a denied WRITE_EXTERNAL_STORAGE triggers a reload. A
                // result with two granted permissions therefore loads both lists twice.
                permissions.forEachIndexed { index, permission ->
                    if (permission == Manifest.permission.WRITE_EXTERNAL_STORAGE && grantResults[index] != PackageManager.PERMISSION_GRANTED ) {
                        showSnackBar(R.string.storage_permission_denied_explanation, R.string.settings)
                    } else {
                        loadOperations()
                        loadSignedFiles()
                    }
                }
            }
        }
    }

    private fun loadOperations() {
        // Verifca se visualizzare lo storico generale o la cronologia sul device corrente
        val viewAll = PreferencesManager.getHistoryShowAll()
        // Recupera il nome del device corrente
        val deviceName = if(viewAll) null else PreferencesManager.getCurrentDevice()?.name
        // Recupera la lista delle operazioni
        viewModel.getOperations(deviceName)
    }

    private fun loadSignedFiles() {
        // Recupera la lista delle file firmati
        viewModel.getSignedFiles()
    }

    private fun setupRecyclerViewOperations() {
        linearLayoutManager = LinearLayoutManager(this)
        // The show-all flag is read once here. A later change reaches loadOperations on the next
        // onStart, but this adapter keeps the old value until the activity is recreated.
        operationsAdapter = HistoryOperationsAdapter(PreferencesManager.getHistoryShowAll(), itemClickListener = { position ->
            showOperationActionsDialog(position)
        })
        findViewById<RecyclerView>(R.id.recyclerViewOperations).apply {
            adapter = operationsAdapter
            setHasFixedSize(true)
            layoutManager = linearLayoutManager
        }
    }

    private fun showOperationActionsDialog(position: Int) {
        // Salva l'indice dell'operazione selezionata
        selectedIndex = position
        // Dialog con le operazioni disponibili
        val historydialogBuilder = AlertDialog.Builder(this)
        val layoutView = layoutInflater.inflate(R.layout.dialog_log_item_actions, null)
        historydialogBuilder.setView(layoutView)
        historydialog = historydialogBuilder.create()
        // Se la localizzazione non e' disponibile, nascondi l'opzione di apertura della mappa
        val operation = operationsAdapter.getItem(position) as TokenOperation
        // equals compares boxed Doubles, so a null coordinate leaves the map option visible and
        // viewOnMap then shows the not-found toast. Only an exact 0.0/0.0 pair hides it.
        if ((0.0).equals(operation.latitude) && (0.0).equals(operation.longitude)) {
            layoutView.findViewById<View>(R.id.viewOnMap).visibility = GONE
        }
        // Mostra la finestra di dialogo con le operazioni disponibili
        try {
            // Failures while showing are logged and not rethrown, so the tap has no visible
            // effect.
            historydialog?.show()
        } catch (e: Exception) {
            crashService.log(e)
            e.message?.let { Log.e("errore", it) }
        }
    }

    private fun setupRecyclerViewFiles() {
        // A LayoutManager cannot be attached to two RecyclerViews, so each list gets a fresh
        // instance. After setup the field refers to the files list's manager.
        linearLayoutManager = LinearLayoutManager(this)
        filesAdapter = HistoryOperationsAdapter(PreferencesManager.getHistoryShowAll(), itemClickListener = { position ->
            showFileActionsDialog(position)
        })
        findViewById<RecyclerView>(R.id.recyclerViewFiles).apply {
            adapter = filesAdapter
            setHasFixedSize(true)
            layoutManager = linearLayoutManager
        }
    }

    private fun showFileActionsDialog(position: Int) {
        // Salva l'indice dell'file selezionata
        selectedIndex = position
        // Dialog con le operazioni disponibili
        val historydialogBuilder = AlertDialog.Builder(this)
        val layoutView = layoutInflater.inflate(R.layout.dialog_signed_file_actions, null)
        historydialogBuilder.setView(layoutView)
        historydialog = historydialogBuilder.create()
        // Mostra la finestra di dialogo con le operazioni disponibili
        try {
            historydialog?.show()
        } catch (e: Exception) {
            crashService.log(e)
            e.message?.let { Log.e("errore", it) }
        }
    }

    private fun setupTabHost() {
        // Configura le etichette della TabHost
        findViewById<TabHost>(R.id.tabHost).setup()
        // Prima etichetta
        val tabSpecFile = findViewById<TabHost>(R.id.tabHost).newTabSpec("file")
        tabSpecFile.setContent(R.id.tab1)
        tabSpecFile.setIndicator(getString(R.string.file_tab))
        findViewById<TabHost>(R.id.tabHost).addTab(tabSpecFile)
        // Seconda etichetta
        val tabSpecLog = findViewById<TabHost>(R.id.tabHost).newTabSpec("log")
        tabSpecLog.setContent(R.id.tab2)
        tabSpecLog.setIndicator(getString(R.string.operations_tab))
        findViewById<TabHost>(R.id.tabHost).addTab(tabSpecLog)
        // Personalizza l'aspetto della TabHost
        GraphicsUtility.setTabhostGraphics(this, findViewById(R.id.tabHost))
        // Gestisce gli eventi relativi al cambio di tab selezionata
        findViewById<TabHost>(R.id.tabHost).setOnTabChangedListener {
            // Ripristina l'aspetto delle tab all'originale
            GraphicsUtility.setTabhostGraphics(this, findViewById(R.id.tabHost))
        }
    }

    private fun updateOperationsUiState(uiState: UiStateModel<List<TokenOperation>>) {
        when (uiState) {
            is UiStateModel.Loading -> {
                // procedura in corso
            }
            is UiStateModel.Success -> {
                // Popola la lista con lo storico recuperato
                operationsAdapter.items = uiState.data
                // Se la cronologia NON e' vuota, mostra la lista
                if (operationsAdapter.itemCount > 0) {
                    findViewById<RecyclerView>(R.id.recyclerViewOperations).visibility = VISIBLE
                    findViewById<LinearLayout>(R.id.historyEmptyElement).visibility = GONE
                }
                // Altrimenti, mostra un messaggio
                else {
                    findViewById<RecyclerView>(R.id.recyclerViewOperations).visibility = GONE
                    findViewById<LinearLayout>(R.id.historyEmptyElement).visibility = VISIBLE
                }
            }
            is UiStateModel.Error -> {
                // visualizza messaggio di errore
                showMessage(uiState.exception.message, true)
            }
        }
    }

    private fun updateDeleteOperationUiState(uiState: UiStateModel<Boolean>) {
        when (uiState) {
            is UiStateModel.Loading -> {
                // procedura in corso
            }
            is UiStateModel.Success -> {
                // Verifica se la procedura e' riuscita
                if(uiState.data) {
                    // Ricarica la lista delle operazioni
                    loadOperations()
                } else {
                    // Messaggio di errore
                    showMessage(getString(R.string.delete_failed), true)
                }
            }
            is UiStateModel.Error -> {
                // visualizza messaggio di errore
                showMessage(uiState.exception.message, true)
            }
        }
    }

    private fun updateFilesUiState(uiState: UiStateModel<List<SignedFile>>) {
        when (uiState) {
            is UiStateModel.Loading -> {
                // procedura in corso
            }
            is UiStateModel.Success -> {
                // Popola la lista con lo storico recuperato
                filesAdapter.items = uiState.data
                // Se la cronologia NON e' vuota, mostra la lista
                if (filesAdapter.itemCount > 0) {
                    findViewById<RecyclerView>(R.id.recyclerViewFiles).visibility = VISIBLE
                    findViewById<LinearLayout>(R.id.historyFileEmptyElement).visibility = GONE
                }
                // Altrimenti, mostra un messaggio
                else {
                    findViewById<RecyclerView>(R.id.recyclerViewFiles).visibility = GONE
                    findViewById<LinearLayout>(R.id.historyFileEmptyElement).visibility = VISIBLE
                }
            }
            is UiStateModel.Error -> {
                // visualizza messaggio di errore
                showMessage(uiState.exception.message, true)
            }
        }
    }

    /**
     * Public with a single View parameter, the signature android:onClick handlers need. The
     * parameter itself is unused.
     */
    fun doPreview(v: View) {
        // Recupera il file con indice uguale a quello selezionato nella lista
        val signedFile = filesAdapter.getItem(selectedIndex) as SignedFile
        // Recupera il file da aprire
        val previewFile = if (signedFile.parentFilePath == null) signedFile.file else File(signedFile.parentFilePath)
        val showFileIntent = Intent(this@HistoryOperationsActivity, FilePreviewActivity::class.java)
        showFileIntent.action = "com.belvovio.digitaldnang.SIMPLE_PREVIEW_ACTION"
        showFileIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(previewFile))
        showFileIntent.putExtra("mime_type", FileUtils.getMimeType(previewFile))
        startActivity(showFileIntent)
        // Relies on showFileActionsDialog having created the dialog before this handler runs.
        historydialog!!.dismiss()
    }

    /**
     * Handles verify button click
     * @param v Current view
     */
    fun doVerify(v: View) {
        // Recupera il file con indice uguale a quello selezionato nella lista
        val signedFile = filesAdapter.getItem(selectedIndex) as SignedFile
        val filePath = signedFile.parentFilePath
        try {
            if (filePath != null) {
                // With a parent path, both paths are passed, signed file first and parent second.
                VerifyActivityHelper.verify(this@HistoryOperationsActivity, arrayOf(signedFile.file.path, filePath))
            } else {
                VerifyActivityHelper.verify(this@HistoryOperationsActivity, signedFile.file)
            }
        } catch (e: Exception) {
            crashService.log(e)
            showMessage(e.message, true)
        }
        historydialog!!.dismiss()
    }

    fun doShare(v: View) {
        // Recupera il file con indice uguale a quello selezionato nella lista
        val signedFile = filesAdapter.getItem(selectedIndex) as SignedFile
        val filePath = signedFile.parentFilePath
        try {
            if (filePath != null) {
                ShareActivityHelper.share(this@HistoryOperationsActivity, arrayOf(signedFile.file.path, filePath))
            } else {
                ShareActivityHelper.share(this@HistoryOperationsActivity, signedFile.file.path)
            }
        } catch (e: Exception) {
            crashService.log(e)
            showMessage(e.message, true)
        }
        historydialog!!.dismiss()
    }

    fun doDeleteFile(v: View) {
        // Finestra di dialogo per richiesta conferma eliminazione
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.titleDeleteDialog))
        builder.setMessage(getString(R.string.messageDeleteDialog))
        // @PositiveButton
        builder.setPositiveButton(R.string.yes) { dialog, _ ->
            if (historyManager.removeSignedFile(selectedIndex))
            {
                // Ricarica la lista dei file
                loadSignedFiles()
                // Aggiorna i widget con le informazioni sulle operazioni effettuate
                WidgetProvider.sendRefreshBroadcast(this)
                dialog.dismiss()
            } else {
                showMessage(applicationContext.getString(R.string.delete_failed), true)
            }
        }
        // @NegativeButton
        builder.setNegativeButton(R.string.no, null)
        builder.show()
        // The actions dialog closes as soon as the confirmation appears. The confirmation does not
        // depend on it.
        historydialog!!.dismiss()
    }
    
    fun doDeleteLogItem(v: View) {
        // Finestra di dialogo per richiesta conferma eliminazione
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.titleDeleteDialog))
        builder.setMessage(getString(R.string.messageDeleteDialog))
        // @PositiveButton
        builder.setPositiveButton(R.string.yes) { dialog, _ ->          
            val logItem =  operationsAdapter.getItem(selectedIndex) as TokenOperation
            // Rimuovi log relativo all'operazione selezionata
            viewModel.deleteOperation(logItem)
            dialog.dismiss()
        }
        // @NegativeButton
        builder.setNegativeButton(R.string.no, null)
        builder.show()
        historydialog!!.dismiss()
    }

    fun viewOnMap(v: View) {
        val operation = operationsAdapter.getItem(selectedIndex) as TokenOperation
        val latitude = operation.latitude
        val longitude = operation.longitude
        // Se la localizzazione e' disponibile, visualizza su mappa
        if (latitude != null && longitude != null) {
            val i = Intent(this@HistoryOperationsActivity, LastPositionActivity::class.java)
            i.putExtra("latitude", latitude)
            i.putExtra("longitude", longitude)
            i.action = "token_operations"
            startActivity(i)
        } else {
            Toast.makeText(this, resources.getString(R.string.location_not_found), Toast.LENGTH_SHORT).show()
        }
        historydialog!!.dismiss()
    }

}
