/*
 * Opens SupportActivity under Robolectric with consent already stored and checks the version
 * label, the row count and what each row starts. Each row is clicked in order by position. The
 * started intent is taken from the shadow's queue and matched against an expected data string, so
 * every click is checked against its own intent. The null entry marks the e-mail row, whose SENDTO
 * intent may arrive wrapped in a chooser. Last, the terms link must open the license page.
 */
package com.belvovio.digitaldnang.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.belvovio.digitaldnang.AppTest;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.view.support.SupportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** SupportActivity: the app's version and the rows that open the call, e-mail, site and FAQ. */
public class SupportJobTest extends AppTest {

    @Test
    public void theSupportRowsOpenTheirIntents() throws Exception {
        PreferencesManager.setGooglePlayServicesGDPRIsAccepted();
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        // The label must match this exact text.
        assertEquals("DigitalDNA version 1.0", ((TextView) support.findViewById(R.id.appversion)).getText().toString());

        ListView rows = support.findViewById(R.id.SupportDataOptions);
        assertEquals(5, rows.getAdapter().getCount());
        // Expected data strings by adapter position; null marks the e-mail row, which is checked
        // by its fields.
        String[] expected = {
                support.getString(R.string.support_item_call_url),
                support.getString(R.string.support_item_callmeback_url),
                null,
                support.getString(R.string.webSiteLink),
                "http://docs.google.com/gview?embedded=true&url=" + Uri.encode(support.getString(R.string.webSiteFaq))};
        for (int i = 0; i < expected.length; i++) {
            // The row view comes straight from the adapter, and position doubles as the id.
            rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            // Reading the intent removes it from the queue, so the next pass sees only the intent
            // its own click started.
            Intent started = shadowOf(support).getNextStartedActivity();
            if (expected[i] == null) {
                // E-mail: a chooser around the SENDTO intent when no mail app is installed.
                Intent mail = Intent.ACTION_CHOOSER.equals(started.getAction())
                        ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
                assertEquals(Intent.ACTION_SENDTO, mail.getAction());
                assertEquals("mailto:", mail.getDataString());
                // Only the first recipient is checked against the support address resource.
                assertEquals(support.getString(R.string.mailAddressSupport), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            } else {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertEquals(expected[i], started.getDataString());
            }
        }

        support.findViewById(R.id.termsConditions).performClick();
        // The terms link opens the same license page that the settings screen's privacy row does.
        assertEquals(support.getString(R.string.webSiteLicense), shadowOf(support).getNextStartedActivity().getDataString());
    }
}
