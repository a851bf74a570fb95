/*
 * Stateless singleton that ignores its argument and always returns null.
 */
package com.belvovio.digitaldnang.view.signatures.results.composables

private object NullMapping : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
