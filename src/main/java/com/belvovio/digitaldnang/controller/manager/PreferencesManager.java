/*
 * Stores and reads app settings through static methods backed by two private SharedPreferences
 * files and the signing library's own preference store. The file "digitaldna" holds general
 * settings, the PIN, privacy flags and profiles. The file "deviceconfig" holds the paired
 * Bluetooth device, its beacon numbers and its connection keys. The signing store holds signature
 * images, the logo, graphic signature options and certificates. Most failures are logged to the
 * crash service and become a default or null result, while the PIN methods throw
 * PreferencesException. Device, certificate and notification state are linked: removing the device
 * also drops the certificates and cancels every scheduled local notification.
 */
package com.belvovio.digitaldnang.controller.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.belvovio.bit4signtool.models.CryptokiCertificate;
import com.belvovio.bit4signtool.sign.models.SignatureImageType;
import com.belvovio.bit4signtool.storage.Bit4SignToolPreferences;
import com.belvovio.bit4signtool.storage.Bit4SignToolPreferencesImpl;
import com.belvovio.bit4utils.security.KeyStoreUtility;
import com.belvovio.bms.bit4crash.Bit4Crash;
import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.exception.PreferencesException;
import com.belvovio.digitaldnang.controller.factory.MelodyFactory;
import com.belvovio.digitaldnang.controller.utils.SerializationUtil;
import com.belvovio.digitaldnang.data.profiles.datasource.ProfilesDataSourceImpl;
import com.belvovio.digitaldnang.data.profiles.repository.ProfilesRepository;
import com.belvovio.digitaldnang.data.profiles.repository.ProfilesRepositoryImpl;
import com.belvovio.digitaldnang.di.modules.CrashHandlerEntryPoint;
import com.belvovio.digitaldnang.model.BaseProfile;
import com.belvovio.digitaldnang.model.BluetoothDeviceInfo;
import com.belvovio.digitaldnang.model.DeviceLocation;
import com.belvovio.digitaldnang.model.configuration.Melody;
import com.belvovio.digitaldnang.model.widget.WidgetItem;

import dagger.hilt.android.EntryPointAccessors;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static android.content.Context.MODE_PRIVATE;

/**
 * Holds no instance state. Every member is static, so all callers share the handles created in the
 * static block below.
 */
public class PreferencesManager {

    private static final String TAG = PreferencesManager.class.getName();

    /**
     * These keys live in the "deviceconfig" file, not in the main one. The pairing methods reuse
     * the type, name and address keys with the suffix "PAIRING" appended, so a device being paired
     * never overwrites the current one.
     */
    private static final String DEVICE_NAME = "device_name";
    private static final String DEVICE_ADDRESS = "device_address";
    private static final String DEVICE_TYPE = "device_type";
    private static final String DEVICE_MAJOR = "device_major";
    private static final String DEVICE_MINOR = "device_minor";
    /**
     * Holds the ordinal of the chosen melody constant, not an id of its own.
     */
    private static final String FINDME_MELODY = "findme_melody";

    private static final String WEBPANELS = "webpanels";
    private static final String BOOKMARKS = "bookmarks";

    /**
     * These keys are only removed from the main file here. The image paths that the setters and
     * getters use are kept by the signing library's store.
     */
    private static final String GRAPH_IMAGE_FULL = "graph_image_full";
    private static final String GRAPH_IMAGE_INITIALS = "graph_image_initials";

    /**
     * Both the PIN and its IV are stored as Base64 text of the bytes returned by the key store
     * cipher. One is useless without the other.
     */
    public static final String AUTH_CURRENT_METHOD = "auth_current_method";
    public static final String AUTH_PIN_VALUE = "auth_pin_value";
    private static final String AUTH_PIN_IV = "auth_pin_iv";

    private static final String TIMEOUT_UNIT = "timeout_unit";

    private static final String FIND_SMARTPHONE_TOGGLE = "find_smartphone_toggle";
    private static final String FIND_DDNA_TOGGLE = "find_ddna_toggle";

    private static final String SCOPED_STORAGE_MIGRATION_EXECUTED = "scoped_storage_migration_executed";
    private static final String GOOGLE_PLAY_GDPR_ACCEPTED = "play_services_gdpr";
    private static final String LAST_LOCATION = "last_location";

    private static final String HISTORY_SHOW_ALL = "history_show_all";
    private static final String HOME_SHOW_BOOKMARKS = "home_show_bookmarks";

    private static final String LOGO_IMAGE = "logo_image";

    private static final String PRIVACY_DATA_USAGES_DIALOG_SHOWN = "privacy_data_usages_dialog_shown";
    private static final String PRIVACY_DATA_USAGES_SEND_CRASH_REPORTS_ENABLED = "privacy_data_usages_send_crash_reports_enabled";
    private static final String PRIVACY_DATA_USAGES_SEND_ANALYTICS_DATA_ENABLED = "privacy_data_usages_send_analytics_data_enabled";

