package com.belvovio.digitaldnang;

import android.app.Application;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests that run the app under Robolectric, through the app's Application
 * ({@link TestDigitalDNAApplication}, which starts Firebase first as the device does).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;

    @Before
    public void takeTheApplication() {
        app = RuntimeEnvironment.getApplication();
    }
}
