package com.belvovio.digitaldnang.view.verifier.colorpicker

/**
 * An object capable of returning a color.
 */
interface ColorPicker {

    /**
     * Returns a color as a string. The order is up to the implementation.
     */
    fun get(): String

}
