/*
 * No-op callback object passed as ResultItemBox's final argument in ResultItemBoxLambda2.
 */
package com.belvovio.digitaldnang.view.signatures.results.composables


internal object ResultItemBoxEmptyAction : Function0<Unit> {
  override fun invoke() {}
}
