/*
 * Verifies a signed file and shows its result. When showFileInfo gets file info, it stores the
 * file URI, takes an optional source file URI from the launch intent and runs VerifierTask. On
 * success it fills the signature list, starts RenderInPdfTask to build a report and bumps the
 * widget counters. On failure it logs the event, shows a message and finishes. verifyFileUri,
 * sourceFileUri and pdfFile are shared by these steps, and the report button is enabled only once
 * pdfFile is set.
 */
package com.belvovio.digitaldnang.view.verifier.ui.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvovio.bit4signtool.models.FileInfo
import com.belvovio.bit4signtool.verifiers.exceptions.VerifierException
import com.belvovio.bit4signtool.verifiers.nodes.QDigitSign
import com.belvovio.bit4signtool.verifiers.nodes.XMLNode
import com.belvovio.bit4utils.io.FileUtils
import com.belvovio.bms.bit4analytics.Bit4Analytics
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.controller.manager.WidgetCounterManager
import com.belvovio.digitaldnang.controller.task.AsyncTaskResult
import com.belvovio.digitaldnang.controller.task.CryptokiAsyncTask
import com.belvovio.digitaldnang.controller.utils.StorageUtils
import com.belvovio.digitaldnang.extensions.toAnalyticsEvent
import com.belvovio.digitaldnang.model.GAnalyticsEvent
import com.belvovio.digitaldnang.view.FilePreviewActivity
import com.belvovio.digitaldnang.view.verifier.results.VerifierTaskResult
import com.belvovio.digitaldnang.view.verifier.tasks.RenderInPdfTask
import com.belvovio.digitaldnang.view.verifier.tasks.VerifierTask
import com.belvovio.digitaldnang.view.verifier.ui.detailsignatures.VerifierDetailSignaturesActivity
import com.belvovio.digitaldnang.view.verifier.ui.home.adapters.VerifierDetailsAdapter
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.util.TreeMap
import javax.inject.Inject

@AndroidEntryPoint
class VerifierHomeActivity : Hilt_VerifierHomeActivity() {
	companion object {
		@JvmStatic
		fun newIntent(context: Context): Intent {
			return Intent(context, VerifierHomeActivity::class.java)
		}
	}

	@Inject
	lateinit var analyticsService: Bit4Analytics

	/**
	 * Set only in showFileInfo, then used for verifying, rendering, previewing and error messages.
	 */
	private var verifyFileUri: Uri? = null

	/**
	 * Filled from the launch intent when a separate source file is given; the preview prefers it
	 * over the verified file.
	 */
	private var sourceFileUri: Uri? = null

	/**
	 * Stays null until RenderInPdfTask returns a File; it decides whether the report button is
	 * enabled.
	 */
	private var pdfFile: File? = null

