/*
 * Screen that resets the configured device's PIN using a PUK. On create it shows the device name
 * and address and attaches one text watcher to the PUK, new-PIN and confirmation fields. OK
 * becomes enabled only when all three have at least eight characters and both PIN entries match.
 * OK runs UnlockPinTask with the PUK and new PIN. On success it builds a history record, tries to
 * add the last known location and address, inserts the record, and shows a success message; on
 * failure it shows the error and logs an analytics event. Closing either message screen finishes
 * the activity.
 */
package com.belvovio.digitaldnang.view;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvovio.bms.bit4analytics.Bit4Analytics;
import com.belvovio.bms.bit4locationmanager.Bit4LocationManager;
import com.belvovio.bms.core.tasks.OnFailureListener;
import com.belvovio.bms.core.tasks.OnSuccessListener;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.manager.HistoryManager;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.task.AsyncTaskResult;
import com.belvovio.digitaldnang.controller.task.CryptokiAsyncTask;
import com.belvovio.digitaldnang.controller.task.UnlockPinTask;
import com.belvovio.digitaldnang.extensions.ContextUtilities;
import com.belvovio.digitaldnang.extensions.GAEventUtility;
import com.belvovio.digitaldnang.model.BluetoothDeviceInfo;
import com.belvovio.digitaldnang.model.GAnalyticsEvent;
import com.belvovio.historymanager.data.entities.OperationEntity;
import com.belvovio.historymanager.usecases.InsertOperationUseCase;

import java.util.Calendar;
import java.util.UUID;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

@AndroidEntryPoint
public class UnlockPinActivity extends Hilt_UnlockPinActivity {
    private static final String TAG = "UnlockPinActivity";

    /**
     * These views are looked up only when a device is configured; otherwise they stay null.
     */
    private TextView tvPuk;
    private TextView tvNewPin;
    private TextView tvConfirmNewPin;
    private Button btnOk;
    private TextView tvErrorTextView;

    /**
     * Filled in by Hilt during super.onCreate, so they are usable only after that call.
     */
    @Inject
    protected Bit4Analytics analyticsService;

    @Inject
    protected Bit4LocationManager locationService;

