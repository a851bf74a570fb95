/*
 * Holds four fixed composable lambdas that draw parts of the signing file list with sample data:
 * the full list content, its header, and a single item in two variants. Each instance is created
 * once by composableLambdaInstance under its own key and kept for the life of the object. All four
 * follow one control path: skip when inputs are unchanged and the composer allows it; otherwise
 * wrap the call in an optional trace section and draw.
 */
package com.belvovio.digitaldnang.view.signatures.home.composables

import android.net.Uri
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambdaInstance
import com.belvovio.digitaldnang.view.signatures.models.SigningFileModel

/**
 * Static singleton instances of the composable lambdas used by the previews.
 */
object `ComposableSingletons$ListFilesComposablesKt` {
  // File list content with five generated PDF files.
  internal val lambda_1: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-719783011, false) { composer: Composer, changed: Int ->
    if (changed and 0b1011 != 0b0010 || !composer.skipping) {
      // Skips the body when the masked change bits equal 0b0010 and the composer is skipping.
      if (isTraceInProgress()) {
        // Uses the same key as composableLambdaInstance so the trace matches this group.
        traceEventStart(
            -719783011,
            changed,
            -1,
            "com.belvovio.digitaldnang.view.signatures.home.composables.ComposableSingletons${'$'}ListFilesComposablesKt.lambda-1.<anonymous> (ListFilesComposables.kt:74)",
        )
      }
      // Passes null first, then a list built on each run from the range 1..5, with a no-op
      // callback.
      ListFilesContent(
        null,
        (1..5).map {
                // For it = 1 this gives title "1# title.pdf" and weightInBytes 3232; it = 5 gives
                // "5# title.pdf" and 3236, so all sizes fall within a few bytes of each other.
                SigningFileModel(
                    uri = Uri.EMPTY,
                    title = "$it# title.pdf",
                    mimeType = "application/pdf",
                    weightInBytes = it + 3231L,
                )
            },
        {},
        composer,
        448,
        1,
      )
      // Closes the trace only when recording is on, matching the start.
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      // Unchanged inputs keep the previous output.
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>

  // File list header for five files.
  internal val lambda_2: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1627047383, false) { composer: Composer, changed: Int ->
    if (changed and 0b1011 != 0b0010 || !composer.skipping) {
      // Same skip rule as the list content lambda.
      if (isTraceInProgress()) {
        traceEventStart(
            1627047383,
            changed,
            -1,
            "com.belvovio.digitaldnang.view.signatures.home.composables.ComposableSingletons${'$'}ListFilesComposablesKt.lambda-2.<anonymous> (ListFilesComposables.kt:123)",
        )
      }
      // Passes the fixed values 0 and 5, so this header draws the same way on every run.
      ListFilesHeader(
        0,
        5,
        composer,
        0b110000,
        1,
      )
      // Closes the trace section under the same condition that opened it.
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>

  // Single file item with the flag enabled.
  internal val lambda_3: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-565167280, false) { composer: Composer, changed: Int ->
    if (changed and 0b1011 != 0b0010 || !composer.skipping) {
      // Same skip check as the lambdas above.
      if (isTraceInProgress()) {
        traceEventStart(
            -565167280,
            changed,
            -1,
            "com.belvovio.digitaldnang.view.signatures.home.composables.ComposableSingletons${'$'}ListFilesComposablesKt.lambda-3.<anonymous> (ListFilesComposables.kt:202)",
        )
      }
      // One 3231-byte PDF drawn with true; the next lambda uses the same file with false, so the
      // two differ only in that flag.
      ListFileItem(
        SigningFileModel(
            uri = Uri.EMPTY,
            title = "title.pdf",
            mimeType = "application/pdf",
            weightInBytes = 3231L,
        ),
        true,
        {},
        composer,
        0b110111000,
      )
      // Ends tracing only if it was started.
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>

  // Single file item with the flag disabled.
  internal val lambda_4: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1423595758, false) { composer: Composer, changed: Int ->
    if (changed and 0b1011 != 0b0010 || !composer.skipping) {
      // Same skip check as the lambdas above.
      if (isTraceInProgress()) {
        traceEventStart(
            -1423595758,
            changed,
            -1,
            "com.belvovio.digitaldnang.view.signatures.home.composables.ComposableSingletons${'$'}ListFilesComposablesKt.lambda-4.<anonymous> (ListFilesComposables.kt:219)",
        )
      }
      // The same file as the previous item, this time with false and a no-op callback.
      ListFileItem(
        SigningFileModel(
            uri = Uri.EMPTY,
            title = "title.pdf",
            mimeType = "application/pdf",
            weightInBytes = 3231L,
        ),
        false,
        {},
        composer,
        0b110111000,
      )
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      // Skipped path: the item's previous output stays.
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>
}
