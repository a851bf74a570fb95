/*
 * History tile that shows the count of signed files and a badge from HistoryManager.
 */
package com.belvovio.digitaldnang.model.widget;

import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.manager.HistoryManager;

public class HistoryWidgetItem extends WidgetItem {
    public HistoryWidgetItem() {
        // The badge is first taken at construction time.
        super("history",ACTIONS.HISTORY,"ic_storico",HistoryManager.getInstance().getHistoryBadgeCount(),false,false,null);
    }


    @Override
    public String getSubtitle() {
        String subtitle = DigitalDNAApplication.getAppContext().getString(R.string.empty);
        // The badge is refreshed on every subtitle read, so it follows HistoryManager whenever the
        // widget redraws.
        setBadge(HistoryManager.getInstance().getHistoryBadgeCount());
        if(HistoryManager.getInstance().getSignedFiles().size()>0)
            subtitle = (HistoryManager.getInstance().getSignedFiles().size() + DigitalDNAApplication.getAppContext().getString(R.string.files));
        return subtitle;
    }
}
