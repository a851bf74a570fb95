/*
 * Screen state is success with data, error with its exception, or loading with a message resource
 * that defaults to R.string.loading.
 */
package com.belvovio.digitaldnang.view.models

import androidx.annotation.StringRes
import com.belvovio.digitaldnang.R

sealed class UiStateModel<out T> {
    data class Success<out T: Any>(val data: T): UiStateModel<T>()
    data class Error(val exception: Exception): UiStateModel<Nothing>()
    data class Loading(@StringRes val messageId: Int = R.string.loading): UiStateModel<Nothing>()
}
