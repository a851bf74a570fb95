/*
 * Stand-in for the hardware middleware: the software smartcard behind the PKCS#11 stand-in
 * (com.belvovio.android.mwlibrary). It replaces the DigitalDNA Key's smartcard, reached by the real
 * native library over BLE.
 *
 * What the card holds: one RSA-2048 key pair and a self-signed X.509 certificate for it, both made
 * on first use (spongycastle); a user PIN and a PUK (security officer PIN) with retry counters; a
 * serial number; a private data object labelled OTP_SEED_LABEL whose value is a 20-byte TOTP seed
 * as ASCII hex. The state is kept in memory and in a file of the app's private files dir
 * (mwlibrary_softtoken.properties), so it survives restarts.
 *
 * A fresh card is already activated (user PIN set) with user PIN 12345678 and PUK 87654321,
 * unless the system property mwlibrary.softtoken.newCardActive is "false": then a new card comes
 * not yet activated (no user PIN, CKF_USER_PIN_INITIALIZED clear), as a card fresh from the
 * factory, and is activated by C_InitPIN after a login with the PUK.
 * Three wrong PINs lock the PIN (CKR_PIN_LOCKED); ten wrong PUKs lock the PUK.
 */
package com.belvovio.android.mwlibrary;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.BasicConstraints;
import org.spongycastle.asn1.x509.ExtendedKeyUsage;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.KeyPurposeId;
import org.spongycastle.asn1.x509.KeyUsage;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

final class SoftToken {

    private static final String TAG = "SoftToken";

    static final int CKR_OK = 0;
    static final int CKR_GENERAL_ERROR = 0x05;
    static final int CKR_DATA_LEN_RANGE = 0x21;
    static final int CKR_KEY_HANDLE_INVALID = 0x60;
    static final int CKR_MECHANISM_INVALID = 0x70;
    static final int CKR_OPERATION_NOT_INITIALIZED = 0x91;
    static final int CKR_PIN_INCORRECT = 0xA0;
    static final int CKR_PIN_INVALID = 0xA1;
    static final int CKR_PIN_LEN_RANGE = 0xA2;
    static final int CKR_PIN_LOCKED = 0xA4;
    static final int CKR_SESSION_HANDLE_INVALID = 0xB3;
    static final int CKR_USER_NOT_LOGGED_IN = 0x101;
    static final int CKR_USER_PIN_NOT_INITIALIZED = 0x102;
    static final int CKR_USER_TYPE_INVALID = 0x103;

    static final int CKU_SO = 0;
    static final int CKU_USER = 1;

    static final long CKF_RNG = 0x1L;
    static final long CKF_LOGIN_REQUIRED = 0x4L;
    static final long CKF_USER_PIN_INITIALIZED = 0x8L;
    static final long CKF_TOKEN_INITIALIZED = 0x400L;
    static final long CKF_USER_PIN_COUNT_LOW = 0x10000L;
    static final long CKF_USER_PIN_FINAL_TRY = 0x20000L;
    static final long CKF_USER_PIN_LOCKED = 0x40000L;
    static final long CKF_SO_PIN_LOCKED = 0x400000L;

    private static final int CKO_DATA = 0;
    private static final int CKO_CERTIFICATE = 1;
    private static final int CKO_PRIVATE_KEY = 3;

    private static final String DEFAULT_PIN = "12345678";
    private static final String DEFAULT_PUK = "87654321";
    private static final int PIN_MAX_TRIES = 3;
    private static final int PUK_MAX_TRIES = 10;
    private static final int PIN_MIN_LEN = 4;
    private static final int PIN_MAX_LEN = 16;
    private static final String LABEL = "DigitalDNA Key";
    static final String OTP_SEED_LABEL = "OTP seed";
    private static final String FILE_NAME = "mwlibrary_softtoken.properties";

    private static SoftToken instance;

    private final File file;
    private String serial;
    private String pinHash;
    private String pukHash;
    private int pinTriesLeft;
    private int pukTriesLeft;
    private boolean userPinInitialized;
    private java.security.PrivateKey privateKey;
    private byte[] certificateDer;
    private byte[] ckaId;
    private List<CryptokiObject> objects;
    private String otpSeedHex;
    private List<CryptokiObject> privateObjects;

    /**
     * One card per app files dir: every JPkcs11 handle of the app sees the same state.
     */
    static synchronized SoftToken get(Context context) {
        File dir = (context != null) ? context.getFilesDir() : null;
        File f = dir == null ? null : new File(dir, FILE_NAME);
        if (instance == null || (f != null && !f.equals(instance.file))) {
            instance = new SoftToken(f);
        }
        return instance;
    }

    private SoftToken(File file) {
        this.file = file;
        if (!load()) {
            create();
            save();
        } else if (otpSeedHex == null) {
            otpSeedHex = newOtpSeed(new SecureRandom());
            save();
        }
    }

    synchronized byte[] serialNumber() {
        return serial.getBytes(StandardCharsets.US_ASCII);
    }

