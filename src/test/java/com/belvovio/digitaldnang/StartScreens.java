/*
 * Runs the app start flow under Robolectric with native graphics on a fixed 360x640dp xhdpi
 * screen, saving each screen and each open dialog as a PNG. The launcher resolved from the
 * manifest must be the splash screen. Advancing the main looper's clock leads from splash to
 * privacy, and its continue button leads to pairing. The dialogs over pairing are saved and the
 * AlertDialog among them is accepted. After KeyProfile.pair and the location and Bluetooth
 * permissions, a second launch must reach Home, whose own dialogs are saved too. File names start
 * with a number that gives their order.
 */
package com.belvovio.digitaldnang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.home.KeyProfile;
import com.belvovio.digitaldnang.view.DevicePairingActivity;
import com.belvovio.digitaldnang.view.HomeActivity;
import com.belvovio.digitaldnang.view.SplashScreenActivity;
import com.belvovio.digitaldnang.view.privacydatausages.ui.PrivacyDataUsagesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

/**
 * The start program (README, "Start"): runs the app from the manifest's launcher activity through
 * the screens a first run reaches, then starts it again once a DigitalDNA Key profile exists, and
 * saves each screen as a PNG in the build directory's screens/ folder.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class StartScreens extends AppTest {

    /**
     * Screens go to the folder named by the build.dir system property, or to "target" when it is
     * not set.
     */
    private final File screens = new File(System.getProperty("build.dir", "target"), "screens");

    @Test
    public void firstRunThenHomeOnceAKeyIsPaired() throws Exception {
        Class<? extends Activity> launcher = launcherActivity();
        // The manifest must have exactly one launcher activity, and it must be the splash screen.
        assertEquals(SplashScreenActivity.class, launcher);

        Activity splash = Robolectric.buildActivity(launcher, launchIntent()).setup().get();
        save(splash, "1-splash");
        // Moves the main looper's clock three seconds ahead, so work the splash screen has delayed
        // runs before the started intent is read.
        Intent next = idleForNextStart(splash, 3);
        assertEquals(PrivacyDataUsagesActivity.class.getName(), next.getComponent().getClassName());

        Activity privacy = Robolectric.buildActivity(PrivacyDataUsagesActivity.class, next).setup().get();
        save(privacy, "2-privacy");
        privacy.findViewById(com.belvovio.digitaldnang.R.id.buttonContinue).performClick();
        next = idleForNextStart(privacy, 1);
        assertEquals(DevicePairingActivity.class.getName(), next.getComponent().getClassName());

        // Bluetooth is switched on before the pairing screen is created.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity pairing = Robolectric.buildActivity(DevicePairingActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        save(pairing, "3-pairing");
        // The dialogs over the pairing screen: TaskActivity's consent and the location disclosure.
        android.app.AlertDialog consent = null;
        int n = 0;
        // getShownDialogs also returns dialogs that were closed, so only those still showing are
        // saved; n numbers their files, and the last AlertDialog found is kept as the consent.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                saveView(dialog.getWindow().getDecorView(), "4-pairing-dialog-" + (++n));
                if (dialog instanceof android.app.AlertDialog) {
                    consent = (android.app.AlertDialog) dialog;
                }
            }
        }
        assertNotNull("the consent dialog of the first TaskActivity", consent);
        consent.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the consent must record the GDPR acceptance in the preferences.
        assertTrue(PreferencesManager.isGooglePlayServicesGDPRAccepted());

        // A Key paired as the pairing screen saves it; the next start goes to Home.
        KeyProfile.pair(pairing);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        splash = Robolectric.buildActivity(launcher, launchIntent()).setup().get();
        next = idleForNextStart(splash, 3);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Two seconds of looper time let Home's delayed work run before the screen is captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        save(home, "5-home");
        n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs left open by the earlier screens are skipped; only those owned by Home are
            // saved.
            if (dialog.isShowing() && dialog.getOwnerActivity() == home) {
                saveView(dialog.getWindow().getDecorView(), "6-home-dialog-" + (++n));
            }
        }
        System.out.println("Screens saved in " + screens.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> launcherActivity() throws ClassNotFoundException {
        // The query finds launcher activities of this package only; exactly one is expected, and
        // its class is loaded by name.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launchIntent(), 0);
        assertEquals(1, found.size());
        return (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
    }

    private Intent launchIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
    }

    private static Intent idleForNextStart(Activity from, int seconds) {
        // Runs the tasks due within the given seconds, then takes the next intent the screen
        // started. If it started none, the failure names the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no screen", next);
        return next;
    }

    private void save(Activity activity, String name) throws IOException {
        // Idling first runs any pending layout or posted work, so the saved image shows the
        // settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        saveView(activity.getWindow().getDecorView(), name);
    }

    private void saveView(View view, String name) throws IOException {
        // A view of width or height zero would make createBitmap throw; the assertion reports
        // which screen was not laid out.
        assertTrue(name + " is not laid out", view.getWidth() > 0 && view.getHeight() > 0);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The new bitmap is transparent, so it is filled with white before the view draws over it.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        screens.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
            // PNG is lossless; the quality argument of 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
