/*
 * Supplies the rows of an Android collection widget from HistoryManager's signed files, keeping a
 * copy of at most the first three. The constructor and onDataSetChanged refresh that copy, while
 * getCount and getViewAt read it. Each of these runs under a lock on items, so a refresh cannot
 * interleave with a read. Each row shows the file's type, name and description, and carries a
 * fill-in intent holding the file's URI and MIME type for the item click.
 */
package com.belvovio.digitaldnang.controller.factory;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.belvovio.bit4utils.io.FileUtils;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.manager.HistoryManager;
import com.belvovio.digitaldnang.model.SignedFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WidgetFilesFactory implements RemoteViewsService.RemoteViewsFactory {
    private final List<SignedFile> items = new ArrayList<>();
    private Context context;

    @SuppressWarnings("UnusedParameters")
    public WidgetFilesFactory(Context ctx, Intent intent) {
        this.context = ctx;
        updateData();
    }

    private void updateData() {
        synchronized (items) {
            final List<SignedFile> list = HistoryManager.getInstance().getSignedFiles();
            // For example, five signed files give 3 rows, one gives 1, and an empty history gives
            // 0 and an empty subList.
            final int count = Math.min(3, list.size());
            items.clear();
            // addAll copies the elements, so items keeps no view backed by HistoryManager's list.
            items.addAll(list.subList(0, count));
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        updateData();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        synchronized (items) {
            return items.size();
        }
    }

    @Override
    public RemoteViews getViewAt(int position) {
        synchronized (items) {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.list_item_widget);

            // position must be below the current items size, or get throws
            // IndexOutOfBoundsException.
            SignedFile el = items.get(position);

            rv.setTextViewText(R.id.history_type, el.getTypeName());
            rv.setTextViewText(R.id.history_name_textView, el.getDisplayText());
            rv.setTextViewText(R.id.history_description_textView, el.getDescriptionText());

            Intent fillInIntent = new Intent();

            File fileToSend;
            // When the entry has a parent path, the click shares that parent file instead of the
            // entry's own file.
            if (el.getParentFilePath() == null)
                fileToSend = el.getFile();
            else
                fileToSend = new File(el.getParentFilePath());

            fillInIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileToSend));
            fillInIntent.putExtra("mime_type", FileUtils.getMimeType(fileToSend));

            rv.setOnClickFillInIntent(R.id.widgetItemContainer, fillInIntent);

            rv.setViewVisibility(R.id.timestampBadge, el.getType().isTimestampType()? View.VISIBLE : View.GONE);

            return rv;
        }
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they stay stable only while the order of items is unchanged.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
