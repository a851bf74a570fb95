/*
 * Signs data, changes or unlocks the PIN and reads certificates, data objects and the serial
 * number of a signing token through a PKCS#11 library object, always using the token in slot 0.
 * Signing shares one static library instance and session. `prepareSession` builds them on a
 * background thread, `signBuffer` reuses them, and `closeSession` tears them down. All three
 * synchronize on `initSessionRunning`. The other public methods each create, initialize and
 * finalize their own library instance and session inside try/finally, so they never touch the
 * shared session. Failures are reported as `CryptokiException` codes, and some are also logged to
 * a crash service that is fetched from Hilt on first need.
 */
package com.belvovio.digitaldnang.controller.security;

import android.content.Context;
import android.util.Log;

import com.belvovio.android.mwlibrary.CryptokiAttribute;
import com.belvovio.android.mwlibrary.CryptokiObject;
import com.belvovio.android.mwlibrary.CryptokiObjects;
import com.belvovio.android.mwlibrary.JPkcs11;
import com.belvovio.android.mwlibrary.Key;
import com.belvovio.android.mwlibrary.Mechanism;
import com.belvovio.android.mwlibrary.Pkcs11Factory;
import com.belvovio.android.mwlibrary.PrivateKey;
import com.belvovio.android.mwlibrary.Session;
import com.belvovio.android.mwlibrary.Slot;
import com.belvovio.android.mwlibrary.SlotList;
import com.belvovio.android.mwlibrary.Token;
import com.belvovio.android.mwlibrary.X509Certificate;
import com.belvovio.bit4signtool.models.CryptokiCertificate;
import com.belvovio.ble.BTReaderNG;
import com.belvovio.bms.bit4crash.Bit4Crash;
import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.controller.exception.CryptokiException;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.di.modules.CrashHandlerEntryPoint;

import dagger.hilt.android.EntryPointAccessors;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Questa classe racchiude tutte le operazioni relative al device di firma,
 * passate attraverso la libreria nativa PKCS#11 (JPkcs11).
 *
 * La classe è singleton.
 */
public class CryptokiProvider {

    /**
     * Upper bound passed to each multi-object find in `getCertificates`, so at most this many
     * certificates and this many private keys are considered.
     */
    private final static int MAX_OBJECT_COUNT = 256;
    /**
     * Session flags that are ORed together when opening a session: 2 | 4 = 6 requests a read/write
     * serial session.
     */
    private final static int CKF_RW_SESSION = 2;
    private static final int CKF_SERIAL_SESSION = 4;

    /**
     * Created on the first `getInstance` call and reused after that.
     */
    private static CryptokiProvider _instance;

    private String _cachedPin = "";

    /**
     * Shared session used by the static signing path. It is non-null only while a session on the
     * slot-0 token is open. It is read and replaced only while the `initSessionRunning` monitor is
     * held.
     */
    private static Session session;
    private static JPkcs11 cryptoki;

    /**
     * Serves two roles: as a flag it makes `internalPrepareSession` return early while a rebuild
     * is in progress, and as an object it is the monitor that serializes every use of `session`
     * and `cryptoki`.
     */
    private static final AtomicBoolean initSessionRunning = new AtomicBoolean(false);
    private static Bit4Crash crashService;
    /**
     * Only the most recently started preparation thread is kept; each `prepareSession` call
     * overwrites it.
     */
    private static Thread prepareSessionThread;


    private CryptokiProvider() {
        /**
         * Costruttore privato.
         */
    }

    public static CryptokiProvider getInstance() {
        /**
         * Ritorna l'istanza alla classe singleton
         * in questo modo si può chiamare un qualsiasi metodo senza istanziare la classe son new.
         */
        if (_instance == null) _instance = new CryptokiProvider();
        return _instance;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }



    /**
     * Fetches the crash service from the Hilt entry point on first use and keeps it in the static
     * field for later calls.
     */
    private static void initCrashService(Context context) {
        if (crashService == null) {
            crashService = EntryPointAccessors.fromApplication(context, CrashHandlerEntryPoint.class).crashService();
        }
    }

