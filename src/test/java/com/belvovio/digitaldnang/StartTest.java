package com.belvovio.digitaldnang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belvovio.digitaldnang.view.SplashScreenActivity;
import com.belvovio.digitaldnang.view.privacydatausages.ui.PrivacyDataUsagesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class StartTest extends AppTest {

    @Test
    public void firstLaunchGoesFromSplashToThePrivacyScreen() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PrivacyDataUsagesActivity.class.getName(), next.getComponent().getClassName());
    }
}
