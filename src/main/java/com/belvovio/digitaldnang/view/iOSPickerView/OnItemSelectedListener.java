/*
 * Callback for a selection, reporting the chosen item's index as an int.
 */
package com.belvovio.digitaldnang.view.iOSPickerView;

public interface OnItemSelectedListener {
    void onItemSelected(int selectedIndex);
}
