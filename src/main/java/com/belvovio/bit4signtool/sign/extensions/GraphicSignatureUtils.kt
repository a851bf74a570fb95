package com.belvovio.bit4signtool.sign.extensions

import com.belvovio.bit4signtool.storage.Bit4SignToolPreferences

/**
 * Helpers for the visible (graphic) signature.
 */
object GraphicSignatureUtils {

    /**
     * True when the visible signature is set to show the reason (the caller shows a
     * "not available" text when no reason is stored).
     */
    @JvmStatic
    fun isGraphicSignatureEnabledAndAvailable(preferences: Bit4SignToolPreferences): Boolean {
        return preferences.graphicSignatureShowReason
    }
}
