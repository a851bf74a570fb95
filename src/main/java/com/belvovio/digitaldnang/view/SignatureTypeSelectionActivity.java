/*
 * Screen where the user chooses how a selected file is signed: a PAdES, CAdES or XAdES tab, an
 * optional graphic signature and an optional timestamp provider. It then opens FilePreviewActivity
 * with the assembled SignatureConfiguration. The switch listeners, the tab listener, showFileInfo
 * and the sign button all change one shared signatureConfiguration field, and onStart reloads the
 * timestamp providers into the spinner. The Cryptoki session is prepared in onCreate. It is
 * closed, and the screen finished, when the preview returns RESULT_OK, or on back when
 * externalActivityCalled is set.
 */
package com.belvovio.digitaldnang.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;

import com.artifex.mupdf.fitz.Context;
import com.artifex.mupdf.fitz.Document;
import com.artifex.mupdf.fitz.PDFDocument;
import com.belvovio.bit4cloudsynchronizer.cloudstorages.CloudStorage;
import com.belvovio.bit4cloudsynchronizer.storage.Bit4CloudSyncStorage;
import com.belvovio.bit4cloudsynchronizer.storage.Bit4CloudSyncStorageImpl;
import com.belvovio.bit4signtool.models.FileInfo;
import com.belvovio.bit4signtool.sign.models.SignatureConfiguration;
import com.belvovio.bit4signtool.timestamp.data.datasource.TimestampProviderDataSourceImpl;
import com.belvovio.bit4signtool.timestamp.data.repository.TimestampProviderRepository;
import com.belvovio.bit4signtool.timestamp.data.repository.TimestampProviderRepositoryImpl;
import com.belvovio.bit4signtool.timestamp.models.TimestampProviderModel;
import com.belvovio.bms.bit4crash.Bit4Crash;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.security.CryptokiProvider;
import com.belvovio.digitaldnang.controller.utils.GraphicsUtility;
import com.belvovio.digitaldnang.view.settingstimestamp.SettingsTimestampActivity;

import java.util.Locale;

import javax.inject.Inject;

public class SignatureTypeSelectionActivity extends Hilt_SignatureTypeSelectionActivity {

    public static final String LOG_TAG = SignatureTypeSelectionActivity.class.getSimpleName();
    /**
     * Marks results coming back from the add-provider screen, so onActivityResult can tell them
     * apart from the preview launched with request code 128.
     */
    private static final int REQUEST_CODE_ADD_TIMESTAMP_PROVIDER = 50001;
    /**
     * This one instance is attached to the configuration when the graphic switch is on and
     * detached when it is off, so turning it back on reuses the same object.
     */
    private SignatureConfiguration.GraphicSignatureInfo graphicSignatureInfo = new SignatureConfiguration.GraphicSignatureInfo();
    private TimestampProviderRepository providersRepository;
    /**
     * Shared state that every listener in this screen writes to. It is the Parcelable-style extra
     * handed to the preview.
     */
    private SignatureConfiguration signatureConfiguration;
    private Bit4CloudSyncStorage cloudPreferences;
    private Switch switchTimestamp;
    private TextView textViewTimestampProviderLabel;
    private Spinner spinnerTimestampProvider;
    private Button buttonOpenAddTimestampProvider;