	private lateinit var adapter: VerifierDetailsAdapter

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_verifier_home)

		configureIconHeader()
		configureList()
		configureButtonPreview()

		// pdfFile is still null here, so this first call disables the report button.
		updateUI()
	}

	override fun onResume() {
		super.onResume()

		// The refresh only matters once a report exists; before that the button is already
		// disabled.
		if (pdfFile != null) {
			updateUI()
		}
	}

	/**
	 * Null file info ends the screen with an error. The URIs must be set before doVerify, because
	 * their values are passed to the task when it runs.
	 */
	override fun showFileInfo(fileInfo: FileInfo?, formattedFileSize: String?) {
		if (fileInfo != null) {
			findViewById<TextView>(R.id.textViewFileName).text = fileInfo.name

			verifyFileUri = Uri.parse(fileInfo.path)
			loadSourceFileUriIfExists(fileInfo)
			doVerify()
		} else {
			showMessage(getString(R.string.file_access_error_filenotfound), true)
			finish()
		}
	}

	private fun configureList() {
		adapter = VerifierDetailsAdapter(this)
		// Each click passes one item's node list and the file name on to the detail screen.
		adapter.itemClickListener = { item, fileName -> navigateToDetailSignatures(item, fileName) }

		val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
		recyclerView.layoutManager = LinearLayoutManager(this)
		recyclerView.setHasFixedSize(true)
		recyclerView.adapter = adapter
		recyclerView.addItemDecoration(
			DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
				setDrawable(getDrawable(R.drawable.list_items_divider)!!)
			})
	}

	private fun configureButtonPreview() {
		findViewById<Button>(R.id.buttonFilePreview).setOnClickListener {
			showPreview()
		}
	}

	private fun showPreview() {
		// The source file is shown if one was given; otherwise the verified file is shown.
		val fileUri = sourceFileUri ?: verifyFileUri
		if (fileUri != null) {
			val intent = Intent(this, FilePreviewActivity::class.java)
			intent.action = "com.belvovio.digitaldnang.SIMPLE_PREVIEW_ACTION"
			intent.putExtra(Intent.EXTRA_STREAM, fileUri)
			intent.putExtra(
				"mime_type", FileUtils.getMimeType(
					fileUri.path!!)
			)
			startActivity(intent)
		}
	}

	private fun updateUI() {
		findViewById<Button>(R.id.buttonShowReport).isEnabled = pdfFile != null
	}

	@Suppress("DEPRECATION")
	private fun loadSourceFileUriIfExists(fileInfo: FileInfo) {
		// A list of exactly two URIs sets the second one as the source; a list of any other size
		// leaves sourceFileUri null. With no list, a single EXTRA_STREAM URI is used if there is
		// one.
		val actionSendUris: ArrayList<Uri>? = intent.getParcelableArrayListExtra(
			Intent.EXTRA_STREAM)
		if (actionSendUris != null) {
			if (actionSendUris.size == 2) {
				sourceFileUri = actionSendUris[1]
			}
		} else {
			val actionSourceUri: Uri? = intent.getParcelableExtra(Intent.EXTRA_STREAM)
			actionSourceUri?.let {
				sourceFileUri = it
			}
		}
	}

	private fun doVerify() {
		val operationDescription = getString(R.string.validating_file)
		VerifierTask(
			this, operationDescription
		).apply {
			setTaskCompletedListener(object : CryptokiAsyncTask.OnTaskCompletedListener {
				override fun taskCompleted(result: AsyncTaskResult<*>?) {
					val taskResult = result?.value

					if (taskResult is VerifierTaskResult) {
						logEvent(true)

						// A VerifierTaskResult is expected to hold qDigitSign, the digest and the
						// file name; the !! calls throw if any of them is null.
						val qDigitSign = taskResult.qDigitSign!!

						loadDetails(qDigitSign)
						val verifyFileDigest = taskResult.verifyFileDigest!!
						// Rendering starts only after a successful verification, because it needs
						// the result and the digest.
						startRenderInPdf(qDigitSign, verifyFileDigest)

						val verifyFilename = taskResult.verifyFilename!!
						updateValidationsCounters(verifyFilename)
					} else {
						val taskException = result?.exception

						val errorMessage: String?

						if (taskException is VerifierException) {
							errorMessage = StorageUtils.getFileAccessErrorMessage(
								taskException.error,
								verifyFileUri.toString()
							)
						} else if (taskException != null) {
							errorMessage = taskException.message
						} else {
							errorMessage = String.format(
								getString(R.string.file_access_error_verification),
								FileUtils.getFileNameAndExtensionOnly(
									verifyFileUri.toString()
								)
							)
						}

						logEvent(false)

						showMessage(errorMessage, true)
						finish()
					}
				}
			})
		}.execute(verifyFileUri, sourceFileUri)
	}

	private fun startRenderInPdf(qDigitSign: QDigitSign, verifyFileDigest: String) {
		val task = RenderInPdfTask(this)
		task.setTaskCompletedListener(object : CryptokiAsyncTask.OnTaskCompletedListener {
			override fun taskCompleted(result: AsyncTaskResult<*>?) {
				// A result that is not a File is ignored, so the report button stays disabled.
				val targetFile = result?.value as? File
				if (targetFile != null) {
					pdfFile = targetFile
					// The click listener is attached only once a report file exists.
					configureRenderInPdfButton()
					updateUI()
				}
			}
		})
		task.execute(qDigitSign, verifyFileUri.toString(), verifyFileDigest)
	}

	private fun logEvent(hasResult: Boolean) {
		// The event is sent with an empty first argument, and the flag marks success or failure.
		val gaEvent = GAnalyticsEvent.verify("", hasResult)
		val bit4AnalyticsEvent = gaEvent.toAnalyticsEvent()

		analyticsService.logEvent(bit4AnalyticsEvent)
	}

	private fun updateValidationsCounters(fileUri: String) {
		// The MIME type is taken from the file name. Both PKCS#7 types count as P7M, and any other
		// type updates no counter.
		when (FileUtils.getMimeType(fileUri)) {
			"application/pdf" -> WidgetCounterManager.getInstance()
				.updatePDFValidationsCount()
			"text/xml" -> WidgetCounterManager.getInstance().updateXMLValidationsCount()
			"application/x-pkcs7-mime" -> WidgetCounterManager.getInstance().updateP7MValidationsCount()
			"application/pkcs7-mime" -> WidgetCounterManager.getInstance().updateP7MValidationsCount()
		}
	}

	private fun loadDetails(result: QDigitSign) {
		// The adapter expects a TreeMap keyed by Int, so the cast throws if the map is another
		// kind.
		adapter.setMap(result.map as TreeMap<Int, List<XMLNode>>)
	}

	private fun configureRenderInPdfButton() {
		findViewById<Button>(R.id.buttonShowReport).setOnClickListener {
			val intent = Intent(this@VerifierHomeActivity, FilePreviewActivity::class.java)
			intent.action = "com.belvovio.digitaldnang.SIMPLE_PREVIEW_ACTION"

			// pdfFile is read again at click time; if it is null, nothing is started.
			pdfFile?.also {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(it))
				intent.putExtra("mime_type", FileUtils.getMimeType(it))

				startActivity(intent)
			}
		}
	}

	private fun navigateToDetailSignatures(treeNodes: List<XMLNode>, fileName: String) {
		startActivity(VerifierDetailSignaturesActivity.newIntent(this, fileName, treeNodes))
	}
}
