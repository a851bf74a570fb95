/*
 * Changes the PIN of the configured device and records each successful change in the operation
 * history. Typing in any of the three PIN fields runs validateInput, which enables OK only when
 * every field has at least 8 characters and the new PIN matches its confirmation. OK runs
 * ChangePinTask with the old and new PIN. On success it builds an OperationEntity, tries to attach
 * the last known location and an address, then inserts the record through InsertOperationUseCase.
 * After a successful insert the history badge is advanced, the stored credentials are reset and a
 * success event is logged.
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

import androidx.annotation.NonNull;

import com.belvovio.bms.bit4analytics.Bit4Analytics;
import com.belvovio.bms.bit4locationmanager.Bit4LocationManager;
import com.belvovio.bms.core.tasks.OnFailureListener;
import com.belvovio.bms.core.tasks.OnSuccessListener;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.manager.HistoryManager;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.task.AsyncTaskResult;
import com.belvovio.digitaldnang.controller.task.ChangePinTask;
import com.belvovio.digitaldnang.controller.task.CryptokiAsyncTask;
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
public class ChangePinActivity extends Hilt_ChangePinActivity {

    private static final String TAG = "ChangePinActivity";

    /**
     * These three services are filled in by Hilt through ChangePinActivity_MembersInjector during
     * super.onCreate, before this class uses any of them.
     */
    @Inject
    protected Bit4Analytics analyticsService;
    @Inject
    protected Bit4LocationManager locationService;

    @Inject
    protected InsertOperationUseCase insertOperationUseCase;

    private TextView tvOldPin;
    private TextView tvNewPin;
    private TextView tvConfirmNewPin;
    private Button btnOk;
    private TextView tvErrorTextView;

    /**
     * One watcher is shared by all three PIN fields, so a change in any of them checks the whole
     * form again.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            validateInput();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_pin);

        BluetoothDeviceInfo currentDevice = PreferencesManager.getCurrentDevice();

        if(currentDevice == null){
            showMessage(getString(R.string.device_not_configured), true);
        }else{
            TextView tvDeviceName = (TextView) findViewById(com.infocamere.digitaldnang.R.id.device_name);
            TextView tvDeviceAddress = (TextView) findViewById(com.infocamere.digitaldnang.R.id.device_address);

            tvDeviceName.setText(currentDevice.getName());
            tvDeviceAddress.setText(currentDevice.getAddress());

            tvOldPin = (TextView) findViewById(R.id.oldPinTextView);
            tvNewPin = (TextView) findViewById(R.id.newPinTextView);
            tvConfirmNewPin = (TextView) findViewById(R.id.confirmNewPinTextView);

            btnOk = (Button) findViewById(R.id.okButton);

            tvErrorTextView = (TextView) findViewById(R.id.errorTextView);

            // OK starts disabled because no text change has run validateInput yet.
            btnOk.setEnabled(false);

            tvOldPin.addTextChangedListener(textWatcher);
            tvNewPin.addTextChangedListener(textWatcher);
            tvConfirmNewPin.addTextChangedListener(textWatcher);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(139 == requestCode){
            finish();
        }
    }

    /**
     * The View-taking handler passes back presses straight to the standard Activity back
     * behaviour.
     */
    @Override
    public void onBackPressed(View view) {
        super.onBackPressed();
    }

    public void onButtonOk(View view){
        ChangePinTask task = new ChangePinTask(this, getString(R.string.changing_pin));
        task.setTaskCompletedListener(new CryptokiAsyncTask.OnTaskCompletedListener() {
            @Override
            public void taskCompleted(AsyncTaskResult result) {
                if(result.getException() != null){
                    showMessage(result.getException().getLocalizedMessage(), true);
                    // The failure event is logged only in this branch. The success event is logged
                    // later, after the history record has been inserted.
                    analyticsService.logEvent(GAEventUtility.toAnalyticsEvent(GAnalyticsEvent.changePIN("", false)));
                }else{
                    try{
                        // A random UUID keeps each history record unique. The device name comes
                        // from preferences, so this line throws if no device is set, and the catch
                        // below logs that error.
                        final OperationEntity newOperation = OperationEntity.Companion.build(UUID.randomUUID(), 1, Calendar.getInstance().getTime(), PreferencesManager.getCurrentDevice().getName(), 0, ContextUtilities.getUserDefinedDeviceName(getApplicationContext()));

                        // Both location callbacks end in saveOperation, so the record is saved
                        // whether or not a location is found. A location only adds coordinates.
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
                                        // Without a location the record is saved with no
                                        // coordinates.
                                        saveOperation(newOperation);
                                    }
                                })
                                .execute();
                    }catch (Exception e){
                        // Adding an empty string turns a null message into the text "null", so
                        // Log.e always gets a string.
                        Log.e(TAG, e.getMessage()+"");
                    }

                    // The success message shows as soon as the location request has started. It
                    // does not wait for the history record to be saved.
                    showMessage(getString(R.string.change_pin_ok), false);
                }
            }
        });
        // The old PIN goes first and the new PIN second, so the task receives its arguments in
        // that order.
        task.execute(tvOldPin.getText().toString(), tvNewPin.getText().toString());
    }

    /**
     * Reverse-geocodes the record's coordinates into an address when the lookup returns one, then
     * inserts the record.
     */
    private void saveOperation(OperationEntity newOperation) {
        try {
            // A NullPointerException from the lookup is ignored, so the record is still inserted
            // with no address.
            String addressFromCoordinates = ContextUtilities.getAddressFromCoordinates(this, newOperation.getLatitude(), newOperation.getLongitude());
            if(addressFromCoordinates != null) newOperation.setAddress(addressFromCoordinates);
        }catch (NullPointerException e) { }

        // The insert is a Kotlin suspend call made from Java, so a hand-written Continuation
        // receives its outcome.
        insertOperationUseCase.insert(newOperation, new Continuation<Boolean>() {
            @NonNull
            @Override
            public CoroutineContext getContext() {
                // The empty context adds no dispatcher or job, so resumeWith runs on whatever
                // thread the use case resumes on.
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(@NonNull Object result) {
                // Only a Boolean value runs the follow-up steps. A failed insert arrives as a
                // non-Boolean result object and is silently skipped.
                if(result instanceof Boolean) {
                    HistoryManager.getInstance().advanceHistoryBadgeCount();
                    PreferencesManager.resetCredentials();
                    analyticsService.logEvent(GAEventUtility.toAnalyticsEvent(GAnalyticsEvent.changePIN("", true)));
                }
            }
        });
    }

    /**
     * The error text shows while any field is shorter than 8 characters. For example, old
     * "12345678", new "abcdefgh" and confirm "abcdefgX" hide the error but leave OK disabled,
     * because the new PIN and its confirmation differ.
     */
    private void validateInput(){
        boolean enabled = tvOldPin.getText().length() >= 8 && tvNewPin.getText().length() >= 8 && tvConfirmNewPin.getText().length() >= 8;

        tvErrorTextView.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);

        btnOk.setEnabled(enabled && tvNewPin.getText().toString().equals(tvConfirmNewPin.getText().toString()));
    }

}
