package com.belvovio.bms.core.tasks

/**
 * Called when a [ResultTask] has finished, whatever its outcome.
 */
interface OnCompleteListener {
    fun onComplete()
}
