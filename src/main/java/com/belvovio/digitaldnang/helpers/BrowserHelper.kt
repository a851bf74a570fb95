/*
 * Opens the given URL in a Custom Tab built with default settings, launched from the supplied
 * context.
 */
package com.belvovio.digitaldnang.helpers

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

object BrowserHelper {

    @JvmStatic
    fun openTab(context: Context, url: String) {
        val customTabsIntent = CustomTabsIntent.Builder()
            .build()

        customTabsIntent.launchUrl(context, Uri.parse(url))
    }

}
