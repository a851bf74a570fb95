package com.belvovio.bit4signtool.storage;

import android.graphics.Bitmap;

import com.belvovio.bit4signtool.models.CryptokiCertificate;
import com.belvovio.bit4signtool.sign.models.SignatureImageType;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.List;

/**
 * Settings of the signing library: the images of the visible signature, its options, and the
 * token certificates read at pairing time.
 */
public interface Bit4SignToolPreferences {

    /** The stored drawn full signature (the file may not exist). */
    File getFullGraphometricalSignatureImagePath();

    /** Copies the image at path into the library's storage as the full signature. */
    void setFullGraphometricalSignatureImagePath(String path) throws IOException;

    void removeFullGraphometricalSignatureImage() throws IOException;

    File getInitialsGraphometricalSignatureImagePath();

    void setInitialsGraphometricalSignatureImagePath(String path) throws IOException;

    void removeInitialsGraphometricalSignatureImage() throws IOException;

    /** The stored custom logo (the file may not exist). */
    File getCustomLogoBitmap();

    void setCustomLogoBitmap(Bitmap bitmap) throws IOException;

    void removeCustomLogoBitmap() throws IOException;

    SignatureImageType getGraphicSignatureImageType();

    void setGraphicSignatureImageType(SignatureImageType type);

    void saveCertificates(List<CryptokiCertificate> certificates) throws JSONException, CertificateException;

    List<CryptokiCertificate> getCertificates() throws CertificateException;

    void removeCertificates();

    String getGraphicSignatureReason();

    void setGraphicSignatureReason(String reason);

    boolean getGraphicSignatureShowLocation();

    void setGraphicSignatureShowLocation(boolean value);

    boolean getGraphicSignatureShowReason();

    void setGraphicSignatureShowReason(boolean value);

    boolean getGraphicSignatureShowDate();

    void setGraphicSignatureShowDate(boolean value);
}
