package com.belvovio.digitaldnang.controller.task;

import android.app.Activity;

import com.belvovio.bit4signtool.selectors.CertificateSelector;
import com.belvovio.bit4signtool.selectors.CertificateSelectorImpl;
import com.belvovio.bit4signtool.sign.models.SignatureConfiguration;
import com.belvovio.bit4signtool.sign.models.SignatureConfigurationModel;
import com.belvovio.bit4signtool.sign.signer.FileSignerFactory;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.security.BTReaderWrapper;
import com.belvovio.digitaldnang.controller.utils.StorageUtils;
import com.belvovio.digitaldnang.di.modules.ProfilesRepositoryEntryPoint;
import com.belvovio.digitaldnang.extensions.ProfilesUtils;
import com.belvovio.digitaldnang.model.BaseProfile;
import com.belvovio.digitaldnang.model.BluetoothDeviceInfo;
import com.belvovio.digitaldnang.model.RemoteProfile;

import java.io.File;

import dagger.hilt.android.EntryPointAccessors;

/**
 * Signs the one file of a SignatureConfiguration (type, PIN, optional timestamp and graphic
 * signature already set). The current profile picks the signer: the remote identity when a
 * RemoteProfile is current, else the paired key. The signed file goes to the profile's documents
 * folder; its path is the result and is also left in the configuration. Errors come back as the
 * signer's exception (a bit4signtool CryptokiException for token and remote errors).
 */
public class SignFileTask extends CryptokiAsyncTask<SignatureConfiguration, String> {

    public SignFileTask(Activity context, String message) {
        super(context, message);
    }

    @Override
    protected AsyncTaskResult<String> doInBackground(SignatureConfiguration... params) {
        if (params.length != 1 || params[0] == null || params[0].getFileToSignPath() == null) {
            return new AsyncTaskResult<>(new IllegalArgumentException());
        }
        SignatureConfiguration configuration = params[0];
        try {
            BaseProfile profile = EntryPointAccessors.fromApplication(getContext().getApplicationContext(),
                    ProfilesRepositoryEntryPoint.class).profilesRepository().getCurrent();
            boolean remote = profile instanceof RemoteProfile;

            CertificateSelector selector;
            if (profile != null) {
                selector = ProfilesUtils.getCertificateSelector(profile);
                configuration.setOutputBasePath(ProfilesUtils.generateDocumentsBasePath(profile, getContext(), true));
            } else {
                selector = new CertificateSelectorImpl(PreferencesManager.getBit4SignToolPreferences());
                configuration.setOutputBasePath(keyDocumentsFolder().getAbsolutePath());
            }

            FileSignerFactory.getSigner(getContext(), configuration,
                    PreferencesManager.getBit4SignToolPreferences(), selector)
                    .sign(new SignatureConfigurationModel.Builder().useRemoteSignature(remote).build());

            if (!remote) {
                // The key blinks on a good signature; a missed notice does not undo it.
                try {
                    BTReaderWrapper.notifySignatureOk();
                } catch (Exception e) {
                    crashService.log(e);
                }
            }
            return new AsyncTaskResult<>(configuration.getSignedFilePath());
        } catch (Exception e) {
            crashService.log(e);
            return new AsyncTaskResult<>(e);
        }
    }

    /**
     * Documents folder of the paired key: the documents root, with a subfolder named after the
     * key when one is stored.
     */
    private static File keyDocumentsFolder() {
        File folder = StorageUtils.getDocumentsRootFolder();
        BluetoothDeviceInfo device = PreferencesManager.getCurrentDevice();
        if (device != null && device.getName() != null) {
            folder = new File(folder, device.getName());
        }
        folder.mkdirs();
        return folder;
    }
}
