package com.belvovio.digitaldnang.view.verifier.ui.home

import com.belvovio.digitaldnang.view.verifier.ui.FileInfoVerifierBaseActivity

/**
 * Base of the verifier home screen: a FileInfoVerifierBaseActivity (the file to verify is read
 * from the intent and given to showFileInfo; configureIconHeader sets the verify icon).
 */
abstract class BaseVerifierHomeActivity : FileInfoVerifierBaseActivity()
