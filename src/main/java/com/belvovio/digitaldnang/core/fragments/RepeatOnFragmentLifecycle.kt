package com.belvovio.digitaldnang.core.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Dispatching [block] for each time that fragment recreates it's view (using [Fragment.viewLifecycleOwner]
 * lifecycle).
 *
 * [lifecycleScope.launch] depends on fragment [Fragment.onDestroy] and not on [Fragment.onDestroyView]
 *
 * @receiver Fragment whom view's lifecycle potentially runs out
 * @param state [Lifecycle.State] on which dispatch block
 * @param block to be dispatched
 */
fun Fragment.repeatOnFragmentLifecycle(state: Lifecycle.State = Lifecycle.State.STARTED, block: suspend CoroutineScope.() -> Unit) {
    // Launched in the view's scope, so the loop is cancelled in onDestroyView; calling this before
    // the view exists throws.
    viewLifecycleOwner.lifecycleScope.launch {
        // Uses the fragment's own lifecycle: block restarts each time it reaches state and is
        // cancelled when it drops below.
        this@repeatOnFragmentLifecycle.repeatOnLifecycle(state, block)
    }
}
