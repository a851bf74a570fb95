/*
 * Exercises the graphic signature from its settings through to a signed PDF. The test turns the
 * date off in the settings screen, opens the drawing pad from the image row's dialog and draws one
 * stroke. It then hands the pad's result back to the settings screen and checks that the drawn
 * image is saved and selected. Finally it signs a small PDF as PAdES with a signature rectangle
 * and searches the output for an image and the name label but no date label. The helpers send
 * synthetic touch events and find clickable views by their visible text, idling the main looper
 * around each click.
 */
package com.belvovio.digitaldnang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.belvovio.bit4signtool.sign.models.SignatureConfiguration;
import com.belvovio.bit4signtool.sign.models.SignatureImageType;
import com.belvovio.bit4signtool.sign.views.SignatureDrawerView;
import com.belvovio.bit4signtool.storage.Bit4SignToolPreferences;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.security.CryptokiProvider;
import com.belvovio.digitaldnang.view.SettingsSignatureActivity;
import com.belvovio.digitaldnang.view.SignatureDrawerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The graphic signature's look set in the settings, drawn on the pad, and used in the PAdES stamp.
 * Native graphics, so the strokes on the pad's canvas really reach its bitmap.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicSignatureJobTest extends AppTest {

    @Test
    public void aDrawnSignatureWithoutTheDateIsWhatTheStampShows() throws Exception {
        // The certificates from the token provider must be saved, or the test stops here before
        // any screen is built.
        assertTrue(PreferencesManager.saveCertificates(Arrays.asList(CryptokiProvider.getInstance().getCertificates(app))));
        Bit4SignToolPreferences preferences = PreferencesManager.getBit4SignToolPreferences();
        SettingsSignatureActivity settings = Robolectric.buildActivity(SettingsSignatureActivity.class).setup().get();

        Switch date = settings.findViewById(R.id.showDate).findViewById(R.id.cellSwitch);
        // The switch may start either way, so the first click proves the preference follows it,
        // and a second click is made only if that turned the date on; the date ends up off in both
        // cases.
        boolean shown = date.isChecked();
        date.performClick();
        assertEquals(!shown, preferences.getGraphicSignatureShowDate());
        if (!shown) {
            date.performClick();
        }
        assertFalse(preferences.getGraphicSignatureShowDate());

        // Image row → "draw the signature" opens the pad for a full signature.
        settings.findViewById(R.id.signImage).performClick();
        // The image row opens a dialog, and the entry is found by its label text, not by an id.
        clickText(ShadowDialog.getLatestDialog(), app.getString(R.string.create_graphsignature));
        Intent toPad = shadowOf(settings).getNextStartedActivity();
        assertEquals(SignatureDrawerActivity.class.getName(), toPad.getComponent().getClassName());

        SignatureDrawerActivity pad = Robolectric.buildActivity(SignatureDrawerActivity.class, toPad).setup().get();
        SignatureDrawerView drawer = pad.findViewById(R.id.drawerview);
        // When the activity was not laid out, the view is sized to 600 by 300 by hand so the
        // stroke coordinates below fall inside it.
        if (drawer.getWidth() == 0) {
            drawer.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            drawer.layout(0, 0, 600, 300);
        }
        // One stroke from (60,200) through (200,80) and (340,220) to (520,90).
        stroke(drawer, 60, 200, 200, 80, 340, 220, 520, 90);
        clickText(pad.getWindow().getDecorView(), "Done");
        assertTrue(pad.isFinishing());
        // The pad's result code and intent are delivered to the settings activity through its
        // shadow, which completes the start-for-result round trip.
        shadowOf(settings).receiveResult(toPad, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        SignJobTest.idle();
        // The sheet opens again; now the drawn image exists, choosing it selects it.
        clickText(ShadowDialog.getLatestDialog(), app.getString(R.string.create_graphsignature));
        assertEquals(SignatureImageType.SIGNATURE, preferences.getGraphicSignatureImageType());
        File image = preferences.getFullGraphometricalSignatureImagePath();
        assertTrue(image.isFile() && image.length() > 0);

        SignatureConfiguration.GraphicSignatureInfo graphic = new SignatureConfiguration.GraphicSignatureInfo();
        SignatureConfiguration.SignatureRect rect = new SignatureConfiguration.SignatureRect();
        // A 220 by 90 rectangle with its bottom-left corner at (40,40) places the stamp on the
        // page.
        rect.setBottomLeft(new Point(40, 40));
        rect.setSize(new Size(220, 90));
        graphic.setSignatureRect(rect);
        byte[] pdf = Files.readAllBytes(SignJobTest.sign(app, SignJobTest.write(app, "stamped.pdf", SignJobTest.minimalPdf()),
                "application/pdf", SignatureConfiguration.SignatureType.PADES, graphic, SignJobTest.PIN).toPath());
        SignJobTest.checkPades(pdf, SignJobTest.certificate());
        String text = SignJobTest.latin1(pdf);
        // The PDF is searched as Latin-1 text: an image object must be present, and the labels are
        // looked for at the start of a PDF string literal, hence the leading parenthesis.
        assertTrue("the drawn image is in the stamp", text.contains("/Subtype /Image"));
        assertTrue(text.contains("(" + app.getString(R.string.name_Label)));
        assertFalse("the date was switched off", text.contains("(" + app.getString(R.string.date_Label)));
    }

    /**
     * xy holds x,y pairs, at least one: the first is the DOWN point, each later pair is a MOVE
     * timed at 10 ms per array index, and the last pair is repeated as UP at 100 ms. With the four
     * pairs above, the moves fall at +20, +40 and +60 ms.
     */
    private static void stroke(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    /**
     * Fails with a clear message when no dialog is showing, then searches the dialog's window.
     */
    private static void clickText(Dialog dialog, String text) {
        assertNotNull("no dialog", dialog);
        clickText(dialog.getWindow().getDecorView(), text);
    }

    /**
     * The matched view is often a TextView inside a row, so the search climbs to the nearest
     * ancestor with a click listener; the looper is idled before the search and after the click so
     * dialogs and state updates settle.
     */
    private static void clickText(View root, String text) {
        SignJobTest.idle();
        View found = find(root, text);
        assertNotNull("nothing shows " + text, found);
        while (found != null && !found.hasOnClickListeners()) {
            found = found.getParent() instanceof View ? (View) found.getParent() : null;
        }
        assertNotNull("nothing clickable shows " + text, found);
        found.performClick();
        SignJobTest.idle();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the string exactly, or
     * null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
