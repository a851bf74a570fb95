/*
 * Resolves a Firebase Dynamic Link from an Intent inside a ResultTask. execute() resets the task's
 * flags and starts the lookup. The Firebase listeners then fill result, complete, successful and
 * exception, and call whichever task listeners the caller registered.
 */
package com.belvovio.bms.bit4deeplink.google

import android.app.Activity
import android.content.Intent
import com.belvovio.bms.bit4deeplink.Bit4DeepLink
import com.belvovio.bms.bit4deeplink.models.PendingDeepLinkData
import com.belvovio.bms.core.tasks.ResultTask
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

class Bit4DeepLinkGoogle: Bit4DeepLink() {
    override fun getDeepLink(activity: Activity?, intent: Intent?): ResultTask<PendingDeepLinkData> {
        return object : ResultTask<PendingDeepLinkData>() {
            override fun execute() {
                // Resetting the flags keeps a re-run of execute from reporting the previous
                // outcome.
                complete = false
                successful = false

                // Requires a non-null intent, since a null one throws NullPointerException before
                // any lookup starts.
                FirebaseDynamicLinks.getInstance().getDynamicLink(intent!!)
                    .addOnCompleteListener {
                        complete = true

                        // When the lookup fails or no link is pending, result holds
                        // PendingDeepLinkData with a null link.
                        val deepLinkData = PendingDeepLinkData(if (it.isSuccessful) it.result?.link else null)
                        result = deepLinkData
                        onCompleteListener?.onComplete()
                    }
                    .addOnSuccessListener {
                        // A null result means there is no pending link, so the success listener is
                        // not notified.
                        if (it != null) {
                            complete = true
                            successful = true

                            val deepLinkData = PendingDeepLinkData(it.link)
                            result = deepLinkData
                            onSuccessListener?.onSuccess(result!!)
                        }
                    }
                    .addOnFailureListener {
                        exception = it
                        complete = false
                        successful = false

                        onFailureListener?.onFailure(it)
                    }
            }
        }
    }
}
