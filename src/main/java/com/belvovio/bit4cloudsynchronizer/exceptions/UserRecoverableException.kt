/*
 * Carries the Intent a user can launch to resolve the wrapped exception.
 */
package com.belvovio.bit4cloudsynchronizer.exceptions

import android.content.Intent

class UserRecoverableException(val intent: Intent, exception: Exception) : Exception(exception)
