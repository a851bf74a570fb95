/*
 * Fills each home-screen widget instance with a list backed by WidgetService. An empty-view
 * fallback shows when the list is empty, and a click template opens FilePreviewActivity for the
 * tapped row. sendRefreshBroadcast sends the update action straight to this provider for all
 * placed widgets, so onUpdate rebuilds them and makes their lists reload.
 */
package com.belvovio.digitaldnang.controller.service;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.view.FilePreviewActivity;

/**
 * Home-screen widget listing the latest signed files (rows from WidgetService /
 * WidgetFilesFactory). Tapping a row opens the file preview.
 */
public class WidgetProvider extends AppWidgetProvider {

    /**
     * Asks every widget instance to reload its list.
     */
    public static void sendRefreshBroadcast(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) {
            // With no widget manager there is nothing to refresh.
            return;
        }
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
        if (ids == null || ids.length == 0) {
            // No widget placed: no broadcast is sent.
            return;
        }
        // The broadcast names this provider and carries every id, so onUpdate runs for all
        // instances at once.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setComponent(new ComponentName(context, WidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_signed_files);

            Intent serviceIntent = new Intent(context, WidgetService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The data makes each widget's intent distinct, so each gets its own factory.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
            views.setRemoteAdapter(R.id.widgetFilesList, serviceIntent);
            views.setEmptyView(R.id.widgetFilesList, R.id.widgetFilesEmpty);

            // Rows fill in EXTRA_STREAM and "mime_type" (WidgetFilesFactory).
            Intent clickIntent = new Intent(context, FilePreviewActivity.class);
            clickIntent.setAction(Intent.ACTION_VIEW);
            // The widget id is the request code, so each widget keeps its own PendingIntent
            // instead of sharing one. FLAG_MUTABLE lets each row's fill-in intent add its extras
            // to the template.
            PendingIntent clickTemplate = PendingIntent.getActivity(context, appWidgetId, clickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setPendingIntentTemplate(R.id.widgetFilesList, clickTemplate);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        // This makes each list's factory reload its rows. Without it, a refresh would rebuild only
        // the views and keep stale entries.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widgetFilesList);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
