package com.belvovio.bit4signtool.sign.signer;

import android.content.Context;

import com.belvovio.bit4signtool.selectors.CertificateSelector;
import com.belvovio.bit4signtool.sign.models.SignatureConfiguration;
import com.belvovio.bit4signtool.storage.Bit4SignToolPreferences;

/**
 * Creates the signer for a configuration. The format (PAdES, CAdES, XAdES) comes from the
 * configuration, the key (token or remote service) from the SignatureConfigurationModel given to
 * {@link FileSigner#sign}.
 */
public final class FileSignerFactory {

    private static volatile RemoteSignatureCredentialsProvider remoteCredentialsProvider;

    private FileSignerFactory() {
    }

    public static FileSigner getSigner(Context context, SignatureConfiguration configuration,
                                       Bit4SignToolPreferences preferences, CertificateSelector selector) {
        return new DocumentSigner(context, configuration, preferences, selector, remoteCredentialsProvider);
    }

    /**
     * Sets where remote signatures get the account credentials (user, password, OTP). Without
     * one, a remote signature fails with the service's invalid-credentials code.
     */
    public static void setRemoteCredentialsProvider(RemoteSignatureCredentialsProvider provider) {
        remoteCredentialsProvider = provider;
    }

    public static RemoteSignatureCredentialsProvider getRemoteCredentialsProvider() {
        return remoteCredentialsProvider;
    }
}
