/*
 * Screen where the user enters a PUK and a new PIN twice to activate the smartcard of the
 * currently paired Bluetooth device. onCreate shows the device and attaches one TextWatcher, so
 * validateInput re-checks the form after every edit. The OK button stays disabled until all three
 * fields hold at least 8 characters and the two PINs match. onButtonOk runs an UnlockPinTask with
 * the PUK and the new PIN. On failure the device records are cleared and the error is shown. On
 * success the activation worker is scheduled for the serial number from the intent, and the
 * activity finishes with RESULT_OK.
 */
package com.belvovio.digitaldnang.view.smartcardactivation;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvovio.bms.bit4analytics.Bit4Analytics;
import com.belvovio.bms.bit4locationmanager.Bit4LocationManager;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.task.AsyncTaskResult;
import com.belvovio.digitaldnang.controller.task.CryptokiAsyncTask;
import com.belvovio.digitaldnang.controller.task.UnlockPinTask;
import com.belvovio.digitaldnang.model.BluetoothDeviceInfo;
import com.belvovio.historymanager.usecases.InsertOperationUseCase;

import javax.inject.Inject;

public class SmartcardActivationActivity extends Hilt_SmartcardActivationActivity {

	public static final String SERIALNUMBER_INTENT_EXTRA = "SERIAL_NUMBER";
	private String serialNumber;
	@Inject
	protected Bit4Analytics analyticsService;
	@Inject
	protected Bit4LocationManager locationService;

	@Inject
	protected InsertOperationUseCase insertOperationUseCase;
	@Inject
	protected SmartcardActivationWorkerScheduler smartcardActivationWorkerScheduler;


	private TextView tvPuk;
	private TextView tvNewPin;
	private TextView tvConfirmNewPin;
	private Button btnOk;
	private TextView tvErrorTextView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smartcard_activation_layout);

		// Show current paired device info
		BluetoothDeviceInfo currentDevice = PreferencesManager.getCurrentDevice();
		// With no stored device, the input views are never looked up and no watcher is attached;
		// only a message is shown.
		if (currentDevice == null) {
			showMessage(getString(R.string.device_not_configured), true);
		} else {
			// Set device info
			TextView deviceName = findViewById(com.infocamere.digitaldnang.R.id.device_name);
			TextView deviceAddress = findViewById(com.infocamere.digitaldnang.R.id.device_address);

			deviceName.setText(currentDevice.getName());
			deviceAddress.setText(currentDevice.getAddress());

			tvPuk = findViewById(R.id.pukTextView);
			tvNewPin = findViewById(R.id.newPinTextView);
			tvConfirmNewPin = findViewById(R.id.confirmNewPinTextView);
			btnOk = findViewById(R.id.okButton);

			tvErrorTextView = findViewById(R.id.errorTextView);

			// Starts disabled because the fields are empty; validateInput enables it once the
			// input passes.
			btnOk.setEnabled(false);
			tvPuk.addTextChangedListener(textWatcher);
			tvNewPin.addTextChangedListener(textWatcher);
			tvConfirmNewPin.addTextChangedListener(textWatcher);
		}

		// If the serial number is missing, both stored device records are cleared, an error is
		// shown and the activity finishes.
		if (getIntent().hasExtra(SERIALNUMBER_INTENT_EXTRA)) {
			serialNumber = getIntent().getStringExtra(SERIALNUMBER_INTENT_EXTRA);
		} else {
			PreferencesManager.removeDeviceInPairing();
			PreferencesManager.removeDevice();
			showMessage(getString(R.string.generic_error_message), true);
			finish();
		}
	}

	@Override
	public void onBackPressed(View view) {
		super.onBackPressed();
	}

	/**
	 * Only afterTextChanged does any work. Because the same watcher is attached to all three
	 * fields, an edit in any of them re-validates the whole form.
	 */
	private final TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			SmartcardActivationActivity.this.validateInput();
		}
	};

	public void onButtonOk(View view) {
		UnlockPinTask unlockPinTask = new UnlockPinTask(this, getString(R.string.activating_smartcard_loading_message));
		unlockPinTask.setTaskCompletedListener(new CryptokiAsyncTask.OnTaskCompletedListener() {
			@Override
			public void taskCompleted(AsyncTaskResult input) {
				Exception error = input.getException();
				if (error != null) {
					// Both the in-pairing and the current device entries are removed, so a failed
					// activation leaves no device configured.
					PreferencesManager.removeDeviceInPairing();
					PreferencesManager.removeDevice();
					showMessage(input.getException().getLocalizedMessage(), true);
				} else {
					// Smartcard activation succeeded: schedule the activation worker for this serial number
					smartcardActivationWorkerScheduler.schedule(SmartcardActivationActivity.this, serialNumber);
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		// Only the PUK and the new PIN are sent; the confirmation already had to match before the
		// button could be pressed.
		unlockPinTask.execute(tvPuk.getText().toString(), tvNewPin.getText().toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result for request code 139 closes this screen too, whatever its resultCode.
		if (requestCode == 139) {
			finish();
		}
	}


	private void validateInput() {
		// Example: a PUK of 8 characters, a PIN of 8 and a confirmation of 7 give false, because
		// each field needs a length of at least 8. With 8, 8 and 8 but different PINs, the button
		// still stays disabled because of the equality check.
		boolean isNotInvalid = tvPuk.getText().length() >= 8 && tvNewPin.getText().length() >= 8 && tvConfirmNewPin.getText().length() >= 8;

		// Check error message visibility
		tvErrorTextView.setVisibility(isNotInvalid || (isNotInvalid && !tvNewPin.getText().toString().equals(tvConfirmNewPin.getText().toString())) ? View.INVISIBLE : View.VISIBLE);

		// Enable the button only for valid input with matching PINs
		btnOk.setEnabled(isNotInvalid && tvNewPin.getText().toString().equals(tvConfirmNewPin.getText().toString()));
	}
}
