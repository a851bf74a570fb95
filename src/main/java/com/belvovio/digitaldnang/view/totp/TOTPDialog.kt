/*
 * Shows a six-digit time-based one-time password built from a seed byte array, with a progress bar
 * counting down to the code's expiry. The seed comes from the secondary constructor or, after
 * recreation, from the saved state, and is passed to OTPGeneratorService in onViewCreated. Each
 * success callback works out the milliseconds left until the code's untilDate, sets the bar and
 * starts a CountDownTimer ticking every 100 ms. Failures stop generation, dismiss the dialog and
 * report through TaskActivity. onPause cancels the timer, onResume restarts it from expiryMillis,
 * and onDestroyView stops generation.
 */
package com.belvovio.digitaldnang.view.totp

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.belvovio.bit4idotp.OTPAlgorithm
import com.belvovio.bit4idotp.OTPData
import com.belvovio.bit4idotp.OTPError
import com.belvovio.bit4idotp.OTPGenerationListener
import com.belvovio.bit4idotp.OTPGenerator
import com.belvovio.bit4idotp.OTPGeneratorService
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.view.TaskActivity
import java.util.Calendar
import java.util.Date

class TOTPDialog() : DialogFragment() {

    private lateinit var otpGeneratorService: OTPGeneratorService
    private lateinit var seed: ByteArray

    private var countDownTimer: CountDownTimer? = null
    private var isProgressMoving = false
    private var expiryMillis = 0L

    private val taskActivity: TaskActivity by lazy { requireActivity() as TaskActivity }

    /**
     * The no-argument constructor leaves the lateinit seed unset, so onViewCreated depends on this
     * constructor or on the bundle restore in onCreateView.
     */
    constructor(seed: ByteArray) : this() {
        this.seed = seed
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A recreated fragment is built through the no-argument constructor, so the seed survives
        // only through this bundle entry.
        outState.putByteArray(SEED_KEY, seed)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // set background for dialog
        dialog?.window?.setBackgroundDrawableResource(R.drawable.background_dialog_totp)

        // seed is on bundle
        if (savedInstanceState != null && savedInstanceState.containsKey(SEED_KEY)) {
            this.seed = savedInstanceState.getByteArray(SEED_KEY)!!
        }
        return inflater.inflate(R.layout.dialog_totp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val seconds = 30
        // The bar counts in 100 ms units, so a 30-second period gives a max of 300, matching the
        // PROGRESSBAR_STEP division in onTick.
        view.findViewById<ProgressBar>(R.id.progressBar).max = seconds * 1000 / 100
        // A 20-byte seed selects SHA1; any other length selects SHA256.
        val algorithm = if (seed.size == 20) OTPAlgorithm.SHA1 else OTPAlgorithm.SHA256 // 20 = SHA1
        otpGeneratorService =
            OTPGeneratorService(
                seconds * 1000.toLong(),
                algorithm,
                6,
                object : OTPGenerationListener {
                    override fun onGenerationFailed(generator: OTPGenerator, otpError: OTPError) {
                        generator.stopOTPGeneration()
                        countDownTimer?.cancel()
                        isProgressMoving = false
                        requireView().findViewById<ProgressBar>(R.id.progressBar).progress = 0
                        this@TOTPDialog.dialog?.dismiss()
                        taskActivity.showMessage(getString(R.string.error_otp), true)
                    }

                    override fun onGenerationSuccess(generator: OTPGenerator, otpData: OTPData) {
                        val expiry = Calendar.getInstance()
                        expiry.time = otpData.untilDate
                        val expirySeconds: Int = expiry.get(Calendar.SECOND)

                        val now = Calendar.getInstance()
                        now.time = Date()
                        val currentSeconds: Int = now.get(Calendar.SECOND)
                        // Only the second-of-minute fields are compared. Expiry at :15 with now at
                        // :50 gives -35 000, and adding a minute yields 25 000 ms.
                        var countDown = (expirySeconds - currentSeconds) * 1000.toLong()
                        // the expiry falls in the next minute
                        if (countDown < 0) countDown += 60 * 1000
                        // This wall-clock deadline lets onResume restart the countdown with only
                        // the time actually left.
                        expiryMillis = System.currentTimeMillis() + countDown
                        // 25 000 ms becomes progress 250 of 300.
                        requireView().findViewById<ProgressBar>(R.id.progressBar).progress =
                            countDown.toInt() / 100
                        startMovingProgressBar(countDown)
                        updateTextOTP(otpData.otp)
                    }
                })
        otpGeneratorService.startOTPGeneration(seed)

        // close button
        view.findViewById<TextView>(R.id.closeBtn).setOnClickListener {
            otpGeneratorService.stopOTPGeneration()
            countDownTimer?.cancel()
            isProgressMoving = false
            requireView().findViewById<ProgressBar>(R.id.progressBar).progress = 0
            this@TOTPDialog.dialog?.dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        val width = (resources.displayMetrics.widthPixels * 0.85).toInt()
        dialog!!.window?.setLayout(
            width, WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onPause() {
        super.onPause()
        // expiryMillis is kept so the timer can be rebuilt on resume.
        countDownTimer?.let {
            it.cancel()
        }
    }

    override fun onResume() {
        super.onResume()
        val remaining = expiryMillis - System.currentTimeMillis()
        // A non-null timer means at least one code was generated, so nothing restarts before the
        // first success.
        if (countDownTimer != null && remaining > 0) startMovingProgressBar(remaining)
    }

    override fun onDestroyView() {
        otpGeneratorService.stopOTPGeneration()
        countDownTimer?.cancel()
        super.onDestroyView()
    }

    private fun startMovingProgressBar(millisecond: Long) {
        countDownTimer?.let {
            it.cancel()
        }
        countDownTimer = object : CountDownTimer(millisecond, 100) {
            override fun onTick(millis: Long) {
                // Ticks can arrive after the view is gone, so each view access is guarded.
                if (view?.findViewById<TextView>(R.id.expireTimeLabel) != null) {
                    val expTimeLabel: TextView = view!!.findViewById(R.id.expireTimeLabel)
                    // The label is set from the previous tick's progress before progress is
                    // updated, so it lags one tick. Dividing by 10 turns 100 ms units into
                    // seconds, so 250 shows "25".
                    expTimeLabel.text =
                        String.format(
                            taskActivity.getString(R.string.expire_time_totp),
                            (view!!.findViewById<ProgressBar>(R.id.progressBar).progress / 10).toString()
                        )
                    view!!.findViewById<ProgressBar>(R.id.progressBar).progress =
                        (millis / PROGRESSBAR_STEP).toInt()
                }
            }

            override fun onFinish() {
                cancel()
            }
        }
        countDownTimer!!.start()
    }

    private fun updateTextOTP(otp: String) {
        // Replacing the empty string puts a space before, between and after every character, and
        // trim drops the outer ones, so "123456" becomes "1 2 3 4 5 6".
        requireView().findViewById<TextView>(R.id.otpTextView).text = otp.replace("", " ").trim()
    }

    companion object {
        private const val SEED_KEY = "_seed_key_"
        private const val PROGRESSBAR_STEP = 100.toLong()
    }
}
