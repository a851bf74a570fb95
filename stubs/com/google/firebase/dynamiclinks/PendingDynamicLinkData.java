// A stand-in for Firebase Dynamic Links' PendingDynamicLinkData (firebase-dynamic-links is not
// served by any registry reachable from this build): the data of a received dynamic link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import androidx.annotation.Nullable;

public class PendingDynamicLinkData {

    @Nullable
    private final Uri link;

    public PendingDynamicLinkData(@Nullable Uri link) {
        this.link = link;
    }

    @Nullable
    public Uri getLink() {
        return link;
    }
}
