/*
 * Background worker that reverse-geocodes a Location passed in its intent and reports back through
 * a ResultReceiver also supplied in the intent. The receiver is read first because every later
 * outcome is sent to it, with code 0 for success or 1 for failure and a message under the result
 * key. A successful lookup sends the first address as its locality and country name joined by a
 * comma.
 */
package com.belvovio.digitaldnang.controller.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.belvovio.digitaldnang.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Geocoder service to get location information
 */
public class FetchAddressIntentService extends IntentService {

    private static final String TAG = "FetchAddressIS";
    /**
     * Set at the start of each onHandleIntent and used by deliverResultToReceiver, so that method
     * is only reached after the null check has passed.
     */
    private ResultReceiver mReceiver;

    public FetchAddressIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String errorMessage = "";

        mReceiver = intent.getParcelableExtra("com.infocamere.digitaldnang.RECEIVER");

        if (mReceiver == null) {
            // Without a receiver there is nowhere to report, so the request is dropped with only a
            // log entry.
            Log.wtf(TAG, "No receiver received. There is nowhere to send the results.");
            return;
        }

        Location location = intent.getParcelableExtra("com.infocamere.digitaldnang.LOCATION_DATA_EXTRA");

        if (location == null) {
            Log.e(TAG, "no_location_data_provided");
            // Reported as a failure with an empty message, since errorMessage has not been set
            // yet.
            deliverResultToReceiver(1, errorMessage);
            return;
        }

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        List<Address> addresses = null;

        try {
            // Asks for at most one match. The call blocks, which onHandleIntent allows because it
            // runs on the IntentService worker thread.
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    1); // 1 = number of addresses to return
        } catch (IOException ioException) {
            Log.e(TAG, "service_not_available", ioException);
            // An IOException here means the geocoding service or the network was unavailable; the
            // user-facing text comes from a string resource.
            errorMessage = getString(R.string.location_not_available);
            deliverResultToReceiver(1, errorMessage);
            return;
        } catch (IllegalArgumentException illegalArgumentException) {
            // Thrown for a latitude outside -90..90 or a longitude outside -180..180; both values
            // are logged to show the bad fix.
            Log.e(TAG, "ERROR. Latitude = " + location.getLatitude() +
                    ", Longitude = " + location.getLongitude(), illegalArgumentException);
            errorMessage = getString(R.string.location_undetected_explanation);
            deliverResultToReceiver(1, errorMessage);
            return;
        }

        // A null or empty list means no address matched the point, which is still reported as
        // failure code 1.
        if (addresses == null || addresses.size() == 0) {
            if (errorMessage.isEmpty()) {
                Log.e(TAG, "no_address_found");
            }
            deliverResultToReceiver(1, errorMessage);
        } else {
            Address address = addresses.get(0);

            // For example, the locality "Rome" and the country "Italy" give "Rome, Italy".
            String addressFragments = address.getLocality() + ", " + address.getCountryName();

            deliverResultToReceiver(0, addressFragments);
        }
    }

    /**
     * Puts the message into a Bundle under the same key for every outcome and sends it with the
     * given code. Requires mReceiver to be non-null.
     */
    private void deliverResultToReceiver(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.infocamere.digitaldnang.RESULT_DATA_KEY", message);
        mReceiver.send(resultCode, bundle);
    }
}
