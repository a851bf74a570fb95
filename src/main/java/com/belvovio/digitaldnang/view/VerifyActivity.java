package com.belvovio.digitaldnang.view;

import android.content.Intent;
import android.os.Bundle;

import com.belvovio.bms.bit4analytics.Bit4Analytics;
import com.belvovio.digitaldnang.view.verifier.ui.home.VerifierHomeActivity;

import dagger.hilt.android.AndroidEntryPoint;

import javax.inject.Inject;

/**
 * The verify screen under its older name. The verification itself is done by
 * VerifierHomeActivity: this activity hands it the intent it was started with (action, type,
 * data, extras and grants unchanged) and closes, so both names lead to the same screen.
 */
@AndroidEntryPoint
public class VerifyActivity extends Hilt_VerifyActivity {

    // Set by VerifyActivity_MembersInjector, so it may not be private.
    @Inject
    Bit4Analytics analyticsService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(getIntent());
            intent.setClass(this, VerifierHomeActivity.class);
            // Any result VerifierHomeActivity sets goes to whoever started this activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
        }
        finish();
    }
}