    private static final String WIDGETS_HOME_VERSION = "widgets_home_version";
    /**
     * Holds the home widget map as the string produced by SerializationUtil.
     */
    private static final String WIDGET_HOME = "home_widget";

    private static final String REMOTE_SIGNATURE_CONFIGURED = "remote_signature_configured";
    private static final String REMOTE_SIGNATURE_USERNAME = "remote_signature_username";
    /**
     * These two values are stored exactly as the caller passes them. This class neither encrypts
     * nor decodes them.
     */
    private static final String REMOTE_SIGNATURE_ENCRYPTED_DATA_BASE64 = "remote_signature_encrypted_data_base64";
    private static final String REMOTE_SIGNATURE_CIPHER_IV_BASE64 = "remote_signature_cipher_iv_base64";

    /**
     * The device file is opened again on each call that needs it. The main file is opened once,
     * into the field below.
     */
    private static final String DEVICE_CONFIG_PREFERENCES_NAME = "deviceconfig";
    public static final String SHARED_PREFERENCES_NAME = "digitaldna";
    /**
     * Handle to the "digitaldna" file. It is shared by most settings methods and by the profile
     * data source.
     */
    private static SharedPreferences preferences;
    /**
     * Store owned by the signing library. Signature images, the logo, graphic signature options
     * and certificates go through it.
     */
    private static Bit4SignToolPreferences bit4SignToolPreferences;

    /**
     * A bit mask kept as an int. Each InAppDisclosureFlag value is one bit, and bits are only ever
     * added.
     */
    private static final String INAPP_DISCLOSURE_FLAG = "inapp_disclosure_flag";
    private static final String INAPP_DISCLOSURE_LOCATION_FINDME = "inapp_disclosure_location_findme";
    private static final String INAPP_DISCLOSURE_LOCATION_LAST_LOCATION = "inapp_disclosure_location_last_location";
    private static final String INAPP_DISCLOSURE_LOCATION_BLUETOOTH = "inapp_disclosure_location_bluetooth";

    /**
     * Profiles are kept in the same main preferences file, through the data source built in the
     * static block.
     */
    private static ProfilesRepository profilesRepository;

    /**
     * Receives exceptions that the methods here catch and do not rethrow.
     */
    private static Bit4Crash crashService;

    static {
        preferences = DigitalDNAApplication.getAppContext().getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        bit4SignToolPreferences = new Bit4SignToolPreferencesImpl(DigitalDNAApplication.getAppContext());
        // The crash service comes from a Hilt entry point, because this static class cannot
        // receive injection itself.
        crashService = EntryPointAccessors.fromApplication(DigitalDNAApplication.getAppContext(), CrashHandlerEntryPoint.class).crashService();

        ProfilesDataSourceImpl profilesDataSource = new ProfilesDataSourceImpl(preferences);
        profilesRepository = new ProfilesRepositoryImpl(profilesDataSource);
    }


    /**
     * The profile methods only delegate to the repository. How duplicates and missing names are
     * handled is decided there.
     */
    public static List<BaseProfile> getProfilesList() {
        return profilesRepository.getList();
    }

    public static void addProfile(BaseProfile profile) {
        profilesRepository.save(profile);
    }

    public static void removeProfile(BaseProfile profile) {
        profilesRepository.delete(profile);
    }

    public static BaseProfile getProfileByName(String name) {
        return profilesRepository.getByName(name);
    }

    public static BaseProfile getProfileByLabel(String label) {
        return profilesRepository.getByLabel(label);
    }

    public static Bit4SignToolPreferences getBit4SignToolPreferences() {
        return bit4SignToolPreferences;
    }

    /**
     * Reads false until the migration has been marked as run.
     */
    public static boolean isScopedStorageMigrationExecuted() {
        return preferences.getBoolean(SCOPED_STORAGE_MIGRATION_EXECUTED, false);
    }

    public static void setScopedStorageMigrationExecuted(boolean value) {
        preferences.edit().putBoolean(SCOPED_STORAGE_MIGRATION_EXECUTED, value).apply();
    }

    /**
     * Only the presence of the key is tested, not its stored value. The setter below is the only
     * writer, and it always stores true.
     */
    public static boolean isGooglePlayServicesGDPRAccepted() {
        return preferences.contains(GOOGLE_PLAY_GDPR_ACCEPTED);
    }

    public static void setGooglePlayServicesGDPRIsAccepted() {
        preferences.edit().putBoolean(GOOGLE_PLAY_GDPR_ACCEPTED, true).apply();
    }

    //Counters of the validations made by the user
	public static void setPDFValidationsCount(int PDFValidCount){
		// Stored under the literal key "PADES". The setter overwrites the value, so counting up
		// needs a get followed by a set.
		preferences.edit().putInt("PADES", PDFValidCount).apply();
	}

	public static int getPDFValidationsCount(){
		// Returns 0 when no count has been stored yet. The CADES and XADES counters below follow
		// the same pattern.
		return preferences.getInt("PADES", 0);
	}

