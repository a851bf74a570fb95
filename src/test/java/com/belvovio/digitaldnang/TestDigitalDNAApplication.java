package com.belvovio.digitaldnang;

import com.google.firebase.FirebaseApp;

/**
 * The app's Application as the tests run it (robolectric.properties). Robolectric does not start
 * the manifest's content providers, so this starts Firebase before the app's onCreate, as
 * FirebaseInitProvider does on a device.
 */
public class TestDigitalDNAApplication extends DigitalDNAApplication {

    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
