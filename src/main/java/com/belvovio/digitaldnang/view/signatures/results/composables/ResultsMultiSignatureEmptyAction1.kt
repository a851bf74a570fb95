package com.belvovio.digitaldnang.view.signatures.results.composables

import kotlin.jvm.functions.Function0

/**
 * The first no-op callback passed to ActionsDialogContent for the SIGNED dialog content.
 */
internal object ResultsMultiSignatureEmptyAction1 : Function0<Unit> {
  override fun invoke() {}
}
