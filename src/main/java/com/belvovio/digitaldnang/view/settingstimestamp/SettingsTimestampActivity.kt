/*
 * Shows the user's saved timestamp providers in a list. The user can delete one by swiping and
 * then confirming, or add one through a bottom sheet that offers a QR scan or manual entry. Each
 * resume reads the repository again and refills the adapter, and the list or the empty-state views
 * are shown depending on whether the adapter holds any item. A deletion goes to the repository
 * first and reaches the adapter only when the repository reports success. The bottom sheet is
 * built once in onCreate and must exist before it is opened there or dismissed in onPause.
 */
package com.belvovio.digitaldnang.view.settingstimestamp

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvovio.bit4signtool.timestamp.data.datasource.TimestampProviderDataSource
import com.belvovio.bit4signtool.timestamp.data.datasource.TimestampProviderDataSourceImpl
import com.belvovio.bit4signtool.timestamp.data.repository.TimestampProviderRepository
import com.belvovio.bit4signtool.timestamp.data.repository.TimestampProviderRepositoryImpl
import com.belvovio.bit4signtool.timestamp.models.TimestampProviderModel
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.view.TaskActivity
import com.belvovio.digitaldnang.view.settingstimestamp.adapter.TimestampProviderAdapter
import com.belvovio.digitaldnang.view.settingstimestamp.callback.SwipeToDeleteCallback
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 *
 * Activity che gestisce la visualizzazione della lista di provider di marche temporali
 * impostati dall'utente
 */
class SettingsTimestampActivity : TaskActivity() {

    /**
     * Assigned by configureBottomSheet during onCreate; opening or closing it before then would
     * throw, because the property is lateinit.
     */
    private lateinit var bottomSheetDialog: BottomSheetDialog

    companion object {
        private const val EXTRA_SHOW_ADD_SELECTION = "EXTRA_SHOW_ADD_SELECTION"

        @JvmStatic
        @JvmOverloads
        fun newIntent(context: Context, showAddSelection: Boolean? = false): Intent {
            val intent = Intent(context, SettingsTimestampActivity::class.java)
            intent.putExtra("EXTRA_SHOW_ADD_SELECTION", showAddSelection)
            return intent
        }
    }

    /**
     * Built on first use with the application context, so the data source does not keep a
     * reference to this activity.
     */
    private val providersRepository: TimestampProviderRepository by lazy {
        val dataSource: TimestampProviderDataSource = TimestampProviderDataSourceImpl(applicationContext)
        TimestampProviderRepositoryImpl(dataSource)
    }


    private val providerAdapter: TimestampProviderAdapter by lazy { TimestampProviderAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_timestamp)

        configureHeader()
        configureProvidersList()
        configureButtonAddProvider()
        configureBottomSheet()

        // Must run after configureBottomSheet, since openBottomSheet uses the dialog that call
        // creates.
        if (intent.getBooleanExtra(EXTRA_SHOW_ADD_SELECTION, false)) {
            openBottomSheet()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading here picks up providers added or edited in the screens this activity starts,
        // once the user comes back.
        updateProvidersList()
    }

    override fun onPause() {
        super.onPause()
        closeBottomSheet()
    }

    private fun configureProvidersList() {
        // Lets links inside the empty-state text respond to taps.
        findViewById<TextView>(R.id.textViewEmptyState).movementMethod = LinkMovementMethod.getInstance()

        findViewById<RecyclerView>(R.id.recyclerViewProviders).run {
            layoutManager = LinearLayoutManager(this@SettingsTimestampActivity, RecyclerView.VERTICAL, false)
            setHasFixedSize(true)
            adapter = providerAdapter
        }

        // Tapping a row opens the edit screen for that provider.
        providerAdapter.onClickListener = ::startEditTimestampActivity

        val swipeToDeleteHandler = SwipeToDeleteCallback(this) { position ->
            val timestampProviderModel = providerAdapter.getItem(position)
            confirmDeleteProvider(position, timestampProviderModel) {
                // On true the adapter has already dropped the row, so only the empty state needs
                // rechecking; for example, deleting the only provider leaves zero items and shows
                // the empty-state views.
                if (it) {
                    toggleProvidersListVisibility(providerAdapter.getItemCount() > 0)
                } else {
                    // Redraws the row so a swiped item slides back into place when the deletion is
                    // cancelled or fails.
                    providerAdapter.notifyItemChanged(position)
                }
            }
        }

        ItemTouchHelper(swipeToDeleteHandler).attachToRecyclerView(findViewById<RecyclerView>(R.id.recyclerViewProviders))
    }

