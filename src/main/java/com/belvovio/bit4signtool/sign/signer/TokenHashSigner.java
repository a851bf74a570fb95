/*
 * Signs SHA-256 hashes with an RSA private key on a PKCS#11 token through the mwlibrary API. The
 * first signSha256 call opens a session through openSession: it creates and initializes the
 * library, uses the first slot, opens a read-write session and logs in with the PIN. That session
 * is kept for later calls, so a batch needs one login. Each signature searches for the private key
 * with the given CKA_ID and signs the DigestInfo of the hash with CKM_RSA_PKCS. close() logs out,
 * closes the session and finalizes the library only if this object initialized it, then clears the
 * state so the next signature opens a new session.
 */
package com.belvovio.bit4signtool.sign.signer;

import android.content.Context;

import com.belvovio.android.mwlibrary.CryptokiAttribute;
import com.belvovio.android.mwlibrary.CryptokiObject;
import com.belvovio.android.mwlibrary.JPkcs11;
import com.belvovio.android.mwlibrary.Key;
import com.belvovio.android.mwlibrary.Mechanism;
import com.belvovio.android.mwlibrary.Pkcs11Factory;
import com.belvovio.android.mwlibrary.Session;
import com.belvovio.android.mwlibrary.Slot;
import com.belvovio.android.mwlibrary.SlotList;
import com.belvovio.bit4signtool.exceptions.CryptokiException;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Signs with the private key of the PKCS#11 token (mwlibrary): the key whose CKA_ID is the
 * certificate's, after a user login with the PIN. CKM_RSA_PKCS is given the DER DigestInfo of the
 * hash, so the result is a standard sha256WithRSA signature.
 */
public class TokenHashSigner implements HashSigner {

    /**
     * PKCS#11 attribute, object class, mechanism, user type and session flag values passed to
     * mwlibrary's integer-based calls.
     */
    private static final int CKA_CLASS = 0;
    private static final int CKA_ID = 258;
    private static final int CKO_PRIVATE_KEY = 3;
    private static final int CKM_RSA_PKCS = 1;
    private static final int CKU_USER = 1;
    private static final int CKF_RW_SESSION = 2;
    private static final int CKF_SERIAL_SESSION = 4;

    /**
     * C_Login return codes that openSession maps to the app's own CryptokiException codes.
     */
    private static final int CKR_PIN_INCORRECT = 160;
    private static final int CKR_PIN_INVALID = 161;
    private static final int CKR_PIN_LEN_RANGE = 162;
    private static final int CKR_PIN_EXPIRED = 163;
    private static final int CKR_PIN_LOCKED = 164;
    private static final int CKR_USER_ALREADY_LOGGED_IN = 256;

    /** DER prefix of a SHA-256 DigestInfo (RFC 8017 section 9.2, note 1). */
    private static final byte[] SHA256_DIGEST_INFO_PREFIX = {
            0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01,
            0x05, 0x00, 0x04, 0x20
    };

    private final Context context;
    private final X509Certificate certificate;
    /**
     * Matched against each private key's CKA_ID to select the key that belongs to the certificate.
     */
    private final byte[] ckaId;
    private final String pin;

    /**
     * Set by openSession and cleared by close. A non-null session means the user is logged in and
     * it can be reused.
     */
    private JPkcs11 library;
    /**
     * True only when initialize() returned 0. Only then may close() finalize the library.
     */
    private boolean initializedHere;
    private Session session;

    public TokenHashSigner(Context context, X509Certificate certificate, byte[] ckaId, String pin) {
        this.context = context;
        this.certificate = certificate;
        this.ckaId = ckaId;
        this.pin = pin;
    }

    @Override
    public X509Certificate getCertificate() {
        return certificate;
    }

    /**
     * The result is the fixed prefix followed by the hash bytes, so its length is the prefix
     * length plus the hash length. The hash is copied as given.
     */
    public static byte[] toDigestInfo(byte[] sha256) {
        byte[] digestInfo = new byte[SHA256_DIGEST_INFO_PREFIX.length + sha256.length];
        System.arraycopy(SHA256_DIGEST_INFO_PREFIX, 0, digestInfo, 0, SHA256_DIGEST_INFO_PREFIX.length);
        System.arraycopy(sha256, 0, digestInfo, SHA256_DIGEST_INFO_PREFIX.length, sha256.length);
        return digestInfo;
    }

