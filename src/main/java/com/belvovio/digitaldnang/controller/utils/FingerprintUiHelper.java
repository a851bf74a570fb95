/*
 * Drives fingerprint authentication and reflects its outcome in the UI. startListening starts an
 * authenticate session only when hardware and enrolled prints exist, and stores the activity later
 * used for dialogs. stopListening cancels that session and sets a flag, so the error the
 * cancellation produces is ignored. Help, failure and error messages open an AlertDialog, and a
 * static builder lets only one such dialog exist at a time across all instances. Success changes
 * the icon and text, vibrates, and reports through Callback.
 */
package com.belvovio.digitaldnang.controller.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovio.digitaldnang.R;

/**
 * Small helper class to manage text/icon around fingerprint authentication UI.
 */
@SuppressWarnings("FieldCanBeLocal")
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {

    /**
     * The activity passed to the latest startListening call of this helper, used for every dialog.
     */
    private Activity AppContext;
    /**
     * Static builder doubles as a flag: while it is non-null, showError opens no further dialog.
     * It is cleared by the OK button, when the dialog is cancelled, or on success.
     */
    private static AlertDialog.Builder builder;
    private static final long ERROR_TIMEOUT_MILLIS = 1600;
    private static final long SUCCESS_DELAY_MILLIS = 100;
    private static final long VIBRATOR_DURATION = 100;

    private final FingerprintManager mFingerprintManager;
    private final ImageView mIcon;
    private final TextView mErrorTextView;
    private final Callback mCallback;
    /**
     * Non-null only between startListening and stopListening; stopListening checks it so that a
     * second stop does nothing.
     */
    private CancellationSignal mCancellationSignal;
    private final Vibrator mVibrator;
    /**
     * True only when the session was cancelled by stopListening, which separates that cancellation
     * from real errors.
     */
    private boolean mSelfCancelled;

    /**
     * Constructor for {@link FingerprintUiHelper}.
     */
    public FingerprintUiHelper(FingerprintManager fingerprintManager,
                               Vibrator vibrator, ImageView icon, TextView errorTextView, Callback callback) {
        mFingerprintManager = fingerprintManager;
        mVibrator = vibrator;
        mIcon = icon;
        mErrorTextView = errorTextView;
        mCallback = callback;
    }

    /**
     * Check whether there is a fingerprint hardware available and at least one fingerprint is enrolled.
     *
     * @return {@code true} if there is a fingerprint hardware available and fingerprints are
     * enrolled, otherwise {@code false}
     */
    boolean isFingerprintAuthAvailable() {
        // Both checks are needed: hardware with no enrolled finger would still fail, so either
        // missing gives false.
        return mFingerprintManager.isHardwareDetected()
                && mFingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * Returns without doing anything when authentication is unavailable, so no callback ever fires
     * and the activity from any earlier call stays in AppContext.
     */
    public void startListening(Activity context) {
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        AppContext = context;
        // A new signal is made on each start because stopListening cancels the previous one and
        // drops it.
        mCancellationSignal = new CancellationSignal();
        // Cleared so that errors raised during this new session reach the user.
        mSelfCancelled = false;
        // No crypto object is passed, so success only means an enrolled finger matched.
        mFingerprintManager
                .authenticate(null, mCancellationSignal, 0 /* flags */, this, null);
        mIcon.setImageResource(R.drawable.ic_fingerprint);
    }

    public void stopListening() {
        if (mCancellationSignal != null) {
            // Set before cancel() so the error callback caused by the cancellation is already
            // suppressed when it arrives.
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }
    @Override
    public void onAuthenticationError(int errMsgId, final CharSequence errString) {
        // Only errors that stopListening did not cause are shown and forwarded to onError.
        if (!mSelfCancelled) {
            showError(errString);
            mCallback.onError();
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, final CharSequence helpString) {
        // Help and failure messages show the dialog but call no callback, so the session keeps
        // listening.
        showError(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        showError(mIcon.getResources().getString(
                R.string.fingerprint_not_recognized));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Drops any pending reset of the hint text so it cannot overwrite the success message.
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        mIcon.setImageResource(R.drawable.ic_fingerprint_success);
        mErrorTextView.setTextColor(
                mErrorTextView.getResources().getColor(R.color.success_color));
        mErrorTextView.setText(
                mErrorTextView.getResources().getString(R.string.fingerprint_success));
        mVibrator.vibrate(VIBRATOR_DURATION);
        // Clearing the static builder lets a later error open a dialog again.
        if(builder != null)
            builder = null;
        mCallback.onAuthenticated();
    }

    private void showError(CharSequence error) {
        // Because builder is static, an open dialog from any instance blocks new ones until OK,
        // cancel or a success clears it.
        if(builder == null) {
            builder = new AlertDialog.Builder(AppContext);
            builder.setTitle(mIcon.getResources().getString(R.string.warning));
            builder.setMessage(error);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    builder = null;
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    builder = null;
                }
            });
            builder.show();
        }
    }

    private Runnable mResetErrorTextRunnable = new Runnable() {
        @Override
        public void run() {
            mErrorTextView.setTextColor(
                    mErrorTextView.getResources().getColor(R.color.colorAccent));
            mErrorTextView.setText(
                    mErrorTextView.getResources().getString(R.string.fingerprint_hint));
            mIcon.setImageResource(R.drawable.ic_fingerprint);
        }
    };


    /**
     * Receives the final outcome: onAuthenticated after a match, onError after an error that
     * stopListening did not cause.
     */
    public interface Callback {

        void onAuthenticated();
        void onError();
    }
}
