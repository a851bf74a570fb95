package com.belvovio.digitaldnang.core

import android.content.Context
import com.belvovio.bit4signtool.sign.signer.RemoteSignatureCredentials
import com.belvovio.bit4signtool.sign.signer.RemoteSignatureCredentialsProvider
import com.belvovio.digitaldnang.controller.manager.PreferencesManager
import com.belvovio.digitaldnang.di.modules.ProfilesRepositoryEntryPoint
import com.belvovio.digitaldnang.model.RemoteProfile
import com.belvovio.digitaldnang.view.remotesignature.utilities.EncryptDecryptManager
import dagger.hilt.android.EntryPointAccessors

/**
 * Credentials of a remote signature from the current profile: the remote profile made current by
 * the signing screens, its username, the password kept encrypted with the seed, and the OTP the
 * screens attached to it. Null when the current profile is not a remote one or lacks an OTP.
 */
class RemoteProfileCredentialsProvider(private val context: Context) : RemoteSignatureCredentialsProvider {

    override fun getCredentials(): RemoteSignatureCredentials? {
        val profile = EntryPointAccessors.fromApplication(context, ProfilesRepositoryEntryPoint::class.java)
            .profilesRepository().getCurrent() as? RemoteProfile ?: return null
        val user = profile.username ?: return null
        val otp = profile.otpData?.otp ?: return null
        val encrypted = PreferencesManager.getEncryptedDataInBase64() ?: return null
        return RemoteSignatureCredentials(user, EncryptDecryptManager.decrypt(encrypted).password, otp)
    }
}
