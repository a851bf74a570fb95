package com.belvovio.arubaremoteidentity

import com.belvovio.arubaremoteidentity.exceptions.ArubaSignServiceException
import com.belvovio.arubaremoteidentity.models.IdentityModel
import com.belvovio.arubaremoteidentity.models.SignHashModel
import com.belvovio.arubaremoteidentity.models.results.ArubaCertificatesResult
import com.belvovio.arubaremoteidentity.models.results.CloseSessionResult
import com.belvovio.arubaremoteidentity.models.results.OpenSessionResult
import com.belvovio.arubaremoteidentity.models.results.SignHashResult
import com.belvovio.arubaremoteidentity.network.ArubaNetworkClient
import com.belvovio.arubaremoteidentity.network.api.ApiHelper
import com.belvovio.arubaremoteidentity.network.models.requests.CloseSessionRequestBody
import com.belvovio.arubaremoteidentity.network.models.requests.GetCertificatesBody
import com.belvovio.arubaremoteidentity.network.models.requests.IdentityRequest
import com.belvovio.arubaremoteidentity.network.models.requests.ListCert
import com.belvovio.arubaremoteidentity.network.models.requests.OpenSessionRequestBody
import com.belvovio.arubaremoteidentity.network.models.requests.SignHashRequestBody
import com.belvovio.arubaremoteidentity.network.models.requests.SuccessCreationDeviceRequest
import com.belvovio.arubaremoteidentity.network.repositories.ArubaIdentityRepository
import com.belvovio.arubaremoteidentity.network.repositories.interfaces.IdentityRepository
import com.belvovio.arubaremoteidentity.utilities.Logger

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * This class manages all the network calls to the identity repository.
 * Before using the class call the [init] method to set up the repository
 * and then start call one of the methods provided.
 */
object ArubaIdentityManager {
    /**
     * Any call before init throws UninitializedPropertyAccessException.
     */
    private lateinit var repository: IdentityRepository // Repository ref
    private var openedSession: OpenSessionResult? = null
    private var currentSignHashModel: SignHashModel? = null
    private val signMutex = Mutex()

    /**
     * This method must be called before any other method, it sets up the [repository]
     * field with correct values
     *
     * @param baseUrl Network host for network calls
     */
    @JvmStatic
    fun init(baseUrl: String) {
        // Drops any stored session and model without closing them on the server.
        openedSession = null
        currentSignHashModel = null
        repository = ArubaIdentityRepository(
            ApiHelper(
                ArubaNetworkClient.getInstance().buildIdentityApiServices(
                    baseUrl
                )
            )
        )
    }

    /**
     * This method is used to retrieve certificates from Aruba platform with given [IdentityModel]
     *
     * @param model [IdentityModel] with the user credentials
     * @return [ArubaCertificatesResult] returned by the repository
     */
    @JvmStatic
    suspend fun getCertificates(model: IdentityModel): ArubaCertificatesResult = withContext(Dispatchers.IO) {
        val body = GetCertificatesBody(
            listCert = ListCert(
                identity = IdentityRequest(
                    model.extAuthType, model.typeHSM, model.typeOtpAuth, model.user, model.userPWD
                )
            )
        )
        repository.getCertificates(body)
    }

    /**
     * This method is used to send status of success creation of device to the given url
     *
     * @param url Address the status is sent to
     * @param deviceName Name of device
     * @param seedReadWithSuccess `true` if all the process was terminated normally
     */
    @JvmStatic
    suspend fun sendSuccessCreationDevice(
        url: String,
        deviceName: String,
        seedReadWithSuccess: Boolean
    ): Unit = withContext(Dispatchers.IO) {
        repository.sendSuccessCreationDevice(
            url,
            SuccessCreationDeviceRequest(
                deviceName,
                if (seedReadWithSuccess) "OK" else "KO"
            )
        )
    }

    /**
     * This method is launched by [sign] if [openedSession] is different from null.
     *
     */
    private suspend fun handleSign(
        model: SignHashModel,
        openSessionResult: OpenSessionResult
    ): SignHashResult {
        // Resolves to the private two-argument sign. A null response becomes a generic exception,
        // a response without a signature an exception carrying its return code, status and
        // description.
        val result = sign(model, openSessionResult)
        Logger.debug("sign returnCode: ${result?.returnCode} status: ${result?.status} description: ${result?.description}")
        return if (result == null) {
            SignHashResult.Builder()
                .exception(ArubaSignServiceException.build())
                .build()
        } else if (result.signature == null) {
            SignHashResult.Builder()
                .status(result.status)
                .exception(
                    ArubaSignServiceException.build(
                        code = result.returnCode,
                        status = result.status,
                        message = result.description
                    )
                )
                .build()
        } else {
            SignHashResult.Builder()
                .status(result.status)
                .signature(result.signature)
                .build()
        }
    }

