/*
 * Lists the three states a CoroutineResource can report.
 */
package com.belvovio.digitaldnang.view.remotesignature.utilities

enum class CoroutineStatus {
    SUCCESS,
    ERROR,
    LOADING
}
