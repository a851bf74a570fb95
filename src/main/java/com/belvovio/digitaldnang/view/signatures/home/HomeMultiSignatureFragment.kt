package com.belvovio.digitaldnang.view.signatures.home

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.belvovio.bit4idotp.OTPData
import com.belvovio.bit4utils.io.FileUtils
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.controller.manager.PreferencesManager
import com.belvovio.digitaldnang.core.logger.BitLogger
import com.belvovio.digitaldnang.data.profiles.repository.ProfilesRepository
import com.belvovio.digitaldnang.view.managers.SignatureModeManager
import com.belvovio.digitaldnang.view.signatures.MultiSignaturesViewModel
import com.belvovio.digitaldnang.view.signatures.home.composables.HomeMultiSignatureRoot
import com.belvovio.digitaldnang.view.signatures.models.SigningFileModel
import com.belvovio.digitaldnang.view.theming.DigitalDNATheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * First screen of the multi-signature flow: lists the files to sign and lets the user choose the
 * signature type. "Sign" asks for the DigitalDNA Key PIN (or, when the key is not around and a
 * remote identity is configured, offers the remote signature), then the view model moves on to
 * the results screen.
 */
@AndroidEntryPoint
class HomeMultiSignatureFragment : Hilt_HomeMultiSignatureFragment() {

    companion object {
        private const val FILES_ARG = "_files_"
        private const val AUTHENTICATION_REQUEST_CODE = 130

        @JvmStatic
        fun newInstance(files: ClipData): HomeMultiSignatureFragment =
            HomeMultiSignatureFragment().apply {
                arguments = Bundle().apply { putParcelable(FILES_ARG, files) }
            }
    }

    @Inject
    lateinit var signatureModeManager: SignatureModeManager

    @Inject
    lateinit var profilesRepository: ProfilesRepository

    @Inject
    lateinit var logger: BitLogger

    private val viewModel: MultiSignaturesViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This fragment's manager is its own instance (the binding is unscoped): set it up as the
        // activity sets up its one, before "Sign" uses it.
        signatureModeManager.setup(requireActivity() as com.belvovio.digitaldnang.view.TaskActivity, profilesRepository)
        val files = filesArgument()
        // The files are handed to the view model once; afterwards (back from the results, or
        // recreated) the view model already holds them.
        if (files != null && savedInstanceState == null) {
            viewModel.onUpdateHomeData(readSigningFiles(files))
            arguments?.remove(FILES_ARG)
        } else {
            viewModel.refreshHomeData()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.compose_view_layout, container, false)
        val composeView = view.findViewById<ComposeView>(R.id.composeView)
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        composeView.setContent {
            DigitalDNATheme {
                HomeMultiSignatureRoot(
                    viewModel,
                    { onSignPressed() },
                    { requireActivity().finishAfterTransition() }
                )
            }
        }
        return view
    }

    @Suppress("DEPRECATION")
    private fun filesArgument(): ClipData? = arguments?.getParcelable(FILES_ARG)

    private fun readSigningFiles(clipData: ClipData): List<SigningFileModel> {
        val context = requireContext()
        val files = mutableListOf<SigningFileModel>()
        for (i in 0 until clipData.itemCount) {
            val uri = clipData.getItemAt(i).uri ?: continue
            val title = FileUtils.getFileName(context, uri)
            val mimeType = context.contentResolver.getType(uri) ?: FileUtils.getMimeType(title)
            files.add(SigningFileModel(uri, title, mimeType, DocumentFile.fromSingleUri(context, uri)?.length() ?: 0L))
        }
        return files
    }

    private fun onSignPressed() {
        // Same choice as the single-file preview: the key when it is around (or no remote
        // identity exists), otherwise the user picks.
        if (signatureModeManager.isBtDeviceAvailable() || !PreferencesManager.isRemoteSignatureConfigured()) {
            signatureModeManager.startDigitalDNASignatureFlow(this)
        } else {
            signatureModeManager.showSignatureDialog { isRemoteSignature ->
                if (isRemoteSignature) {
                    signatureModeManager.startRemoteSignatureFlow { otpData -> signWithRemoteAccount(otpData) }
                } else {
                    signatureModeManager.startDigitalDNASignatureFlow(this)
                }
            }
        }
    }

    private fun signWithRemoteAccount(otpData: OTPData) {
        val remoteProfile = profilesRepository.getRemoteProfile() ?: return
        remoteProfile.otpData = otpData
        profilesRepository.setCurrent(remoteProfile)
        viewModel.proceedToSignature("")
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == AUTHENTICATION_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val pin = data?.getStringExtra("auth_pin_value")
                if (pin != null) {
                    viewModel.proceedToSignature(pin)
                }
            } else {
                logger.debug("Authentication has been canceled")
            }
        }
    }
}
