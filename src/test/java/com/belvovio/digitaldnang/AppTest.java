package com.belvovio.digitaldnang;

import android.app.Application;

import com.google.firebase.FirebaseApp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests that run the app under Robolectric. Robolectric does not start the manifest's
 * content providers, so this starts Firebase as FirebaseInitProvider does on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;

    @Before
    public void startFirebaseAsTheManifestProviderDoesOnADevice() {
        app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app);
    }
}
