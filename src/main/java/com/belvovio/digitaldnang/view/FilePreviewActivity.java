/*
 * Shows a file preview in a fragment and either lets the user sign it or share it, depending on
 * whether the launching intent carried a signature configuration. onCreate resolves the file URI
 * and MIME type, copies content URIs into a local temporary file, and wires either the action
 * button or the share button. A view model holds the signature configuration, and when it emits a
 * signing state the observer runs startSign. Signing follows a local flow or, after phone-lock
 * authentication, a remote flow that attaches OTP data to the remote profile. A broadcast receiver
 * relays Bluetooth device discovery and loss to the signature mode manager while scanning runs
 * between onStart and onDestroy.
 */
package com.belvovio.digitaldnang.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.core.content.ContextCompat;

import com.belvovio.bit4cloudsynchronizer.Bit4CloudSynchronizer;
import com.belvovio.bit4cloudsynchronizer.services.CloudStorageSyncService;
import com.belvovio.bit4idotp.OTPData;
import com.belvovio.bit4signtool.exceptions.CryptokiException;
import com.belvovio.bit4signtool.models.FileInfo;
import com.belvovio.bit4signtool.sign.models.SignatureConfiguration;
import com.belvovio.bit4utils.io.FileUtils;
import com.belvovio.bms.bit4analytics.Bit4Analytics;
import com.belvovio.bms.bit4crash.Bit4Crash;
import com.belvovio.bms.bit4locationmanager.Bit4LocationManager;
import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.manager.BluetoothServiceManager;
import com.belvovio.digitaldnang.controller.manager.HistoryManager;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.security.CryptokiProvider;
import com.belvovio.digitaldnang.controller.service.WidgetProvider;
import com.belvovio.digitaldnang.controller.task.AsyncTaskResult;
import com.belvovio.digitaldnang.controller.task.CryptokiAsyncTask;
import com.belvovio.digitaldnang.controller.task.SignFileTask;
import com.belvovio.digitaldnang.controller.task.UnwrapContentFileTask;
import com.belvovio.digitaldnang.controller.utils.lockphone.LockPhoneAuthListener;
import com.belvovio.digitaldnang.data.profiles.repository.ProfilesRepository;
import com.belvovio.digitaldnang.di.modules.CrashHandlerEntryPoint;
import com.belvovio.digitaldnang.extensions.ArubaSignServiceUtils;
import com.belvovio.digitaldnang.extensions.GAEventUtility;
import com.belvovio.digitaldnang.helpers.ShareActivityHelper;
import com.belvovio.digitaldnang.model.BluetoothDeviceInfo;
import com.belvovio.digitaldnang.model.GAnalyticsEvent;
import com.belvovio.digitaldnang.model.RemoteProfile;
import com.belvovio.digitaldnang.view.fragments.BaseFilePreviewFragment;
import com.belvovio.digitaldnang.view.fragments.FilePreviewFragment;
import com.belvovio.digitaldnang.view.managers.SignatureModeManager;
import com.belvovio.digitaldnang.view.viewmodels.FilePreviewUiStateModel;
import com.belvovio.digitaldnang.view.viewmodels.FilePreviewViewModel;

import dagger.hilt.android.AndroidEntryPoint;
import dagger.hilt.android.EntryPointAccessors;

