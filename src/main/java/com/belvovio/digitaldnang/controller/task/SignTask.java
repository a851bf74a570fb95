/*
 * Signs a byte buffer on a background thread with the PIN held by the CryptokiProvider singleton,
 * and returns the signature as the task result. After a successful signature, when a current
 * Bluetooth device is set, it builds a history entry and asks for the last known location. It then
 * resolves an address and inserts the entry through a Kotlin use case, with no wait for that save.
 * Completion of the insert bumps the history badge and widget counter and logs an analytics event.
 * A CryptokiException instead logs a failed-authentication event and broadcasts the error message.
 */
package com.belvovio.digitaldnang.controller.task;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;

import com.belvovio.bms.bit4analytics.Bit4Analytics;
import com.belvovio.bms.bit4locationmanager.Bit4LocationManager;
import com.belvovio.bms.core.tasks.OnFailureListener;
import com.belvovio.bms.core.tasks.OnSuccessListener;
import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.controller.exception.CryptokiException;
import com.belvovio.digitaldnang.controller.manager.HistoryManager;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.manager.WidgetCounterManager;
import com.belvovio.digitaldnang.controller.security.BTReaderWrapper;
import com.belvovio.digitaldnang.controller.security.CryptokiProvider;
import com.belvovio.digitaldnang.extensions.ContextUtilities;
import com.belvovio.digitaldnang.extensions.GAEventUtility;
import com.belvovio.digitaldnang.model.BluetoothDeviceInfo;
import com.belvovio.digitaldnang.model.GAnalyticsEvent;
import com.belvovio.historymanager.data.entities.OperationEntity;
import com.belvovio.historymanager.usecases.InsertOperationUseCase;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.EntryPointAccessors;
import dagger.hilt.android.components.ActivityComponent;

import java.io.IOException;
import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public class SignTask extends CryptokiAsyncTask<byte[], byte[]> {

    /**
     * Hilt entry point through which this task, which is not itself injected, reaches services
     * from the activity's component.
     */
    @EntryPoint
    @InstallIn(ActivityComponent.class)
    interface SignTaskEntryPoint {
        Bit4Analytics analyticsService();
        Bit4LocationManager locationService();
        InsertOperationUseCase insertOperationUseCase();
    }

    private Bit4Analytics analyticsService;
    private Bit4LocationManager locationService;
    private InsertOperationUseCase insertOperationUseCase;



    public SignTask(Activity context, String description) {
        super(context, description);

        // All three services are pulled once here, so the background code and the later callbacks
        // reuse the same instances.
        analyticsService = EntryPointAccessors.fromActivity(context, SignTaskEntryPoint.class).analyticsService();
        locationService = EntryPointAccessors.fromActivity(context, SignTaskEntryPoint.class).locationService();
        insertOperationUseCase = EntryPointAccessors.fromActivity(context, SignTaskEntryPoint.class).insertOperationUseCase();

    }

    @Override
    protected AsyncTaskResult<byte[]> doInBackground(byte[]... params) {
        // params[0] and params[1] are both passed to signBuffer, so with fewer than two the task
        // returns an error result instead of throwing.
        if (params.length < 2) {
            return new AsyncTaskResult<byte[]>(new IllegalArgumentException());
        }

        Exception exception = null;
        byte[] payload = null;

        try {

            // The PIN string is turned into bytes with the platform default charset before it
            // reaches the signing call.
            payload = CryptokiProvider.signBuffer(params[0],
                    CryptokiProvider.getInstance().getPin().getBytes(), params[1]);

            // Reached only when signBuffer returned without throwing.
            BTReaderWrapper.notifySignatureOk();

            // The inner catch keeps any history or location failure from changing the outcome, so
            // a successful signature is still returned.
            try {

                BluetoothDeviceInfo bluetoothDeviceInfo = PreferencesManager.getCurrentDevice();

                // History is recorded only while a current device is set; with none, the signature
                // is returned and nothing is saved.
                if (bluetoothDeviceInfo != null) {

                    final OperationEntity newOperation = OperationEntity.Companion.build(UUID.randomUUID(), 3,
                            Calendar.getInstance().getTime(), bluetoothDeviceInfo.getName(), 0,
                            ContextUtilities.getUserDefinedDeviceName(getContext().getApplicationContext()));

                    // The description takes the host that ClientAuthTask holds at the moment of
                    // signing.
                    newOperation.setDescription(ClientAuthTask.getLastHost());

                    // The location lookup is asynchronous, and each callback saves the same
                    // entity, so the save finishes after doInBackground may already have returned.
                    locationService.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            newOperation.setLongitude(location.getLongitude());
                            newOperation.setLatitude(location.getLatitude());
                            saveOperation(newOperation);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Throwable t) {
                            // On failure the entity is saved without coordinates.
                            saveOperation(newOperation);
                        }
                    }).execute();

                }
            } catch (Exception gpsException) {
                gpsException.printStackTrace();
            }

        } catch (CryptokiException e) {

            exception = e;

            // The failed-authentication event (success flag false) is logged only when a device is
            // set.
            if (PreferencesManager.getCurrentDevice() != null) {
                analyticsService.logEvent(GAEventUtility.toAnalyticsEvent(GAnalyticsEvent.authentication("", "", ClientAuthTask.getLastHost(), false)));
            }
            // Receivers registered for this action get the exception message under the
            // "crypto_error_message" extra.
            Intent localIntent = new Intent();
            localIntent.setAction("com.belvovio.digitaldnang.CRYPTO_ERROR_ACTION");
            localIntent.putExtra("crypto_error_message", e.getMessage());
            DigitalDNAApplication.getAppContext().sendBroadcast(localIntent);

        } catch (IOException | InterruptedException | TimeoutException e) {
            // These errors are stored in exception, so the task returns an error result.
            exception = e;
            e.printStackTrace();
            crashService.log(e);
        }

        // Only the catch blocks set exception, so any of those failures gives an error result and
        // the payload is dropped.
        if (exception != null) {
            return new AsyncTaskResult<>(exception);
        }

        return new AsyncTaskResult<>(payload);
    }

    /**
     * Resolves an address from the entity's coordinates, then inserts the entity; the insert
     * completes through the Continuation below.
     */
    private void saveOperation(OperationEntity newOperation) {

        // A NullPointerException from the address lookup is ignored so the entity is still
        // inserted, only without an address.
        try {
            String currentLocation = ContextUtilities.getAddressFromCoordinates(getContext(), newOperation.getLatitude(), newOperation.getLongitude());
            if (currentLocation != null) {
                newOperation.setAddress(currentLocation);
            }
        } catch (NullPointerException e) {
        }

        // The Kotlin suspend function is called from Java with a hand-made Continuation whose
        // context is empty, so this caller supplies no dispatcher or job.
        insertOperationUseCase.insert(newOperation, new Continuation<Boolean>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {

                // On success resumeWith gets the Boolean itself; a failure arrives as another
                // object, so it skips the badge, widget and analytics updates. The Boolean is
                // logged as the success flag.
                if (result instanceof Boolean) {

                    HistoryManager.getInstance().advanceHistoryBadgeCount();
                    WidgetCounterManager.updateClientAuthCount();

                    analyticsService.logEvent(GAEventUtility.toAnalyticsEvent(GAnalyticsEvent.authentication("", "", ClientAuthTask.getLastHost(), (Boolean) result)));
                }
            }
        });
    }
}
