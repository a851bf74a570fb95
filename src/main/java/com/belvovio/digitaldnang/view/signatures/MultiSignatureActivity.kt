/*
 * Runs the multi-file signing flow. It swaps the home and results fragments as the view model's
 * navigation state changes, and passes Bluetooth device found and lost broadcasts to the signature
 * mode manager. On a fresh launch it reads the files from the launch intent, shows the home
 * fragment for them and prepares a cryptoki session. A fatal state shows its message and closes
 * the activity.
 */
package com.belvovio.digitaldnang.view.signatures

import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.controller.extensions.repeatOnCorrectLifecycle
import com.belvovio.digitaldnang.controller.manager.BluetoothServiceManager
import com.belvovio.digitaldnang.controller.security.CryptokiProvider
import com.belvovio.digitaldnang.core.logger.BitLogger
import com.belvovio.digitaldnang.data.profiles.repository.ProfilesRepository
import com.belvovio.digitaldnang.model.BluetoothDeviceInfo
import com.belvovio.digitaldnang.view.TaskActivity
import com.belvovio.digitaldnang.view.managers.SignatureModeManager
import com.belvovio.digitaldnang.view.signatures.home.HomeMultiSignatureFragment
import com.belvovio.digitaldnang.view.signatures.results.ResultsMultiSignatureFragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class MultiSignatureActivity : Hilt_MultiSignatureActivity() {

    @Inject
    lateinit var logger: BitLogger

    @Inject
    lateinit var profilesRepository: ProfilesRepository

    @Inject
    lateinit var signatureModeManager: SignatureModeManager

    private val viewModel by viewModels<MultiSignaturesViewModel>()

    /**
     * Only the two device actions are handled. A broadcast without "device_param" is ignored, and
     * one whose value isn't a BluetoothDeviceInfo passes null to the manager.
     */
    private val broadcastReceiverBtDevice = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == "device_discovered_action"
                || action == "device_lost_action"
            ) {
                if (intent.extras?.containsKey("device_param") == true) {
                    val deviceInfo = intent.extras?.get("device_param") as? BluetoothDeviceInfo
                    // The flag is true for a discovery and false for anything else here, so
                    // "device_lost_action" reports the device as gone.
                    signatureModeManager.deviceStatusChanged(action == "device_discovered_action", deviceInfo)
                }
            }
        }
    }

    companion object {
        /**
         * newIntent stores the ClipData under this key, and onCreate reads it back from the same
         * key.
         */
        private const val FILES_EXTRA = "_files_"

        /**
         * Generate the intent used to start this Activity.
         * @param context the source context
         * @param clipData the files to sign
         */
        @JvmStatic
        fun newIntent(context: Context, clipData: ClipData): Intent {
            val intent = Intent(context, MultiSignatureActivity::class.java)
            // The ClipData travels as a Parcelable extra, which is why onCreate reads it with
            // getParcelableExtra.
            intent.putExtra(FILES_EXTRA, clipData)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_composefragment_layout)
        // Setup runs before collection and receiver registration. That way the manager already
        // holds this activity and repository when the first navigation state or device broadcast
        // arrives.
        signatureModeManager.setup(this, profilesRepository)

        // Collects within the lifecycle window that repeatOnCorrectLifecycle chooses, and hands
        // each emitted state to updateNavigation.
        repeatOnCorrectLifecycle {
            viewModel.navigationState.collect {
                updateNavigation(it)
            }
        }

        setupBluetoothDeviceBroadcastReceiver()

        // Only a fresh launch, with a null bundle, builds the first fragment and the session.
        // After recreation the fragment manager restores the fragment already shown.
        with(savedInstanceState) {
            if (this == null) {
                if (intent.hasExtra(FILES_EXTRA)) {
                    val originalFiles = intent.getParcelableExtra<ClipData>(FILES_EXTRA)
                    supportFragmentManager.beginTransaction().apply {
                        // hasExtra only proves the key exists; if the value cannot be read as
                        // ClipData, the !! throws here.
                        replace(R.id.fragmentContainer, HomeMultiSignatureFragment.newInstance(originalFiles!!))
                        commit()
                    }

                    logger.debug("${this@MultiSignatureActivity.javaClass.simpleName} :: preparing cryptoki session!")
                    CryptokiProvider.prepareSession(applicationContext)
                } else {
                    // Without files there is nothing to sign, so the generic error message is
                    // shown.
                    showMessage(getString(R.string.generic_error_message), true)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        logger.debug("${this@MultiSignatureActivity.javaClass.simpleName}::onStart()")
        // Runs on every start, including each return from the background.
        startBluetoothScan()
    }


    override fun onPause() {
        super.onPause()
        // The receiver is registered once per instance in onCreate, so it is unregistered only
        // when the activity is finishing or being recreated for a configuration change. A plain
        // pause keeps both the receiver and the scan running.
        if (isFinishing || isChangingConfigurations) {
            unregisterReceiver(broadcastReceiverBtDevice)
            stopBluetoothScan()
        }
    }

    private fun setupBluetoothDeviceBroadcastReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("device_discovered_action")
        intentFilter.addAction("device_lost_action")
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within the app.
        ContextCompat.registerReceiver(this, broadcastReceiverBtDevice, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private fun startBluetoothScan() {
        BluetoothServiceManager.getInstance().startScan(this, true)
    }

    private fun stopBluetoothScan() {
        BluetoothServiceManager.getInstance().stopScan(this)
    }

    /**
     * Home and Results each replace the container with a new fragment and add no back stack entry.
     * FatalError shows its message and closes the activity instead.
     */
    private fun updateNavigation(multiSignatureNavigationState: MultiSignatureNavigationState) {
        logger.debug("new navigation state: $multiSignatureNavigationState")
        if (multiSignatureNavigationState is MultiSignatureNavigationState.Home) {
            supportFragmentManager.beginTransaction().apply {
                // Unlike the first fragment built in onCreate, this one is created without the
                // ClipData.
                replace(R.id.fragmentContainer, HomeMultiSignatureFragment())
                commit()
            }
        } else if (multiSignatureNavigationState is MultiSignatureNavigationState.Results) {
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.fragmentContainer, ResultsMultiSignatureFragment())
                commit()
            }
        } else if (multiSignatureNavigationState is MultiSignatureNavigationState.FatalError) {
            showMessage(multiSignatureNavigationState.errorMessage, true)
            finishAfterTransition()
        }
    }

}
