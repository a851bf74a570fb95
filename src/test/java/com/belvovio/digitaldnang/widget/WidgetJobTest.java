/*
 * Exercises both home-screen widgets through Robolectric's AppWidgetManager. For the files widget,
 * a pair and two signatures made through KeyProfile must lead the history to broadcast an update
 * to the widget id. WidgetService's factory must then return two rows, newest first. The
 * provider's click template, filled with the first row's intent, must open FilePreviewActivity on
 * the newest file. For the links widget, each of the four link views must start BrowserActivity
 * with the URL at the same index in the raw JSON resource.
 */
package com.belvovio.digitaldnang.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.belvovio.digitaldnang.AppTest;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.manager.HistoryManager;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.service.BrowserWigdetProvider;
import com.belvovio.digitaldnang.controller.service.WidgetProvider;
import com.belvovio.digitaldnang.controller.service.WidgetService;
import com.belvovio.digitaldnang.home.KeyProfile;
import com.belvovio.digitaldnang.view.BrowserActivity;
import com.belvovio.digitaldnang.view.FilePreviewActivity;
import com.belvovio.digitaldnang.view.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The two home-screen app widgets: the newest signed files, and the four quick links. */
public class WidgetJobTest extends AppTest {

    @Test
    public void theFilesWidgetListsTheNewestSignedFilesAndOpensOne() throws Exception {
        // The GDPR acceptance is stored before Home is built.
        PreferencesManager.setGooglePlayServicesGDPRIsAccepted();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The widget id ties the later update broadcast, the service intent and the PendingIntent
        // request code to this one widget.
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_signed_files);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        KeyProfile.pair(home);
        File older = KeyProfile.sign(app, text("older.txt"));
        // Moving the first file back by 60 s gives the two files distinct times, so "newest first"
        // has only one right answer.
        older.setLastModified(System.currentTimeMillis() - 60000);
        File newest = KeyProfile.sign(app, text("newest.txt"));
        // The history finds more files than before and asks the widgets to refresh.
        HistoryManager.getInstance().getSignedFiles();
        // The most recent APPWIDGET_UPDATE must target WidgetProvider and carry exactly this
        // widget's id.
        Intent refresh = lastBroadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        assertEquals(WidgetProvider.class.getName(), refresh.getComponent().getClassName());
        assertArrayEquals(new int[]{id}, refresh.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));

        Intent serviceIntent = new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // Builds the service with the widget id, as the host would, and asks it for the row
        // factory.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(WidgetService.class, serviceIntent)
                .create().get().onGetViewFactory(serviceIntent);
        // The factory loads its rows in onDataSetChanged, so it must run before getCount.
        rows.onDataSetChanged();
        assertEquals(2, rows.getCount());
        // Applying the RemoteViews gives a real view whose first row's name must mention "newest".
        View first = rows.getViewAt(0).apply(app, new FrameLayout(app));
        assertTrue(((TextView) first.findViewById(R.id.history_name_textView)).getText().toString().contains("newest"));

        // A tap: the provider's template filled in with the row's intent opens the file preview.
        PendingIntent template = PendingIntent.getActivity(app, id,
                new Intent(app, FilePreviewActivity.class).setAction(Intent.ACTION_VIEW),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        assertNotNull(template);
        // Copies the saved intent, so fillIn does not change the PendingIntent's own intent.
        Intent open = new Intent(shadowOf(template).getSavedIntent());
        // fillIn with flags 0 adds the row's extras and fills only fields the template leaves
        // empty, so the component stays FilePreviewActivity.
        open.fillIn(fillInIntent(rows.getViewAt(0)), 0);
        assertEquals(FilePreviewActivity.class.getName(), open.getComponent().getClassName());
        // The stream extra must be the file URI of the newest signed file.
        assertEquals(Uri.fromFile(newest), open.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theLinksWidgetOpensEachLinkInTheBrowser() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(BrowserWigdetProvider.class, R.layout.browser_widget);
        // getViewFor returns the widget's inflated view, so its link views can be clicked
        // directly.
        View widget = widgets.getViewFor(id);
        // The ids are listed in the same order as the JSON's links array; index i of one is
        // compared with index i of the other.
        int[] links = {R.id.link_impresa_italia, R.id.link_inps, R.id.link_fattura_elettronica, R.id.link_impresa_in_un_giorno};
        JSONArray expected;
        try (InputStream in = app.getResources().openRawResource(R.raw.browser_links)) {
            expected = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("links");
        }
        for (int i = 0; i < links.length; i++) {
            widget.findViewById(links[i]).performClick();
            // Each click must start BrowserActivity, with the web_link extra equal to that entry's
            // url.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(expected.getJSONObject(i).getString("url"), started.getStringExtra("web_link"));
        }
    }

    /**
     * Writes a small UTF-8 file in the cache directory holding "content of " plus the name, and
     * returns it for signing.
     */
    private File text(String name) throws Exception {
        File input = new File(app.getCacheDir(), name);
        Files.write(input.toPath(), ("content of " + name).getBytes(StandardCharsets.UTF_8));
        return input;
    }

    /**
     * Searches the sent broadcasts from the newest back, so the latest one with the action wins;
     * it throws AssertionError if none has it.
     */
    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no " + action);
    }

    /**
     * The intent a row hands to the list's click template: the host applies the row as a child of
     * the collection, and RemoteViews keeps the intent (in its click response) as the row view's tag.
     */
    private Intent fillInIntent(RemoteViews row) throws Exception {
        // The flag is read and added by reflection. apply then keeps the row's fill-in intent on
        // the view instead of wiring a click.
        int child = (Integer) ReflectionHelpers.getStaticField(RemoteViews.class, "FLAG_WIDGET_IS_COLLECTION_CHILD");
        ReflectionHelpers.callInstanceMethod(row, "addFlags", ReflectionHelpers.ClassParameter.from(int.class, child));
        View view = row.apply(app, new FrameLayout(app)).findViewById(R.id.widgetItemContainer);
        // The tag key is an internal platform resource id, so it is looked up by reflection.
        int tag = Class.forName("com.android.internal.R$id").getField("fillInIntent").getInt(null);
        Object tagged = view.getTag(tag);
        // The tag is either the intent itself or a response object that holds it in mFillIntent.
        return tagged instanceof Intent ? (Intent) tagged : ReflectionHelpers.getField(tagged, "mFillIntent");
    }
}
