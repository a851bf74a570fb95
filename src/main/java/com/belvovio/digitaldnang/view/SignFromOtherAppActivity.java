/*
 * Takes a file handed over by another app through an "Open in" (VIEW) or "Share to" (SEND) intent
 * and copies it into a local temporary file. The copy's extension then decides what happens next:
 * a signed file is verified at once, a timestamped file gets a verify button, and a "ddnasr" file
 * is run as a signing request. The fields fileName, filePath and mimeType are set once in onCreate
 * and then read by the share, verify and sign paths. Screens launched with startActivityForResult
 * return through onActivityResult, which dispatches on request codes 130, 139 and
 * REQUEST_CODE_PICK_ORIGINAL_FILE. For code 130, a queue of pending AuthenticationRequest objects
 * pairs each PIN result with the request that asked for it.
 */
package com.belvovio.digitaldnang.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;

import com.belvovio.bit4signtool.verifiers.Verifier;
import com.belvovio.bit4signtool.verifiers.exceptions.VerifierException;
import com.belvovio.bit4signtool.verifiers.nodes.QDigitSign;
import com.belvovio.bit4utils.io.FileUtils;
import com.belvovio.bms.bit4crash.Bit4Crash;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.AuthenticationRequest;
import com.belvovio.digitaldnang.controller.extensions.VerifierBuilder;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.task.AsyncTaskResult;
import com.belvovio.digitaldnang.controller.task.CryptokiAsyncTask;
import com.belvovio.digitaldnang.controller.task.UnwrapContentFileTask;
import com.belvovio.digitaldnang.controller.utils.StorageUtils;
import com.belvovio.digitaldnang.controller.webapi.JavascriptMethodImpl;
import com.belvovio.digitaldnang.controller.webapi.JavascriptMethodInterface;
import com.belvovio.digitaldnang.helpers.ShareActivityHelper;
import com.belvovio.digitaldnang.helpers.VerifyActivityHelper;
import com.belvovio.digitaldnang.view.fragments.FilePreviewFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

import org.apache.commons.io.IOUtils;

@AndroidEntryPoint
public class SignFromOtherAppActivity extends Hilt_SignFromOtherAppActivity implements View.OnClickListener {
    private static final String LOG_TAG = "SignFromOtherAppActivity";

    private String fileName, filePath;

    private Button buttonSign;
    private Button buttonVerify;
    /**
     * Null after onCreate when neither the VIEW data nor the SEND extra held a URI.
     */
    private Uri fileUri;

    @Inject Bit4Crash crashService;

    private BottomSheetDialog menu;

    private String mimeType;
    /**
     * doPerformSigningRequest pushes a request here before starting AuthenticationActivity with
     * code 130, and onActivityResult pops it. push and pop both act on the head of the list, so
     * the newest pending request is answered first.
     */
    private LinkedList<AuthenticationRequest> signingRequestsQueue = new LinkedList<>();

