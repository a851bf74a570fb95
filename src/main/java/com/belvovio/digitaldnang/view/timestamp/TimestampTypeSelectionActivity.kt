/*
 * Screen that timestamps one file: it shows the file's details, lets the user pick a format and
 * provider, and runs TimestampFileTask. selectedFileInfo is the state shared between showFileInfo,
 * which sets it, and the Continue click, which reads it. Continue is enabled again each time a
 * format selection fires. The task's completion listener logs an analytics event, shows a message
 * and always finishes the activity.
 */
package com.belvovio.digitaldnang.view.timestamp

import android.os.Bundle
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import com.belvovio.bit4signtool.models.FileInfo
import com.belvovio.bit4signtool.timestamp.models.TimestampProviderModel
import com.belvovio.bit4signtool.timestamp.models.TimestaperMakerResult
import com.belvovio.bms.bit4analytics.Bit4Analytics
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.controller.manager.HistoryManager
import com.belvovio.digitaldnang.controller.service.WidgetProvider
import com.belvovio.digitaldnang.controller.task.AsyncTaskResult
import com.belvovio.digitaldnang.controller.task.CryptokiAsyncTask
import com.belvovio.digitaldnang.controller.task.TimestampFileTask
import com.belvovio.digitaldnang.extensions.toAnalyticsEvent
import com.belvovio.digitaldnang.model.GAnalyticsEvent
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class TimestampTypeSelectionActivity : Hilt_TimestampTypeSelectionActivity() {

    /**
     * Filled in by Hilt; read only in logEvent.
     */
    @Inject
    lateinit var analyticsService: Bit4Analytics

    /**
     * Stays null until showFileInfo receives a non-null FileInfo; until then a Continue tap does
     * nothing.
     */
    private var selectedFileInfo: FileInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before any findViewById call, including the spinner lookups the base class
        // makes later in onStart.
        setContentView(R.layout.activity_timestamp_type_selection)

        configureButtonContinue()
    }


    override fun onTimestampFormatSelected(format: String) {
        // The format value itself is ignored; only provider validity decides the button state.
        findViewById<Button>(R.id.buttonContinue).isEnabled = selectionIsValid()
    }

    private fun configureButtonContinue() {
        // This runs in onCreate, before the base onStart attaches the provider adapter, so the
        // button normally starts disabled.
        findViewById<Button>(R.id.buttonContinue).isEnabled = selectionIsValid()

        findViewById<Button>(R.id.buttonContinue).setOnClickListener {
            // Validity is checked again at click time because the selection may have changed since
            // the button was enabled.
            if (selectionIsValid() && selectedFileInfo != null){
                startTimestamping(selectedFileInfo!!)
            }
        }
    }

    override fun showFileInfo(fileInfo: FileInfo?, formattedFileSize: String?) {
        // A null fileInfo leaves the earlier labels and selectedFileInfo unchanged.
        fileInfo?.let {
            findViewById<TextView>(R.id.fileName).text = fileInfo.name
            findViewById<TextView>(R.id.fileType).text = fileInfo.mimeType
            selectedFileInfo = fileInfo
        }

        formattedFileSize?.let {
            findViewById<TextView>(R.id.fileSize).text = formattedFileSize
        }
    }

    private fun logEvent(success: Boolean) {
        // Uses hard casts, so both spinners must have a selection. This holds here because
        // logEvent only runs after a task started with a valid selection.
        val format = findViewById<Spinner>(R.id.spinnerTimestampFormats).selectedItem as String
        val providerUrl = (findViewById<Spinner>(R.id.spinnerTimestampProvider).selectedItem as TimestampProviderModel).url
        val event = GAnalyticsEvent.timestamp(format, providerUrl, success)
        analyticsService.logEvent(event.toAnalyticsEvent())
    }

    private fun startTimestamping(fileInfo: FileInfo){
        val timestampFileTask = TimestampFileTask(this)

        timestampFileTask.setTaskCompletedListener(object: CryptokiAsyncTask.OnTaskCompletedListener{

            // Failure covers three paths: an exception, a null value, or a null result. Only a
            // non-null value with no exception counts as success.
            override fun taskCompleted(asyncTaskResult: AsyncTaskResult<*>?) {
                val result = asyncTaskResult
                if (result != null) {
                    result.exception?.let {
                        logEvent(false)
                        showMessage(it.message, true)
                    } ?: run {
                        val timestamperResult = result.value as TimestaperMakerResult?

                        timestamperResult?.let {
                            logEvent(true)
                            // On success, the history badge is bumped and the widget refreshed
                            // before the message that carries the source and timestamped files.
                            HistoryManager.getInstance().advanceHistoryBadgeCount()
                            WidgetProvider.sendRefreshBroadcast(this@TimestampTypeSelectionActivity)
                            showMessage(getString(R.string.timestamp_success), it.timestampedFile, it.sourceFile)
                        } ?: run {
                            logEvent(false)
                            showMessage(getString(R.string.timestamp_failed), true)
                        }
                    }
                } else {
                    logEvent(false)
                    showMessage(getString(R.string.timestamp_failed), true)
                }
                // Runs on every path, after the message has been shown.
                finish()
            }
        })
        // The argument order is file, format string, then provider model, using the same casts as
        // logEvent.
        timestampFileTask.execute(fileInfo, findViewById<Spinner>(R.id.spinnerTimestampFormats).selectedItem as String, findViewById<Spinner>(R.id.spinnerTimestampProvider).selectedItem as TimestampProviderModel)
    }
}
