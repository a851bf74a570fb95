/*
 * Gives the widget host a WidgetFilesFactory built from the application context and the binding
 * intent, which supplies the widget's collection views.
 */
package com.belvovio.digitaldnang.controller.service;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.belvovio.digitaldnang.controller.factory.WidgetFilesFactory;

/**
 * Service that handles information communication to widget
 */

public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetFilesFactory(this.getApplicationContext(), intent);
    }

}