    /**
     * Kept so that doSign can pass the original action and MIME type on to the next screen.
     */
    private Intent intent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_signed);

        ImageButton shareButton = findViewById(R.id.share);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(view -> share());

        buttonSign = findViewById(R.id.buttonSign);
        buttonVerify = findViewById(R.id.buttonVerify);

        FilePreviewFragment f = new FilePreviewFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer, f)
                .commit();

        findViewById(R.id.backButton).setVisibility(View.VISIBLE);

        requestStoragePermissions(127);
        intent = getIntent();

        // A text/plain share with neither a data URI nor an EXTRA_STREAM extra has no file to work
        // on, so the activity finishes. A null type or null extras throws into the catch, which
        // shows the message and then continues to the URI checks below.
        try{
            if(intent.getType().equals("text/plain")){
                if(intent.getData()==null && !intent.getExtras().containsKey(Intent.EXTRA_STREAM)){
                    showMessage(getString(R.string.unsupported_action), true);
                    finish();
                    return;
                }
            }
        }catch(NullPointerException e){
            showMessage(e.getLocalizedMessage(), true);
        }

        //do the following stuff only if the intent was launched
        // as "Open in..." or "Share to..." action
        this.fileUri = null;
        // VIEW intents carry the file URI as their data, while SEND intents carry it in the
        // EXTRA_STREAM extra; any other action leaves fileUri null.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            //get the file's content URI from the incoming Intent
            Uri returnUri = getIntent().getData();
            this.fileUri = returnUri;
        } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
            this.fileUri = intent.getExtras() != null ? (Uri) intent.getExtras().get(Intent.EXTRA_STREAM) : null;
        }
        // Returning here skips attaching the button listeners, so the screen stays open with
        // inactive Sign and Verify buttons.
        if (this.fileUri == null) {
            showMessage(String.format(getString(R.string.file_access_error_generic), ""), true);
            return;
        }

        // Later steps work on a local copy with the "ddna-" prefix rather than the content URI,
        // and the MIME type is read from that copy.
        try {
            fileName = FileUtils.getFileName(this, this.fileUri);

            filePath = FileUtils.saveTemporaryFileWithUriData(this, "ddna-", this.fileUri);
            mimeType = FileUtils.getMimeType(filePath);
            // getFileExtension includes the leading dot, as the ".p7m" comparison in share shows.
            // So a shared name "contract" whose copy ends in ".pdf" becomes "contract.pdf".
            if (FileUtils.getFileExtension(fileName).isEmpty()) {
                //append the extension of the temporary copy
                fileName = String.format("%1$s%2$s", fileName, FileUtils.getFileExtension(filePath));
            }


        } catch (Exception e) {
            //unable to access the file
            showMessage(String.format(getString(R.string.file_access_error_generic), fileName), true);
            return;
        }

        buttonSign.setOnClickListener(this);
        buttonVerify.setOnClickListener(this);
        // Hidden by default; it is shown for timestamped files, or by doVerify once valid
        // signature data is found.
        buttonVerify.setVisibility(View.GONE);


        //check file extension
        if(StorageUtils.isASignedFileExtension(fileName)){
            // The branches are tried in order, so a name with a signed extension is verified even
            // if the copy also looks timestamped. The signed check uses fileName, while the
            // timestamp check uses filePath.
            doVerify();
        }else if(StorageUtils.isATimestampedFileExtension(filePath)){
            buttonVerify.setVisibility(View.VISIBLE);
        } else if(fileName.toLowerCase().endsWith("ddnasr")){
            //signing request file
            doPerformSigningRequest();
            // Signing-request files hide the generic action button. Called from onCreate on the UI
            // thread, runOnUiThread runs this block immediately.
            runOnUiThread(() -> {
                Button actionButton = findViewById(R.id.action_button);
                actionButton.setVisibility(View.INVISIBLE);
            });
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.buttonSign) {
            doSign();
        } else if (id == R.id.buttonVerify) {
            verify(filePath);
        }
    }

    private void share() {
        String ext = FileUtils.getFileExtension(filePath);
        if(ext.equals(".p7m") || ext.equals(".tsd") || ext.equals(".m7m")){
            //unwrap for view
            UnwrapContentFileTask task = new UnwrapContentFileTask(SignFromOtherAppActivity.this,
                    getString(R.string.loading_file));
            task.setTaskCompletedListener(new CryptokiAsyncTask.OnTaskCompletedListener() {
                @Override
                public void taskCompleted(AsyncTaskResult result) {
                    // A failed unwrap reports the original fileUri, not the temporary path.
                    if (result.getException() != null) {
                        String msg = String.format(
                                getString(R.string.file_access_error_generic), fileUri);
                        showMessage(msg, true);
                    } else {
                        Uri uri = (Uri) result.getValue();
                        try {
                            File wrappedFile = new File(filePath.replace("file://", ""));
                            File unwrappedFile = FileUtils.getFileForUri(SignFromOtherAppActivity.this, uri);
                            ShareActivityHelper.showSharingFilesDialog(SignFromOtherAppActivity.this, wrappedFile, unwrappedFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            crashService.log(e);
                            showMessage(e.getMessage(), true);
                        }
                    }
                }
            });
            task.execute(Uri.parse(filePath));
        }else{
            try {
                File sf = new File(filePath.replace("file://", ""));
                ShareActivityHelper.share(SignFromOtherAppActivity.this, sf.getPath());
            } catch (Exception e) {
                crashService.log(e);
                showMessage(e.getMessage(), true);
            }
        }
    }

    private void verify(Uri inputUri) {
        try {
            if(filePath.startsWith("file://")){
                filePath=filePath.substring(7);
            }
            //try to resolve the file path
            File fl = FileUtils.getFileForUri(this, inputUri);
            String fileAbs = null;
            if (fl != null) {
                fileAbs = fl.getAbsolutePath();
            }
            //otherwise fall back to a temporary copy of the content
            if (fl == null) {
                fileAbs = FileUtils.saveTemporaryFileWithUriData(this, "ddna-", inputUri);
            }

            VerifyActivityHelper.verify(this, new String[]{filePath, fileAbs});
        } catch (Exception e) {
            //unable to access the file
            crashService.log(e);
            showMessage(String.format(getString(R.string.file_access_error_generic), inputUri), true);
        }
    }

    private void verify(String filePath) {
        try {
            if(StorageUtils.isTimestampFileDetatched(filePath) == true){
                selectTheFileAlertMessage();
            }else{
                String fixedFilePath = filePath.startsWith("file://") ? filePath.substring(7) : filePath;
                VerifyActivityHelper.verify(this, new File(fixedFilePath));
            }
        } catch (Exception e) {
            showMessage(e.getMessage(), true);
        }
    }

    /**
     * Cancel just closes the warning, while the positive button opens the file picker whose result
     * returns under REQUEST_CODE_PICK_ORIGINAL_FILE.
     */
    private void selectTheFileAlertMessage(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                .setTitle(R.string.warning)
                .setMessage(R.string.you_should_pick_original_file)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.select_the_file, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        openFileBrowser();
                    }
                });

        alertDialogBuilder.show();
    }

    private static final int REQUEST_CODE_PICK_ORIGINAL_FILE = 2003;
    private void openFileBrowser(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_CODE_PICK_ORIGINAL_FILE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 130: {
                // Code 130 answers the AuthenticationActivity launched by doPerformSigningRequest.
                // RESULT_OK passes the "auth_pin_value" extra to accept; any other result cancels
                // the request.
                AuthenticationRequest req = signingRequestsQueue.pop();
                if (req != null) {
                    if (resultCode == RESULT_OK) {
                        String pin = data.getStringExtra("auth_pin_value");
                        req.accept(pin);
                    } else {
                        req.cancel();
                    }
                }
                break;
            }
            case 139: {
                finish();
                break;
            }
            case REQUEST_CODE_PICK_ORIGINAL_FILE:
            {
                // A cancelled pick is ignored, so the detached timestamp stays unverified.
                if (resultCode == RESULT_OK) {
                    verify(data.getData());
                }
                break;
            }
        }
    }
    /**
     * Progress dialog shared between doVerify's UI callbacks and its timeout timer.
     */
    private ProgressDialog _pd;
    /**
     * Needs a paired device. Reads the whole request file as text in the platform default charset
     * and wraps it in an AuthenticationRequest. Accepting signs the request's input data with the
     * entered PIN, and cancelling shows an "operation canceled" message. The stream is closed in
     * finally, where close failures are only printed.
     */
    private void doPerformSigningRequest() {
        if (!PreferencesManager.checkPairingStatus()) {
            showMessage(getString(R.string.no_device_paired), true);
            return;
        }

        Uri uri = Uri.parse(filePath);

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(uri.getPath()));
            String input = IOUtils.toString(fis, Charset.defaultCharset());
            final AuthenticationRequest r = new AuthenticationRequest(input);
            r.setListener(new AuthenticationRequest.AuthenticationRequestListener() {
                @Override
                public void onAccept(String pin) {
                    JavascriptMethodInterface jsmi = new JavascriptMethodImpl(SignFromOtherAppActivity.this);
                    try {
                        jsmi.signFile(pin, r.getInputData(), new JavascriptMethodInterface.JavascriptMethodListener() {
                            @Override
                            public void onSuccess(String result) {
                                //show success message
                                showMessage(getString(R.string.file_successfully_signed), false, result);
                            }

                            @Override
                            public void onError(String message) {
                                showMessage(message, true);
                            }
                        });
                    } catch (Exception e) {
                        //show error
                        showMessage(e.getMessage(), true);
                        crashService.log(e);
                    }
                }

                @Override
                public void onCancel() {
                    showMessage(getString(R.string.operation_canceled), true);
                }
            });
            // The request must be queued before the PIN screen starts, so that the code 130 result
            // has something to pop.
            signingRequestsQueue.push(r);
            Intent i = new Intent(this, AuthenticationActivity.class);
            startActivityForResult(i, 130);
        } catch (IOException e) {
            e.printStackTrace();
            crashService.log(e);
            showMessage(String.format(getString(R.string.file_access_error_generic), uri != null ? uri.getLastPathSegment() : getString(R.string.unknown)), true);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void doSign() {

        // Signing proceeds if either a device is paired or remote signature is configured; it
        // stops only when neither is set up.
        if (!PreferencesManager.checkPairingStatus() && !PreferencesManager.isRemoteSignatureConfigured()) {
            showMessage(getString(R.string.no_device_paired), true);
            return;
        }

        Intent i = new Intent(this, SignatureTypeSelectionActivity.class);
        // The next screen receives the temporary copy rather than the original content URI, plus
        // the MIME type, display name, original action and type, and an "external_app" flag.
        i.putExtra(Intent.EXTRA_STREAM, Uri.parse(filePath));
        i.putExtra("mime_type", mimeType);
        i.putExtra("filename", fileName);
        i.setAction(intent.getAction());
        i.setType(intent.getType());
        i.putExtra("external_app",true);

        try {
            // finish() only marks the activity to close, so startActivity on the next line still
            // runs. A failure to launch is only logged.
            finish();
            startActivity(i);
        } catch (Exception ex) {
            Log.e(LOG_TAG,ex.getMessage());
        }
    }

    @Override
    public void onBackPressed(View view) {
        finish();
    }

    /**
     * Checks in the background whether the file carries a valid signature, behind a non-cancelable
     * progress dialog. A timer is armed for 90 * 1000 * 2 = 180000 ms (three minutes); if the task
     * has not finished by then, the dialog is dismissed and a network error is shown.
     * onPostExecute cancels the timer and dismisses the dialog.
     */
    private void doVerify() {
        final AsyncTask<String, Integer, Boolean> signTask = new AsyncTask<String, Integer, Boolean>() {
            private Timer timer = new Timer();
            @Override
            protected void onPreExecute() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // java.util.Timer runs its tasks on its own thread, so dialog and
                                // message calls are posted back to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (_pd != null && _pd.isShowing() && !isFinishing()) {
                                            _pd.dismiss();
                                        }
                                        showMessage(getString(R.string.network_connection_error), true);
                                    }
                                });
                            }
                        }, 90 * 1000 * 2);


                        _pd = new ProgressDialog(SignFromOtherAppActivity.this);
                        _pd.setCanceledOnTouchOutside(false);
                        _pd.setMessage(getString(R.string.validating_file));
                        _pd.setCancelable(false);
                        _pd.show();
                    }
                });
            }

            @Override
            protected Boolean doInBackground(String... args) {
                Verifier verifier = VerifierBuilder.buildVerifier(SignFromOtherAppActivity.this);
                QDigitSign signature = null;
                try {
                    signature = verifier.verifyFile(Uri.parse(filePath), false);
                } catch (VerifierException e) {
                    Log.d(SignFromOtherAppActivity.class.getName(), e.getMessage());
                }
                if (signature != null && signature.hasValidData()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            buttonVerify.setVisibility(View.VISIBLE);
                        }
                    });
                }
                // The result is always true and onPostExecute does not read it; the outcome shows
                // only through the verify button.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                timer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (_pd != null && _pd.isShowing()) {
                            _pd.dismiss();
                        }
                    }
                });
            }
        };

        signTask.execute();
    }

}