    @Inject
    Bit4Crash crashService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_type);

        spinnerTimestampProvider         = findViewById(com.infocamere.digitaldnang.R.id.spinnerTimestampProvider);
        textViewTimestampProviderLabel   = findViewById(R.id.textViewTimestampProviderLabel);
        buttonOpenAddTimestampProvider   = findViewById(R.id.buttonOpenAddTimestampProvider);

        providersRepository              = new TimestampProviderRepositoryImpl(new TimestampProviderDataSourceImpl(getApplicationContext()));
        signatureConfiguration           = new SignatureConfiguration();
        cloudPreferences                 = new Bit4CloudSyncStorageImpl(this);
        findViewById(R.id.backButton).setVisibility(View.VISIBLE);

        // The switch and its title sit inside an included cell layout. Looking them up from the
        // outer id picks the right cellSwitch, because the timestamp cell reuses the same inner
        // ids.
        Switch graphicSignSwitch = findViewById(R.id.graphicSignSwitch).findViewById(R.id.cellSwitch);

        TextView graphicSignTitle = findViewById(R.id.graphicSignSwitch).findViewById(R.id.cellTitle);
        graphicSignTitle.setText(R.string.pades_checkbox);
        graphicSignSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    signatureConfiguration.setGraphicSignatureInfo(graphicSignatureInfo);
                } else {
                    signatureConfiguration.setGraphicSignatureInfo(null);
                }
            }
        });
        // Set after the listener is registered, so a change of state here goes through the
        // listener and attaches graphicSignatureInfo to the configuration.
        graphicSignSwitch.setChecked(true);

        switchTimestamp = findViewById(R.id.switchTimestamp).findViewById(R.id.cellSwitch);
        TextView timestampTitle = findViewById(R.id.switchTimestamp).findViewById(R.id.cellTitle);
        timestampTitle.setText(R.string.apply_timestamp);
        switchTimestamp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggleProvidersSpinnerVisibility(isChecked);
            }
        });
        // setChecked does nothing to the listener if the switch is already off, so the spinner
        // visibility is also set directly on the next line.
        switchTimestamp.setChecked(false);
        toggleProvidersSpinnerVisibility(false);

        findViewById(R.id.sign_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only PAdES documents are opened before signing. The MuPDF context is
                        // initialised, and the file at the URI's path is opened. A
                        // password-protected or unreadable PDF shows a message and stops here, and
                        // the preview is not launched.
                        if(signatureConfiguration.getType() == SignatureConfiguration.SignatureType.PADES) {
                            Context.init();

                            try {
                                Document pdfDocument = PDFDocument.openDocument(signatureConfiguration.getFileToSignPathAsUri().getPath());
                                try {
                                    if (pdfDocument.needsPassword()) {
                                        showMessage(getString(R.string.document_password_protected), true);
                                        return;
                                    }
                                } finally {
                                    // Runs even on the early return for a password-protected file,
                                    // so the native document is always released once it has been
                                    // opened.
                                    pdfDocument.destroy();
                                }
                            } catch (RuntimeException e) {
                                showMessage(getString(R.string.document_unable_to_open), true);
                                return;
                            }
                        }

                        // Cleared first so that a provider chosen on an earlier press is not kept
                        // when the switch is now off or nothing is selected.
                        signatureConfiguration.setTimestampProviderModel(null);
                        if(switchTimestamp.isChecked()) {
                            if(spinnerTimestampProvider.getSelectedItem() != null) {
                                TimestampProviderModel timestampProviderModel = (TimestampProviderModel) spinnerTimestampProvider.getSelectedItem();
                                signatureConfiguration.setTimestampProviderModel(timestampProviderModel);
                            }
                        }

                        // The preview comes back through onActivityResult with request code 128. A
                        // RESULT_OK there closes the session and ends this screen.
                        final Intent intent = new Intent(SignatureTypeSelectionActivity.this, FilePreviewActivity.class);
                        intent.setAction("com.belvovio.digitaldnang.SIGN_PREVIEW_ACTION");
                        intent.setType(intent.getType());
                        intent.putExtra("signature_configuration", signatureConfiguration);
                        // If the launch fails, the error goes to the crash service and to logcat,
                        // and the user stays on this screen.
                        try {
                            startActivityForResult(intent, 128);
                        } catch (Exception e) {
                            e.printStackTrace();
                            crashService.log(e);
                            Log.e(LOG_TAG, e.getMessage());
                        }
                    }
                }
        );

        // Opened here and closed only on a successful preview or on back after an external call.
        CryptokiProvider.prepareSession(getApplicationContext());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloaded on every start, so providers added in another screen show up when the user
        // comes back.
        loadTimestampProviders();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TextView cloudStorageDescTextView = findViewById(R.id.cloudStorageDesc);
        // Checked on every resume, so a change of cloud storage made elsewhere is reflected.
        // NO_STORAGE hides the line; any other storage has its description formatted into the
        // message.
        if (cloudPreferences.getCurrentCloudStorage() == CloudStorage.NO_STORAGE) {
            cloudStorageDescTextView.setVisibility(View.GONE);
        } else {
            cloudStorageDescTextView.setVisibility(View.VISIBLE);
            cloudStorageDescTextView.setText(String.format(Locale.getDefault(), getString(R.string.cloudStorage_signatureType_desc), cloudPreferences.getCurrentCloudStorage().getDescription(this)));
        }
    }

    @Override
    public void onBackPressed(View view) {
        // The OK result and the session close happen only when externalActivityCalled is set;
        // otherwise the screen just finishes.
        if (externalActivityCalled) {
            setResult(RESULT_OK);
            CryptokiProvider.closeSession();
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is tested first, so a return from the add-provider screen always
        // reloads the list, whatever its result. Any other request that ends in RESULT_OK ends the
        // signing flow.
        if (requestCode == REQUEST_CODE_ADD_TIMESTAMP_PROVIDER) {
            loadTimestampProviders();
        } else if (resultCode == RESULT_OK) {
            CryptokiProvider.closeSession();
            finish();
        }
    }

    //region Methods
    
    private void loadTimestampProviders() {
        // A new adapter is built on each load and replaces the previous one, so the spinner
        // selection starts again from the first provider.
        ArrayAdapter<TimestampProviderModel> adapter = new ArrayAdapter<TimestampProviderModel>(this, R.layout.spinner_list_item_right_blue);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_blue);

        adapter.addAll(providersRepository.getAll());
        spinnerTimestampProvider.setAdapter(adapter);
    
        // With zero providers, the timestamp switch is disabled and the add-provider button is
        // shown. With one or more, the switch is enabled and the button hidden.
        if (adapter.getCount() > 0) {
            switchTimestamp.setEnabled(true);
            buttonOpenAddTimestampProvider.setVisibility(View.GONE);
        } else {
            switchTimestamp.setEnabled(false);
            buttonOpenAddTimestampProvider.setVisibility(View.VISIBLE);
        }
    }

    private void toggleProvidersSpinnerVisibility(boolean visible) {
        if (visible) {
            textViewTimestampProviderLabel.setVisibility(View.VISIBLE);
            spinnerTimestampProvider.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's and spinner's space, so the layout does
            // not shift when the switch is toggled.
            textViewTimestampProviderLabel.setVisibility(View.INVISIBLE);
            spinnerTimestampProvider.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * @param fileInfo The file info
     */
    @Override
    protected void showFileInfo(final FileInfo fileInfo, final String fileSize) {
        // The file is stored before updateTabHost, which reads it back to decide which tabs to
        // build. The file-size view is null-checked because this layout may not contain it.
        this.signatureConfiguration.setFileToSignPath(fileInfo);
        TextView t = findViewById(com.infocamere.digitaldnang.R.id.fileName);
        t.setText(fileInfo.getName());
        t = findViewById(com.infocamere.digitaldnang.R.id.fileType);
        t.setText(fileInfo.getMimeType());
        t = findViewById(com.infocamere.digitaldnang.R.id.fileSize);
        if (t != null) {
            t.setText(fileSize);
        }
        updateTabHost();
    }

    private void updateTabHost() {
        // PDF files get a PADES tab first and the type set to PADES; CADES and XADES tabs are
        // always added. Tab ids equal SignatureType constant names because the change listener
        // resolves them with valueOf. For example, "text/xml" gives the CADES and XADES tabs,
        // hides tab1's content and uses the plain XAdES description. Any other non-PDF gets the
        // enveloping description.
        FileInfo fileToSignPath = this.signatureConfiguration.getFileToSignPath();
        final TabHost tabhost = findViewById(com.infocamere.digitaldnang.R.id.tabHost);

        // TabHost.setup() must be called before tabs are added when the TabHost is found by id
        // rather than hosted by a TabActivity.
        tabhost.setup();

        if(fileToSignPath.getMimeType().equals("application/pdf")){
            TabHost.TabSpec tabSpec = tabhost.newTabSpec("PADES");
            tabSpec.setContent(R.id.tab1);
            tabSpec.setIndicator(getString(R.string.radio_pades_title));
            tabhost.addTab(tabSpec);
            signatureConfiguration.setType(SignatureConfiguration.SignatureType.PADES);
        }

        TabHost.TabSpec tabSpec = tabhost.newTabSpec("CADES");
        tabSpec.setContent(R.id.tab2);
        tabSpec.setIndicator(getString(R.string.radio_cades_title));
        tabhost.addTab(tabSpec);

        TabHost.TabSpec xadesTabSpec = tabhost.newTabSpec("XADES");
        xadesTabSpec.setContent(R.id.tab3);
        xadesTabSpec.setIndicator(getString(R.string.radio_xades_title));
        tabhost.addTab(xadesTabSpec);
        if(fileToSignPath.getMimeType().equals("text/xml"))
            findViewById(R.id.tab1).setVisibility(View.GONE);
        ((TextView)(findViewById(R.id.xades_desc))).setText(!fileToSignPath.getMimeType().equals("text/xml") ? R.string.radio_xades_enveloping_description : R.string.radio_xades_description);


        GraphicsUtility.setTabhostGraphics(this, tabhost);
        // Registered after the tabs are added, so the first tab being selected does not go through
        // it. Only the explicit PADES assignment above sets a type at build time.
        tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                signatureConfiguration.setType(SignatureConfiguration.SignatureType.valueOf(tabId));
                GraphicsUtility.setTabhostGraphics(SignatureTypeSelectionActivity.this, tabhost);
            }
        });
    }

    //endregion
    
    //region userActions
    
    public void openSettings(View pView) {
        // Opened without a request code, so returning from settings does not reach
        // onActivityResult.
        startActivity(new Intent(this, SettingsSignatureActivity.class));
    }
    
    public void openAddTimestampProviderActivity(View pView) {
        // Uses REQUEST_CODE_ADD_TIMESTAMP_PROVIDER, so the provider list is reloaded when that
        // screen returns.
        startActivityForResult(SettingsTimestampActivity.newIntent(this, true), REQUEST_CODE_ADD_TIMESTAMP_PROVIDER);
    }
    
    //endregion
}