    synchronized long flags() {
        long f = CKF_RNG | CKF_LOGIN_REQUIRED | CKF_TOKEN_INITIALIZED;
        if (userPinInitialized) f |= CKF_USER_PIN_INITIALIZED;
        if (pinTriesLeft < PIN_MAX_TRIES) f |= CKF_USER_PIN_COUNT_LOW;
        if (pinTriesLeft == 1) f |= CKF_USER_PIN_FINAL_TRY;
        if (pinTriesLeft == 0) f |= CKF_USER_PIN_LOCKED;
        if (pukTriesLeft == 0) f |= CKF_SO_PIN_LOCKED;
        return f;
    }

    String label() {
        return LABEL;
    }

    /**
     * Checks the PIN of a user type (CKU_USER or CKU_SO) and updates its retry counter.
     */
    synchronized int verify(int userType, String pin) {
        if (userType == CKU_USER) {
            if (!userPinInitialized) return CKR_USER_PIN_NOT_INITIALIZED;
            if (pinTriesLeft <= 0) return CKR_PIN_LOCKED;
            if (pin != null && hash(pin).equals(pinHash)) {
                pinTriesLeft = PIN_MAX_TRIES;
                save();
                return CKR_OK;
            }
            pinTriesLeft--;
            save();
            return pinTriesLeft <= 0 ? CKR_PIN_LOCKED : CKR_PIN_INCORRECT;
        } else if (userType == CKU_SO) {
            if (pukTriesLeft <= 0) return CKR_PIN_LOCKED;
            if (pin != null && hash(pin).equals(pukHash)) {
                pukTriesLeft = PUK_MAX_TRIES;
                save();
                return CKR_OK;
            }
            pukTriesLeft--;
            save();
            return pukTriesLeft <= 0 ? CKR_PIN_LOCKED : CKR_PIN_INCORRECT;
        }
        return CKR_USER_TYPE_INVALID;
    }

    /**
     * C_SetPIN: changes the PIN of the logged-in user type after checking the old one.
     */
    synchronized int changePin(int userType, String oldPin, String newPin) {
        if (!validLength(newPin)) return CKR_PIN_LEN_RANGE;
        int rv = verify(userType, oldPin);
        if (rv != CKR_OK) return rv;
        if (userType == CKU_SO) {
            pukHash = hash(newPin);
        } else {
            pinHash = hash(newPin);
        }
        save();
        return CKR_OK;
    }

    /**
     * C_InitPIN: the security officer sets a new user PIN, which also unlocks it and activates the
     * card.
     */
    synchronized int initUserPin(String newPin) {
        if (!validLength(newPin)) return CKR_PIN_LEN_RANGE;
        pinHash = hash(newPin);
        pinTriesLeft = PIN_MAX_TRIES;
        userPinInitialized = true;
        save();
        return CKR_OK;
    }

    private static boolean validLength(String pin) {
        return pin != null && pin.length() >= PIN_MIN_LEN && pin.length() <= PIN_MAX_LEN;
    }

    /**
     * The certificate and the private key object. The private key object is public (CKA_PRIVATE
     * false), as on the card, so its presence is seen without login; using it needs login.
     */
    synchronized List<CryptokiObject> objects(boolean loggedIn) {
        if (objects == null) {
            List<CryptokiAttribute> cert = new ArrayList<>();
            cert.add(new CryptokiAttribute(CryptokiObject.CKA_CLASS, CKO_CERTIFICATE));
            cert.add(new CryptokiAttribute(CryptokiObject.CKA_PRIVATE, Boolean.FALSE));
            cert.add(new CryptokiAttribute(CryptokiObject.CKA_LABEL, LABEL + " certificate"));
            cert.add(new CryptokiAttribute(CryptokiObject.CKA_ID, ckaId));
            cert.add(new CryptokiAttribute(CryptokiObject.CKA_VALUE, certificateDer));

            List<CryptokiAttribute> key = new ArrayList<>();
            key.add(new CryptokiAttribute(CryptokiObject.CKA_CLASS, CKO_PRIVATE_KEY));
            key.add(new CryptokiAttribute(CryptokiObject.CKA_PRIVATE, Boolean.FALSE));
            key.add(new CryptokiAttribute(CryptokiObject.CKA_LABEL, LABEL + " key"));
            key.add(new CryptokiAttribute(CryptokiObject.CKA_ID, ckaId));

            List<CryptokiObject> list = new ArrayList<>();
            list.add(new X509Certificate(cert));
            list.add(new PrivateKey(key));
            objects = Collections.unmodifiableList(list);
        }
        if (!loggedIn) {
            return objects;
        }
        if (privateObjects == null) {
            List<CryptokiAttribute> seed = new ArrayList<>();
            seed.add(new CryptokiAttribute(CryptokiObject.CKA_CLASS, CKO_DATA));
            seed.add(new CryptokiAttribute(CryptokiObject.CKA_PRIVATE, Boolean.TRUE));
            seed.add(new CryptokiAttribute(CryptokiObject.CKA_LABEL, OTP_SEED_LABEL));
            seed.add(new CryptokiAttribute(CryptokiObject.CKA_VALUE, otpSeedHex.getBytes(StandardCharsets.US_ASCII)));
            List<CryptokiObject> list = new ArrayList<>(objects);
            list.add(new CryptokiObject(seed));
            privateObjects = Collections.unmodifiableList(list);
        }
        return privateObjects;
    }