	public static void  setP7MValidationsCount(int P7MValidCount){
		preferences.edit().putInt("CADES", P7MValidCount).apply();
	}

	public static int  getP7MValidationsCount(){
        return preferences.getInt("CADES", 0);
    }

	public static void  setXMLValidationsCount(int XMLValidCount){
        preferences.edit().putInt("XADES", XMLValidCount).apply();
    }

	public static int  getXMLValidationsCount(){
        return preferences.getInt("XADES", 0);
    }

	//Counter of the cloud authentications
	public static void  setAllClientAuthCount(int  ClientAuthCount){
		// The cloud authentication counter uses the literal key "cloud_authentications" and also
		// defaults to 0.
		preferences.edit().putInt("cloud_authentications", ClientAuthCount).apply();
	}

	public static int  getAllClientAuthCount(){
		return preferences.getInt("cloud_authentications", 0);
	}

	public static int getHistoryCount() {
        // Returns 0 until setHistoryCount has stored a value.
        return preferences.getInt("history_count", 0);
    }

    public static void setHistoryCount(int value) {
        preferences.edit().putInt("history_count", value).apply();
    }

    /**
     * Serializes the object to a string. If serialization throws IOException, nothing is written
     * and the previous widgets stay stored.
     */
    public static void saveHomeWidgets(Object object) {
        try {
            preferences.edit().putString(WIDGET_HOME, SerializationUtil.serialize(object)).apply();
        } catch (IOException e) {
            crashService.log(e);
            Log.e("saveHomeWidgets", "Error while saving home widgets");
        }
    }

    /**
     * The cast is unchecked, so wrong element types only surface when entries are used later. Any
     * deserialization failure is logged and the method returns null.
     */
    public static Map<Integer, ArrayList<WidgetItem>> getHomeWidgets() {
        Map<Integer, ArrayList<WidgetItem>> widgetsMap = null;
        try {
            widgetsMap = (Map<Integer, ArrayList<WidgetItem>>) SerializationUtil.deserialize(preferences.getString(WIDGET_HOME, null));
        } catch (ClassNotFoundException | IOException e) {
            crashService.log(e);
            Log.e("getHomeWidgets", "Error while deserializing items");
        }
        return widgetsMap;
    }

    /**
     * Pairing counts as valid only when the device keys exist, at least one certificate can be
     * read, and both beacon numbers are non-zero. For example, if minor is 0, the result is false
     * and removeDevice also wipes the certificates, device keys and notifications. Calling this
     * check can therefore destroy state.
     */
    public static boolean checkPairingStatus(){
        // Verify if everything is fine, when something goes wrong return false
        boolean pair = true;
        if(!hasDevice() || getCertificates().isEmpty() || getDeviceMinor() ==0 || getDeviceMajor() ==0 ){
            pair =false;
        }
        if(!pair ){
            removeDevice();
        }
        return pair;
    }

    /*
     * Memory Path Methods
     */
    
    // Full Signature
    public static void setFullGraphometricalSignatureImagePath(String path) {
        // A null path removes the stored image instead of saving a path. An IOException from the
        // library is only logged, so the caller cannot tell that the save failed.
        try {
            if (path == null) {
                bit4SignToolPreferences.removeFullGraphometricalSignatureImage();
            } else {
                bit4SignToolPreferences.setFullGraphometricalSignatureImagePath(path);
            }
        } catch (IOException e) {
            crashService.log(e);
        }
    }

    /**
     * Returns whatever File the signing library stores for the full signature image.
     */
    public static File getFullGraphometricalSignatureImagePath() {
        return bit4SignToolPreferences.getFullGraphometricalSignatureImagePath();
    }

    // Initials Signature
    public static void setInitialsGraphometricalSignatureImagePath(String path) {
        // Works like the full signature setter: null removes the image, and an IOException is
        // logged only.
        try {
            if (path == null) {
                bit4SignToolPreferences.removeInitialsGraphometricalSignatureImage();
            } else {
                bit4SignToolPreferences.setInitialsGraphometricalSignatureImagePath(path);
            }
        } catch (IOException e) {
            crashService.log(e);
        }
    }

    public static File getInitialsGraphometricalSignatureImagePath() {
        return bit4SignToolPreferences.getInitialsGraphometricalSignatureImagePath();
    }

    // Logo
    public static void setCustomLogoBitmap(Bitmap bmp) {
        // A null bitmap removes the logo through the library. IOException is logged and not
        // rethrown.
        try {
            if (bmp == null) {
                bit4SignToolPreferences.removeCustomLogoBitmap();
            } else {
                bit4SignToolPreferences.setCustomLogoBitmap(bmp);
            }
        } catch (IOException e) {
            crashService.log(e);
        }
    }

    /**
     * The image type is kept only in the signing library's store.
     */
    public static SignatureImageType getGraphicSignatureImageType() {
        return bit4SignToolPreferences.getGraphicSignatureImageType();
    }

    public static void setGraphicSignatureImageType(final SignatureImageType value) {
        bit4SignToolPreferences.setGraphicSignatureImageType(value);
    }

