/*
 * Drives Home's OTP widget end to end and checks the code it produces against a TOTP computed
 * here. The test adds an OTP widget through one Home instance and builds a second one that loads
 * it. It then taps the widget's cell with synthetic touch events, completes the PIN screen the tap
 * starts, and hands that screen's result back to Home. It waits for the clipboard, reads the seed
 * from the soft-token properties file, and compares the clipboard text with totp at two instants.
 * Finally it checks that the latest dialog shows the same code.
 */
package com.belvovio.digitaldnang.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvovio.digitaldnang.AppTest;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.DraggableGridViewPager;
import com.belvovio.digitaldnang.controller.adapter.HomeGridViewAdapter;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.model.widget.WidgetItem;
import com.belvovio.digitaldnang.model.widget.WidgetItem.ACTIONS;
import com.belvovio.digitaldnang.view.AuthenticationActivity;
import com.belvovio.digitaldnang.view.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Home's OTP widget: the PIN, the seed kept on the token, its TOTP in the clipboard and a dialog. */
public class TokenOtpJobTest extends AppTest {

    @Test
    public void theOtpFromTheTokensSeedMatchesTheTotpOfThatSeed() throws Exception {
        PreferencesManager.setGooglePlayServicesGDPRIsAccepted();
        HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Adding the item through this first Home's adapter is what puts the widget in the saved
        // list.
        adapter(first).addItem(new WidgetItem("otp", ACTIONS.OTP, "ic_otp", 0, true, false, null));

        // Home again reads the saved widget list, which now holds the OTP widget.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        DraggableGridViewPager grid = home.findViewById(R.id.draggable_grid_view_pager);
        // The adapter's position for the OTP action is used as the grid's child index.
        View cell = grid.getChildAt(adapter(home).getItemPosition(ACTIONS.OTP));
        // Cell centre in the grid's coordinates: x subtracts the grid's horizontal scroll, y is
        // not adjusted. E.g. a cell at left 400, width 200, with scrollX 360 gives x = 400 - 360 +
        // 100 = 140.
        float x = cell.getLeft() - grid.getScrollX() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap; the looper is then idled so
        // the click's work runs.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // The tap must start the authentication screen, which is then built from that same intent
        // so it gets its extras.
        Intent asked = shadowOf(home).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), asked.getComponent().getClassName());
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class, asked).setup().get();
        ((EditText) auth.findViewById(R.id.pinTextView)).setText(KeyProfile.PIN);
        auth.findViewById(R.id.buttonAuth).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The right PIN makes the screen finish with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        // Taken before Home gets the result, so the OTP cannot have been made before this instant.
        long before = System.currentTimeMillis();
        // The result is delivered to Home by hand with the authentication screen's result intent.
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, shadowOf(auth).getResultIntent());

        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // Waits, up to idleUntil's 30 s, for the widget to put its OTP in the clipboard.
        KeyProfile.idleUntil(clipboard::hasPrimaryClip);
        long after = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
        // The code is the text of the clip's first item.
        String code = clipboard.getPrimaryClip().getItemAt(0).getText().toString();

        // The seed as the token keeps it: its data object's hex value in the token's file.
        Properties token = new Properties();
        try (InputStream in = new FileInputStream(new File(app.getFilesDir(), "mwlibrary_softtoken.properties"))) {
            token.load(in);
        }
        // The hex seed from the token's file is decoded into the HMAC key.
        byte[] seed = org.spongycastle.util.encoders.Hex.decode(token.getProperty("otpSeed"));
        // The code must match the TOTP at the time before or after; two checks cover a 30 s step
        // boundary crossed while waiting. E.g. before = 59 990 ms is step 1 and after = 60 010 ms
        // is step 2.
        assertTrue(code, code.equals(totp(seed, before)) || code.equals(totp(seed, after)));

        // The latest dialog shown must exist and its message must contain the same code.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(code));
    }

    /**
     * The grid's adapter, which holds the widget list.
     */
    private static HomeGridViewAdapter adapter(HomeActivity home) {
        return (HomeGridViewAdapter) ((DraggableGridViewPager) home.findViewById(R.id.draggable_grid_view_pager)).getAdapter();
    }

    /** RFC 6238 TOTP: HMAC-SHA1 over the 30 s step, dynamic truncation, 6 digits. */
    private static String totp(byte[] seed, long millis) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(seed, "HmacSHA1"));
        // The counter is millis / 30000 as an 8-byte big-endian long, e.g. 90 000 ms gives step 3,
        // bytes 00 00 00 00 00 00 00 03.
        byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(millis / 30000).array());
        // The offset is the low 4 bits of the last HMAC byte, 0 to 15, so o + 3 stays within the
        // 20-byte SHA-1 output.
        int o = h[h.length - 1] & 0xf;
        // Four bytes from the offset are read big-endian with the top bit cleared, so the value is
        // non-negative, at most 2^31 - 1.
        int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
        // Keeps the last six decimal digits, zero-padded: 1 234 567 gives 234567 and 42 gives
        // 000042.
        return String.format("%06d", bin % 1000000);
    }
}