    /**
     * Mostro un dialog in cui mi chiede conferma per l'eliminazione di un provider
     * se viene eliminato il provider, chiamo l'onDeleted con true
     */
    private fun confirmDeleteProvider(
        position: Int,
        timestampProviderDomain: TimestampProviderModel,
        onDeleted: (Boolean) -> Unit
    ) {
        val dialogBuilder = AlertDialog.Builder(this).setTitle(R.string.Information)
        val message = String.format(getString(R.string.delete_timestamp_provider_message), timestampProviderDomain.name)
        dialogBuilder.setMessage(message)
            .setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()

                if (deleteProvider(position, timestampProviderDomain)) {
                    onDeleted(true)
                } else {
                    // TODO gestire il caso di errore durante l'eliminazione
                    onDeleted(false)
                }
            }
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
                onDeleted(false)
            }
            .setOnCancelListener { onDeleted(false) }
            .show()
    }

    private fun toggleProvidersListVisibility(visible: Boolean) {
        if (visible) {
            findViewById<RecyclerView>(R.id.recyclerViewProviders).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textViewEmptyState).visibility = View.GONE
            findViewById<Button>(R.id.buttonInfoAruba).visibility = View.GONE
            findViewById<Button>(R.id.buttonInfoInfoCert).visibility = View.GONE
        } else {
            // INVISIBLE hides the list but keeps its space in the layout.
            findViewById<RecyclerView>(R.id.recyclerViewProviders).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.textViewEmptyState).visibility = View.VISIBLE
            findViewById<Button>(R.id.buttonInfoAruba).visibility = View.VISIBLE
            findViewById<Button>(R.id.buttonInfoInfoCert).visibility = View.VISIBLE
        }
    }

    private fun deleteProvider(position: Int, timestampProviderDomain: TimestampProviderModel): Boolean {

        // Removal is by provider name, and the adapter changes only after the repository confirms,
        // which keeps the two in step.
        return if (providersRepository.delete(timestampProviderDomain.name)) {
            providerAdapter.deleteItem(position)
            true
        } else {
            false
        }
    }

    private fun configureHeader() {
        findViewById<ImageView>(R.id.header_image).setImageResource(R.drawable.ic_timestamp)
    }

    private fun configureButtonAddProvider() {
        findViewById<Button>(R.id.buttonAddProvider).setOnClickListener { openBottomSheet() }
    }

    private fun configureBottomSheet() {
        bottomSheetDialog = showModalDialog(
            getString(R.string.choose_timestamp_format),
            intArrayOf(
                R.string.scan_qrcode,
                R.string.manual,
                R.string.cancel
            ),
            null
        ) { _, resId ->
            when (resId) {
                // Both add options start another screen and then, if this activity was started for
                // a result, finish it so the caller regains control.
                R.string.scan_qrcode -> {
                    startQRCodeReaderActivity()
                    finishActivityIfHasParent()
                }
                R.string.manual -> {
                    startEditTimestampActivity()
                    finishActivityIfHasParent()
                }
                R.string.cancel -> {
                    closeBottomSheet()
                }
            }
        }
    }

    private fun updateProvidersList() {
        providerAdapter.providers = providersRepository.getAll()
        toggleProvidersListVisibility(providerAdapter.getItemCount() > 0)
    }

    /**
     * With no model the edit screen opens for a new provider; with one, the third argument is true
     * and the screen opens to edit that provider.
     */
    private fun startEditTimestampActivity(timestampProviderDomain: TimestampProviderModel? = null) {
        startActivity(SettingsEditTimestampActivity.newIntent(this, timestampProviderDomain, timestampProviderDomain != null))
    }

    private fun startQRCodeReaderActivity() {
        startActivity(SettingsTimestampQRCodeReaderActivity.newIntent(this))
    }

    private fun finishActivityIfHasParent() {
        // callingActivity is non-null only when this activity was started for a result, so a plain
        // launch stays open.
        if (callingActivity != null) {
            finish()
        }
    }

    private fun openBottomSheet() {
        bottomSheetDialog.show()
    }

    private fun closeBottomSheet() {
        bottomSheetDialog.dismiss()
    }

    /**
     * Public with a single View parameter, the shape a layout onClick attribute needs; any view
     * other than the two info buttons returns without starting anything.
     */
    fun openUrl(view: View) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = when (view.id) {
            R.id.buttonInfoAruba -> Uri.parse("https://www.aruba.it/listino-marche-temporali.aspx")
            R.id.buttonInfoInfoCert -> Uri.parse("https://www.firma.infocert.it/prodotti/marche-temporali.php")
            else -> return
        }
        startActivity(intent)
    }
}
