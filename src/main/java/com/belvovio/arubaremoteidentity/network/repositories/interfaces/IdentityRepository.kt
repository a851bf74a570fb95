/*
 * Declares the suspending calls of the remote identity service. Each call except
 * sendSuccessCreationDevice sends a request body model and returns a result model.
 * sendSuccessCreationDevice takes its target url as a separate argument and returns nothing.
 */
package com.belvovio.arubaremoteidentity.network.repositories.interfaces

import com.belvovio.arubaremoteidentity.models.results.ArubaCertificatesResult
import com.belvovio.arubaremoteidentity.models.results.CloseSessionResult
import com.belvovio.arubaremoteidentity.models.results.OpenSessionResult
import com.belvovio.arubaremoteidentity.models.results.SignHashResult
import com.belvovio.arubaremoteidentity.network.models.requests.CloseSessionRequestBody
import com.belvovio.arubaremoteidentity.network.models.requests.GetCertificatesBody
import com.belvovio.arubaremoteidentity.network.models.requests.OpenSessionRequestBody
import com.belvovio.arubaremoteidentity.network.models.requests.SignHashRequestBody
import com.belvovio.arubaremoteidentity.network.models.requests.SuccessCreationDeviceRequest

/**
 * The calls to the remote identity (remote signature) service.
 */
interface IdentityRepository {

    suspend fun getCertificates(request: GetCertificatesBody): ArubaCertificatesResult

    suspend fun sendSuccessCreationDevice(url: String, request: SuccessCreationDeviceRequest)

    /**
     * The result holds either a session id or an error code in one string, so a caller has to tell
     * them apart before using it in signHash or closeSession.
     */
    suspend fun openSession(request: OpenSessionRequestBody): OpenSessionResult

    suspend fun signHash(request: SignHashRequestBody): SignHashResult

    suspend fun closeSession(request: CloseSessionRequestBody): CloseSessionResult
}
