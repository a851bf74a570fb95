/*
 * Builds analytics events, each an event name plus an Android Bundle of parameters, and only
 * through static factories because the constructor is private. Every operation factory uses a
 * CategoryKey name as the event name, puts a fixed "label" entry, and stores the outcome under the
 * RESULT key as "OK" or "KO". Other details are keyed by CustomDimension names. The test factory
 * instead builds a "debug_event" carrying a flag and the current time. Callers read the built
 * event back through getEventName and getParams.
 */
package com.belvovio.digitaldnang.model;

import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class GAnalyticsEvent {
    public enum SignType {
        PAdES, CAdES, XAdES, XAdES_ENVELOPING;
        /**
         * Maps a file extension, dot included, to a signature type regardless of case: ".PDF"
         * gives PAdES and ".p7m" gives CAdES. Any other extension gives null, and XAdES_ENVELOPING
         * is never returned here. A null argument throws NullPointerException at toLowerCase.
         */
        public static SignType getFileType(String extension) {
            switch (extension.toLowerCase()) {
                case ".pdf": return PAdES;
                case ".p7m":return CAdES;
                case ".xml": return XAdES;
            }
            return null;
        }
    }

    private enum CategoryKey {
        SIGN, VERIFY, AUTHENTICATION, CHANGE_PIN, UNLOCK_PIN, TIMESTAMP
    }

    private enum CustomDimension {
        DEVICE_NAME(1), CERTIFICATE_SUBJECT(2), CERTIFICATE_ISSUER(3), SITE(4), RESULT(5), PROVIDER(6);

        public int dimensionIndex;

        CustomDimension(int dimensionIndex) {
            this.dimensionIndex = dimensionIndex;
        }
    }

    private String eventName;
    private Bundle params;

    private GAnalyticsEvent(String eventName, Bundle params) {
        this.eventName = eventName;
        this.params = params;
    }

    /**
     * A null signType is recorded as the action "ERROR". The provider dimension is added only when
     * it is non-null, while a null device name or issuer is still put into the bundle as a null
     * value.
     */
    public static GAnalyticsEvent sign(String signType, String deviceName, String certificateIssuer, String provider, boolean result) {
        Bundle bundle = new Bundle();
        bundle.putString("label","com.example.digitaldnang");
        if (signType == null) {
            signType = "ERROR";
        }
        bundle.putString("action", signType);

        bundle.putString(CustomDimension.DEVICE_NAME.name(), deviceName);
        bundle.putString(CustomDimension.CERTIFICATE_ISSUER.name(), certificateIssuer);
        String classResult = result ? "OK" : "KO";
        bundle.putString(CustomDimension.RESULT.name(), classResult);
        if (provider != null) {
            bundle.putString(CustomDimension.PROVIDER.name(), provider);
        }
        return new GAnalyticsEvent(CategoryKey.SIGN.name(), bundle);
    }

    /**
     * Takes an extension rather than a type name. A known extension such as ".xml" is stored as
     * the enum name "XAdES", and an unknown one such as ".txt" is stored unchanged as the action.
     */
    public static GAnalyticsEvent verify(String signType, boolean result) {
        Bundle bundle = new Bundle();
        SignType verifyType = SignType.getFileType(signType);
        if (verifyType == null) {
            bundle.putString("action", signType);
        } else {
            bundle.putString("action", verifyType.name());
        }
        bundle.putString("label", "com.example.digitaldnang");

        String classResult = result ? "OK" : "KO";
        bundle.putString(CustomDimension.RESULT.name(), classResult);
        return new GAnalyticsEvent(CategoryKey.VERIFY.name(), bundle);
    }

    /**
     * Records the device, issuer and site dimensions together with the result, and puts no action
     * entry.
     */
    public static GAnalyticsEvent authentication(String deviceName, String certificateIssuer, String SiteParam, boolean result) {
        Bundle bundle = new Bundle();
        bundle.putString("label","com.example.digitaldnang");

        bundle.putString(CustomDimension.DEVICE_NAME.name(), deviceName);
        bundle.putString(CustomDimension.CERTIFICATE_ISSUER.name(), certificateIssuer);
        bundle.putString(CustomDimension.SITE.name(), SiteParam);

        String classResult = result ? "OK" : "KO";
        bundle.putString(CustomDimension.RESULT.name(), classResult);
        return new GAnalyticsEvent(CategoryKey.AUTHENTICATION.name(), bundle);
    }

    /**
     * Like unlockPIN, it records only the device name and the result, and differs only in the
     * category used as the event name.
     */
    public static GAnalyticsEvent changePIN(String deviceName, boolean result) {
        Bundle bundle = new Bundle();
        bundle.putString("label","com.example.digitaldnang");
        bundle.putString(CustomDimension.DEVICE_NAME.name(), deviceName);

        String classResult = result ? "OK" : "KO";
        bundle.putString(CustomDimension.RESULT.name(), classResult);
        return new GAnalyticsEvent(CategoryKey.CHANGE_PIN.name(), bundle);
    }

    public static GAnalyticsEvent unlockPIN(String deviceName, boolean result) {
        Bundle bundle = new Bundle();
        bundle.putString("label","com.example.digitaldnang");
        bundle.putString(CustomDimension.DEVICE_NAME.name(), deviceName);

        String classResult = result ? "OK" : "KO";
        bundle.putString(CustomDimension.RESULT.name(), classResult);
        return new GAnalyticsEvent(CategoryKey.UNLOCK_PIN.name(), bundle);
    }

    /**
     * Unlike the other factories, it puts no label or result. DATE is the current time formatted
     * with the device's default locale.
     */
    public static GAnalyticsEvent test() {
        Bundle params = new Bundle();
        params.putBoolean("ISTEST", true);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String currentDateandTime = simpleDateFormat.format(Calendar.getInstance().getTime());
        params.putString("DATE",currentDateandTime);
        return new GAnalyticsEvent("debug_event", params);
    }

    /**
     * Same shape as sign but without the device and issuer dimensions. A null type becomes the
     * action "ERROR", and the provider is added only when non-null.
     */
    public static GAnalyticsEvent timestamp(String timestampType, String provider, boolean result) {
        Bundle bundle = new Bundle();
        bundle.putString("label","com.example.digitaldnang");
        if (timestampType == null) {
            timestampType = "ERROR";
        }
        bundle.putString("action", timestampType);

        String classResult = result ? "OK" : "KO";
        bundle.putString(CustomDimension.RESULT.name(), classResult);
        if (provider != null) {
            bundle.putString(CustomDimension.PROVIDER.name(), provider);
        }
        return new GAnalyticsEvent(CategoryKey.TIMESTAMP.name(), bundle);
    }

    public Bundle getParams() {
        return params;
    }

    public String getEventName() {
        return eventName;
    }
}