    /**
     * This method is used to sign a list of hashes with given [SignHashModel]
     *
     * @param signHashModel [SignHashModel] with credentials and hashes selected
     * @return [SignHashResult] that contains signed hashes
     */
    @JvmStatic
    suspend fun sign(signHashModel: SignHashModel): SignHashResult = withContext(Dispatchers.IO) {
        signMutex.withLock {
        // Kept so closeCurrentSession can close the session with the same credentials; an equal
        // model keeps the stored instance.
        currentSignHashModel = if (currentSignHashModel == signHashModel) currentSignHashModel else signHashModel
        // A stored session is reused across sign calls and only opened when none is stored. This
        // call sits outside the try, so an exception from openSession reaches the caller instead
        // of becoming a SignHashResult.
        openedSession = openedSession ?: openSession(signHashModel)

        return@withContext try {
            val openedSessionResult = openedSession
                ?: return@withContext SignHashResult.Builder()
                    .exception(ArubaSignServiceException.build())
                    .build()

            // The result string is also the session id sent with sign and close requests, so
            // without it no request can be built. A failed session is not kept, so the next call
            // opens one again.
            val sessionId = openedSessionResult.result
                ?: return@withContext SignHashResult.Builder()
                    .exception(ArubaSignServiceException.build())
                    .build().also { openedSession = null }

            // A result starting with "KO-" is a failure, and the whole string goes into the
            // exception.
            if (sessionId.startsWith("KO-"))
                return@withContext SignHashResult.Builder()
                    .exception(ArubaSignServiceException.build(sessionId))
                    .build().also { openedSession = null }

            val signInfoList = handleSign(signHashModel, openedSessionResult)

            return@withContext signInfoList
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other exception thrown while signing becomes a generic failure result instead of
            // propagating.
            SignHashResult.Builder()
                .exception(ArubaSignServiceException.build(throwable = e))
                .build()
        }
        }
    }

    /**
     * Replaces the stored session without closing the previous one and without updating
     * currentSignHashModel.
     */
    suspend fun startNewSession(model: SignHashModel) {
        openedSession = openSession(model)
    }

    suspend fun closeCurrentSession() {
        // Closes only when both a model and a session are stored. Both are cleared after the close
        // returns, so the next sign opens a fresh session; if closeSession throws, both stay set.
        if (currentSignHashModel != null && openedSession != null) {
            // Suspends, without blocking the calling thread, until the close call returns.
            withContext(Dispatchers.IO) {
                closeSession(currentSignHashModel!!, openedSession!!)
                currentSignHashModel = null
                openedSession = null
            }
        }
    }

    private suspend fun openSession(model: SignHashModel): OpenSessionResult {
        return repository.openSession(
            OpenSessionRequestBody.Builder()
                .extAuthType(model.extAuthtype)
                .typeHSM(model.typeHSM)
                .typeOtpAuth(model.typeOtpAuth)
                .user(model.user)
                .userPWD(model.userPWD)
                .otpPwd(model.otpPwd)
                .build()
        )
    }

    private suspend fun sign(model: SignHashModel, openSessionResult: OpenSessionResult): SignHashResult? {
        return repository.signHash(
            SignHashRequestBody.Builder()
                .typeHSM(model.typeHSM)
                .typeOtpAuth(model.typeOtpAuth)
                .user(model.user)
                .userPWD(model.userPWD)
                .sessionId(openSessionResult.result)
                .certId(model.certId)
                .hashType(model.hashType)
                .hash(model.hash)
                .build()
        )
    }

    private suspend fun closeSession(
        model: SignHashModel,
        openSessionResult: OpenSessionResult
    ): CloseSessionResult {
        return repository.closeSession(
            CloseSessionRequestBody.Builder()
                .typeHSM(model.typeHSM)
                .typeOtpAuth(model.typeOtpAuth)
                .user(model.user)
                .userPWD(model.userPWD)
                .sessionId(openSessionResult.result)
                .build()
        )
    }
}
