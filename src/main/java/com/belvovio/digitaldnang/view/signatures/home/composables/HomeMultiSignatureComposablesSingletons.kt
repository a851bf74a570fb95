/*
 * Holds three fixed composable lambdas that draw the multi-signature home UI with hard-coded
 * sample files. Each lambda is built once through composableLambdaInstance under its own integer
 * key, so the object keeps one instance per lambda for its whole life. The first lambda drives the
 * full HomeMultiSignatureScreen from a SigningFileList state. The other two call
 * HomeMultiSignatureContent directly with a file list, a boolean and the bare Modifier. Every
 * lambda runs in the same order: check whether it may skip, open a trace section, draw, then close
 * the trace section.
 */
package com.belvovio.digitaldnang.view.signatures.home.composables

import android.net.Uri
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import com.belvovio.digitaldnang.view.signatures.HomeMultiSignatureUiState
import com.belvovio.digitaldnang.view.signatures.models.SigningFileModel

/**
 * Static singleton instances of the composable lambdas used by the previews.
 */
object `ComposableSingletons$HomeMultiSignatureComposablesKt` {
  // Multi-signature screen showing a list of five PDF files.
  internal val lambda_1: Function2<Composer, Int, Unit> =
      composableLambdaInstance(495689126, false) { composer: Composer, changed: Int ->
    if (changed and 0b1011 != 0b0010 || !composer.skipping) {
      // The body runs when the change bits masked with 0b1011 differ from 0b0010, or when the
      // composer is not skipping; otherwise control goes to skipToGroupEnd. Tracing starts only
      // while a trace is being recorded, so a normal run costs just this check.
      if (isTraceInProgress()) {
        // The key passed here matches the one given to composableLambdaInstance, so the trace
        // section lines up with this lambda's group; -1 is passed as the second change value.
        traceEventStart(
            495689126,
            changed,
            -1,
            "com.belvovio.digitaldnang.view.signatures.home.composables.ComposableSingletons${'$'}HomeMultiSignatureComposablesKt.lambda-1.<anonymous> (HomeMultiSignatureComposables.kt:103)",
        )
      }
      // The state wraps five PDF entries with sizes from 1024 to 232,321 bytes. They all share
      // Uri.EMPTY, so rows differ only by title and size. The four empty lambdas are no-op
      // callbacks, so any interaction on this screen changes nothing.
      HomeMultiSignatureScreen(
        HomeMultiSignatureUiState.SigningFileList(
          files = listOf(
                SigningFileModel(
                    uri = Uri.EMPTY,
                    title = "title1.pdf",
                    mimeType = "application/pdf",
                    weightInBytes = 12323,
                ),
                SigningFileModel(
                    uri = Uri.EMPTY,
                    title = "title2.pdf",
                    mimeType = "application/pdf",
                    weightInBytes = 33200,
                ),
                SigningFileModel(
                    uri = Uri.EMPTY,
                    title = "title3.pdf",
                    mimeType = "application/pdf",
                    weightInBytes = 1024,
                ),
                SigningFileModel(
                    uri = Uri.EMPTY,
                    title = "title4.pdf",
                    mimeType = "application/pdf",
                    weightInBytes = 23123,
                ),
                SigningFileModel(
                    uri = Uri.EMPTY,
                    title = "title5.pdf",
                    mimeType = "application/pdf",
                    weightInBytes = 232_321,
                ),
          ),
        ),
        {},
        {},
        {},
        {},
        composer,
        28088,
      )
      // This mirrors the start check above, so a section is ended only when one was opened.
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      // Reached only when inputs are unchanged and the composer allows skipping, so the group's
      // earlier output is kept as is.
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>

  // Multi-signature content with five PDF files.
  internal val lambda_2: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1116686359, false) { composer: Composer, changed: Int ->
    if (changed and 0b1011 != 0b0010 || !composer.skipping) {
      // Same skip rule as the first lambda: unchanged inputs together with a skipping composer
      // bypass the drawing below.
      if (isTraceInProgress()) {
        traceEventStart(
            1116686359,
            changed,
            -1,
            "com.belvovio.digitaldnang.view.signatures.home.composables.ComposableSingletons${'$'}HomeMultiSignatureComposablesKt.lambda-2.<anonymous> (HomeMultiSignatureComposables.kt:206)",
        )
      }
      // Uses the same five files as the screen lambda, but passes them as a plain list with true
      // and leaves out the UI state wrapper; the two empty lambdas do nothing.
      HomeMultiSignatureContent(
        listOf(
              SigningFileModel(
                  uri = Uri.EMPTY,
                  title = "title1.pdf",
                  mimeType = "application/pdf",
                  weightInBytes = 12323,
              ),
              SigningFileModel(
                  uri = Uri.EMPTY,
                  title = "title2.pdf",
                  mimeType = "application/pdf",
                  weightInBytes = 33200,
              ),
              SigningFileModel(
                  uri = Uri.EMPTY,
                  title = "title3.pdf",
                  mimeType = "application/pdf",
                  weightInBytes = 1024,
              ),
              SigningFileModel(
                  uri = Uri.EMPTY,
                  title = "title4.pdf",
                  mimeType = "application/pdf",
                  weightInBytes = 23123,
              ),
              SigningFileModel(
                  uri = Uri.EMPTY,
                  title = "title5.pdf",
                  mimeType = "application/pdf",
                  weightInBytes = 232_321,
              ),
        ),
        true,
        Modifier,
        {},
        {},
        composer,
        28088,
      )
      // Closes the section opened above, under the same recording condition.
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      // Keeps the earlier content of this group when nothing has changed.
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>

  // Multi-signature content with mixed PDF and XML files.
  internal val lambda_3: Function2<Composer, Int, Unit> =
      composableLambdaInstance(850559282, false) { composer: Composer, changed: Int ->
    if (changed and 0b1011 != 0b0010 || !composer.skipping) {
      // Same skip-or-draw decision as the lambdas above.
      if (isTraceInProgress()) {
        traceEventStart(
            850559282,
            changed,
            -1,
            "com.belvovio.digitaldnang.view.signatures.home.composables.ComposableSingletons${'$'}HomeMultiSignatureComposablesKt.lambda-3.<anonymous> (HomeMultiSignatureComposables.kt:228)",
        )
      }
      // Three entries, with the second typed text/xml and the others application/pdf, drawn with
      // false where the previous lambda passes true.
      HomeMultiSignatureContent(
        listOf(
              SigningFileModel(
                  uri = Uri.EMPTY,
                  title = "title1.pdf",
                  mimeType = "application/pdf",
                  weightInBytes = 12323,
              ),
              SigningFileModel(
                  uri = Uri.EMPTY,
                  title = "title2.xml",
                  mimeType = "text/xml",
                  weightInBytes = 33200,
              ),
              SigningFileModel(
                  uri = Uri.EMPTY,
                  title = "title3.pdf",
                  mimeType = "application/pdf",
                  weightInBytes = 1024,
              ),
        ),
        false,
        Modifier,
        {},
        {},
        composer,
        28088,
      )
      // Ends the trace section only if one was started.
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      // Skipped path: the earlier output stays in place.
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>
}