    /**
     * Removes a key from the main file only. It does not touch the image stored through the
     * signing library.
     */
    public static void removeFullSignatureBitmap() {
        preferences.edit()
                .remove(GRAPH_IMAGE_FULL)
                .apply();
    }

    public static void removeInitialsSignatureBitmap() {
        preferences.edit()
                .remove(GRAPH_IMAGE_INITIALS)
                .apply();
    }

    /**
     * Unlike setCustomLogoBitmap(null), which removes through the library, this only drops
     * LOGO_IMAGE from the main file.
     */
    public static void removeCustomLogoBitmap() {
        preferences.edit()
                .remove(LOGO_IMAGE)
                .apply();
    }

    /**
     * Checks LOGO_IMAGE in the main file, while getCustomLogoBitmap reads from the library store.
     * The two are separate sources.
     */
    public static boolean hasCustomLogo() {
        return preferences.contains(LOGO_IMAGE);
    }

    public static File getCustomLogoBitmap() {
        return bit4SignToolPreferences.getCustomLogoBitmap();
    }

    public static void setToggleStatusFindMeYourSmartphone(boolean status) {
        // Both find-me toggles read as false until they are first set.
        preferences.edit().putBoolean(FIND_SMARTPHONE_TOGGLE, status).apply();
    }

    public static void setToggleStatusFindMeDigitalDNAKey(boolean status) {
        preferences.edit().putBoolean(FIND_DDNA_TOGGLE, status).apply();
    }

    public static boolean getToggleStatusFindMeYourSmartphone() {
        return preferences.getBoolean(FIND_SMARTPHONE_TOGGLE, false);
    }

    public static boolean getToggleStatusFindMeDigitalDNAKey() {
        return preferences.getBoolean(FIND_DDNA_TOGGLE, false);
    }

    public static int getAuthenticationMethod() {
        // Returns 0 when no method has been stored, and also after resetCredentials.
        return preferences.getInt(AUTH_CURRENT_METHOD, 0);
    }

