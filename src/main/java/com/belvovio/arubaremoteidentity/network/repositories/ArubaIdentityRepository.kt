/*
 * Implements the identity repository by sending each request through apiHelper and turning the
 * reply into a result object. The certificate, open-session, sign-hash and close-session calls
 * wrap their request in a SOAP envelope via createRequestBody. On a successful HTTP reply, each
 * call casts the body to a Map, renders it as a JSON string and parses that with Gson into a typed
 * response envelope. The device-creation call sends JSON instead and returns nothing. Every
 * non-successful HTTP reply is thrown as NetworkException carrying the code and message, and no
 * state is kept between calls besides apiHelper.
 */
package com.belvovio.arubaremoteidentity.network.repositories

import com.belvovio.arubaremoteidentity.exceptions.ArubaSignServiceException
import com.belvovio.arubaremoteidentity.exceptions.NetworkException
import com.belvovio.arubaremoteidentity.models.results.ArubaCertificatesResult
import com.belvovio.arubaremoteidentity.models.results.CloseSessionResult
import com.belvovio.arubaremoteidentity.models.results.OpenSessionResult
import com.belvovio.arubaremoteidentity.models.results.SignHashResult
import com.belvovio.arubaremoteidentity.network.serialize
import com.belvovio.arubaremoteidentity.network.api.ApiHelper
import com.belvovio.arubaremoteidentity.network.models.Certificate
import com.belvovio.arubaremoteidentity.network.models.requests.BaseXMLRequest
import com.belvovio.arubaremoteidentity.network.models.requests.CloseSessionRequestBody
import com.belvovio.arubaremoteidentity.network.models.requests.GetCertificatesBody
import com.belvovio.arubaremoteidentity.network.models.requests.OpenSessionRequestBody
import com.belvovio.arubaremoteidentity.network.models.requests.SignHashRequestBody
import com.belvovio.arubaremoteidentity.network.models.requests.SuccessCreationDeviceRequest
import com.belvovio.arubaremoteidentity.network.models.responses.CloseSessionResponses
import com.belvovio.arubaremoteidentity.network.models.responses.GetCertificatesResponse
import com.belvovio.arubaremoteidentity.network.models.responses.OpenSessionResponses
import com.belvovio.arubaremoteidentity.network.models.responses.SignHashResponses
import com.belvovio.arubaremoteidentity.network.repositories.interfaces.IdentityRepository
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class ArubaIdentityRepository(private val apiHelper: ApiHelper) : IdentityRepository {

    override suspend fun getCertificates(request: GetCertificatesBody): ArubaCertificatesResult {
        // Collects the certificates found in the reply; duplicates are removed by distinct() when
        // the result is built.
        val certificates = mutableListOf<Certificate>()
        val response = apiHelper.getCertificates(createRequestBody(request))

        if (response.isSuccessful) {
            val gson = Gson()
            // The `as` cast throws if the body is null or not a Map, so no result is returned in
            // that case. JSONObject turns the map back into JSON text so Gson can bind it to the
            // typed response class.
            val jsonObj = JSONObject(response.body() as Map<*, *>)
            val entity = gson.fromJson(jsonObj.toString(), GetCertificatesResponse::class.java)
            // A missing status is treated as "KO", so the certificate loop is skipped and the
            // result carries an exception.
            val status = entity.body.listCertResponse.status ?: "KO"

            if (status == "OK") {
                entity.let {
                    if (it.body.listCertResponse.status == "OK") {
                        // A count of zero or below adds nothing and yields an empty list, not an
                        // error.
                        if (it.body.listCertResponse.numCertificates > 0) {
                            // Certificates are keyed "app1" .. "appN"
                            for (certIndex in 1..(it.body.listCertResponse.numCertificates)) {
                                // With numCertificates = 3 this looks up "app1", "app2" and
                                // "app3"; a key that returns null is skipped rather than failing
                                // the call.
                                it.body.listCertResponse.getCertificate("app$certIndex")
                                    ?.let { cert ->
                                        certificates.add(cert)
                                    }
                            }
                        }
                    }
                }
            }

            // For status "OK" the exception slot is null. For any other status, such as "KO", it
            // holds ArubaSignServiceException.build(status); the result is returned rather than
            // thrown. A null description becomes "".
            return ArubaCertificatesResult(
                certificates.distinct(),
                status,
                entity.body.listCertResponse.description ?: "",
                if (status == "OK")
                    null
                else
                    ArubaSignServiceException.build(status)
            )
        } else {
            // Only HTTP-level failures are thrown here; service-level failures are reported inside
            // the returned result.
            throw NetworkException(response.code(), response.message())
        }
    }

    override suspend fun sendSuccessCreationDevice(
        url: String,
        request: SuccessCreationDeviceRequest
    ) {
        // The target url comes from the caller rather than apiHelper, and the body is JSON, not a
        // SOAP envelope.
        val response = apiHelper.sendSuccessCreationDevice(url, createJsonRequestBody(request))
        if (!response.isSuccessful) {
            throw NetworkException(response.code(), response.message())
        }
    }

    override suspend fun openSession(request: OpenSessionRequestBody) : OpenSessionResult {
        val response = apiHelper.openSession(createRequestBody(request))
        if (response.isSuccessful) {
            val gson = Gson()
            val jsonObj = JSONObject(response.body() as Map<*, *>)
            val entity =
                gson.fromJson(jsonObj.toString(), OpenSessionResponses.OpenSessionResponseEnvelop::class.java)

            // Only the response value is kept; the session result is built from that single field.
            return OpenSessionResult(
                entity.body.response.value
            )
        } else {
            throw NetworkException(response.code(), response.message())
        }
    }

    override suspend fun signHash(request: SignHashRequestBody) : SignHashResult {
        val response = apiHelper.signHash(createRequestBody(request))
        if (response.isSuccessful) {
            val gson = Gson()
            val jsonObj = JSONObject(response.body() as Map<*, *>)
            val entity = gson.fromJson(jsonObj.toString(), SignHashResponses.SignHashResponseEnvelop::class.java)
            // Copies certId, description, returnCode, signature and status from the return node
            // unchanged. No status check is made here, so callers must inspect the status
            // themselves.
            return SignHashResult.Builder()
                .certId(entity.body.response.returnNode.certId)
                .description(entity.body.response.returnNode.description)
                .returnCode(entity.body.response.returnNode.returnCode)
                .signature(entity.body.response.returnNode.signature)
                .status(entity.body.response.returnNode.status).build()
        } else {
            throw NetworkException(response.code(), response.message())
        }
    }

    override suspend fun closeSession(request: CloseSessionRequestBody): CloseSessionResult {
        val response = apiHelper.closeSession(createRequestBody(request))
        if (response.isSuccessful) {
            val gson = Gson()
            val jsonObj = JSONObject(response.body() as Map<*, *>)
            val entity = gson.fromJson(jsonObj.toString(), CloseSessionResponses.CloseSessionResponseEnvelop::class.java)
            // Like openSession, only the response value is passed on.
            return CloseSessionResult(entity.body.response.value)
        } else {
            throw NetworkException(response.code(), response.message())
        }
    }

    // Wraps the serialized request in a SOAP envelope
    private fun createRequestBody(xmlBody: BaseXMLRequest) : RequestBody {
        val xmlBuilder = StringBuilder();
        // trimIndent strips the common indentation and the leading blank line, so the XML
        // declaration begins the text. The serialized request is inserted as the envelope's body
        // after the empty header.
        xmlBuilder.append("""
        <?xml version="1.0" encoding="UTF-8"?>
        <SOAP-ENV:Envelope xmlns:ns0="http://arubasignservice.arubapec.it/"
            xmlns:ns1="http://schemas.xmlsoap.org/soap/envelope/"
            xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
            xmlns:SOAP-ENV="http://schemas.xmlsoap.org/soap/envelope/">
            <SOAP-ENV:Header>
            </SOAP-ENV:Header>
            ${serialize(xmlBody)}
        </SOAP-ENV:Envelope>
        """.trimIndent())

        // The text is sent with the text/xml media type.
        return xmlBuilder.toString().trimIndent().toRequestBody("text/xml".toMediaTypeOrNull())
    }

    private fun createJsonRequestBody(body: SuccessCreationDeviceRequest) : RequestBody {
        // The request's own JSON conversion is used; a null result from convertToJsonString throws
        // NullPointerException before any request is made.
        return body.convertToJsonString()!!.trimIndent().toRequestBody("application/json".toMediaTypeOrNull())
    }
}
