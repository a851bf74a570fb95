/*
 * Shows the data-usage notice with its links, lets the user turn crash and analytics reporting on
 * or off, and then moves on to either HomeActivity or DevicePairingActivity. Callers build the
 * launch Intent with newIntent, which stores the destination flag as an extra. onCreate builds the
 * views and then reads that flag. onStart records in the injected preferences that the screen was
 * shown. The continue button passes the received extras on to the next screen and closes this one.
 */
package com.belvovio.digitaldnang.view.privacydatausages.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.data.preferences.repository.DigitalDNAPreferencesRepository
import com.belvovio.digitaldnang.extensions.handleUrlClicks
import com.belvovio.digitaldnang.helpers.BrowserHelper
import com.belvovio.digitaldnang.view.DevicePairingActivity
import com.belvovio.digitaldnang.view.HomeActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class PrivacyDataUsagesActivity : Hilt_PrivacyDataUsagesActivity() {

    companion object {
        private const val INTENT_EXTRA_GOTO_HOME = "__goto_home__"

        @JvmStatic
        fun newIntent(from: Activity, gotoHomeActivity: Boolean): Intent {
            return Intent(from, PrivacyDataUsagesActivity::class.java).apply {
                putExtra(INTENT_EXTRA_GOTO_HOME, gotoHomeActivity)
            }
        }
    }

    @Inject
    lateinit var prefsRepository: DigitalDNAPreferencesRepository

    private var previousExtras: Bundle? = null

    private var gotoHomeActivity = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_data_usages)
        setupUI()
        previousExtras = intent.extras
        // A missing extras bundle gives true, but a bundle without the key gives false, since
        // Bundle.getBoolean defaults to false. The flag is read after setupUI; this works because
        // the button listener only reads gotoHomeActivity at click time.
        gotoHomeActivity = previousExtras?.getBoolean(INTENT_EXTRA_GOTO_HOME) ?: true
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, not only on creation, so the flag is set again each time the
        // screen becomes visible.
        prefsRepository.privacyDataUsagesDialogAlreadyShown = true
    }

    private fun setupUI() {
        findViewById<ImageView>(R.id.bt_rssi).visibility = View.INVISIBLE

        findViewById<TextView>(R.id.textViewContent).apply {
            movementMethod = LinkMovementMethod()
            // The license string is put into the placeholder of the content template before the
            // HTML is parsed, so the resulting link is clickable.
            val content = String.format(
                getString(R.string.user_data_treatment_section_content),
                getString(R.string.webSiteLicense)
            )
            text = Html.fromHtml(content)
            // Each clicked URL is opened through BrowserHelper.openTab with this activity as the
            // context.
            this.handleUrlClicks {
                BrowserHelper.openTab(this@PrivacyDataUsagesActivity, it)
            }
        }

        configureCrashReportsUI()
        configureAnalyticsReportsUI()

        this@PrivacyDataUsagesActivity.apply {
            findViewById<Button>(com.infocamere.digitaldnang.R.id.buttonContinue).setOnClickListener {
                val activityClass = if (gotoHomeActivity) HomeActivity::class.java else DevicePairingActivity::class.java
                startActivity(
                    Intent(
                        this, activityClass
                    ).apply {
                        // The next activity gets every extra this one received, including the
                        // goto-home flag, or an empty bundle if there were none.
                        previousExtras?.let { putExtras(it) } ?: putExtras(Bundle())
                    }
                )
                // Finishing removes this screen from the back stack, so Back from the next screen
                // does not return here.
                finishAfterTransition()
            }
        }
    }

    private fun configureCrashReportsUI() {
        findViewById<View>(R.id.crashReportsEnabled).apply {
            // The lookup is scoped to the crash cell, so the shared cellTitle and cellSwitch ids
            // resolve to this cell's own views.
            findViewById<TextView>(R.id.cellTitle).apply {
                setText(R.string.enable_crash_reports)
            }
            findViewById<Switch>(R.id.cellSwitch).apply {
                isChecked = prefsRepository.sendCrashReportsEnabled

                // A click listener is used rather than a change listener, so setting isChecked
                // from preferences above does not write the value back.
                setOnClickListener {
                    prefsRepository.sendCrashReportsEnabled = isChecked
                }
            }
        }
    }

    private fun configureAnalyticsReportsUI() {
        findViewById<View>(R.id.analyticsReportsEnabled).apply {
            findViewById<TextView>(R.id.cellTitle).apply {
                setText(R.string.enable_analytics_reports)
            }
            findViewById<Switch>(R.id.cellSwitch).apply {
                isChecked = prefsRepository.sendAnalyticsDataEnabled

                setOnClickListener {
                    prefsRepository.sendAnalyticsDataEnabled = isChecked
                }
            }
        }
    }
}
