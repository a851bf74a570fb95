/*
 * Three images are kept as fixed-name PNG files under files/bit4signtool. The two signatures are
 * copied in from a given path and the logo is encoded from a bitmap; the getters only build the
 * File and never check that it exists. Every other setting sits in one private SharedPreferences
 * file, written with apply, which updates memory at once and writes to disk in the background. The
 * token certificates are stored there as one JSON array string, rebuilt in full by
 * saveCertificates and parsed back by getCertificates, which re-creates each certificate from its
 * DER bytes.
 */
package com.belvovio.bit4signtool.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;

import com.belvovio.bit4signtool.models.CryptokiCertificate;
import com.belvovio.bit4signtool.sign.models.SignatureImageType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link Bit4SignToolPreferences} over SharedPreferences, with the images kept as PNG files in a
 * private folder of the app.
 */
public class Bit4SignToolPreferencesImpl implements Bit4SignToolPreferences {

    /**
     * These key and file names are the stored format; renaming one leaves data already saved under
     * the old name unreachable.
     */
    private static final String PREFERENCES_NAME = "bit4signtool_preferences";
    private static final String KEY_IMAGE_TYPE = "graphic_signature_image_type";
    private static final String KEY_CERTIFICATES = "token_certificates";
    private static final String KEY_REASON = "graphic_signature_reason";
    private static final String KEY_SHOW_LOCATION = "graphic_signature_show_location";
    private static final String KEY_SHOW_REASON = "graphic_signature_show_reason";
    private static final String KEY_SHOW_DATE = "graphic_signature_show_date";

    private static final String FULL_SIGNATURE_FILE = "graphic_signature_full.png";
    private static final String INITIALS_SIGNATURE_FILE = "graphic_signature_initials.png";
    private static final String LOGO_FILE = "graphic_signature_logo.png";

    private final SharedPreferences preferences;
    private final File imagesFolder;

    public Bit4SignToolPreferencesImpl(Context context) {
        // Falls back to the given context when there is no application context; either one gives
        // the same app-wide preferences and files folder.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.preferences = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        this.imagesFolder = new File(appContext.getFilesDir(), "bit4signtool");
    }

    private File imageFile(String name) {
        return new File(imagesFolder, name);
    }

    /**
     * Overwrites target with a byte-for-byte copy of the source, creating the folder first.
     */
    private void copyInto(String sourcePath, File target) throws IOException {
        if (sourcePath.startsWith("file://")) {
            sourcePath = sourcePath.substring("file://".length());
        }
        File source = new File(sourcePath);
        if (!source.isFile()) {
            throw new IOException("Image not found: " + sourcePath);
        }
        // Opening target for writing truncates it, so copying a file onto itself would empty it.
        // Comparing canonical paths also catches the same file reached through another path or a
        // link.
        if (source.getCanonicalPath().equals(target.getCanonicalPath())) {
            return;
        }
        ensureFolder();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    private void ensureFolder() throws IOException {
        if (!imagesFolder.isDirectory() && !imagesFolder.mkdirs()) {
            throw new IOException("Cannot create " + imagesFolder);
        }
    }

    /**
     * A file that does not exist counts as removed, so removing twice is not an error.
     */
    private void delete(File file) throws IOException {
        if (file.exists() && !file.delete()) {
            throw new IOException("Cannot delete " + file);
        }
    }

    @Override
    public File getFullGraphometricalSignatureImagePath() {
        return imageFile(FULL_SIGNATURE_FILE);
    }

    @Override
    public void setFullGraphometricalSignatureImagePath(String path) throws IOException {
        copyInto(path, imageFile(FULL_SIGNATURE_FILE));
    }

    @Override
    public void removeFullGraphometricalSignatureImage() throws IOException {
        delete(imageFile(FULL_SIGNATURE_FILE));
    }

    @Override
    public File getInitialsGraphometricalSignatureImagePath() {
        return imageFile(INITIALS_SIGNATURE_FILE);
    }

    @Override
    public void setInitialsGraphometricalSignatureImagePath(String path) throws IOException {
        copyInto(path, imageFile(INITIALS_SIGNATURE_FILE));
    }

    @Override
    public void removeInitialsGraphometricalSignatureImage() throws IOException {
        delete(imageFile(INITIALS_SIGNATURE_FILE));
    }

    @Override
    public File getCustomLogoBitmap() {
        return imageFile(LOGO_FILE);
    }

    @Override
    public void setCustomLogoBitmap(Bitmap bitmap) throws IOException {
        // The folder may not exist yet when the logo is the first image saved.
        ensureFolder();
        try (OutputStream out = new FileOutputStream(imageFile(LOGO_FILE))) {
            // A false from compress becomes an IOException; the partly written file may be left in
            // place.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Cannot encode the logo");
            }
        }
    }