import java.io.File;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@AndroidEntryPoint
public class FilePreviewActivity extends Hilt_FilePreviewActivity
		implements FilePreviewFragment.FilePreviewFragmentListener {
	static {
		// Loads the native mupdf_java library once, when the class is initialised and before any
		// instance exists; if the library is missing, class loading fails with
		// UnsatisfiedLinkError.
		System.loadLibrary("mupdf_java");
	}
	private final static String TAG = FilePreviewActivity.class.getSimpleName();

	private Bit4Crash crashService;
	/**
	 * Created in onCreate; doSign calls calculateGraphicSignatureInformation on it.
	 */
	private BaseFilePreviewFragment filePreviewFragment;

	/**
	 * Starts as the incoming URI and is replaced by the URI of a local temporary file when the
	 * scheme is content.
	 */
	private Uri fileUri;
	private String mimeType;
	private String originalFileName;
	/**
	 * Null when the intent did not carry the sign action, and that null selects share mode in
	 * onCreate; later overwritten by each configuration the view model emits.
	 */
	private SignatureConfiguration signatureConfiguration;
	/**
	 * Set by initLockPhoneAuthManager; onActivityResult forwards results for request code 2222 to
	 * it.
	 */
	private LockPhoneAuthListener lockPhoneAuthListener;

	private RelativeLayout mHeader;
	private Button actionButton;

	private Matrix matrix = new Matrix();

	/**
	 * Holds the signature configuration; the observer registered in onCreate starts signing when
	 * it emits a StateForSigningModel.
	 */
	private FilePreviewViewModel viewModel;

	@Inject
	protected Bit4Analytics analyticsService;
	@Inject
	protected Bit4LocationManager locationService;
	@Inject
	protected ProfilesRepository profilesRepository;
	@Inject
	protected SignatureModeManager signatureModeManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filesigner_preview);

		viewModel = new ViewModelProvider(this).get(FilePreviewViewModel.class);
		// Default only: it is overwritten from the signature configuration or from the intent
		// extras below.
		mimeType = "application/pdf";
		findViewById(R.id.backButton).setVisibility(View.VISIBLE);
		mHeader = findViewById(R.id.header);
		actionButton = findViewById(R.id.action_button);
		actionButton.setVisibility(View.VISIBLE);

		CrashHandlerEntryPoint entryPoint = EntryPointAccessors.fromApplication(getApplicationContext(), CrashHandlerEntryPoint.class);
		this.crashService = entryPoint.crashService();

		// The fragment receives this activity as its listener, which is how
		// onSetHeaderAndBarsVisibility calls arrive.
		filePreviewFragment = new FilePreviewFragment(this);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragmentContainer, (Fragment) filePreviewFragment)
				.commit();

		Intent receivedIntent = getIntent();
		String action = receivedIntent.getAction();
		// The custom action marks a signing launch; the signature_configuration extra is then cast
		// and used directly, so a sign intent must carry it.
		if (action != null && action.equals("com.belvovio.digitaldnang.SIGN_PREVIEW_ACTION")) {
			signatureConfiguration = (SignatureConfiguration) receivedIntent.getSerializableExtra("signature_configuration");
			fileUri = signatureConfiguration.getFileToSignPathAsUri();
			FileInfo optionsFileToSign = signatureConfiguration.getFileToSignPath();
			// Passes the configuration to the view model, whose observed state later writes back
			// into signatureConfiguration.
			viewModel.updateSignatureConfiguration(signatureConfiguration);
			// for sharing purposes
			mimeType = optionsFileToSign.getMimeType();
			originalFileName = Uri.decode(fileUri.toString());
		} else {
			// For a non-signing launch the file comes from EXTRA_STREAM, and the MIME type comes
			// from an optional mime_type extra.
			fileUri = receivedIntent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (receivedIntent.getExtras() != null){
				mimeType = (String) receivedIntent.getExtras().get("mime_type");
			}
			// A missing type, or the generic octet-stream type, falls back to a guess from the
			// URI's extension; for example, a URI ending in .pdf.
			if (mimeType == null || mimeType.equals("application/octet-stream")) {
				// getting mimeType from file extension
				mimeType = FileUtils.getMimeType(fileUri.toString());
			}
			// for sharing purposes
			originalFileName = Uri.decode(fileUri.toString());
		}
		// only content:// uris are copied into a temporary file in the app's file system
		if ("content".equals(fileUri.getScheme())) {
			try {
				// Copies the content into a local file whose name is prefixed ddna-, so later
				// steps such as share() work on a file path; originalFileName then follows the
				// copy.
				fileUri = Uri.parse(FileUtils.saveTemporaryFileWithUriData(this, "ddna-", fileUri));
				originalFileName = Uri.decode(fileUri.toString());
			} catch (Exception e) {
				// If the copy fails, fileUri keeps the content URI, the error is logged and shown,
				// and onCreate carries on.
				crashService.log(e);
				showMessage(e.getMessage(), true);
			}
		}

		if (signatureConfiguration != null) {
			// File To Sign
			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// An available Bluetooth device, or no remote signature configured, leads
					// straight to the local flow; the user is asked to choose only when no device
					// is available and remote signing is configured.
					if (signatureModeManager.isBtDeviceAvailable() || !PreferencesManager.isRemoteSignatureConfigured()) {
						signatureModeManager.startDigitalDNASignatureFlow();
					} else {
						signatureModeManager.showSignatureDialog(new Function1<Boolean, Unit>() {
							@Override
							public Unit invoke(Boolean result) {
								// true requires phone-lock authentication, whose success starts
								// the remote flow; false falls back to the local flow.
								if (result) {
									checkLockPhoneAuthentication(FilePreviewActivity.this, R.string.biometric_auth_remote_signature_message);
								} else {
									signatureModeManager.startDigitalDNASignatureFlow();
								}
								return null;
							}
						});
					}
				}
			});
		} else {
			// Without a signature configuration the screen is view-only: the action button is
			// hidden and sharing is offered instead.
			actionButton.setVisibility(View.GONE);
			ImageButton mShare = findViewById(R.id.share);
			mShare.setVisibility(View.VISIBLE);
			mShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					share();
				}
			});
		}
		// The receiver is registered here and unregistered in onDestroy, so it stays registered
		// for the activity's whole life.
		setupBluetoothDeviceBroadcastReceiver();
		initLockPhoneAuthManager();

		viewModel.getSignatureConfiguration().observe(this, new Observer<FilePreviewUiStateModel>() {
			@Override
			public void onChanged(FilePreviewUiStateModel state) {
				// StateForSigningModel both stores the configuration and starts signing, while
				// StateForUpdateModel only stores it; any other state is ignored.
				if (state instanceof FilePreviewUiStateModel.StateForSigningModel) {
					FilePreviewUiStateModel.StateForSigningModel stateForSigningModel = (FilePreviewUiStateModel.StateForSigningModel) state;
					signatureConfiguration = stateForSigningModel.getConfiguration();

					startSign();
				} else if (state instanceof FilePreviewUiStateModel.StateForUpdateModel) {
					FilePreviewUiStateModel.StateForUpdateModel stateForUpdateModel = (FilePreviewUiStateModel.StateForUpdateModel) state;
					signatureConfiguration = stateForUpdateModel.getConfiguration();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start and precedes the scan, so the manager is set up with this activity
		// and the repository before device events reach it.
		signatureModeManager.setup(this, profilesRepository);
		startBluetoothScan();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Scanning starts in onStart but stops only here, so it keeps running while the activity
		// is stopped but not yet destroyed.
		unregisterReceiver(broadcastReceiverBtDevice);
		stopBluetoothScan();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 130 is the PIN entry result: on RESULT_OK the PIN goes into the configuration, the view
		// model is updated, and signing proceeds through the fragment.
		if (130 == requestCode) {
			if (RESULT_OK == resultCode) {
				String pin = data.getStringExtra("auth_pin_value");
				this.signatureConfiguration.setPin(pin);
				viewModel.updateSignatureConfiguration(this.signatureConfiguration);
				doSign();
			} else {
				Log.d(FilePreviewActivity.class.getName(), "Authentication has been canceled");
			}
		} else if (139 == requestCode) {
			// 139 reports RESULT_OK to the caller and closes the activity, whatever result code
			// came back.
			setResult(RESULT_OK);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		} else if (2222 == requestCode) {
			// 2222 is the phone-lock authentication result, routed to the listener built in
			// initLockPhoneAuthManager.
			if (resultCode == RESULT_OK) {
				this.lockPhoneAuthListener.onSuccess();
			} else {
				this.lockPhoneAuthListener.onError(getString(R.string.aruba_generic_error));
			}
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides the header and the action button, and portrait shows them; any other
		// orientation value leaves them unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setHeaderAndBarsVisibility(false);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setHeaderAndBarsVisibility(true);
		}
	}

	private void share() {
		// check the extension is not that of a p7m, tsd or m7m file
		final String fileExtension = FileUtils.getFileExtension(fileUri.getPath());
		if (fileExtension.equals(".p7m") || fileExtension.equals(".tsd") || fileExtension.equals(".m7m")) {
			// Wrapped files are unwrapped in a task first, so both the original file and the
			// extracted content can be offered in the sharing dialog.
			UnwrapContentFileTask task = new UnwrapContentFileTask(this, getString(R.string.loading_file));
			task.setTaskCompletedListener(new CryptokiAsyncTask.OnTaskCompletedListener() {
				@Override
				public void taskCompleted(AsyncTaskResult result) {
					if (result.getException() != null) {
						showMessage(String.format(getString(R.string.file_access_error_generic), fileUri), true);
					} else {
						Uri decryptedFileUri = (Uri) result.getValue();
						try {
							final File originalFile = new File(originalFileName.replace("file://", ""));
							final File decryptedFile = FileUtils.getFileForUri(FilePreviewActivity.this, decryptedFileUri);

							ShareActivityHelper.showSharingFilesDialog(FilePreviewActivity.this, originalFile, decryptedFile);
						} catch (Exception e) {
							crashService.log(e);
							showMessage(e.getMessage(), true);
						}
					}
				}
			});
			task.execute(fileUri);
		} else {
			try {
				File originalFile = new File(originalFileName.replace("file://", ""));

				ShareActivityHelper.share(this, originalFile.getPath());
			} catch (Exception e) {
				crashService.log(e);
				showMessage(e.getMessage(), true);
			}
		}
	}

	private void startBluetoothScan() {
		BluetoothServiceManager.getInstance().startScan(this, true);
	}

	private void stopBluetoothScan() {
		BluetoothServiceManager.getInstance().stopScan(this);
	}

	/**
	 * Forwards only discovery and loss actions that carry a device_param extra; the boolean is
	 * true for discovery and false for loss.
	 */
	private final BroadcastReceiver broadcastReceiverBtDevice = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("device_discovered_action".equals(action) ||
					"device_lost_action".equals(action)) {
				Bundle extras = intent.getExtras();
				if (extras != null && extras.containsKey("device_param")) {
					BluetoothDeviceInfo deviceInfo = (BluetoothDeviceInfo) extras.get("device_param");
					signatureModeManager.deviceStatusChanged(action.equals("device_discovered_action"), deviceInfo);
				}
			}
		}
	};

	private void setupBluetoothDeviceBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("device_discovered_action");
		intentFilter.addAction("device_lost_action");
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
		ContextCompat.registerReceiver(this, broadcastReceiverBtDevice, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public void onSetHeaderAndBarsVisibility(boolean isViewed) {
		setHeaderAndBarsVisibility(isViewed);
	}

	private void setHeaderAndBarsVisibility(boolean visible) {
		// Compares the header's current state with the target first, so repeated calls with the
		// same value change nothing; the action button always follows the header.
		if (mHeader.getVisibility() != (visible ? View.VISIBLE : View.GONE)) {
			mHeader.setVisibility(visible ? View.VISIBLE : View.GONE);
			actionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	private void initLockPhoneAuthManager() {
		this.lockPhoneAuthListener = new LockPhoneAuthListener() {
			@Override
			public void onError(String error) {
				// A null error falls back to the generic error string.
				String errorMessage =  null == error ? getString(R.string.aruba_generic_error) : error;
				showMessage(errorMessage, true);
			}

			@Override
			public void onSuccess() {
				// Successful phone-lock authentication starts the remote flow, and the OTP it
				// yields is passed to signWithRemoteAccount.
				signatureModeManager.startRemoteSignatureFlow(new Function1<OTPData, Unit>() {
					@Override
					public Unit invoke(OTPData newOtp) {
						signWithRemoteAccount(newOtp);
						return null;
					}
				});
			}
		};

		setupLockPhoneAuthManager(this.lockPhoneAuthListener);
	}

	private void signWithRemoteAccount(final OTPData newOTPData) {
		RemoteProfile remoteProfile = profilesRepository.getRemoteProfile();
		// Without a stored remote profile nothing happens, and no message is shown.
		if (null != remoteProfile) {
			// Clears the PIN and attaches the OTP to the remote profile, which becomes the current
			// profile before signing starts.
			signatureConfiguration.setPin("");
			viewModel.updateSignatureConfiguration(signatureConfiguration);
			remoteProfile.setOtpData(newOTPData);
			profilesRepository.setCurrent(remoteProfile);
			doSign();
		}
	}

	private void doSign() {
		// Delegates to the fragment, which works out the graphic signature information; startSign
		// runs from the view model observer when a signing state arrives, not from here.
		filePreviewFragment.calculateGraphicSignatureInformation();
	}

	private void startSign() {
		SignFileTask task = new SignFileTask(this, getString(R.string.signing));
		task.setTaskCompletedListener(new CryptokiAsyncTask.OnTaskCompletedListener() {
			@Override
			public void taskCompleted(AsyncTaskResult result) {
				Exception exception = result.getException();

				// close session
				CryptokiProvider.closeSession();
				// The current profile is cleared after every attempt, success or failure, so a
				// remote profile set in signWithRemoteAccount does not carry over.
				profilesRepository.setCurrent(null);

				if (exception == null) {
					// the file is successfully signed -> update the badge count and refresh the widget
					HistoryManager.getInstance().advanceHistoryBadgeCount();
					WidgetProvider.sendRefreshBroadcast(FilePreviewActivity.this);
					// perform upload only if cloud synchronization is set
					if (Bit4CloudSynchronizer.getCurrentCloudStorageManager() != null) {
						CloudStorageSyncService.getInstance().scheduleJob(DigitalDNAApplication.getAppContext());
					}
				}

				// Analytics is logged only when a current device is set; the last argument is
				// false for a failed signature and true for a successful one, and the timestamp
				// URL is included when a timestamp provider is configured.
				if (exception != null && PreferencesManager.getCurrentDevice() != null) {
					String signatureType = signatureConfiguration.getSignatureTypeName();
					String tsaUrlResolved = null;
					if (signatureConfiguration.getTimestampProviderModel() != null)
						tsaUrlResolved = signatureConfiguration.getTimestampProviderModel().getUrl();

					analyticsService.logEvent(GAEventUtility.toAnalyticsEvent(GAnalyticsEvent.sign(signatureType, "", "", tsaUrlResolved, false)));
				} else if (PreferencesManager.getCurrentDevice() != null) {
					String signatureType = signatureConfiguration.getSignatureTypeName();
					String tsaUrlResolved = null;
					if (signatureConfiguration.getTimestampProviderModel() != null)
						tsaUrlResolved = signatureConfiguration.getTimestampProviderModel().getUrl();

					analyticsService.logEvent(GAEventUtility.toAnalyticsEvent(GAnalyticsEvent.sign(signatureType, "", "", tsaUrlResolved, true)));
				}

				String message;
				if (exception != null) {
					message = exception.getLocalizedMessage();
				} else {
					message = getString(R.string.file_successfully_signed);
				}

				// A CryptokiException's text is replaced by a string resource: a sign-service
				// error maps to its own message, and any other uses the exception's message id.
				if (exception instanceof CryptokiException) {
					CryptokiException cryptokiException = (CryptokiException) exception;

					if (ArubaSignServiceUtils.isArubaSignServiceException(cryptokiException)) {
						message = getString(ArubaSignServiceUtils.toErrorMessage(ArubaSignServiceUtils.toArubaSignServiceException(cryptokiException)));
					} else {
						message = getString(cryptokiException.getMessageId());
					}
				}

				// show dialog
				showMessage(message, exception != null, exception == null ? signatureConfiguration.getSignedFilePath() : null);
			}
		});
		// Signs with the configuration most recently stored by the observer, onActivityResult or
		// signWithRemoteAccount.
		task.execute(signatureConfiguration);
	}
}
