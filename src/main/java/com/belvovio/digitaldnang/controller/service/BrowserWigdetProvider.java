/*
 * Home-screen widget provider that loads a list of quick links from a raw JSON resource when the
 * provider is constructed. On each update it binds four widget buttons so that each opens one of
 * those links in BrowserActivity. The constructor reads the whole resource into a string, parses
 * its "links" array and builds one WebTabElement per entry from a name, a URL and a drawable
 * looked up by name. onUpdate then reads only the URLs of the first four entries, by position.
 * Read or parse errors go to the crash service and the log, and any entries added before the
 * failure stay in the list.
 */
package com.belvovio.digitaldnang.controller.service;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.RemoteViews;

import com.belvovio.bit4browser.models.WebTabElement;
import com.belvovio.bms.bit4crash.Bit4Crash;
import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.di.modules.CrashHandlerEntryPoint;
import com.belvovio.digitaldnang.view.BrowserActivity;

import dagger.hilt.android.EntryPointAccessors;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Quick links widget
 */

public class BrowserWigdetProvider extends AppWidgetProvider {

    /**
     * Filled in JSON order by the constructor. onUpdate maps indexes 0 to 3 onto fixed buttons, so
     * the resource must hold at least four links in the matching order.
     */
    private List<WebTabElement> tabs = new ArrayList<>();

    public BrowserWigdetProvider(){

        // The resource is read through the application context rather than a passed-in Context, so
        // the application must be initialised before this provider is created. Try-with-resources
        // closes the reader and the stream even when reading fails.
        try (InputStream inputStream = DigitalDNAApplication.getAppContext().getResources().openRawResource(R.raw.browser_links);
             Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
            Writer writer = new StringWriter();
            // Copies the stream in 1024-char chunks until read returns -1; for example, a
            // 2500-char file takes three reads of 1024, 1024 and 452 chars.
            char[] buffer = new char[1024];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }

            String itemListString = writer.toString();
            JSONObject jsonObj = new JSONObject(itemListString);
            JSONArray tabItemArray = jsonObj.getJSONArray("links");

            for (int i = 0; i < tabItemArray.length(); i++) {
                // Each entry's "icon_colored" value is resolved as a drawable name in this package
                // through getIdentifier, which returns 0 for an unknown name. The last argument,
                // false, is passed the same for every element.
                tabs.add(
                        new WebTabElement(
                                tabItemArray.getJSONObject(i).getString("name"),
                                tabItemArray.getJSONObject(i).getString("url"),
                                BitmapFactory.decodeResource(DigitalDNAApplication.getAppContext().getResources(), DigitalDNAApplication.getAppContext().getResources().getIdentifier(tabItemArray.getJSONObject(i).getString("icon_colored"), "drawable", DigitalDNAApplication.getAppContext().getPackageName())),
                                false)
                );
            }
        } catch (IOException | JSONException e) {
            // Because the error is caught here, a missing key, malformed JSON or a read error does
            // not stop construction. The crash service comes from the Hilt entry point because
            // this class has no injected fields.
            Bit4Crash crashService = EntryPointAccessors.fromApplication(DigitalDNAApplication.getAppContext(), CrashHandlerEntryPoint.class).crashService();
            crashService.log(e);
            Log.e("",e.getLocalizedMessage());
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // A fresh RemoteViews is built for each widget id, so each instance gets its own set
            // of click intents.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.browser_widget);

            Intent intent1 = new Intent(context, BrowserActivity.class);
            intent1.putExtra("web_link", tabs.get(0).getUrl());
            // Request codes 1 to 4 keep the four PendingIntents distinct. Intents that differ only
            // in their extras would otherwise match, and FLAG_UPDATE_CURRENT would overwrite the
            // one shared "web_link" extra.
            views.setOnClickPendingIntent(R.id.link_impresa_italia, PendingIntent.getActivity(context, 1, intent1, PendingIntent.FLAG_UPDATE_CURRENT));

            Intent intent2 = new Intent(context, BrowserActivity.class);
            intent2.putExtra("web_link", tabs.get(1).getUrl());
            views.setOnClickPendingIntent(R.id.link_inps, PendingIntent.getActivity(context, 2, intent2, PendingIntent.FLAG_UPDATE_CURRENT));

            Intent intent3 = new Intent(context, BrowserActivity.class);
            intent3.putExtra("web_link", tabs.get(2).getUrl());
            views.setOnClickPendingIntent(R.id.link_fattura_elettronica, PendingIntent.getActivity(context, 3, intent3, PendingIntent.FLAG_UPDATE_CURRENT));

            Intent intent4 = new Intent(context, BrowserActivity.class);
            intent4.putExtra("web_link", tabs.get(3).getUrl());
            views.setOnClickPendingIntent(R.id.link_impresa_in_un_giorno, PendingIntent.getActivity(context, 4, intent4, PendingIntent.FLAG_UPDATE_CURRENT));

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
