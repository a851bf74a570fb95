/*
 * Pairs a value with a status and optional message so one stream can report loading, success and
 * failure; the factories fix which fields each status sets.
 */
package com.belvovio.digitaldnang.view.remotesignature.utilities

/**
 * Because T is declared out, a resource of a subtype can be passed where one of its supertype is
 * expected.
 */
data class CoroutineResource<out T>(val coroutineStatus: CoroutineStatus, val data: T?, val message: String?) {
    companion object {
        fun <T> success(data: T?): CoroutineResource<T> {
            return CoroutineResource(
                CoroutineStatus.SUCCESS,
                data,
                null
            )
        }

        /**
         * Only this factory sets a message; success and loading leave it null.
         */
        fun <T> error(data: T?, message: String): CoroutineResource<T> {
            return CoroutineResource(
                CoroutineStatus.ERROR,
                data,
                message
            )
        }

        fun <T> loading(data: T?): CoroutineResource<T> {
            return CoroutineResource(
                CoroutineStatus.LOADING,
                data,
                null
            )
        }
    }
}
