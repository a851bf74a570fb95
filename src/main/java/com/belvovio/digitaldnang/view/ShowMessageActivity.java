/*
 * Shows a result screen with a success or error message and, when asked, share and verify buttons
 * for a signed or a timestamped file. onCreate reads everything from the launching Intent's
 * extras: MESSAGE for the body, ERROR_STATE for error styling, and SHARE_SIGNED_FILE or
 * SHARE_TIMESTAMPED_FILE to choose which paths the buttons act on. The buttons delegate to
 * ShareActivityHelper and VerifyActivityHelper, and any exception's text is shown through
 * showMessage. onBackPressed returns a result telling the caller whether to go home.
 */
package com.belvovio.digitaldnang.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovio.bit4utils.io.FileUtils;
import com.belvovio.bms.bit4crash.Bit4Crash;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.utils.StorageUtils;
import com.belvovio.digitaldnang.helpers.ShareActivityHelper;
import com.belvovio.digitaldnang.helpers.VerifyActivityHelper;

import java.io.File;

import javax.inject.Inject;

public class ShowMessageActivity extends Hilt_ShowMessageActivity {

    /**
     * Set by injection; share uses it to log failures before showing them.
     */
    @Inject
    Bit4Crash crashService;

    /**
     * Intent extra keys; for SHARE_SIGNED_FILE and SHARE_TIMESTAMPED_FILE only the key's presence
     * matters, not its value.
     */
    public final static String MESSAGE = "MESSAGE";
    public final static String ERROR_STATE = "ERROR";
    public final static String BACK_TO_HOME = "BACK_TO_HOME_PARAM";
    public final static String SIGNED_FILE_PATH = "SIGNED_FILE_PATH";
    public final static String SHARE_SIGNED_FILE = "SHARE_SIGNED_FILE";
    public final static String SHARE_TIMESTAMPED_FILE = "SHARE_TIMESTAMPED_FILE";
    public final static String TIMESTAMPED_FILE_PATH = "TIMESTAMPED_FILE_PATH";
    public final static String TIMESTAMPED_SOURCE_FILE_PATH = "TIMESTAMPED_SOURCE_FILE_PATH";

    /**
     * Left null when ERROR_STATE is absent; every check uses Boolean.TRUE.equals, so null and
     * false behave the same.
     */
    private Boolean error;
    private Boolean backToHome = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        error = null;

        setContentView(R.layout.activity_show_message);

        TextView title = findViewById(R.id.title);
        TextView messageTextView = findViewById(R.id.messageTextView);
        ImageButton shareButton = findViewById(R.id.share);
        View verifyButton = findViewById(R.id.verifyButton);

        ImageButton backButton = findViewById(R.id.backButton);
        // Hidden on this screen; the null check lets layouts without a back button work.
        if (backButton != null) backButton.setVisibility(View.INVISIBLE);

        // Absent MESSAGE leaves an empty body, but a MESSAGE key with a null value becomes null
        // and, on success, is replaced by the congratulations text.
        String message = "";
        if (getIntent().hasExtra(MESSAGE)) {
            message = getIntent().getStringExtra(MESSAGE);
        }

        if (getIntent().hasExtra(ERROR_STATE)) {
            error = getIntent().getBooleanExtra(ERROR_STATE, false);
        }

        if (getIntent().hasExtra(BACK_TO_HOME)) {
            backToHome = getIntent().getBooleanExtra(BACK_TO_HOME, false);
        }

