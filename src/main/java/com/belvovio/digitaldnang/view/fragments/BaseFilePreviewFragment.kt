package com.belvovio.digitaldnang.view.fragments

/**
 * Implemented by file preview fragments that compute graphic signature information.
 */
interface BaseFilePreviewFragment {

    /**
     * Calculates the graphic signature information.
     */
    fun calculateGraphicSignatureInformation()
}
