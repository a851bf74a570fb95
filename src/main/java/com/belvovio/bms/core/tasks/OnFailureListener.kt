package com.belvovio.bms.core.tasks

/**
 * Called with the cause of a [ResultTask] that failed.
 */
interface OnFailureListener {
    fun onFailure(throwable: Throwable)
}
