package com.belvovio.digitaldnang.controller.task;

import android.app.Activity;

import com.belvovio.bit4signtool.models.CryptokiCertificate;
import com.belvovio.digitaldnang.controller.exception.CryptokiException;
import com.belvovio.digitaldnang.controller.security.CertificateSelector;
import com.belvovio.digitaldnang.controller.security.CryptokiProvider;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Derives the OTP seed from the key's smartcard: the card's authentication key signs a fixed
 * SHA-256 DigestInfo (RSA PKCS#1 v1.5 is deterministic, so the signature is always the same for
 * the same key) and the seed is the SHA-1 of that signature, 20 bytes. The PIN is the argument.
 */
public class DeriveOtpSeedTask extends CryptokiAsyncTask<String, byte[]> {

    private static final String SEED_LABEL = "DigitalDNA OTP seed";

    /** DER prefix of a SHA-256 DigestInfo. */
    private static final byte[] SHA256_DIGEST_INFO_PREFIX = {
            0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01,
            0x05, 0x00, 0x04, 0x20
    };

    public DeriveOtpSeedTask(Activity context, String message) {
        super(context, message);
    }

    @Override
    protected AsyncTaskResult<byte[]> doInBackground(String... params) {
        if (params.length < 1 || params[0] == null) {
            return new AsyncTaskResult<>(new IllegalArgumentException());
        }
        CryptokiCertificate certificate = CertificateSelector.getCertificate(CertificateSelector.CertificateUsage.AUTHENTICATION);
        if (certificate == null) {
            return new AsyncTaskResult<>(new CryptokiException(CryptokiException.CERTIFICATE_NOT_FOUND));
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(SEED_LABEL.getBytes(StandardCharsets.UTF_8));
            byte[] digestInfo = new byte[SHA256_DIGEST_INFO_PREFIX.length + hash.length];
            System.arraycopy(SHA256_DIGEST_INFO_PREFIX, 0, digestInfo, 0, SHA256_DIGEST_INFO_PREFIX.length);
            System.arraycopy(hash, 0, digestInfo, SHA256_DIGEST_INFO_PREFIX.length, hash.length);

            byte[] signature = CryptokiProvider.signBuffer(digestInfo,
                    params[0].getBytes(StandardCharsets.UTF_8), certificate.getCkaId());
            if (signature == null) {
                return new AsyncTaskResult<>(new CryptokiException(CryptokiException.UNKNOWN_ERROR));
            }
            return new AsyncTaskResult<>(MessageDigest.getInstance("SHA-1").digest(signature));
        } catch (CryptokiException e) {
            crashService.log(e);
            return new AsyncTaskResult<>(e);
        } catch (NoSuchAlgorithmException e) {
            crashService.log(e);
            return new AsyncTaskResult<>(e);
        }
    }
}
