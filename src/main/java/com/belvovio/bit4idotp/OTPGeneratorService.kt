package com.belvovio.bit4idotp

import android.os.Handler

import dev.turingcomplete.kotlinonetimepassword.HmacAlgorithm
import dev.turingcomplete.kotlinonetimepassword.TimeBasedOneTimePasswordConfig
import dev.turingcomplete.kotlinonetimepassword.TimeBasedOneTimePasswordGenerator

import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Handles a process that generates OTP with specified [algorithm] algorithm,
 * containing [numDigit] digit, with expire time of [expireTimeInMillis]
 *
 * @param expireTimeInMillis The expire time in mills of the OTP
 * @param algorithm The OTP algorithm
 * @param numDigit The number of digit of generated OTP
 * @param otpGenerationListener A [OTPGenerationListener] that informs about running state of process
 */
class OTPGeneratorService(
    private val expireTimeInMillis: Long,
    private val algorithm: OTPAlgorithm,
    private val numDigit: Int,
    internal val otpGenerationListener: OTPGenerationListener
) : OTPGenerator {
    /**
     * Set by stopOTPGeneration and consumed by the next produceOTP call, which ends the chain.
     */
    private var interrupt = false
    internal var lastGeneratedOTP: String? = null
    internal var otpGenerationRunning = false
    private var otpGenerator: TimeBasedOneTimePasswordGenerator? = null
    private val unableError = OTPError("Unable to generate OTP")
    private val alreadyRunning = OTPError("OTP generation already running")
    /**
     * Handler() binds to the Looper of the creating thread, so refresh callbacks run on that
     * thread.
     */
    internal val handler = Handler()

    override fun startOTPGeneration(
        secret: ByteArray
    ) {
        // Reports a failure instead of starting a second refresh chain.
        if (otpGenerationRunning) {
            otpGenerationListener.onGenerationFailed(this, alreadyRunning)
            return
        }

        // Clears a leftover stop flag so produceOTP does not return at once.
        if (interrupt) {
            interrupt = false
        }

        produceOTP(secret)
    }

    override fun stopOTPGeneration() {
        interrupt = true
        otpGenerationRunning = false
        lastGeneratedOTP = null
        // Drops the pending refresh so no callback runs after stop.
        handler.removeCallbacksAndMessages(null)
    }

    override fun isRunningOTPGeneration() = otpGenerationRunning

    override fun generateOneShotOTP(
        secret: ByteArray,
        callbackResult: (OTPData?, OTPError?) -> Unit
    ) {
        val algo = when (algorithm) {
            OTPAlgorithm.SHA1 -> HmacAlgorithm.SHA1
            OTPAlgorithm.SHA256 -> HmacAlgorithm.SHA256
            OTPAlgorithm.SHA512 -> HmacAlgorithm.SHA512
        }
        // The period is expireTimeInMillis, for example 30000 for 30-second codes.
        val config = TimeBasedOneTimePasswordConfig(
            expireTimeInMillis,
            TimeUnit.MILLISECONDS, numDigit, algo
        )

        try {
            // A new generator is built on each call and replaces the shared field.
            otpGenerator = TimeBasedOneTimePasswordGenerator(secret, config)
        } catch (e: Exception) {
            callbackResult(null, unableError)
            return
        }

        try {
            val currentOtp = calculateCurrentOTP(otpGenerator!!)
            currentOtp.next = calculateNextOTP(otpGenerator!!, currentOtp)

            callbackResult(currentOtp, null)
        } catch (e: Exception) {
            callbackResult(null, OTPError(e.message!!))
        }
    }

    /**
     * Finds the expiry by starting one period ahead and stepping back one second until the code
     * matches. With a 30000 ms period starting at 12:00:10, the match is at 12:00:29, which gives
     * untilDate 12:00:29 and fromDate 11:59:59.
     */
    private fun calculateCurrentOTP(otpGenerator: TimeBasedOneTimePasswordGenerator): OTPData {
        val startCalcTime = Date()
        val currentOtp = otpGenerator.generate(startCalcTime)

        var nextValidity = 0L
        var nextDate = Date(startCalcTime.time + (expireTimeInMillis - nextValidity))
        while (otpGenerator.generate(nextDate) != currentOtp) {
            nextValidity += 1000
            nextDate =
                Date(startCalcTime.time + (expireTimeInMillis - nextValidity))
            // The search is capped at one period; without a match, nextDate ends equal to
            // startCalcTime.
            if (nextValidity >= expireTimeInMillis) break
        }
        return OTPData(
            currentOtp,
            Date(nextDate.time - expireTimeInMillis),
            nextDate
        )
    }

    private fun calculateNextOTP(
        otpGenerator: TimeBasedOneTimePasswordGenerator,
        currentOtp: OTPData
    ): OTPData {
        // The next period starts one second after untilDate and ends one period after it, so
        // 12:00:29 gives 12:00:30 to 12:00:59.
        val nextFrom = Date(currentOtp.untilDate.time + 1000)
        val otp = otpGenerator.generate(nextFrom)
        val nextUntil = Date(currentOtp.untilDate.time + expireTimeInMillis)

        return OTPData(
            otp,
            nextFrom,
            nextUntil
        )
    }

    internal fun produceOTP(
        secret: ByteArray
    ) {
        // Consumes a stop request and ends the chain.
        if (interrupt) {
            otpGenerationRunning = false
            interrupt = false
            return
        }

        if (otpGenerationRunning) return

        // If the code is unchanged, this retries one second later. A new code is reported, and the
        // next cycle is scheduled for its expiry second.
        generateOneShotOTP(secret) { otpData, error ->
            otpData?.let {
                // The period has not rolled over yet, so the code is recomputed a second later.
                if (lastGeneratedOTP == otpData.otp) {
                    otpGenerationRunning = true
                    handler.postDelayed({
                        otpGenerationRunning = false
                        produceOTP(secret)
                    }, 1000)
                } else {

                    // Set before the listener runs, so a start call made from inside it is
                    // reported as already running.
                    otpGenerationRunning = true
                    lastGeneratedOTP = otpData.otp
                    otpGenerationListener.onGenerationSuccess(this@OTPGeneratorService, otpData)

                    // Time left until the expiry second, for periods of any length.
                    val initialDelay = Math.max(otpData.untilDate.time - Date().time, 0L)

                    // The running flag is cleared first, otherwise produceOTP would return at its
                    // running check.
                    handler.postDelayed({
                        otpGenerationRunning = false
                        produceOTP(secret)
                    }, initialDelay)
                }
            } ?: error?.let {
                // A failure ends the chain, and no further refresh is scheduled.
                otpGenerationRunning = false
                lastGeneratedOTP = null
                otpGenerationListener.onGenerationFailed(this@OTPGeneratorService, it)
            }
        }
    }
}