    @Override
    public void removeCustomLogoBitmap() throws IOException {
        delete(imageFile(LOGO_FILE));
    }

    @Override
    public SignatureImageType getGraphicSignatureImageType() {
        // A missing setting defaults to LOGO, and a stored name that matches no enum constant also
        // falls back to LOGO instead of throwing.
        String name = preferences.getString(KEY_IMAGE_TYPE, SignatureImageType.LOGO.name());
        try {
            return SignatureImageType.valueOf(name);
        } catch (IllegalArgumentException e) {
            return SignatureImageType.LOGO;
        }
    }

    @Override
    public void setGraphicSignatureImageType(SignatureImageType type) {
        // Null is stored as LOGO, which matches the default used when reading.
        preferences.edit().putString(KEY_IMAGE_TYPE, (type == null ? SignatureImageType.LOGO : type).name()).apply();
    }

    @Override
    public void saveCertificates(List<CryptokiCertificate> certificates) throws JSONException, CertificateException {
        // The whole list replaces what was saved before. A null list stores an empty array, which
        // getCertificates reads back as an empty list.
        JSONArray array = new JSONArray();
        if (certificates != null) {
            for (CryptokiCertificate certificate : certificates) {
                JSONObject item = new JSONObject();
                // A null label or id is stored as an empty string, so every item has all four
                // fields.
                item.put("label", certificate.getLabel() == null ? "" : certificate.getLabel());
                byte[] id = certificate.getCkaId();
                item.put("ckaId", id == null ? "" : Base64.encodeToString(id, Base64.NO_WRAP));
                // getEncoded can throw CertificateEncodingException, a kind of
                // CertificateException. Nothing has been written at that point, so the previously
                // saved list stays as it was.
                item.put("certificate", Base64.encodeToString(certificate.getX509Certificate().getEncoded(), Base64.NO_WRAP));
                item.put("hasPrivateKey", certificate.hasPrivateKey());
                array.put(item);
            }
        }
        preferences.edit().putString(KEY_CERTIFICATES, array.toString()).apply();
    }

    @Override
    public List<CryptokiCertificate> getCertificates() throws CertificateException {
        List<CryptokiCertificate> result = new ArrayList<>();
        String json = preferences.getString(KEY_CERTIFICATES, null);
        // Nothing saved yet, or removed, gives an empty list rather than an error.
        if (json == null) {
            return result;
        }
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // A missing certificate field throws JSONException, and bad Base64 throws
                // IllegalArgumentException; the catch below reports both as CertificateException.
                byte[] der = Base64.decode(item.getString("certificate"), Base64.NO_WRAP);
                X509Certificate certificate = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(der));
                // label, ckaId and hasPrivateKey are read with opt methods, so items that lack
                // them still load with defaults.
                String id = item.optString("ckaId", "");
                result.add(new CryptokiCertificate(
                        item.optString("label", ""),
                        Base64.decode(id, Base64.NO_WRAP),
                        certificate,
                        item.optBoolean("hasPrivateKey", false)));
            }
        } catch (JSONException | IllegalArgumentException e) {
            throw new CertificateException("Stored certificates are unreadable", e);
        }
        return result;
    }

    @Override
    public void removeCertificates() {
        preferences.edit().remove(KEY_CERTIFICATES).apply();
    }

    @Override
    public String getGraphicSignatureReason() {
        // Null when no reason has ever been saved.
        return preferences.getString(KEY_REASON, null);
    }

    @Override
    public void setGraphicSignatureReason(String reason) {
        preferences.edit().putString(KEY_REASON, reason).apply();
    }

    @Override
    public boolean getGraphicSignatureShowLocation() {
        // Location and reason default to hidden; the date, below, defaults to shown.
        return preferences.getBoolean(KEY_SHOW_LOCATION, false);
    }

    @Override
    public void setGraphicSignatureShowLocation(boolean value) {
        preferences.edit().putBoolean(KEY_SHOW_LOCATION, value).apply();
    }

    @Override
    public boolean getGraphicSignatureShowReason() {
        return preferences.getBoolean(KEY_SHOW_REASON, false);
    }

    @Override
    public void setGraphicSignatureShowReason(boolean value) {
        preferences.edit().putBoolean(KEY_SHOW_REASON, value).apply();
    }

    @Override
    public boolean getGraphicSignatureShowDate() {
        return preferences.getBoolean(KEY_SHOW_DATE, true);
    }

    @Override
    public void setGraphicSignatureShowDate(boolean value) {
        preferences.edit().putBoolean(KEY_SHOW_DATE, value).apply();
    }
}
