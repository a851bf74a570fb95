/*
 * Shows a file handed over by the launching intent in one of three ways: as a PDF page rendered by
 * MuPDF, as a page in a WebView, or as a placeholder for types it does not render. For PDFs it
 * also lets the user drag a graphic-signature box over the page. onViewCreated works out the URI
 * and MIME type and copies content URIs into a temporary file. Signed envelopes are unwrapped
 * through UnwrapContentFileTask; other files go straight to prepareForPreview, which builds the
 * layout for the chosen visualization and then calls updateContent. PDF pages are opened and
 * rendered off the main thread, and their view updates are posted back with runOnUiThread.
 * calculateGraphicSignatureInformation converts the box's screen position into page coordinates
 * for the shared view model, while the box's address text arrives later through mResultReceiver.
 */
package com.belvovio.digitaldnang.view.fragments

import android.app.Activity
import android.app.ProgressDialog
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.text.format.DateFormat
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.ClientCertRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.artifex.mupdf.fitz.Document
import com.artifex.mupdf.fitz.PDFDocument
import com.artifex.mupdf.fitz.Page
import com.artifex.mupdf.fitz.android.AndroidDrawDevice
import com.belvovio.bit4signtool.selectors.CertificateSelector
import com.belvovio.bit4signtool.sign.extensions.GraphicSignatureUtils
import com.belvovio.bit4signtool.sign.models.SignatureConfiguration
import com.belvovio.bit4signtool.sign.models.SignatureImageType
import com.belvovio.bit4utils.io.FileUtils
import com.belvovio.bms.bit4analytics.Bit4Analytics
import com.belvovio.bms.bit4crash.Bit4Crash
import com.belvovio.bms.bit4locationmanager.Bit4LocationManager
import com.belvovio.bms.core.tasks.OnFailureListener
import com.belvovio.bms.core.tasks.OnSuccessListener
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.controller.exception.UnwrapContentFileException
import com.belvovio.digitaldnang.controller.manager.PreferencesManager
import com.belvovio.digitaldnang.controller.service.FetchAddressIntentService
import com.belvovio.digitaldnang.controller.task.AsyncTaskResult
import com.belvovio.digitaldnang.controller.task.CryptokiAsyncTask
import com.belvovio.digitaldnang.controller.task.UnwrapContentFileTask
import com.belvovio.digitaldnang.controller.utils.GraphicsUtility
import com.belvovio.digitaldnang.controller.web.DigitalDNAWebClient
import com.belvovio.digitaldnang.core.logger.BitLogger
import com.belvovio.digitaldnang.data.profiles.repository.ProfilesRepository
import com.belvovio.digitaldnang.extensions.getCertificateSelector
import com.belvovio.digitaldnang.model.BaseProfile
import com.belvovio.digitaldnang.view.TaskActivity
import com.belvovio.digitaldnang.view.home.models.HomeUiStateModel
import com.belvovio.digitaldnang.view.viewmodels.FilePreviewUiStateModel
import com.belvovio.digitaldnang.view.viewmodels.FilePreviewViewModel
import dagger.hilt.android.AndroidEntryPoint
import java.security.cert.CertificateEncodingException
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as its own touch listener for the signature box. It implements BaseFilePreviewFragment so
 * the host can ask for the box's placement through calculateGraphicSignatureInformation.
 */
