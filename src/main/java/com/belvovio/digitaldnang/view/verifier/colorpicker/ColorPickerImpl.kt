package com.belvovio.digitaldnang.view.verifier.colorpicker

/**
 * An implementation of the [ColorPicker]. This implementation allow to choose a
 * color list and to specify the minimum different colors to return before to return to a previous
 * color.
 * @param colors The list of colors can be returned.
 * @param iter The number of minimum different colors to return before to return a previous color.
 */
class ColorPickerImpl(colors: List<String>, private val iter: Int = 5) : ColorPicker {

    /**
     * A copy, so the caller's list is never changed. It holds only the colors that can be picked
     * now.
     */
    private val colorList = colors.toMutableList()

    private val pickedColorList: MutableList<String> = mutableListOf()

    init {
        // Up to iter colors are held out before each pick, so this keeps at least one color
        // available.
        if (iter >= colors.size) {
            throw IllegalArgumentException(
                "'iter($iter)' parameter must be less than colors.size(${colors.size})."
            )
        }
    }

    /**
     * Return a color.
     */
    @Synchronized
    override fun get(): String {
        // Once iter + 1 colors are held, the oldest goes back to the pool. A color never repeats
        // within the next iter calls.
        if (pickedColorList.isNotEmpty() && pickedColorList.size > iter) {
            pickedColorList.removeAt(0).apply { colorList.add(this) }
        }
        return getRandomColor().apply { pickedColorList.add(this) }
    }

    /**
     * Return a color from [colorList].
     */
    private fun getRandomColor() = colorList.indices.shuffled().first().run {
        colorList.removeAt(this)
    }

}
