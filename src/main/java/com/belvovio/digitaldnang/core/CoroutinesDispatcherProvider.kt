package com.belvovio.digitaldnang.core

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Default [CoroutineDispatcher]s
 */
data class CoroutinesDispatcherProvider(
    val ui: CoroutineDispatcher = Dispatchers.Main,

    /** Suitable for CPU-intensive tasks (sorting, parsing...) */
    val computation: CoroutineDispatcher = Dispatchers.Default,

    /** Suitable for network/disk IO */
    val io: CoroutineDispatcher = Dispatchers.IO
)
