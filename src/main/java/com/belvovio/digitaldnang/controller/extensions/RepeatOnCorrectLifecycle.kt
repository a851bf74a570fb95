package com.belvovio.digitaldnang.controller.extensions

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs block each time the owner reaches state (STARTED by default) and cancels it when the owner
 * falls below it. For a Fragment the view lifecycle is used, so collection stops with its view.
 */
fun LifecycleOwner.repeatOnCorrectLifecycle(
    state: Lifecycle.State = Lifecycle.State.STARTED,
    block: suspend CoroutineScope.() -> Unit
): Job {
    val owner: LifecycleOwner = if (this is Fragment) viewLifecycleOwner else this
    return owner.lifecycleScope.launch {
        owner.repeatOnLifecycle(state, block)
    }
}
