package com.belvovio.bit4signtool.sign.signer

import android.util.Base64
import com.belvovio.arubaremoteidentity.ArubaIdentityManager
import com.belvovio.arubaremoteidentity.exceptions.ArubaSignServiceException
import com.belvovio.arubaremoteidentity.models.SignHashModel
import com.belvovio.bit4signtool.exceptions.CryptokiException
import kotlinx.coroutines.runBlocking
import java.security.cert.X509Certificate

/**
 * Credentials of the remote signature account (Aruba remote identity) for one signature: user,
 * password and the current OTP, plus the service's HSM and OTP-domain settings.
 */
data class RemoteSignatureCredentials @JvmOverloads constructor(
    val user: String,
    val password: String,
    val otp: String,
    val typeHSM: String = "COSIGN",
    val typeOtpAuth: String = "frInfocamere",
    val extAuthType: String? = ""
)

/**
 * Supplies the remote account credentials when a remote signature starts. The app sets it once
 * through [FileSignerFactory.setRemoteCredentialsProvider]; null means none are available.
 */
fun interface RemoteSignatureCredentialsProvider {
    fun getCredentials(): RemoteSignatureCredentials?
}

/**
 * Signs hashes through the remote signature service ([ArubaIdentityManager.sign]). The certificate
 * id is the certificate's CKA_ID, which holds the service's certificate id. Service errors are
 * thrown as [CryptokiException] with code BASE_ARUBA_ERROR_CODE - ErrorCode.ordinal.
 */
class RemoteHashSigner(
    private val certificate: X509Certificate,
    private val certId: String,
    private val credentialsProvider: RemoteSignatureCredentialsProvider?
) : HashSigner {

    override fun getCertificate(): X509Certificate = certificate

    @Throws(CryptokiException::class)
    override fun signSha256(hash: ByteArray): ByteArray {
        val credentials = credentialsProvider?.getCredentials()
            ?: throw arubaError(ArubaSignServiceException.ErrorCode.INVALID_CREDENTIALS)
        val model = SignHashModel(
            extAuthtype = credentials.extAuthType,
            typeHSM = credentials.typeHSM,
            typeOtpAuth = credentials.typeOtpAuth,
            user = credentials.user,
            userPWD = credentials.password,
            otpPwd = credentials.otp,
            certId = certId,
            hashType = "SHA256",
            hash = Base64.encodeToString(hash, Base64.NO_WRAP)
        )
        val result = try {
            runBlocking { ArubaIdentityManager.sign(model) }
        } catch (e: ArubaSignServiceException) {
            throw CryptokiException(toCode(e.errorCode), e)
        } catch (e: Exception) {
            throw CryptokiException(toCode(ArubaSignServiceException.ErrorCode.INTERNAL_ERROR), e)
        }
        result.exception?.let { throw CryptokiException(toCode(it.errorCode), it) }
        val signature = result.signature
            ?: throw arubaError(ArubaSignServiceException.ErrorCode.INTERNAL_ERROR)
        return try {
            Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            throw CryptokiException(toCode(ArubaSignServiceException.ErrorCode.INTERNAL_ERROR), e)
        }
    }

    /** The service session is closed by the app (ArubaIdentityManager.closeCurrentSession). */
    override fun close() {}

    private fun arubaError(code: ArubaSignServiceException.ErrorCode) =
        CryptokiException(toCode(code), ArubaSignServiceException.build(code))

    private fun toCode(code: ArubaSignServiceException.ErrorCode): Int =
        CryptokiException.BASE_ARUBA_ERROR_CODE - code.ordinal
}
