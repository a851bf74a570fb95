package com.belvovio.digitaldnang.view.smartcardactivation.repositories

interface SmartcardActivationRepository {

    /**
     * Success(true) when the server accepted the activation, Success(false) when it answered
     * with an error status, Failure when the call could not be made.
     */
    suspend fun activateSmartcard(serialNumber: String): Result<Boolean>

}