    private void openSession() throws CryptokiException {
        // An open session is reused, so repeated signSha256 calls log in only once.
        if (session != null) {
            return;
        }
        // A missing or empty PIN is rejected before the library is touched.
        if (pin == null || pin.isEmpty()) {
            throw new CryptokiException(CryptokiException.PIN_ALERT);
        }
        library = Pkcs11Factory.CreateJPkcs11(context);
        if (library == null) {
            throw new CryptokiException(CryptokiException.INITIALIZE_FAILED);
        }
        // The library is attached to the calling thread before any other call on it.
        library.AttachToCurrentThread();
        // 0 = initialized by us; CKR_CRYPTOKI_ALREADY_INITIALIZED means another user (the app's
        // own provider) holds the library, which must then not be finalized here.
        int initResult = library.initialize();
        initializedHere = initResult == 0;
        SlotList slots = library.getSlots();
        if (slots == null || slots.size() == 0) {
            // Each failure path calls close() first, so a partly opened library is released and a
            // later attempt starts again from scratch.
            close();
            throw new CryptokiException(CryptokiException.SLOTS_UNAVAILABLE);
        }
        // Only the first slot is used.
        Slot slot = slots.getSlot(0);
        if (slot == null || !slot.isTokenPresent()) {
            close();
            throw new CryptokiException(CryptokiException.TOKEN_NOT_INSERTED);
        }
        session = slot.getToken().openSession(CKF_RW_SESSION | CKF_SERIAL_SESSION);
        if (session == null) {
            close();
            throw new CryptokiException(CryptokiException.OPEN_SESSION_FAILED);
        }
        int login = session.login(CKU_USER, pin);
        // A token that is already logged in counts as success.
        if (login != 0 && login != CKR_USER_ALREADY_LOGGED_IN) {
            close();
            if (login == CKR_PIN_LOCKED) {
                throw new CryptokiException(CryptokiException.PIN_LOCKED);
            }
            if (login == CKR_PIN_INCORRECT || login == CKR_PIN_INVALID || login == CKR_PIN_LEN_RANGE
                    || login == CKR_PIN_EXPIRED) {
                // A wrong PIN must stop a batch of signatures before the card locks.
                throw new CryptokiException(CryptokiException.PIN_ALERT);
            }
            // Any other login failure becomes AUTHENTICATION_FAILED.
            throw new CryptokiException(CryptokiException.AUTHENTICATION_FAILED);
        }
    }

    @Override
    public byte[] signSha256(byte[] hash) throws CryptokiException {
        openSession();
        List<CryptokiAttribute> template = new ArrayList<>();
        template.add(new CryptokiAttribute(CKA_CLASS, Integer.valueOf(CKO_PRIVATE_KEY)));
        template.add(new CryptokiAttribute(CKA_ID, ckaId));
        // The template asks for an object that is both a private key and has the certificate's
        // CKA_ID.
        CryptokiObject object = session.getObjects().find(template);
        if (!(object instanceof Key)) {
            throw new CryptokiException(CryptokiException.KEY_NOT_FOUND);
        }
        // CKM_RSA_PKCS pads but does not hash, which is why the hash is wrapped in a DigestInfo
        // before sign.
        long init = session.signInit(new Mechanism(CKM_RSA_PKCS, null), (Key) object);
        // A failure in signInit or sign leaves the session open and logged in. The caller still
        // has to call close().
        if (init != 0) {
            throw new CryptokiException(CryptokiException.UNKNOWN_ERROR);
        }
        byte[] signature = session.sign(toDigestInfo(hash));
        if (signature == null) {
            throw new CryptokiException(CryptokiException.UNKNOWN_ERROR);
        }
        return signature;
    }

    @Override
    public void close() {
        try {
            if (session != null) {
                // The signer logs out only if the session reports a login, then closes the
                // session.
                if (session.isLoggedIn()) {
                    session.logout();
                }
                session.close();
            }
        } catch (RuntimeException ignored) {
            // Closing is best effort.
        } finally {
            // Reset in finally, so even a failed logout or close leaves the object ready to open a
            // fresh session.
            session = null;
            if (library != null && initializedHere) {
                try {
                    // The library is finalized only when it was initialized here; otherwise
                    // another user still holds it.
                    library.finalize(null);
                } catch (RuntimeException ignored) {
                    // Best effort.
                }
            }
            library = null;
            initializedHere = false;
        }
    }
}