    synchronized boolean isOwnKey(Key key) {
        return key instanceof PrivateKey && Arrays.equals(((PrivateKey) key).getID(), ckaId);
    }

    /**
     * CKM_RSA_PKCS raw signature: PKCS#1 v1.5 type 1 padding of the data (usually a DigestInfo)
     * and the RSA private operation. Null when the data is too long for the key.
     */
    synchronized byte[] rsaPkcsSign(byte[] data) {
        try {
            // The card signs by itself: take the platform's raw RSA, not a provider the app
            // installs for its own token keys (the browser's Bit4idSecurityProvider).
            Signature s = null;
            for (java.security.Provider provider : java.security.Security.getProviders("Signature.NONEwithRSA")) {
                if (!provider.getName().startsWith("Bit4id")) {
                    s = Signature.getInstance("NONEwithRSA", provider);
                    break;
                }
            }
            s.initSign(privateKey);
            s.update(data);
            return s.sign();
        } catch (Exception e) {
            Log.e(TAG, "C_Sign failed: " + e.getMessage());
            return null;
        }
    }

    private void create() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) sb.append(random.nextInt(10));
        serial = sb.toString();
        pinHash = hash(DEFAULT_PIN);
        pukHash = hash(DEFAULT_PUK);
        pinTriesLeft = PIN_MAX_TRIES;
        pukTriesLeft = PUK_MAX_TRIES;
        otpSeedHex = newOtpSeed(random);
        userPinInitialized = !"false".equals(System.getProperty("mwlibrary.softtoken.newCardActive"));
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(2048, random);
            KeyPair kp = kpg.generateKeyPair();
            privateKey = kp.getPrivate();
            ckaId = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(kp.getPublic().getEncoded()), 20);

            X500Name subject = new X500Name("CN=DigitalDNA Key " + serial.substring(12)
                    + ",SERIALNUMBER=" + serial + ",OU=Software token,O=DigitalDNA Key,C=IT");
            Date notBefore = new Date(System.currentTimeMillis() - 24L * 3600 * 1000);
            Date notAfter = new Date(notBefore.getTime() + 3L * 365 * 24 * 3600 * 1000);
            X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(subject,
                    new BigInteger(64, random).abs().add(BigInteger.ONE), notBefore, notAfter, subject, kp.getPublic());
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
            builder.addExtension(Extension.keyUsage, true,
                    new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation | KeyUsage.keyEncipherment));
            builder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(
                    new KeyPurposeId[]{KeyPurposeId.id_kp_clientAuth, KeyPurposeId.id_kp_emailProtection}));
            certificateDer = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(privateKey)).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create the software token key", e);
        }
    }

    private boolean load() {
        if (file == null || !file.exists()) return false;
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
            serial = p.getProperty("serial");
            pinHash = p.getProperty("pin");
            pukHash = p.getProperty("puk");
            pinTriesLeft = Integer.parseInt(p.getProperty("pinTries"));
            pukTriesLeft = Integer.parseInt(p.getProperty("pukTries"));
            userPinInitialized = Boolean.parseBoolean(p.getProperty("pinInitialized"));
            otpSeedHex = p.getProperty("otpSeed");
            ckaId = Base64.decode(p.getProperty("id"), Base64.NO_WRAP);
            certificateDer = Base64.decode(p.getProperty("cert"), Base64.NO_WRAP);
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(p.getProperty("key"), Base64.NO_WRAP)));
            return serial != null && pinHash != null && pukHash != null;
        } catch (Exception e) {
            Log.e(TAG, "Unreadable token file, making a new card: " + e.getMessage());
            return false;
        }
    }

    private void save() {
        if (file == null) return;
        Properties p = new Properties();
        p.setProperty("serial", serial);
        p.setProperty("pin", pinHash);
        p.setProperty("puk", pukHash);
        p.setProperty("pinTries", String.valueOf(pinTriesLeft));
        p.setProperty("pukTries", String.valueOf(pukTriesLeft));
        p.setProperty("pinInitialized", String.valueOf(userPinInitialized));
        p.setProperty("otpSeed", otpSeedHex);
        p.setProperty("id", Base64.encodeToString(ckaId, Base64.NO_WRAP));
        p.setProperty("cert", Base64.encodeToString(certificateDer, Base64.NO_WRAP));
        p.setProperty("key", Base64.encodeToString(privateKey.getEncoded(), Base64.NO_WRAP));
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            p.store(out, "DigitalDNA Key software token (stand-in)");
        } catch (Exception e) {
            Log.e(TAG, "Cannot save the token file: " + e.getMessage());
        }
    }

    private static String newOtpSeed(SecureRandom random) {
        byte[] seed = new byte[20];
        random.nextBytes(seed);
        StringBuilder sb = new StringBuilder();
        for (byte b : seed) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private String hash(String pin) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((serial + ":" + pin).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