    /**
     * Starts the session preparation on a new thread and returns at once. Exceptions are not
     * passed to the caller: they are printed and sent to the crash service, and the context is
     * used only to obtain that service.
     */
    public static void prepareSession(Context context) {
        CryptokiProvider.prepareSessionThread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    internalPrepareSession();
                } catch (Exception e) {
                    initCrashService(context);
                    e.printStackTrace();
                    crashService.log(e);
                }
            }
        });
        CryptokiProvider.prepareSessionThread.start();
    }

    /**
     * Makes sure the shared session is usable. Callers must be prepared for `session` to still be
     * null afterwards: this happens when no device is stored or no token is present, and
     * `signBuffer` turns it into INITIALIZE_FAILED.
     */
    private static void internalPrepareSession() throws CryptokiException {

        if (initSessionRunning.get()) {
            return;
        }
        // Java monitors are reentrant, so `signBuffer` can call this while already holding the
        // same lock.
        synchronized(initSessionRunning) {
            if (!PreferencesManager.hasDevice()) {
                return;
            }
            // A session counts as obsolete when one exists but the Bluetooth reader reports no
            // pending connection for the stored device name. An existing session with a connection
            // is simply reused.
            boolean hasConnection = (BTReaderNG.getPendingConnection(PreferencesManager.getCurrentDevice().getName()) != null);
            boolean isSessionObsolete = false;
            if (session != null && !hasConnection) {
                isSessionObsolete = true;
            }
            if (session != null && !isSessionObsolete) {
                // The existing library instance is attached to the calling thread before reuse,
                // because the session may have been opened on another thread.
                cryptoki.AttachToCurrentThread();
                return;
            }
            initSessionRunning.set(true);
            try {
                // An obsolete session is logged out, closed and its library finalized before a
                // fresh instance is created, so two library instances never coexist here.
                if (isSessionObsolete) {

                    if (session.isLoggedIn()) {
                        session.logout();
                    }
                    session.close();
                    cryptoki.finalize(null);
                    session = null;
                }

                cryptoki = Pkcs11Factory.CreateJPkcs11(DigitalDNAApplication.getAppContext());
                //INIZIALIZZAZIONE DLL E CREAZIONE ISTANZA DA INIZIALIZZARE
                cryptoki.initialize();
                SlotList slotsList = cryptoki.getSlots();
                // Slot 0 is taken without a size check, unlike `getToken`.
                Slot slot = slotsList.getSlot(0);

                if (slot.isTokenPresent()) {
                    Token token = slot.getToken();
                    //APERTURA SESS. PER LA LETTURA DEI DATI
                    session = token.openSession(CKF_RW_SESSION | CKF_SERIAL_SESSION);
                }
            } finally {

                // If no session was opened, because no token was present or a step threw, the new
                // library instance is finalized. The flag is then cleared whatever the outcome.
                if (session == null) {
                    cryptoki.finalize(null);
                }
                initSessionRunning.set(false);
            }

        }
    }
    /**
     * Tears down the shared session on a new thread and returns immediately, so the teardown may
     * still be running when the caller continues. Holding the monitor keeps it from interleaving
     * with a signing or a rebuild.
     */
    public static void closeSession() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                synchronized (initSessionRunning) {
                    if (session != null) {

                        cryptoki.AttachToCurrentThread();
                        if (session.isLoggedIn()) {
                            session.logout();
                        }
                        session.close();
                        cryptoki.finalize(null);
                        session = null;

                    }
                }

            }
        }).start();
    }

    /**
     * Signs `bufferToSign` with the private key whose CKA_ID equals `ckaId`. The method holds the
     * monitor for the whole operation, logs in as user (type 1) with `pin`, and signs with
     * mechanism 1. `result` stays 0 only on success. Any nonzero value is thrown as a
     * `CryptokiException` carrying that code, otherwise the signature is returned. The logout
     * below runs after every successful login, whether or not the key was found or signing
     * started.
     */
    public static byte[] signBuffer (byte[] bufferToSign, byte[] pin, byte[] ckaId) throws CryptokiException {

        synchronized (initSessionRunning) {
            long result = 0;

            byte[] byteSigned = null;

            internalPrepareSession();

            //SE LA SESSIONE èCorretta
            if (session != null) {
                //TENTATIVO DI LOGIN
                int loginResult = session.login(1, pin);
                if (loginResult == 0) {

                    //SE IL LOGIN E' ANDATO A BUON FINE
                    CryptokiObjects crObjs = session.getObjects();

                    //SETTO I FILTRI DI RICERCA PER CERCARE L'OGGETTO CHIAVE PRIVATA
                    //CKA_CLASS (0) = CKO_PRIVATE_KEY (3), CKA_ID (258) = ckaId
                    List<CryptokiAttribute> tempAttrs = new ArrayList<CryptokiAttribute>();
                    tempAttrs.add(new CryptokiAttribute(0, Integer.valueOf(3)));
                    tempAttrs.add(new CryptokiAttribute(258, ckaId));

                    //CERCO L'OGGETTO CHIAVE
                    CryptokiObject obj = crObjs.find(tempAttrs);
                    //SE LA CHIAVE E' STATA INDIVIDUATA
                    if (obj != null) {
                        // The find used class 3 and this `ckaId`, so the object is cast directly
                        // to a key.
                        Key key = (Key) obj;
                        //INIZIALIZZO LA FIRMA CON IL MECCANISMO CKM_RSA_PKCS (1)
                        result = session.signInit(new Mechanism(1, null), key);
                        if (result == 0) {
                            //SE L'INIZIALIZZAZIONE E' ANDATA A BUON FINE, SETTO IL BUFFER DA FIRMARE
                            byteSigned = session.sign(bufferToSign);
                        } else {
                            // Any nonzero return from `signInit` is replaced by UNKNOWN_ERROR, so
                            // the library's own code is not passed on.
                            result = CryptokiException.UNKNOWN_ERROR;
                        }
                    } else {
                        result = CryptokiException.KEY_NOT_FOUND;
                    }

                    //EFFETTUO IL LOGOUT
                    session.logout();

                } else {
                    // Example: a login result of 164 resets the stored credentials and yields
                    // PIN_LOCKED. A result of 160 resets them and yields PIN_WRONG. A result of
                    // 162 is not in the list, so the credentials are kept and it still yields
                    // PIN_WRONG.
                    if (163 == loginResult || 160 == loginResult
                            || 161 == loginResult || 164 == loginResult) {
                        PreferencesManager.resetCredentials();
                    }
                    result = loginResult == 164 ? CryptokiException.PIN_LOCKED : CryptokiException.PIN_WRONG;
                }
            } else {
                // The session is null here when preparation found no device, no connection-backed
                // session or no token present.
                result = CryptokiException.INITIALIZE_FAILED;
            }

            if (result != 0) {
                throw new CryptokiException((int)result);
            }
            return byteSigned;
        }
    }

    /**
     * Cambia il vecchio codice pin dello smartcard, mettendo un nuovo codice pin.
     * @param oldPin
     * @param newPin
     * @throws CryptokiException
     */
    public void changePin(Context context, String oldPin, String newPin) throws CryptokiException {

        // Uses a private library instance, independent of the shared session. `openSession` logs
        // in as user with `oldPin`, and it throws PIN_WRONG or PIN_LOCKED before `setPIN` is ever
        // reached. The finally block closes whatever was opened and always finalizes the instance.
        JPkcs11 jPkcs11 = Pkcs11Factory.CreateJPkcs11(context);
        Session session = null;
        try {
            jPkcs11.initialize();

            session = openSession(getToken(jPkcs11), oldPin);
            session.setPIN(oldPin, newPin);

        } finally {
            if (session != null)
                session.close();
            jPkcs11.finalize(null);
        }
    }

    /**
     * Cambia il pin utente tramite il codice puk (di sblocco).
     *
     * @param puk Puk.
     * @param newPin Nuovo PIN utente.
     * @throws CryptokiException
     */
    public void unlockPin(Context context, String puk, String newPin) throws CryptokiException {
        // Logs in as security officer with the PUK, then sets the user PIN with `initPIN`. A login
        // result of 164 becomes PUK_LOCKED and any other nonzero result becomes PUK_WRONG. The
        // finally block logs out only if the session is still logged in, then closes the session
        // and finalizes the instance.
        JPkcs11 jPkcs11 = Pkcs11Factory.CreateJPkcs11(context);
        Session session = null;

        try {
            jPkcs11.initialize();
            session = getToken(jPkcs11).openSession(CKF_SERIAL_SESSION | CKF_RW_SESSION);

            //Login come security officer (CKU_SO = 0) tramite PUK
            int loginResult = session.login(0, puk);
            if (loginResult != 0) {
                if (loginResult == 164) {
                    throw new CryptokiException(CryptokiException.PUK_LOCKED);
                } else {
                    throw new CryptokiException(CryptokiException.PUK_WRONG);
                }
            }
            session.initPIN(newPin);

        } finally {
            if (session != null) {
                if (session.isLoggedIn()) {
                    session.logout();
                }
                session.close();
            }
            jPkcs11.finalize(null);
        }
    }

    /**
     * Delegates with a null PIN, so the session is opened without any login.
     */
    public CryptokiCertificate[] getCertificates(Context context) throws CryptokiException {
        return getCertificates(context, null);
    }
    /**
     * Legge i certificati presenti sulla smartcard, indicando per ciascuno
     * se esiste la relativa chiave privata.
     *
     * @param context
     * @return
     * @throws CryptokiException
     */
    public CryptokiCertificate[] getCertificates(final Context context, final String pin) throws CryptokiException {
        // Runs two finds on the same session, one for certificate objects and one for private
        // keys. Each certificate's raw value is parsed as X.509, and `hasSignature` is set when
        // some private key has a byte-for-byte equal CKA_ID. Example: a certificate with ID {0x01}
        // and a key with ID {0x01} gives true; with no matching key it gives false.
        JPkcs11 jPkcs11 = Pkcs11Factory.CreateJPkcs11(context);
        Session session = null;
        try {
            jPkcs11.initialize();
            Token token = getToken(jPkcs11);
            // With a PIN the session is opened through `openSession`, which logs in as user and
            // may throw PIN_WRONG or PIN_LOCKED.
            if (pin == null) {
                session = token.openSession(CKF_SERIAL_SESSION | CKF_RW_SESSION);
            } else {
                session = openSession(token, pin);
            }
            //SetObject
            CryptokiObjects findingCrObjs = session.getObjects();
            List<CryptokiAttribute> search = new ArrayList<CryptokiAttribute>();

            //FIND CERTIFICATES: CKA_CLASS (0) = CKO_CERTIFICATE (1)
            search.add(new CryptokiAttribute(0, Integer.valueOf(1)));
            //ESEGUO LA FIND VERA E PROPRIA SETTANDO IL NUMERO DI OGGETTI TROVATI e ritornati
            List<CryptokiObject> certObjs = findingCrObjs.find(search, MAX_OBJECT_COUNT);

            //FIND PRIVATE KEYS: CKA_CLASS (0) = CKO_PRIVATE_KEY (3)
            search.clear();
            search.add(new CryptokiAttribute(0, Integer.valueOf(3)));
            //ESEGUO LA FIND VERA E PROPRIA SETTANDO IL NUMERO DI OGGETTI TROVATI e ritornati
            List<CryptokiObject> privkeyObjs = findingCrObjs.find(search, MAX_OBJECT_COUNT);

            //CTOR DELLA CLASSE DEL CERTIFICATO
            CertificateFactory factory = CertificateFactory.getInstance("X.509");

            // The array has exactly as many entries as certificates found, so zero certificates
            // give an empty array.
            int count = certObjs.size();
            CryptokiCertificate[] certificates = new CryptokiCertificate[count];
            //OGNI OGGETTO CHE RAPPRESENTA UN CERTIFICATO, VIENE CONVERTITO DALLA
            //LIBRERIA PKCS11(WRAPPER) AL TIPO DI X509-CERTIFICATE VERO E PROPRIO.
            //TUTTO CIO' SFRUTTANDO INOLTRE INPUTSTREAM E CERTIFICATE FACTORY
            for (int i = 0; i < count; i++) {
                X509Certificate cert = (X509Certificate) certObjs.get(i);
                ByteArrayInputStream is = new ByteArrayInputStream(cert.getValue());
                boolean hasSignature = false;
                // The scan stops at the first matching key.
                for (int p = 0; p < privkeyObjs.size() && !hasSignature; p++) {
                    PrivateKey pk = (PrivateKey) privkeyObjs.get(p);
                    if (Arrays.equals(pk.getID(), cert.getID())) {
                        hasSignature = true;
                    }
                }


                // Label and ID come from the library object, while the certificate itself comes
                // from parsing the stored bytes.
                certificates[i] = new CryptokiCertificate(cert.getLabel(), cert.getID(), (java.security.cert.X509Certificate) factory.generateCertificate(is), hasSignature);
            }
            return certificates;
        } catch (CryptokiException e) {
            initCrashService(context);
            crashService.log(e);
            throw new CryptokiException(e.getErrorCode());
        } catch (Exception e) {
            initCrashService(context);
            crashService.log(e);
            e.printStackTrace();
            throw new CryptokiException(CryptokiException.CERTIFICATE_READ_ERROR);
        } finally {
            if (session != null)
                session.close();
            if(jPkcs11 != null) {
                jPkcs11.finalize(null);
            }
        }
    }

    /**
     * Recupera il token (ovvero la smartcard.).
     *
     * @param cr Cryptoki.
     * @return Token.
     * @throws CryptokiException
     */
    private Token getToken(JPkcs11 cr) throws CryptokiException {
        //LIST OF SLOTS AVAILABLE
        SlotList slots = cr.getSlots();
        // Throws SLOTS_UNAVAILABLE when the library reports no slots. Otherwise only the first
        // slot is used, and it must hold a token or TOKEN_NOT_INSERTED is thrown.
        if (slots.size() == 0) {
            throw new CryptokiException(CryptokiException.SLOTS_UNAVAILABLE);
        }

        Slot slot = slots.get(0);

        if (!slot.isTokenPresent()) {
            throw new CryptokiException(CryptokiException.TOKEN_NOT_INSERTED);
        }
        return slot.getToken();

    }

    /**
     * Opens a read/write serial session and logs in as user (type 1). On a failed login the
     * session is closed before throwing, so a returned session is always open and logged in.
     */
    private Session openSession(Token token, String pin) throws CryptokiException {
        Session session = token.openSession(CKF_SERIAL_SESSION | CKF_RW_SESSION);
        if (session == null) {
            throw new CryptokiException(CryptokiException.OPEN_SESSION_FAILED);
        }
        int loginRes = session.login(1, pin);
        if (loginRes != 0) {
            session.close();

            // Result 164 maps to PIN_LOCKED; every other nonzero result maps to PIN_WRONG.
            if (loginRes == 164) {
                throw new CryptokiException(CryptokiException.PIN_LOCKED);
            } else {
                throw new CryptokiException(CryptokiException.PIN_WRONG);
            }
        }
        return session;
    }

    /**
     * Returns the CKA_VALUE of the first data object whose CKA_LABEL equals label, or throws
     * OBJECT_NOT_FOUND. It uses its own library instance, as changePin does (the static one is
     * set only once a session was prepared), and finalizes it on exit.
     */
    public byte[] getData(Context context, String pin, byte[] label) throws CryptokiException {
        byte[] data = null;
        JPkcs11 cryptoki = Pkcs11Factory.CreateJPkcs11(context);
        Session session = null;
        try {
            // The new instance is attached to the calling thread before it is initialized.
            cryptoki.AttachToCurrentThread();
            cryptoki.initialize();

            Token token = getToken(cryptoki);
            session = openSession(token, pin);

            //SetObject
            CryptokiObjects findingCrObjs = session.getObjects();
            List<CryptokiAttribute> search = new ArrayList<CryptokiAttribute>();

            //FIND DATA OBJECT: CKA_CLASS (0) = CKO_DATA (0), CKA_LABEL (3) = label
            search.add(new CryptokiAttribute(0, Integer.valueOf(0)));
            search.add(new CryptokiAttribute(3, label));

            //ESEGUO LA FIND VERA E PROPRIA SETTANDO IL NUMERO DI OGGETTI TROVATI e ritornati
            List<CryptokiObject> objs = findingCrObjs.find(search, 1);

            if (objs.size() > 0) {
                //CKA_VALUE (17)
                data = objs.get(0).getAttributes().get(17).getValue();
            } else {
                // This exception is caught by the first catch below, logged, and rethrown with the
                // same OBJECT_NOT_FOUND code.
                throw new CryptokiException(CryptokiException.OBJECT_NOT_FOUND);
            }
        } catch (CryptokiException e) {
            initCrashService(context);
            crashService.log(e);
            throw new CryptokiException(e.getErrorCode());
        } catch (Exception e) {
            initCrashService(context);
            crashService.log(e);
            e.printStackTrace();
            // Non-library failures here are also reported as CERTIFICATE_READ_ERROR.
            throw new CryptokiException(CryptokiException.CERTIFICATE_READ_ERROR);
        } finally {
            if (session != null)
                session.close();
            if(cryptoki != null) {
                cryptoki.finalize(null);
            }
        }
        return data;
    }

    /**
     * Searches the caller's session for one object by class and CKA_ID. Both no match and a
     * failing search are caught and logged, so the caller gets null rather than the declared
     * exception.
     */
    public CryptokiObject getObject(Session session, int objectClass, byte[] ckaId) throws CryptokiException {
        CryptokiObjects crObjs = session.getObjects();

        final List<CryptokiAttribute> search = new ArrayList<CryptokiAttribute>();

        //CKA_CLASS (0), CKA_ID (258)
        search.add(new CryptokiAttribute(0, Integer.valueOf(objectClass)));
        search.add(new CryptokiAttribute(258, ckaId));
        try {
            final CryptokiObject obj =  crObjs.find(search);
            if (obj == null) {
                throw new CryptokiException(CryptokiException.OBJECT_NOT_FOUND);
            }

            return obj;
        } catch (Exception e) {
            Log.e(_instance.getClass().getName(), "error: Find attributes failed.");
            return null;
        }
    }

    /**
     * The PIN is kept only in this singleton's memory. No method shown here reads it apart from
     * `getPin`.
     */
    public void setPin(String value) {
        _cachedPin = value;
    }

    public String getPin() {
        return this._cachedPin;
    }

    /**
     * Reads token information only and opens no session. It returns null when bit 0x8 of the token
     * flags is set; otherwise it returns the token's serial number field.
     */
    public byte[] getSmartcardSerialNumberIfNotActive(Context context) throws CryptokiException {
        JPkcs11 jPkcs11 = Pkcs11Factory.CreateJPkcs11(context);
        try {
            jPkcs11.initialize();
            Token token = getToken(jPkcs11);
            if ((token.getInfo().flags.longValue() & 0x00000008L) == 0x00000008L) {
                // Card is currently active
                return null;
            }
            return token.getInfo().serialNumber;
        } catch (CryptokiException e) {
            initCrashService(context);
            crashService.log(e);
            throw new CryptokiException(e.getErrorCode());
        } catch (Exception e) {
            initCrashService(context);
            crashService.log(e);
            e.printStackTrace();
            // Non-library failures are reported as CERTIFICATE_READ_ERROR, as in the other read
            // methods.
            throw new CryptokiException(CryptokiException.CERTIFICATE_READ_ERROR);
        } finally {
            if(jPkcs11 != null) {
                jPkcs11.finalize(null);
            }
        }
    }
}