    public static void setAuthenticationMethod(int method) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(AUTH_CURRENT_METHOD, method);
        editor.apply();
    }

    /**
     * Decrypts the stored PIN with the key store key. Every failure, including a missing key, is
     * reported only as a PreferencesException carrying a localized message.
     */
    public static String getAuthenticationPinValue() throws PreferencesException {
        String value;

        KeyStoreUtility.CipheredData cipheredData = new KeyStoreUtility.CipheredData();
        // Decodes the Base64 ciphertext and IV written by setAuthenticationPinValue. Both are
        // needed for decryption.
        cipheredData.data = Base64.decode(preferences.getString(AUTH_PIN_VALUE, ""), Base64.DEFAULT);
        cipheredData.encryptionIv = Base64.decode(preferences.getString(AUTH_PIN_IV, ""), Base64.DEFAULT);

        try {
            // A missing key is raised as IllegalStateException so that it follows the same catch
            // path as a decryption error.
            if (KeyStoreUtility.hasKey()) {
                byte[] dataBytes = KeyStoreUtility.decrypt(cipheredData);
                value = new String(dataBytes, StandardCharsets.UTF_8);
            } else {
                throw new IllegalStateException();
            }
        } catch (Exception e) {
            e.printStackTrace();
            crashService.log(e);
            // The original exception goes only to the stack trace and the crash service. Callers
            // see just this message.
            throw new PreferencesException(DigitalDNAApplication.getAppContext().getString(R.string.unable_to_decipher_data));
        }

        return value;
    }

    /**
     * Encrypts the PIN and saves the ciphertext and IV. Any failure surfaces as
     * PreferencesException, and nothing is written in that case.
     */
    public static void setAuthenticationPinValue(String value) throws PreferencesException {
        try {

            // The key is created lazily on the first store and reused by later calls.
            if (!KeyStoreUtility.hasKey()) {
                KeyStoreUtility.generateKey();
            }

            KeyStoreUtility.CipheredData cipheredData = KeyStoreUtility.encrypt(value.getBytes());

            // Ciphertext and IV are put into one editor and applied together, so a reader never
            // finds one without the other from this write.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(AUTH_PIN_VALUE, Base64.encodeToString(cipheredData.data, Base64.DEFAULT));
            editor.putString(AUTH_PIN_IV, Base64.encodeToString(cipheredData.encryptionIv, Base64.DEFAULT));
            editor.apply();

        } catch (Exception e) {
            e.printStackTrace();
            crashService.log(e);
            throw new PreferencesException(DigitalDNAApplication.getAppContext().getString(R.string.unable_to_cipher_data));
        }
    }

    /**
     * Clears the PIN, its IV and the method choice. The key store key is left in place and reused
     * by the next setAuthenticationPinValue.
     */
    public static void resetCredentials() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(AUTH_PIN_VALUE);
        editor.remove(AUTH_CURRENT_METHOD);
        editor.remove(AUTH_PIN_IV);
        editor.apply();
    }

    public static int getTimeoutUnit() {
        // Defaults to 0 when no unit has been stored.
        return preferences.getInt(TIMEOUT_UNIT, 0);
    }

    public static void setTimeoutUnit(int unit) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(TIMEOUT_UNIT, unit);
        editor.apply();
    }

    /**
     * Rebuilds the whole certificate expiry schedule. It first cancels every local notification,
     * then schedules up to two per certificate: one at the end date and one ten days earlier.
     */
    private static void setLocalNotifications(List<CryptokiCertificate> certificates) {
        LocalNotificationManager.cancelAllLocalNotifications(DigitalDNAApplication.getAppContext());

        // Local Notifications

        for (CryptokiCertificate certificate : certificates) {
            Date endDate = certificate.getEndValidityDate();
            // If the subject cannot be encoded, it stays the empty string and the certificate
            // still gets notifications. Only a null end date or a null subject skips it.
            String subject = "";
            try {
                subject = certificate.getSubjectName();
            } catch (CertificateEncodingException e) {
                e.printStackTrace();
            }
            if (endDate == null) {
                continue;
            } else if (subject == null) {
                continue;
            }
            Date today = Calendar.getInstance().getTime();
            // Certificates already past their end date get no notification.
            if (endDate.after(today)) {
                Context ctx = DigitalDNAApplication.getAppContext();
                Resources res = ctx.getResources();

                String mainTitle = res.getString(R.string.alert);
                String mainMsg = res.getString(R.string.certificate_expired_message, subject);

                Calendar cal = Calendar.getInstance();
                cal.setTime(endDate);
                LocalNotificationManager.addLocalNotification(ctx, cal, mainTitle, mainMsg);

                // -10 * 24 * 60 * 60 is -864000 seconds, which moves the calendar back ten days.
                // The message shows abs(-10) = 10. For example, an end date 15 days ahead adds a
                // reminder due in 5 days, while an end date 4 days ahead fails the check below and
                // gets only the expiry notice.
                int daysBefore = -10;
                cal.add(Calendar.SECOND, daysBefore * 24 * 60 * 60);

                if (cal.getTime().after(today)) {
                    String secondaryMsg = res.getString(R.string.certificate_is_expiring_message, subject, StrictMath.abs(daysBefore));

                    LocalNotificationManager.addLocalNotification(ctx, cal, mainTitle, secondaryMsg);
                }
            }
        }
    }

    /**
     * Removes only the beacon major and minor. The device name, address and type keys remain.
     */
    public static void removeDeviceInfo() {
        SharedPreferences prefs = DigitalDNAApplication.getAppContext()
                .getSharedPreferences(DEVICE_CONFIG_PREFERENCES_NAME, MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(DEVICE_MAJOR);
        editor.remove(DEVICE_MINOR);
        editor.apply();
    }

    /**
     * True only when both beacon numbers are stored. A single one does not count.
     */
    public static boolean hasBeaconInfo() {
        SharedPreferences prefs = DigitalDNAApplication.getAppContext()
                .getSharedPreferences(DEVICE_CONFIG_PREFERENCES_NAME, MODE_PRIVATE);

        return prefs.contains(DEVICE_MAJOR) && prefs.contains(DEVICE_MINOR);
    }

    /**
     * The int is narrowed to short, so a stored 40000 reads as -25536. A missing value reads as 0,
     * which checkPairingStatus treats as not paired.
     */
    public static short getDeviceMajor() {
        return (short) DigitalDNAApplication.getAppContext()
                .getSharedPreferences(DEVICE_CONFIG_PREFERENCES_NAME, MODE_PRIVATE)
                .getInt(DEVICE_MAJOR, 0);
    }

    public static short getDeviceMinor() {
        return (short) DigitalDNAApplication.getAppContext()
                .getSharedPreferences(DEVICE_CONFIG_PREFERENCES_NAME, MODE_PRIVATE)
                .getInt(DEVICE_MINOR, 0);
    }

    /**
     * Notifications are rescheduled from the given list even when saving throws. The false result
     * only reports that the store rejected the list.
     */
    public static boolean saveCertificates(final List<CryptokiCertificate> certificates) {
        boolean result = true;
        try {
            bit4SignToolPreferences.saveCertificates(certificates);
        } catch (JSONException | CertificateException e) {
            crashService.log(e);
            result = false;
        }

        setLocalNotifications(certificates);
        return result;
    }

    /**
     * A CertificateException yields an empty list instead of an error, which checkPairingStatus
     * treats as not paired.
     */
    public static List<CryptokiCertificate> getCertificates() {
        List<CryptokiCertificate> value;

        try {
            value = bit4SignToolPreferences.getCertificates();
        } catch (CertificateException e) {
            crashService.log(e);
            e.printStackTrace();
            value = new ArrayList<>();
        }

        return value;
    }

    /**
     * Finds the connection key for the current device in a JSON object that maps device addresses
     * to Base64 keys. Returns null when there is no current device, no matching address, or the
     * JSON cannot be parsed.
     */
    public static byte[] getBleKey() {
        byte[] key = null;

        BluetoothDeviceInfo deviceInfo = getCurrentDevice();

        if (deviceInfo != null) {
            SharedPreferences prefs = DigitalDNAApplication.getAppContext()
                    .getSharedPreferences(DEVICE_CONFIG_PREFERENCES_NAME, MODE_PRIVATE);

            // The default "{}" has no entries, so an unsaved key map gives null.
            String jsonString = prefs.getString("device_connect_keys", "{}");
            try {
                JSONObject json = new JSONObject(jsonString);
                Iterator<String> it = json.keys();
                while (it.hasNext()) {
                    String address = it.next();
                    // Each visited entry is decoded before its address is compared, so entries
                    // that do not match are decoded too.
                    byte[] bleKey = Base64.decode(json.getString(address), Base64.DEFAULT);
                    // The match uses String.equals, so the address must be identical, including
                    // letter case.
                    if (address.equals(deviceInfo.getAddress())) {
                        key = bleKey;
                        break;
                    }
                }
            } catch (JSONException e) {
                crashService.log(e);
                e.printStackTrace();
            }
        }

        return key;
    }

    /*
     * Connected AP Methods
     *
     * These methods manage the connection with only one Access point
     */

    public static boolean hasDevice() {
        // Requires all three keys. The beacon numbers are not checked here, only in
        // checkPairingStatus.
        SharedPreferences prefs = DigitalDNAApplication.getAppContext()
                .getSharedPreferences(DEVICE_CONFIG_PREFERENCES_NAME, MODE_PRIVATE);

        return prefs.contains(DEVICE_TYPE)
                && prefs.contains(DEVICE_NAME)
                && prefs.contains(DEVICE_ADDRESS);
    }

    /**
     * Returns null unless hasDevice holds. The stored type is not carried into the result.
     */
    public static BluetoothDeviceInfo getCurrentDevice() {
        if (!hasDevice()) {
            return null;
        }

        SharedPreferences prefs = DigitalDNAApplication.getAppContext()
                .getSharedPreferences(DEVICE_CONFIG_PREFERENCES_NAME, MODE_PRIVATE);

        return new BluetoothDeviceInfo(
                prefs.getString(DEVICE_NAME, ""),
                prefs.getString(DEVICE_ADDRESS, ""));
    }

    /**
     * The type is always written as 1. The beacon numbers are not set here.
     */
    public static void setCurrentDevice(BluetoothDeviceInfo info) {
        SharedPreferences prefs = DigitalDNAApplication.getAppContext()
                .getSharedPreferences(DEVICE_CONFIG_PREFERENCES_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(DEVICE_TYPE, 1);
        editor.putString(DEVICE_NAME, info.getName());
        editor.putString(DEVICE_ADDRESS, info.getAddress());

        editor.apply();
    }

    /**
     * Clears certificates from the library store first, then the device keys. It then removes the
     * beacon numbers through removeDeviceInfo, which applies its own editor on the same file.
     */
    public static void removeDevice() {
        bit4SignToolPreferences.removeCertificates();

        SharedPreferences prefs = DigitalDNAApplication.getAppContext()
                .getSharedPreferences(DEVICE_CONFIG_PREFERENCES_NAME, MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        editor.remove(DEVICE_TYPE);
        editor.remove(DEVICE_NAME);
        editor.remove(DEVICE_ADDRESS);
        editor.apply();

        removeDeviceInfo();

        // Every scheduled notification is tied to a certificate, and those were just removed.
        LocalNotificationManager.cancelAllLocalNotifications(DigitalDNAApplication.getAppContext());
    }

    /*
     * Connected pairingAP Methods
     *
     * These methods manage the connection with a new Access point
     * during the pairing
     */
    public static void setCurrentDeviceInPairing(BluetoothDeviceInfo info) {
        // Pairing data goes under keys with the "PAIRING" suffix, so the current device stays
        // intact until setCurrentDevice is called.
        SharedPreferences prefs = DigitalDNAApplication.getAppContext()
                .getSharedPreferences(DEVICE_CONFIG_PREFERENCES_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(DEVICE_TYPE + "PAIRING", 1);
        editor.putString(DEVICE_NAME + "PAIRING", info.getName());
        editor.putString(DEVICE_ADDRESS + "PAIRING", info.getAddress());

        editor.apply();
    }

    /**
     * There is no presence check, so this never returns null. When nothing is stored, the name and
     * address are empty strings.
     */
    public static BluetoothDeviceInfo getCurrentDeviceInPairing() {

        SharedPreferences prefs = DigitalDNAApplication.getAppContext()
                .getSharedPreferences(DEVICE_CONFIG_PREFERENCES_NAME, MODE_PRIVATE);

        return new BluetoothDeviceInfo(
                prefs.getString(DEVICE_NAME + "PAIRING", ""),
                prefs.getString(DEVICE_ADDRESS + "PAIRING", ""));
    }

    /**
     * Touches only the "PAIRING" keys. The current device is unaffected.
     */
    public static void removeDeviceInPairing() {

        SharedPreferences prefs = DigitalDNAApplication.getAppContext()
                .getSharedPreferences(DEVICE_CONFIG_PREFERENCES_NAME, MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        editor.remove(DEVICE_TYPE + "PAIRING");
        editor.remove(DEVICE_NAME + "PAIRING");
        editor.remove(DEVICE_ADDRESS + "PAIRING");
        editor.apply();
    }

    /**
     * The ordinal is stored, so reordering the MELODY constants changes which melody an existing
     * saved value maps to.
     */
    public static void setFindMeMelody(Melody melody) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(FINDME_MELODY, melody.getMelodyId().ordinal());
        editor.apply();
    }

    public static Melody getFindMeMelody() {
        int value = preferences.getInt(FINDME_MELODY, 0);
        // With no stored value, index 0 selects the first constant. A stored value outside
        // values() throws ArrayIndexOutOfBoundsException.
        return MelodyFactory.getMelody(Melody.MELODY.values()[value]);
    }

    /**
     * Stores the location as the string form produced by SerializationUtil.
     */
    public static void setLastLocation(DeviceLocation location) {
        SharedPreferences.Editor editor = preferences.edit();
        try {
            editor.putString(LAST_LOCATION, SerializationUtil.serialize(location));
            editor.apply();
        } catch (IOException e) {
            e.printStackTrace();
            crashService.log(e);
            editor.clear();
        }
    }

    /**
     * Returns null when no location is stored or when deserialization fails. The failure is
     * logged.
     */
    public static DeviceLocation getLastLocation() {
        DeviceLocation location = null;
        if (preferences.contains(LAST_LOCATION)) {
            try {
                location = (DeviceLocation) SerializationUtil.deserialize(preferences.getString(LAST_LOCATION, null));
            } catch (ClassNotFoundException | IOException e) {
                crashService.log(e);
                e.printStackTrace();
            }
        }
        return location;
    }

    public static boolean getHistoryShowAll() {
        // The history and bookmark view flags both read as false until they are set.
        return preferences.getBoolean(HISTORY_SHOW_ALL, false);
    }

    public static void setHistoryShowAll(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(HISTORY_SHOW_ALL, value);
        editor.apply();
    }

    public static boolean getHomeShowBookmarks() {
        return preferences.getBoolean(HOME_SHOW_BOOKMARKS, false);
    }

    public static void setHomeShowBookmarks(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(HOME_SHOW_BOOKMARKS, value);
        editor.apply();
    }

    /**
     * The graphic signature reason and show flags live only in the signing library's store. These
     * methods just pass through.
     */
    public static String getGraphicSignatureReason() {
        return bit4SignToolPreferences.getGraphicSignatureReason();
    }

    public static void setGraphicSignatureReason(String value) {
        bit4SignToolPreferences.setGraphicSignatureReason(value);
    }

    public static boolean getGraphicSignatureShowLocation() {
        return bit4SignToolPreferences.getGraphicSignatureShowLocation();
    }

    public static void setGraphicSignatureShowLocation(boolean value) {
        bit4SignToolPreferences.setGraphicSignatureShowLocation(value);
    }

    public static boolean getGraphicSignatureShowReason() {
        return bit4SignToolPreferences.getGraphicSignatureShowReason();
    }

    public static void setGraphicSignatureShowReason(boolean value) {
        bit4SignToolPreferences.setGraphicSignatureShowReason(value);
    }

    public static boolean getGraphicSignatureShowDate() {
        return bit4SignToolPreferences.getGraphicSignatureShowDate();
    }

    public static void setGraphicSignatureShowDate(boolean value) {
        bit4SignToolPreferences.setGraphicSignatureShowDate(value);
    }

    public static void setWidgetsHomeVersion(int version) {
        preferences.edit().putInt(WIDGETS_HOME_VERSION, version).apply();
    }

    /**
     * Returns 0 until a widget layout version has been stored.
     */
    public static int getWidgetsHomeVersion() {
        return preferences.getInt(WIDGETS_HOME_VERSION, 0);
    }

    public static boolean isRemoteSignatureConfigured() {
        // Reads false until remote signature has been marked as configured.
        return preferences.getBoolean(REMOTE_SIGNATURE_CONFIGURED, false);
    }

    public static void setRemoteSignatureConfigured(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(REMOTE_SIGNATURE_CONFIGURED, value);
        editor.apply();
    }

    public static String getRemoteSignUsername() {
        // The username, encrypted data and IV getters return null until their setters have run.
        return preferences.getString(REMOTE_SIGNATURE_USERNAME, null);
    }

    public static void setRemoteSignUsername(String username) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(REMOTE_SIGNATURE_USERNAME, username);
        editor.apply();
    }


    public static String getEncryptedDataInBase64() {
        return preferences.getString(REMOTE_SIGNATURE_ENCRYPTED_DATA_BASE64, null);
    }

    public static void setEncryptedDataInBase64(String base64EncryptedPassword) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(REMOTE_SIGNATURE_ENCRYPTED_DATA_BASE64, base64EncryptedPassword);
        editor.apply();
    }

    public static String getCipherIvInBase64() {
        return preferences.getString(REMOTE_SIGNATURE_CIPHER_IV_BASE64, null);
    }

    public static void setCipherIvInBase64(String base64CipherIv) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(REMOTE_SIGNATURE_CIPHER_IV_BASE64, base64CipherIv);
        editor.apply();
    }

    public static boolean isInAppDisclosureValid(final InAppDisclosureFlag flag) {
        // Tests whether every bit of the flag is set. With stored flags 1, LAST_LOCATION (1) gives
        // 1 & 1 == 1, so true. NONE (0) always gives true, because x & 0 == 0.
        short flags = (short) preferences.getInt(INAPP_DISCLOSURE_FLAG, InAppDisclosureFlag.NONE.getValue());
        return (flags & flag.getValue()) == flag.getValue();
    }

    public static void setInAppDisclosureValid(final InAppDisclosureFlag flag) {
        // Adds the flag's bit with OR and keeps the bits already set. Nothing here ever clears a
        // bit.
        short flags = (short) preferences.getInt(INAPP_DISCLOSURE_FLAG, InAppDisclosureFlag.NONE.getValue());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(INAPP_DISCLOSURE_FLAG, flags | flag.getValue());
        editor.apply();
    }

    public static boolean showInAppDisclosureLocationFindMe() {
        // Defaults to true, so the disclosure shows until it is hidden.
        return preferences.getBoolean(INAPP_DISCLOSURE_LOCATION_FINDME, true);
    }

    public static void setInAppDisclosureLocationFindMe(boolean hide) {
        SharedPreferences.Editor editor = preferences.edit();
        // The parameter means hide, so the stored value is its negation. Passing true stores
        // false, and the show method then returns false. The two methods below follow the same
        // pattern.
        editor.putBoolean(INAPP_DISCLOSURE_LOCATION_FINDME, !hide);
        editor.apply();
    }

    public static boolean showInAppDisclosureLocationLastLocation() {
        return preferences.getBoolean(INAPP_DISCLOSURE_LOCATION_LAST_LOCATION, true);
    }

    public static void setInAppDisclosureLocationLastLocation(boolean hide) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(INAPP_DISCLOSURE_LOCATION_LAST_LOCATION, !hide);
        editor.apply();
    }

    public static boolean showInAppDisclosureLocationBluetooth() {
        return preferences.getBoolean(INAPP_DISCLOSURE_LOCATION_BLUETOOTH, true);
    }

    public static void setInAppDisclosureLocationBluetooth(boolean hide) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(INAPP_DISCLOSURE_LOCATION_BLUETOOTH, !hide);
        editor.apply();
    }

    public static boolean isPrivacyDataUsagesDialogAlreadyShown( ) {
        // Unlike the disclosure setters, the value passed here is stored as is, without negation.
        return preferences.getBoolean(PRIVACY_DATA_USAGES_DIALOG_SHOWN, false);
    }

    public static void setPrivacyDataUsagesDialogShown( boolean hide ) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PRIVACY_DATA_USAGES_DIALOG_SHOWN, hide);
        editor.apply();
    }

    public static boolean isSendCrashReportsEnabled( ) {
        // Crash reports and analytics both read as enabled until the user turns them off.
        return preferences.getBoolean(PRIVACY_DATA_USAGES_SEND_CRASH_REPORTS_ENABLED, true);
    }

    public static boolean isSendAnalyticsDataEnabled( ) {
        return preferences.getBoolean(PRIVACY_DATA_USAGES_SEND_ANALYTICS_DATA_ENABLED, true);
    }

    /**
     * This overload takes a boolean and writes the analytics setting instead of reading it.
     */
    public static void isSendAnalyticsDataEnabled( boolean enabled ) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PRIVACY_DATA_USAGES_SEND_ANALYTICS_DATA_ENABLED, enabled);
        editor.apply();
    }

    /**
     * This overload takes a boolean and writes the crash report setting.
     */
    public static void isSendCrashReportsEnabled( boolean enabled ) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PRIVACY_DATA_USAGES_SEND_CRASH_REPORTS_ENABLED, enabled);
        editor.apply();
    }

    /**
     * Each constant carries a bit value used by the mask stored under INAPP_DISCLOSURE_FLAG.
     */
    public enum InAppDisclosureFlag {
        NONE((short) 0),
        LAST_LOCATION( (short) 1 );

        public short getValue() {
            return this.value;
        }

        /**
         * Not final, so updateValue can change it at run time.
         */
        private short value;

        InAppDisclosureFlag(final short value) {
            this.value = value;
        }

        /**
         * Changes the value held by the enum constant itself. Every later check or set in the
         * process then uses the new bit for that constant, and the same instance is returned.
         */
        public InAppDisclosureFlag updateValue(final short value) {
            this.value = value;
            return this;
        }
    }
}
