/*
 * Status flags derived from a signing result; a result with both a path and a message counts as
 * neither a success nor a failure.
 */
@file:JvmName("SignedFileResultModelKt")

package com.belvovio.digitaldnang.view.signatures.models

import com.belvovio.bit4signtool.exceptions.CryptokiException

val SignedFileResultModel.isSuccess
    get() = signedFile != null && errorMessage == null

val SignedFileResultModel.isFailure
    get() = signedFile == null && errorMessage != null

val SignedFileResultModel.isCryptokiException
    get() = isFailure && exception is CryptokiException
