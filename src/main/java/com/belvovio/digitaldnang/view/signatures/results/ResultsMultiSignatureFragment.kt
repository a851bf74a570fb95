/*
 * Shows the multi-signature results screen as Compose content hosted in a fragment view. It reads
 * and drives the activity-scoped MultiSignaturesViewModel through a themed root composable, given
 * a callback that closes the whole activity. After the view exists, two lifecycle-bound collectors
 * pass the view model's share and verify emissions to ShareActivityHelper and
 * VerifyActivityHelper, and a Bluetooth scan is started.
 */
package com.belvovio.digitaldnang.view.signatures.results

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.controller.manager.BluetoothServiceManager
import com.belvovio.digitaldnang.core.fragments.repeatOnFragmentLifecycle
import com.belvovio.digitaldnang.helpers.ShareActivityHelper
import com.belvovio.digitaldnang.helpers.VerifyActivityHelper
import com.belvovio.digitaldnang.view.signatures.MultiSignaturesViewModel
import com.belvovio.digitaldnang.view.signatures.results.composables.ResultsMultiSignatureRoot
import com.belvovio.digitaldnang.view.theming.DigitalDNATheme

class ResultsMultiSignatureFragment : Fragment() {

    /**
     * Scoped to the host activity, so other fragments in that activity share this instance, and it
     * outlives recreation of this fragment.
     */
    private val viewModel: MultiSignaturesViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.compose_view_layout, container, false)
        val composeView = view.findViewById<ComposeView>(R.id.composeView)
        // Disposes the composition with the fragment's view lifecycle rather than on window
        // detach.
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        composeView.setContent {
            DigitalDNATheme {
                // The lambda ends the activity after any exit transition has played.
                ResultsMultiSignatureRoot(
                    viewModel,
                    { requireActivity().finishAfterTransition() }
                )
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        repeatOnFragmentLifecycle {
            viewModel.sharableFiles.collect {
                ShareActivityHelper.share(requireActivity(), it.toTypedArray())
            }
        }
        repeatOnFragmentLifecycle {
            viewModel.fileToVerify.collect {
                VerifyActivityHelper.verify(requireActivity(), it)
            }
        }
        // Runs on every view creation, so returning from the back stack starts another scan.
        startBluetoothScan()
    }

    private fun startBluetoothScan() {
        val bluetoothManager = BluetoothServiceManager.getInstance()
        bluetoothManager.startScan(requireContext(), true)
    }
}
