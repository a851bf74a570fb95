/*
 * Holds a verified QDigitSign with the filename and digest of the checked file.
 */
package com.belvovio.digitaldnang.view.verifier.results

import com.belvovio.bit4signtool.verifiers.nodes.QDigitSign

data class VerifierTaskResult (
    var qDigitSign:QDigitSign? = null,
    var verifyFilename:String? = null,
    var verifyFileDigest:String? = null
)
