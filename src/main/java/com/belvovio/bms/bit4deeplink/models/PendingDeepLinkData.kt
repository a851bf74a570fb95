package com.belvovio.bms.bit4deeplink.models

import android.net.Uri

/**
 * The deep link that opened the app, or null when there is none.
 */
data class PendingDeepLinkData(val link: Uri?)