    @Inject
    protected InsertOperationUseCase insertOperationUseCase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_pin);

        BluetoothDeviceInfo btdevice = PreferencesManager.getCurrentDevice();

        // With no device, the error message screen opens and no input is wired. When that screen
        // closes, onActivityResult finishes this activity.
        if (btdevice == null) {
            showMessage(getString(R.string.device_not_configured), true);
        } else {
            TextView tvNameValue = findViewById(com.infocamere.digitaldnang.R.id.device_name);
            TextView tvAddressValue = findViewById(com.infocamere.digitaldnang.R.id.device_address);

            tvNameValue.setText(btdevice.getName());
            tvAddressValue.setText(btdevice.getAddress());

            // Add Components
            tvPuk = findViewById(R.id.pukTextView);
            tvNewPin = findViewById(R.id.newPinTextView);
            tvConfirmNewPin = findViewById(R.id.confirmNewPinTextView);
            btnOk = findViewById(R.id.okButton);
            tvErrorTextView = findViewById(R.id.errorTextView);

            // Stays disabled until validateInput finds valid input.
            btnOk.setEnabled(false);

            // Add Listeners
            tvPuk.addTextChangedListener(textWatcher);
            tvNewPin.addTextChangedListener(textWatcher);
            tvConfirmNewPin.addTextChangedListener(textWatcher);
        }
    }

    @Override
    public void onBackPressed(View v) {
        super.onBackPressed();
    }

    /**
     * Bound from the layout. The task receives the PUK first and then the new PIN.
     */
    public void onButtonOk(View view) {
        UnlockPinTask unlockPinTask = new UnlockPinTask(this, getString(R.string.unlocking_pin));
        unlockPinTask.setTaskCompletedListener(new CryptokiAsyncTask.OnTaskCompletedListener() {
            @Override
            public void taskCompleted(AsyncTaskResult result) {
                // An exception in the result marks failure. Its localized message is shown and an
                // unlock event with success set to false is logged.
                if (result.getException() != null) {
                    showMessage(result.getException().getLocalizedMessage(), true);

                    GAnalyticsEvent GAnalyticEvent = GAnalyticsEvent.unlockPIN("", false);
                    analyticsService.logEvent(GAEventUtility.toAnalyticsEvent(GAnalyticEvent));

                } else {
                    try {
                        // Random id, current time, configured device name and the user-defined
                        // device name; coordinates and address are added later.
                        final OperationEntity newOperation =
                                OperationEntity.Companion.build(
                                        UUID.randomUUID(),
                                        2,
                                        Calendar.getInstance().getTime(),
                                        PreferencesManager.getCurrentDevice().getName(),
                                        0,
                                        ContextUtilities.getUserDefinedDeviceName(getApplicationContext()));

                        // Asynchronous. The success listener adds the coordinates before saving,
                        // and the failure listener saves without them, so either way the record
                        // reaches saveOperation.
                        locationService.getLastLocation()
                                .addOnSuccessListener(new OnSuccessListener<Location>() {
                                    @Override
                                    public void onSuccess(Location location) {
                                        newOperation.setLongitude(location.getLongitude());
                                        newOperation.setLatitude(location.getLatitude());
                                        saveOperation(newOperation);
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Throwable throwable) {
                                        saveOperation(newOperation);
                                    }
                                })
                                .execute();

                    } catch (Exception e) {
                        // An exception while building the record or starting the lookup is only
                        // logged, and the success message below is still shown.
                        Log.e(TAG, e.getMessage() + "");
                    }

                    // Shown right away, without waiting for the location lookup or the database
                    // insert to finish.
                    showMessage(getString(R.string.unlock_pin_ok), false);
                }
            }
        });
        unlockPinTask.execute(tvPuk.getText().toString(), tvNewPin.getText().toString());
    }

    /**
     * Tries to turn the record's coordinates into an address and then inserts the record through
     * the suspending use case. Badge, credential reset and analytics happen only in the
     * continuation.
     */
    private void saveOperation(OperationEntity operationEntity) {
        try {
            String operationAddress = ContextUtilities.getAddressFromCoordinates(
                    UnlockPinActivity.this,
                    operationEntity.getLatitude(),
                    operationEntity.getLongitude());

            if (operationAddress != null) {
                operationEntity.setAddress(operationAddress);
            }

        } catch (NullPointerException e) {
        }

        // A Continuation written in Java, with an empty context, lets Java code call the
        // suspending insert.
        insertOperationUseCase.insert(operationEntity, new Continuation<Boolean>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object o) {
                // A Boolean means the call finished normally, whether true or false. A failure
                // arrives as a Kotlin Result failure object, not a Boolean, so it skips the badge,
                // credential reset and success event.
                if(o instanceof Boolean) {
                    HistoryManager.getInstance().advanceHistoryBadgeCount();
                    // Reset saved credentials
                    PreferencesManager.resetCredentials();
                    // Send Analytics event
                    GAnalyticsEvent GAnalyticEvent = GAnalyticsEvent.unlockPIN("", true);
                    analyticsService.logEvent(GAEventUtility.toAnalyticsEvent(GAnalyticEvent));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 139 is the code used by every TaskActivity.showMessage overload, so closing any message
        // screen ends this activity, whether it reported success, an error or a missing device.
        if (requestCode == 139) {
            finish();
        }
    }

    /**
     * One watcher is shared by all three fields, and only afterTextChanged acts, so every edit
     * revalidates the whole form.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            validateInput();
        }
    };

    /**
     * Example: PUK "12345678", new PIN "11112222" and confirmation "11112223" give isValid true,
     * so the error text is hidden. The button still stays disabled because the two PINs differ,
     * since the error text reflects only the length rule.
     */
    private void validateInput() {
        boolean isValid = true;

        isValid = isValid && (tvPuk.getText().length() >= 8);
        isValid = isValid && (tvNewPin.getText().length() >= 8);
        isValid = isValid && (tvConfirmNewPin.getText().length() >= 8);

        tvErrorTextView.setVisibility(isValid ? View.INVISIBLE : View.VISIBLE);

        btnOk.setEnabled(isValid && tvNewPin.getText().toString().equals(tvConfirmNewPin.getText().toString()));
    }
}
