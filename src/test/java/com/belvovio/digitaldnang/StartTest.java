/*
 * Drives the splash screen under Robolectric in two cases. A plain launch must, once three seconds
 * of main-looper time pass, have started the privacy-data screen. A launch with a VIEW intent
 * carrying a dynamic link must hand the link's nested, percent-encoded target to the browser
 * activity as its web_link extra. The second case installs TaskStackStarts so that a started stack
 * shows up among the splash activity's started intents, which the test then drains until it
 * reaches the browser's.
 */
package com.belvovio.digitaldnang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.belvovio.digitaldnang.view.BrowserActivity;
import com.belvovio.digitaldnang.view.SplashScreenActivity;
import com.belvovio.digitaldnang.view.privacydatausages.ui.PrivacyDataUsagesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;

public class StartTest extends AppTest {

    @Test
    public void firstLaunchGoesFromSplashToThePrivacyScreen() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // idleFor moves the main looper's clock three seconds forward and runs whatever was posted
        // to run within that time. A check made before that could find no started intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PrivacyDataUsagesActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    @Config(shadows = TaskStackStarts.class)
    public void aDynamicLinkOpensTheBrowserOnItsLink() {
        // The link parameter is percent-encoded: %3A becomes ':' and %2F becomes '/', so decoding
        // gives exactly the string asserted as web_link below.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.page.link/?link=https%3A%2F%2Fexample.com%2Flogin"));
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, link).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // The loop condition does all the work: each pass removes one started intent. The loop
        // stops on the browser's intent, or on null when the queue is empty, which assertNotNull
        // then reports.
        while ((next = shadowOf(splash.get()).getNextStartedActivity()) != null
                && !BrowserActivity.class.getName().equals(next.getComponent().getClassName())) {
            // the browser's parent screens come first
        }
        assertNotNull(next);
        assertEquals("https://example.com/login", next.getStringExtra("web_link"));
    }

    /**
     * TaskStackBuilder starts its stack through startActivitiesAsUser, which Robolectric hands to a
     * stand-in activity manager; this records those starts as it records startActivities.
     */
    @Implements(Instrumentation.class)
    public static class TaskStackStarts extends ShadowInstrumentation {
        /**
         * Takes the same arguments as execStartActivities plus a userId, which is dropped.
         * Returning START_SUCCESS tells the calling framework code that the start went through.
         */
        @Implementation
        protected int execStartActivitiesAsUser(Context who, IBinder contextThread, IBinder token, Activity target,
                                                Intent[] intents, Bundle options, int userId) {
            execStartActivities(who, contextThread, token, target, intents, options);
            return ActivityManager.START_SUCCESS;
        }
    }
}
