/*
 * Base class for the app's background tasks. While the task runs it shows a non-cancellable
 * progress dialog with the given message and arms a three-minute watchdog. On completion it
 * dismisses the dialog and hands the AsyncTaskResult to an optional listener. If the watchdog
 * fires first, it closes the dialog, finishes the activity and opens ShowMessageActivity with a
 * connection error. Silent mode skips both the dialog and the watchdog, so it must be set before
 * execute.
 */
package com.belvovio.digitaldnang.controller.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.belvovio.bms.bit4crash.Bit4Crash;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.di.modules.CrashHandlerEntryPoint;
import com.belvovio.digitaldnang.view.ShowMessageActivity;

import dagger.hilt.android.EntryPointAccessors;

import java.util.Timer;
import java.util.TimerTask;

public abstract class CryptokiAsyncTask<P,T> extends AsyncTask<P,String,AsyncTaskResult<T>> {

    private Activity _context;
    private String _message;
    private OnTaskCompletedListener _taskCompletedListener;
    private ProgressDialog _pd = null;
    /**
     * One Timer per task. Once cancelled in onPostExecute it cannot be scheduled again, which fits
     * an AsyncTask that runs only once.
     */
    private Timer timer = new Timer();
    private boolean silentMode = false; //Se questo flag è true la task verrà eseguita in silenzioso, in caso contrario verrà mostrata la progress dialog.
    /**
     * Taken from the Hilt entry point in the constructor so subclasses can log from
     * doInBackground.
     */
    protected Bit4Crash crashService;

    public CryptokiAsyncTask(Activity context, String message) {
        _context = context;
        _message = message;

        CrashHandlerEntryPoint hiltEntryPoint = EntryPointAccessors.fromApplication(context.getApplicationContext(), CrashHandlerEntryPoint.class);
        crashService = hiltEntryPoint.crashService();
    }

    public void setSilentMode(boolean silentMode) {
        this.silentMode = silentMode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!silentMode) {
            // runOnUiThread runs the block at once when called on the UI thread, where
            // onPreExecute normally runs.
            _context.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // 3 * 60 * 1000 = 180000 ms, so a task still running after three minutes
                        // is treated as a connection failure. The TimerTask runs on the Timer's
                        // own thread.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (_pd != null) {
                                    if (_pd.isShowing()) {
                                        _pd.dismiss();
                                    }
                                }
                                Intent intent = new Intent(_context, ShowMessageActivity.class);
                                intent.putExtra("ERROR", true);
                                intent.putExtra("MESSAGE", _context.getString(R.string.network_connection_error));
                                intent.putExtra("BACK_TO_HOME_PARAM", true);
                                // The current activity is finished before the message screen
                                // starts, and BACK_TO_HOME_PARAM is passed on to that screen.
                                _context.finish();
                                _context.startActivity(intent);
                            }
                        }, 3 * 60 * 1000);
                        // The watchdog is armed before the dialog is shown, so if show throws
                        // BadTokenException the watchdog keeps running. Both caught exceptions are
                        // logged, and the task goes on without a dialog.
                        _pd = new ProgressDialog(_context);
                        _pd.setCanceledOnTouchOutside(false);
                        _pd.setMessage(_message);
                        _pd.setCancelable(false);
                        _pd.show();
                    } catch (IllegalStateException | WindowManager.BadTokenException e) {
                        crashService.log(e);
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onPostExecute(final AsyncTaskResult<T> result) {
        super.onPostExecute(result);
        // The watchdog is cancelled first, even when the activity is destroyed, so it cannot fire
        // after completion.
        timer.cancel();
        // A destroyed activity gets neither the dialog dismissal nor the listener callback.
        if(_context.isDestroyed()){
            return;
        }
        if (!silentMode) {
            if (_pd != null) {
                if (_pd.isShowing()) {
                    // When a dialog is showing, the listener runs inside this runnable after the
                    // dismissal and the method returns. This way the listener is called exactly
                    // once on either path.
                    _context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                _pd.dismiss();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                            _pd = null;
                            if (_taskCompletedListener != null) {
                                _taskCompletedListener.taskCompleted(result);
                            }
                        }
                    });
                    return;
                }
            }
        }
        // Reached in silent mode or when no dialog is showing.
        if (_taskCompletedListener != null) {
            _taskCompletedListener.taskCompleted(result);
        }
    }

    protected Activity getContext() {
        return _context;
    }

    public void setTaskCompletedListener(OnTaskCompletedListener taskCompletedListener) {
        this._taskCompletedListener = taskCompletedListener;
    }

    public interface OnTaskCompletedListener {
        /**
         * Receives the raw AsyncTaskResult; check getException to tell failure from success.
         */
        void taskCompleted(AsyncTaskResult result);
    }
}