        // Get params for signed file
        boolean areParametersSet = false;
        String signedFilePath = null;
        // The signed-file branch wins when both share keys are present.
        if (getIntent().hasExtra(SHARE_SIGNED_FILE)) {

            if (getIntent().hasExtra(SIGNED_FILE_PATH)) {
                Bundle extras = getIntent().getExtras();
                signedFilePath = extras.getString(SIGNED_FILE_PATH);
            }

            title.setText(
                    FileUtils.getFileNameAndExtensionOnly(signedFilePath));

            verifyButton.setVisibility(View.VISIBLE);

            shareButton.setVisibility(View.VISIBLE);
            final String filePath = signedFilePath;
            // Without a path the buttons are still shown but have no click actions.
            if (filePath != null) {
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        share(filePath);
                    }
                });

                verifyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        verify(filePath);
                    }
                });
            }
            areParametersSet = true;
        }
        // Get params for timestamped file
        else if (getIntent().hasExtra(SHARE_TIMESTAMPED_FILE)) {
            String timestampedFilePath = null;
            String sourceFilePath = null;

            if (getIntent().hasExtra(TIMESTAMPED_FILE_PATH)) {
                Bundle extras = getIntent().getExtras();
                timestampedFilePath = extras.getString(TIMESTAMPED_FILE_PATH);
            }

            if (getIntent().hasExtra(TIMESTAMPED_SOURCE_FILE_PATH)) {
                Bundle extras = getIntent().getExtras();
                sourceFilePath = extras.getString(TIMESTAMPED_SOURCE_FILE_PATH);
            } else {
                // signedFilePath is still null in this branch, so without the source extra
                // sourceFilePath stays null and share sends only the timestamped file.
                sourceFilePath = signedFilePath;
            }

            verifyButton.setVisibility(View.VISIBLE);

            shareButton.setVisibility(View.VISIBLE);

            final String finalSourceFilePath = sourceFilePath;
            final String finalTimestampedFilePath = timestampedFilePath;

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (finalSourceFilePath != null) {
                        // Timestamped file first, source file second.
                        share(new String[]{finalTimestampedFilePath, finalSourceFilePath});
                    } else {
                        share(finalTimestampedFilePath);
                    }
                }
            });

            verifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verify(finalTimestampedFilePath);
                }
            });

            areParametersSet = true;
        }


        // Error styling overrides any title set above; for example SHARE_SIGNED_FILE with
        // ERROR_STATE true shows the failure title, not the file name.
        if (Boolean.TRUE.equals(error)) {
            initUI();

            title.setText(R.string.title_activity_show_message_nok);
            title.setTextColor(getResources().getColor(R.color.warning_color));
        } else {
            // The generic success title is used only when neither file branch ran, so a file name
            // title set above is kept.
            if (!areParametersSet) title.setText(R.string.title_activity_show_message_ok);

            if (message == null) {
                message = getString(R.string.title_activity_show_message_congrats);
            }
        }

        messageTextView.setText(message);
    }

    @Override
    public void onBackPressed(View v) {
        Intent intent = new Intent();
        // goHome is true unless ERROR_STATE was true, so a missing flag counts as success.
        intent.putExtra("goHome", !Boolean.TRUE.equals(error));
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initUI() {
        ImageView imageView = findViewById(R.id.header_image);
        imageView.setImageResource(R.drawable.ic_error);
    }

    /**
     * Failures are logged to crashService and shown as an error message instead of ending the
     * activity.
     */
    private void share(String filePath) {
        try {
            ShareActivityHelper.share(this, filePath);
        } catch (Exception exception) {
            crashService.log(exception);
            showMessage(exception.getMessage(), true);
        }
    }

    private void share(String[] filesPath) {
        try {
            ShareActivityHelper.share(this, filesPath);
        } catch (Exception exception) {
            crashService.log(exception);
            showMessage(exception.getMessage(), true);
        }
    }

    /**
     * For a detached timestamp, verifies it together with the same path minus its extension;
     * otherwise verifies the single file. Unlike share, failures here are only shown, not logged.
     */
    private void verify(String path) {
        try {
            // If timestamp is detached, it also verifies the file
            if (StorageUtils.isTimestampFileDetatched(path)) {
                VerifyActivityHelper.verify(this, new String[]{path, FileUtils.getFilePathWithoutExtension(path)});
            } else {
                VerifyActivityHelper.verify(this, new File(path));
            }
        } catch (Exception exception) {
            showMessage(exception.getMessage(), true);
        }
    }
}
