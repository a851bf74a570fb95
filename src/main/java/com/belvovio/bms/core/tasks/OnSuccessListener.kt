package com.belvovio.bms.core.tasks

/**
 * Called with the result of a [ResultTask] that succeeded.
 */
interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}