@AndroidEntryPoint
class FilePreviewFragment(
        private val filePreviewFragmentListener: FilePreviewFragmentListener? = null
) : Hilt_FilePreviewFragment(), View.OnTouchListener, BaseFilePreviewFragment {

    companion object {
        /**
         * Upper zoom bound passed to pdfView.setMaxZoom when the PDF layout is built.
         */
        private const val MAX_SCALE_FACTOR = 8.0f

        /**
         * Extensions that are never previewed. They map to VisualizationTypes.NONE both in
         * onViewCreated and after unwrapping in getOriginalContent, and the entries keep the
         * leading dot because they are compared with FileUtils.getFileExtension results.
         */
        private val unknownExtensions by lazy {
            arrayOf(".docx", ".xlsx", ".pfx")
        }
    }

    @Inject lateinit var analyticsService: Bit4Analytics
    @Inject lateinit var crashService: Bit4Crash
    @Inject lateinit var locationService: Bit4LocationManager
    @Inject lateinit var logger: BitLogger
    @Inject lateinit var profilesRepository: ProfilesRepository

    private lateinit var mainLayout: RelativeLayout
    private lateinit var readLayout: RelativeLayout
    private lateinit var pdfView: TouchImageView
    private lateinit var webView: WebView
    private lateinit var fileNameView: TextView
    /**
     * Resolved lazily on first use, so the fragment must be attached by then; the cast throws
     * ClassCastException if the host activity is not a TaskActivity.
     */
    private val baseActivity by lazy { requireActivity() as TaskActivity }

    /**
     * MuPDF document opened in openRenderer; onDestroy releases it.
     */
    private var pdfDocument: Document? = null
    /**
     * Only one page stays loaded at a time; showPage destroys it before loading the next one.
     */
    private var mCurrentPage: Page? = null
    /**
     * Navigation target moved by the page buttons, whereas mCurrentPageIndex is the page actually
     * loaded and is used for the page label and the signature page.
     */
    private var currentPage: Int = 0
    private var mCurrentPageIndex: Int = 0
    /**
     * Page size in PDF units taken from the page bounds; calculateGraphicSignatureInformation uses
     * it as the ratio between screen pixels and page units, and it stays 0 until a page has
     * loaded.
     */
    private var mCurrentPageWidth: Int = 0
    private var mCurrentPageHeight: Int = 0
    /**
     * Raw screen coordinates of the previous touch event; each ACTION_MOVE measures its delta from
     * them.
     */
    private var mLastTouchX: Float = 0.0f
    private var mLastTouchY: Float = 0.0f
    private var initialX: Float = 0.0f
    private var initialY: Float = 0.0f
    /**
     * Lets ACTION_UP tell a tap from a drag: it still holds ACTION_DOWN only if no move arrived in
     * between.
     */
    private var lastAction: Int = 0
    /**
     * Default that each intent branch in onViewCreated overwrites.
     */
    private var mimeType: String = "application/pdf"

    /**
     * Set to initialScaling once the first page has been laid out and centred.
     */
    internal var mScaleFactor = 1.0f
    /**
     * Reused by centerBitmapIntoMatrix for every recentring instead of allocating a new matrix.
     */
    private val matrix = Matrix()
    /**
     * Filled from the sign-preview intent or from the view model observer; while it is null no
     * signature box is prepared and calculateGraphicSignatureInformation does nothing.
     */
    internal var signatureConfiguration: SignatureConfiguration? = null
    private var fileUri: Uri? = null

    /**
     * Chooses the layout prepareForPreview inflates; null or NONE both fall through to the
     * unknown-file layout.
     */
    private var visualizationType: VisualizationTypes? = null

    /**
     * Either the logo placeholder or the drawn-signature placeholder, depending on the preferred
     * signature image type.
     */
    internal var graphSignBox: ViewGroup? = null

    /**
     * Cleared after the first touch, so the bitmap bounds measured at that moment are reused for
     * every later drag.
     */
    private var shouldCalculateBounds = true

    /**
     * Ratio of view width to drawable width computed in centerBitmapIntoMatrix.
     */
    internal var initialScaling = 0f
    /**
     * Symmetric pan limits derived from maxX and maxY in centerBitmapIntoMatrix.
     */
    private var maxTop: Int = 0
    private var maxBottom: Int = 0
    private var maxLeft: Int = 0
    private var maxRight: Int = 0
    private var maxX: Int = 0
    private var maxY: Int = 0

    /**
     * Scoped to the activity, so it is shared with other fragments of the same activity.
     */
    private val viewModel by activityViewModels<FilePreviewViewModel>()

    /**
     * Decides in prepareForPreview whether the remote profile supplies the certificate shown in
     * the signature box.
     */
    private val uiStateModel = HomeUiStateModel()

    /**
     * Area of the rendered bitmap inside pdfView; a drag is applied only if the whole box stays
     * inside it.
     */
    private var parent: Rect? = null

    /**
     * A [ResultReceiver] for results sent by [FetchAddressIntentService].
     */
    private val mResultReceiver: ResultReceiver = object : ResultReceiver(Handler()) {
        // Receives the address found by the service. It writes the address into the fragment's
        // location text and into the signature configuration's geofence info, and into the box's
        // own location text when a box exists.
        override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
            val mAddressOutput = resultData.getString("com.infocamere.digitaldnang.RESULT_DATA_KEY")
            requireView().findViewById<TextView>(R.id.location).text = String.format(
                    Locale.getDefault(),
                    "%s %s",
                    getString(R.string.location_Label),
                    mAddressOutput
            )

            // Keeps the address with the signature configuration; the safe calls make this a no-op
            // when there is no configuration.
            signatureConfiguration?.graphicSignatureInfo?.geofenceInfo = SignatureConfiguration.GeofenceInfo(mAddressOutput)

            if (graphSignBox != null) {
                graphSignBox?.findViewById<TextView>(R.id.location)?.text = String.format(
                        Locale.getDefault(),
                        "%s %s",
                        getString(R.string.location_Label),
                        mAddressOutput
                )
            }
        }
    }

    /**
     * Releases MuPDF's native resources for the open document when the fragment goes away.
     */
    override fun onDestroy() {
        super.onDestroy()

        pdfDocument?.destroy()
    }

    /**
     * 34 is the request code prepareForPreview passes to requestLocationPermissions. The address
     * is fetched only when the first result is granted; cancelled requests arrive with empty
     * arrays, and every other case goes to the superclass.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == 34 && grantResults.isNotEmpty() && grantResults.first() == PackageManager.PERMISSION_GRANTED)
            requireAddressUpdate()
        else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_file_preview, container, false)
    }

    /**
     * Finds the file to show and picks how to show it; it must run before anything that reads
     * fileUri, mimeType or visualizationType.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mainLayout = view.findViewById(R.id.content_view)
        fileNameView = view.findViewById(R.id.fileNameView)

        /* Getting file passed by intent */
        val intent = requireActivity().intent
        val action = intent.action
        // SEND, VIEW, the sign-preview action and everything else each locate the URI and MIME
        // type differently.
        when (action) {
            Intent.ACTION_SEND -> {
                // A wildcard type is replaced by a type guessed from the URI string, and a missing
                // type defaults to text/plain.
                fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM)
                mimeType = intent.type ?: "text/plain"
                if (mimeType == "*/*")
                    mimeType = FileUtils.getMimeType(fileUri.toString())
            }
            Intent.ACTION_VIEW -> {
                // "Open with" gives the file as the intent's data (SignFromOtherAppActivity reads it there too).
                fileUri = intent.data ?: intent.getParcelableExtra(Intent.EXTRA_STREAM)
                mimeType = intent.type ?: "text/plain"
                if (mimeType == "*/*")
                    mimeType = FileUtils.getMimeType(fileUri.toString())
            }
            "com.belvovio.digitaldnang.SIGN_PREVIEW_ACTION" -> {
                // Get signature configuration
                signatureConfiguration = intent.getSerializableExtra("signature_configuration") as SignatureConfiguration?
                fileUri = signatureConfiguration!!.fileToSignPathAsUri
                mimeType = signatureConfiguration!!.fileToSignPath.mimeType
            }
            else -> {
                // Tries the stream extra first, then the data URI. The type is guessed from the
                // URI, and an explicit mime_type extra overrides that guess when extras are
                // present.
                fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM)
                if (fileUri == null)
                    fileUri = intent.data
                mimeType = FileUtils.getMimeType(
                    fileUri.toString()
                )

                if (intent.extras != null)
                    mimeType = intent.getStringExtra("mime_type") ?: mimeType
            }
        }

        /* Copying content data to a temporary file */
        if (fileUri?.scheme == ContentResolver.SCHEME_CONTENT) {
            try {
                val temp = FileUtils.saveTemporaryFileWithUriData(
                        requireContext(),
                        "ddna-",
                        fileUri
                )

                fileUri = Uri.parse(temp)

                mimeType = FileUtils.getMimeType(fileUri.toString())
            } catch (e: Exception) {
                crashService.log(e)

                baseActivity.showMessage(e.message, true)
            }
        }

        if (fileUri == null) {
            baseActivity.showMessage(
                    getString(R.string.generic_error_message),
                    true
            )
            baseActivity.finish()
            return
        }

        // Example: a file named contract.p7m arriving as application/octet-stream reaches the else
        // branch, where its extension ".p7m" sends it to getOriginalContent for unwrapping.
        when (mimeType) {
            "application/pdf" -> {
                visualizationType = VisualizationTypes.PDF
                prepareForPreview()
            }
            "application/pkcs7-mime", "application/x-pkcs7-mime" -> {
                getOriginalContent()
            }
            else -> {
                val extension = FileUtils.getFileExtension(fileUri?.path)

                if (arrayOf(".tsd", ".m7m", ".p7m").contains(extension)) {
                    getOriginalContent()
                } else {
                    visualizationType = if (unknownExtensions.contains(extension))
                        VisualizationTypes.NONE
                    else if (mimeType == "*/*")
                        VisualizationTypes.NONE
                    else
                        VisualizationTypes.WEBVIEW

                    prepareForPreview()
                }
            }
        }

        // Only StateForUpdateModel replaces the local configuration; other states are ignored.
        viewModel.signatureConfiguration.observe(viewLifecycleOwner) {
            when (it) {
                is FilePreviewUiStateModel.StateForUpdateModel -> {
                    signatureConfiguration = it.configuration
                }
                else -> {}
            }
        }
    }

    /**
     * Runs UnwrapContentFileTask on fileUri. On success the task's value is the unwrapped file's
     * URI; it replaces fileUri, refreshes the title and decides the visualization by extension
     * before prepareForPreview runs. Any failure shows the same generic access error naming the
     * wrapped URI.
     */
    private fun getOriginalContent() {
        val task = UnwrapContentFileTask(requireActivity() as Activity, getString(R.string.loading_file))
        task.setTaskCompletedListener(object : CryptokiAsyncTask.OnTaskCompletedListener {
            override fun taskCompleted(result: AsyncTaskResult<*>) {
                if (result.exception is UnwrapContentFileException) {
                    val ex = result.exception as UnwrapContentFileException
                    // The exception carries only a code, no message.
                    baseActivity.showMessage(
                        String.format(getString(R.string.file_access_error_generic), this@FilePreviewFragment.fileUri),
                        true
                    )
                } else {
                    if (result.exception != null) {
                        baseActivity.showMessage(
                            String.format(getString(R.string.file_access_error_generic), this@FilePreviewFragment.fileUri),
                            true
                        )
                    } else {
                        // The task's value must be a Uri; anything else throws ClassCastException
                        // here.
                        this@FilePreviewFragment.fileUri = result.value as Uri
                        updateFilenameTitle()

                        val extension = FileUtils.getFileExtension(fileUri!!.path)

                        visualizationType = when (extension) {
                            ".pdf" -> VisualizationTypes.PDF
                            in unknownExtensions -> VisualizationTypes.NONE
                            else -> VisualizationTypes.WEBVIEW
                        }

                        prepareForPreview()
                    }
                }
            }
        })

        // Started only after the listener is set, so the completion is always delivered to it.
        task.execute(fileUri)
    }

    private fun setupPageButtons(view: View) {
        view.findViewById<ImageButton>(R.id.prevPageButton).setOnClickListener { showPreviousPage() }
        view.findViewById<ImageButton>(R.id.nextPageButton).setOnClickListener { showNextPage() }
    }

    /**
     * Builds the view for visualizationType and then posts updateContent. The PDF branch also
     * fills the signature box, the WebView branch configures and loads the page, and any other
     * type gets the placeholder.
     */
    private fun prepareForPreview() {
        val inflater = LayoutInflater.from(requireContext())

        if (visualizationType == VisualizationTypes.PDF) {
            // Clearing mainLayout first means a repeated call replaces the earlier content instead
            // of stacking on top of it.
            var v = inflater.inflate(R.layout.content_pdf_signer, null)
            mainLayout.removeAllViews()
            mainLayout.addView(v)
            readLayout = requireView().findViewById(R.id.readLayout)

            setupPageButtons(v)

            /* Checking if want to sign drawing a graphical signature */
            pdfView = readLayout.findViewById(R.id.pdfView)
            pdfView.setBackgroundColor(Color.TRANSPARENT)
            pdfView.setMaxZoom(MAX_SCALE_FACTOR)
            // The signature box is hidden while the page is zoomed and reappears at base zoom.
            pdfView.setOnScaleImageViewListener {
                graphSignBox?.visibility = if (pdfView.isZoomed)
                    View.INVISIBLE
                else
                    View.VISIBLE
            }
            // The box is only prepared when the configuration asks for a graphic signature.
            if (signatureConfiguration?.isGraphicSignatureEnabled == true) {
                graphSignBox = when (PreferencesManager.getGraphicSignatureImageType()) {
                    SignatureImageType.LOGO -> requireView().findViewById(R.id.logo_sign_placeholder)
                    else -> requireView().findViewById(R.id.graph_sign_placeholder)
                }
                graphSignBox?.visibility = View.VISIBLE
                // Routes the box's touches to onTouch, which drags it.
                graphSignBox?.setOnTouchListener(this)

                // The remote profile's certificate is used only when there is no DigitalDNA key
                // profile but a remote profile exists; otherwise the selector extension is called
                // on null.
                val certificate = (
                    if (uiStateModel.hasDigitalDNAKeyProfile().not() && uiStateModel.hasRemoteProfile()) {
                        (this.profilesRepository.getRemoteProfile() as BaseProfile?)
                    } else {
                        null
                    }
                ).getCertificateSelector().getCertificate(CertificateSelector.CertificateUsage.FILESIGN)

                // Subject and issuer lines are filled only when a file-signing certificate was
                // found.
                if (certificate != null) {
                    try {
                        graphSignBox?.findViewById<TextView>(R.id.subject)?.run {
                            text = String.format(
                                    Locale.getDefault(),
                                    "%s %s",
                                    getString(R.string.name_Label),
                                    certificate.subjectName
                            )
                        }
                    } catch (e: CertificateEncodingException) {
                        e.printStackTrace()
                    }

                    try {
                        graphSignBox?.findViewById<TextView>(R.id.issuer)?.run {
                            text = String.format(
                                    Locale.getDefault(),
                                    "%s %s",
                                    getString(R.string.issuer_Label),
                                    certificate.issuerName
                            )
                        }
                    } catch (e: CertificateEncodingException) {
                        e.printStackTrace()
                    }
                }

                /* Getting logo image */
                graphSignBox?.findViewById<ImageView>(R.id.logo)?.run {
                    setImageBitmap(
                            PreferencesManager.getGraphicSignatureImageType().getBitmap(
                                    PreferencesManager.getBit4SignToolPreferences()
                            )
                    )
                }

                /* Signature reason if provided */
                val reason = graphSignBox?.findViewById<TextView>(R.id.reason)
                // The reason line is shown only when the sign tool preferences report the graphic
                // signature as enabled and available; without a stored reason it shows the
                // not-available text.
                if (GraphicSignatureUtils.isGraphicSignatureEnabledAndAvailable(
                                PreferencesManager.getBit4SignToolPreferences()
                        )
                ) {
                    /* Getting graphical signature reason */
                    val displayReason = PreferencesManager.getGraphicSignatureReason()?: /* No reason provided */ getString(R.string.not_available)

                    reason?.visibility = View.VISIBLE

                    if (reason != null) {
                        reason.text = String.format(Locale.getDefault(),
                                "%s %s",
                                getString(R.string.reason_Label),
                                displayReason)
                    }
                } else {
                    reason?.visibility = View.GONE
                }

                /* Signature location if provided */
                val location = graphSignBox?.findViewById<TextView>(R.id.location)
                if (PreferencesManager.getGraphicSignatureShowLocation()) {
                    location?.visibility = View.VISIBLE
                } else {
                    location?.visibility = View.GONE
                }

                /* Signature Date if provided */
                graphSignBox?.findViewById<TextView?>(R.id.date)?.run {
                    visibility =
                            if (PreferencesManager.getGraphicSignatureShowDate()) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }

                    if (visibility == View.VISIBLE) {
                        text = String.format(
                                Locale.getDefault(),
                                "%s %s",
                                getString(R.string.date_Label),
                                DateFormat.getDateFormat(this@FilePreviewFragment.requireContext()).format(Date())
                        )
                    }
                }

                /* Update address */
                if (location != null) {
                    if (location.visibility == View.VISIBLE) {
                        location.text = String.format(
                                Locale.getDefault(),
                                "%s %s",
                                getString(R.string.location_Label),
                                getString(R.string.not_available)
                        )

                        /* Check location permissions */
                        if (!checkLocationPermissions())
                            requestLocationPermissions(34)
                        else
                            requireAddressUpdate()
                    }
                }
            }
        } else if (visualizationType == VisualizationTypes.WEBVIEW) {
            val v = inflater.inflate(R.layout.content_filesigner, null)
            mainLayout.removeAllViews()
            mainLayout.addView(v)
            webView = requireView().findViewById(R.id.filewebview)
            // Remote WebView debugging is turned on only for debuggable builds.
            if (0 != (requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE))
                WebView.setWebContentsDebuggingEnabled(true)

            val webSettings = webView.settings
            // File access is needed to load the local file URL, while access from file URLs to
            // other files and origins stays off.
            webSettings.allowFileAccess = true
            webSettings.allowFileAccessFromFileURLs = false
            webSettings.allowUniversalAccessFromFileURLs = false

            val path = fileUri.toString()
            val url = if (path.startsWith("file://")) path else "file://$fileUri"
            webView.loadUrl(url)
            // 30 is the initial zoom as a percentage of the page's natural scale.
            webView.setInitialScale(30)

            webView.settings.javaScriptEnabled = true
            webView.settings.useWideViewPort = true
            webView.setBackgroundColor(Color.WHITE)

            val webViewClient = DigitalDNAWebClient()

            webViewClient.setPageLoadListener(object : DigitalDNAWebClient.onPageLoadListener {
                // Client certificate requests are declined, so the page loads without presenting
                // one.
                override fun onReceivedClientCertRequest(request: ClientCertRequest) {
                    request.ignore()
                }

                override fun onPageLoadError(url: String, errorCode: Int) {}

                override fun onPageLoadStart(url: String) {}

                // After loading, image, video and audio files get a style injected that sets the
                // page background to the accent colour. The type comes from the content resolver
                // for fileUri, and nothing is injected when it is unknown.
                override fun onPageLoadEnd(url: String) {
                    val resolver = requireContext().contentResolver
                    val fileType = resolver.getType(fileUri!!)

                    if (fileType != null)
                        if (fileType.contains("image") || fileType.contains("video") || fileType.contains("audio"))
                            webView.loadUrl("javascript:(function() {" +
                                    "var parent = document.getElementsByTagName('head').item(0);" +
                                    "var style = document.createElement('style');" +
                                    "style.type = 'text/homepage.css';" +
                                    // Tell the browser to BE a style sheet
                                    "style.innerHTML = 'body {background:#" + Integer.toHexString( resources.getColor(R.color.colorAccentDark) and 0xFFFFFF)  + " !important}';" +
                                    "parent.appendChild(style)})()");
                }
            })

            webView.webViewClient = webViewClient
            webView.settings.builtInZoomControls = true
            webView.settings.displayZoomControls = false
        } else {
            showUnknownFileUI(inflater)
        }

        // updateContent runs after the layout above has been attached.
        requireActivity().runOnUiThread { updateContent() }
    }

    /**
     * Placeholder for types that are not rendered, sized to fill mainLayout.
     */
    private fun showUnknownFileUI(inflater: LayoutInflater) {
        val v = inflater.inflate(R.layout.content_unknown_file_preview, null)
        v.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        mainLayout.removeAllViews()
        mainLayout.addView(v)
    }

    private fun updateFilenameTitle() {
        // isSelected is set because a TextView needs the selected state for marquee scrolling.
        fileNameView.text = FileUtils.getFileName(requireContext(), fileUri)
        fileNameView.isSelected = true
    }

    /**
     * For PDFs it shows a non-cancellable progress dialog, runs openRenderer on the Default
     * dispatcher and dismisses the dialog when that returns. checkPdf is true only for PAdES
     * signatures. The title is set here unless getOriginalContent already set it.
     */
    private fun updateContent() {
        if (visualizationType == VisualizationTypes.PDF) {
            lifecycleScope.launch {
                val alertDialog = ProgressDialog(requireActivity())
                alertDialog.setCanceledOnTouchOutside(false)
                alertDialog.setMessage(getString(R.string.loading_file))
                alertDialog.setCancelable(false)
                alertDialog.show()

                withContext(Dispatchers.Default) { openRenderer(signatureConfiguration?.type == SignatureConfiguration.SignatureType.PADES) }

                if (alertDialog.isShowing)
                    alertDialog.dismiss()
            }
        }

        if (fileNameView.text.isEmpty())
            updateFilenameTitle()
    }

    /**
     * Runs off the main thread, so its view changes are posted with runOnUiThread. A
     * password-protected PDF either gets a message (checkPdf) or the in-layout error with the
     * toolbar hidden. Otherwise it renders currentPage and reveals readLayout, and any exception
     * is logged and reported with the password-protected message.
     */
    internal fun openRenderer(checkPdf: Boolean) {
        try {
            /* Initializing MuPDF before opening the document */
            com.artifex.mupdf.fitz.Context.init()

            pdfDocument = PDFDocument.openDocument(fileUri!!.path)

            if (pdfDocument?.needsPassword() == true) {
                if (checkPdf)
                    baseActivity.showMessage(getString(R.string.document_password_protected), true)
                else
                    requireActivity().runOnUiThread {
                        requireView().findViewById<View>(R.id.pdfError).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.toolbar).visibility = View.INVISIBLE
                    }
            } else {
                showPage(currentPage)
                requireActivity().runOnUiThread { readLayout.visibility = View.VISIBLE }
            }
        } catch (e: Exception) {
            crashService.log(e)

            baseActivity.showMessage(getString(R.string.document_password_protected), true)
        }
    }

    /**
     * Drags the signature box while keeping it inside the rendered page. Example: a box at x=100
     * dragged 20 px right is tested at left=120 and moved only if that whole rectangle fits inside
     * parent; a move that would cross the edge is dropped, not clamped.
     */
    override fun onTouch(view: View, ev: MotionEvent?): Boolean {
        pdfView.invalidate()

        if (shouldCalculateBounds) {
            // The result is read as left, top, width and height of the bitmap inside pdfView, so
            // right and bottom are built by addition.
            val imageBoundaries = GraphicsUtility.getBitmapPositionInsideImageView(pdfView)

            val left = imageBoundaries[0]
            val top = imageBoundaries[1]
            val right = imageBoundaries[0] + imageBoundaries[2]
            val bottom = imageBoundaries[1] + imageBoundaries[3]

            parent = Rect(left, top, right, bottom)

            shouldCalculateBounds = false
        }

        // ev is force-unwrapped, so a null event throws here.
        when (ev!!.actionMasked) {
            MotionEvent.ACTION_DOWN -> {

                mLastTouchX = ev.rawX
                mLastTouchY = ev.rawY

                lastAction = MotionEvent.ACTION_DOWN
            }
            MotionEvent.ACTION_MOVE -> {
                val rawX = ev.rawX
                val rawY = ev.rawY

                val dx = rawX - mLastTouchX
                val dy = rawY - mLastTouchY

                val totalX = view.x + dx
                val totalY = view.y + dy

                mLastTouchX = rawX
                mLastTouchY = rawY

                // Candidate position of the box after this move, at its current size.
                val space = Rect((view.x + dx).toInt(), (view.y + dy).toInt(), (view.x + dx).toInt() + view.width, (view.y + dy).toInt() + view.height)

                if (parent?.contains(space) == true) {
                    view.x = totalX
                    view.y = totalY
                }

                lastAction = MotionEvent.ACTION_MOVE
            }
            MotionEvent.ACTION_UP -> {
                // Returns true for a tap and false once a drag has happened; any action other than
                // down, move or up returns false unhandled.
                return lastAction == MotionEvent.ACTION_DOWN
            }
            else -> return false
        }

        return true
    }

    /**
     * Updates the address in the UI.
     */
    private fun requireAddressUpdate() {
        // Asks for the last known location. On success the address service starts only if a
        // Geocoder backend is present, and failures are only logged. The request does not run
        // until execute is called.
        locationService.lastLocation
                .addOnSuccessListener(object : OnSuccessListener<Location> {
                    override fun onSuccess(location: Location) {
                        if (Geocoder.isPresent()) {
                            startIntentService(location)
                        }
                    }
                })
                .addOnFailureListener(object : OnFailureListener {
                    override fun onFailure(e: Throwable) {
                        Log.e(this@FilePreviewFragment.javaClass.name, "getLastLocation:addOnFailureListener", e)
                    }
                })
                .execute()
    }

    /**
     * Creates an intent, adds location data to it as an extra, and starts the intent service for
     * fetching an address.
     */
    private fun startIntentService(location: Location) {
        // Create an intent for passing to the intent service responsible for fetching the address.
        val intent = Intent(requireContext(), FetchAddressIntentService::class.java)

        // Pass the result receiver as an extra to the service.
        intent.putExtra("com.infocamere.digitaldnang.RECEIVER", mResultReceiver)

        // Pass the location data as an extra to the service.
        intent.putExtra("com.infocamere.digitaldnang.LOCATION_DATA_EXTRA", location)

        // Start the service.
        requireActivity().startService(intent)
    }

    /*
    * The scaling and matrix translations made by the Andrid ImageView, are not exposed by the API.
    * So we should rebuild the matrix , in order to have the PDF image centered into the ImageView.
    */
    internal fun centerBitmapIntoMatrix() {
        // Without a drawable there is nothing to centre, so it returns early.
        val d = this.pdfView.drawable?: return

        // eventually recenter the pdf into the view
        this.matrix.setRectToRect(
                RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
                RectF(0f, 0f, pdfView.width.toFloat(), pdfView.height.toFloat()),
                Matrix.ScaleToFit.CENTER)

        /*The matric is not a real one. we simulate a matrix by storing scaling factor , maxX and maxY limts. So to visualy icreasing and decreasing the scaling but in a range without imagescroll outside the ImageView Boundaries.*/

        pdfView.imageMatrix = matrix

        // Example: a 1080×1600 view showing a 2160×3000 drawable gives initialScaling 0.5, maxX =
        // 540 - 540 = 0 and maxY = 750 - 800 = -50.
        initialScaling = pdfView.width.toFloat() / d.intrinsicWidth
        maxX = (((d.intrinsicWidth * initialScaling).toInt()) / 2) - (pdfView.width / 2)
        maxY = (((d.intrinsicHeight * initialScaling).toInt()) / 2) - (pdfView.height / 2)

        // Left and top limits mirror right and bottom around the centre.
        maxLeft = maxX * -1
        maxRight = maxX
        maxTop = maxY * -1
        maxBottom = maxY
    }

    private fun showNextPage() {
        // On the last page this returns without changing anything.
        if (pdfDocument != null && currentPage == pdfDocument!!.countPages() - 1) {
            return
        }

        currentPage += 1

        showPage(currentPage)
    }

    private fun showPreviousPage() {
        // Already on the first page, so nothing changes.
        if (currentPage == 0) {
            return
        }

        currentPage -= 1

        showPage(currentPage)
    }

    /**
     * Renders one page into pdfView. It rejects indices outside 0 until the page count, swaps the
     * loaded page, measures it, rasterises it at a density-based scale and updates the page label
     * and buttons. It is called from openRenderer off the main thread and from the page buttons on
     * it.
     */
    private fun showPage(index: Int) {
        crashService.log("showing page: $index")

        if (pdfDocument == null) {
            return
        }

        val totalCount = pdfDocument!!.countPages()

        if (totalCount <= index || index < 0) {
            return
        }

        try {
            // Destroy page from renderer
            mCurrentPage?.destroy()
        } catch (e: Exception) {
            crashService.log(e)
            e.printStackTrace()
        }

        // -1 means no page was loaded before, so the first render takes the non-animated branch
        // below.
        val currentCachedIndex = if (mCurrentPage != null) mCurrentPageIndex else -1
        mCurrentPageIndex = index

        mCurrentPage = pdfDocument?.loadPage(index)

        val bounds = mCurrentPage?.bounds

        if (bounds != null) {
            // abs keeps the size positive whichever corner order the bounds report.
            mCurrentPageWidth = abs(bounds.x1 - bounds.x0).toInt()
            mCurrentPageHeight = abs(bounds.y1 - bounds.y0).toInt()
        }

        try {
            var scale: Float = GraphicsUtility.calculateBitmapScaleByScreenDensity(
                    requireActivity() as Activity, mCurrentPageWidth, mCurrentPageHeight, 2.0f
            )

            // A computed scale of 0 would give an empty bitmap, so 0.5 is used instead.
            if (scale == 0f) scale = 0.5f

            val ctm = com.artifex.mupdf.fitz.Matrix.Identity()
            ctm.scale(scale, scale)

            crashService.log("Bitmap Scale X: $scale")
            crashService.log("Bitmap Scale Y: $scale")

            val pdf = mCurrentPage
            val numPages = pdfDocument?.countPages()

            crashService.log("before AndroidDrawDevice.drawPage(pdf, identity)")

            // Rasterises on the calling thread; only the view updates below are posted to the UI
            // thread.
            val bitmap = AndroidDrawDevice.drawPage(pdf, ctm)

            crashService.log("after AndroidDrawDevice.drawPage(pdf, identity)")

            // When the page changes, moveBackward is true if the new index is higher, e.g. 2 to 3,
            // which selects exit_to_left and then enter_from_right. The box is hidden for the
            // transition.
            if (currentCachedIndex != index && currentCachedIndex >= 0) {
                val moveBackward = currentCachedIndex < index

                if (graphSignBox != null)
                    requireActivity().runOnUiThread { graphSignBox?.visibility = View.INVISIBLE }

                val exitAnimation = AnimationUtils.loadAnimation(
                        requireContext(),
                        if (moveBackward)
                            R.anim.exit_to_left
                        else
                            R.anim.exit_to_right
                )

                exitAnimation.duration = 100

                exitAnimation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) { graphSignBox?.visibility = View.INVISIBLE }
                    override fun onAnimationRepeat(animation: Animation) { }

                    // The new bitmap is set only when the enter animation finishes, so the old
                    // page is what slides out and back in; after that the box becomes visible
                    // again.
                    override fun onAnimationEnd(animation: Animation) {
                        val enterAnimation = AnimationUtils.loadAnimation(
                                requireContext(),
                                if (moveBackward)
                                    R.anim.enter_from_right
                                else
                                    R.anim.enter_from_left
                        )

                        enterAnimation.duration = 100

                        enterAnimation.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationEnd(animation: Animation) {
                                try {
                                    pdfView.setImageBitmap(bitmap)
                                    graphSignBox?.visibility = View.VISIBLE
                                } catch (ex: Exception) {
                                    crashService.log(ex)
                                    ex.printStackTrace()
                                }
                            }

                            override fun onAnimationRepeat(animation: Animation) { }
                            override fun onAnimationStart(animation: Animation) { }
                        })

                        pdfView.startAnimation(enterAnimation)
                    }
                })

                requireActivity().runOnUiThread { pdfView.startAnimation(exitAnimation) }
            } else {
                // On the first render the bitmap is set directly. A one-shot layout listener then
                // centres it once pdfView has a size and sets mScaleFactor to the resulting
                // initialScaling.
                requireActivity().runOnUiThread {
                    pdfView.setImageBitmap(bitmap)

                    pdfView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            centerBitmapIntoMatrix()

                            pdfView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            mScaleFactor = initialScaling
                        }
                    })
                }
            }

            // Example: on page index 4 of 5 the label reads page 5 of 5, the next button is
            // disabled and gone, and the previous button stays visible.
            requireActivity().runOnUiThread {
                requireView().findViewById<TextView>(R.id.currentPage).text = String.format(
                        Locale.getDefault(),
                        "%s %d %s %d",
                        getString(R.string.Page),
                        mCurrentPageIndex + 1,
                        getString(R.string.of),
                        pdfDocument?.countPages()
                )

                // With no document the bound falls back to 0, which disables the next button.
                requireView().findViewById<View>(R.id.nextPageButton).isEnabled = currentPage < (pdfDocument?.let { it.countPages() - 1 } ?: 0)
                requireView().findViewById<View>(R.id.prevPageButton).isEnabled = currentPage > 0

                requireView().findViewById<View>(R.id.nextPageButton).visibility = if (requireView().findViewById<View>(R.id.nextPageButton).isEnabled)
                    View.VISIBLE
                else
                    View.GONE

                requireView().findViewById<View>(R.id.prevPageButton).visibility = if (!requireView().findViewById<View>(R.id.prevPageButton).isEnabled)
                    View.GONE
                else
                    View.VISIBLE
            }
        } catch (e: Exception) {
            // Any failure while rendering shows the unable-to-read message.
            crashService.log(e)

            baseActivity.showMessage(
                    getString(R.string.unable_to_read_file),
                    true
            )
        }
    }

    /**
     * Converts the box's position in pdfView into PDF page units, measured upward from the page's
     * bottom-left corner. Example: a 600×800 page in a 1080×1600 view at left 0 and bottom 1600
     * scales to 1080×1440. A 270×200 box at x=108, y=1000 then gives bottom-left (60,
     * 320*800/1440=177) and size 150+30 by 111+10. The configuration is always passed on to the
     * view model.
     */
    override fun calculateGraphicSignatureInformation() {
        signatureConfiguration?.run {
            if (isGraphicSignatureEnabled) {
                var containerScaledWidth = pdfView.left
                val containerScaledHeight = pdfView.bottom
                var scaledWidth = pdfView.width
                // The page is first fitted to the view width; if that makes it taller than the
                // view, it is fitted to the height instead and centred horizontally.
                var scaledHeight = mCurrentPageHeight * scaledWidth / mCurrentPageWidth

                if (scaledHeight > pdfView.height) {
                    scaledHeight = pdfView.height
                    scaledWidth = mCurrentPageWidth * scaledHeight / mCurrentPageHeight
                    containerScaledWidth += (pdfView.width - scaledWidth) / 2
                }

                val totalSpaceOutHeight = pdfView.height - scaledHeight

                // The page is centred vertically, so half the unused height is subtracted from the
                // view's bottom to get the page's bottom edge on screen.
                val b = containerScaledHeight - totalSpaceOutHeight / 2

                val graphicSignatureBottomLeftX = ((graphSignBox!!.x - containerScaledWidth) * mCurrentPageWidth / scaledWidth).toInt()
                // Measured upward from the page bottom on screen, then scaled into page units
                // below.
                val graphicSignatureBottomLeftY = (b - (graphSignBox!!.y + graphSignBox!!.height)).toInt()
                val graphicSignatureSizeWidth = graphSignBox!!.width * mCurrentPageWidth / scaledWidth + 30
                val graphicSignatureSizeHeight = graphSignBox!!.height * mCurrentPageHeight / scaledHeight + 10

                graphicSignatureInfo.signatureRect.setBottomLeft(
                        Point(graphicSignatureBottomLeftX, graphicSignatureBottomLeftY * mCurrentPageHeight / scaledHeight)
                )

                graphicSignatureInfo.signatureRect.setSize(
                        Size(graphicSignatureSizeWidth, graphicSignatureSizeHeight)
                )

                // Uses the index of the page actually shown, not the navigation counter.
                graphicSignatureInfo.page = mCurrentPageIndex
            }

            viewModel.updateSignatureConfigurationForSigning(this)
        }
    }

    private enum class VisualizationTypes { PDF, WEBVIEW, NONE }

    /**
     * Callback the host can pass through the constructor to receive header and bar visibility
     * changes.
     */
    interface FilePreviewFragmentListener {
        fun onSetHeaderAndBarsVisibility(visible: Boolean)
    }
}
