/*
 * Encrypts SecretData with an AES-GCM key kept in the Android Keystore under one alias, and
 * decrypts it back. encrypt generates the key, lets the cipher pick the IV and stores that IV in
 * preferences. decrypt loads the key by the same alias and takes the IV from preferences. Only one
 * IV is stored, so decrypt can handle only the string from the latest encrypt call, and encrypt
 * must have run first.
 */
@file:JvmName("SecurityUtils")

package com.belvovio.digitaldnang.extensions

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.belvovio.digitaldnang.controller.manager.PreferencesManager
import com.belvovio.digitaldnang.view.remotesignature.models.SecretData
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.SecureRandom
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.GCMParameterSpec

private const val ANDROID_KEY_STORE = "AndroidKeyStore"
private const val TRANSFORMATION = "AES/GCM/NoPadding"
private const val ALIAS = "arubaAlias"

private fun storeCipherIvInBase64(base64CipherIvString: String) {
    PreferencesManager.setCipherIvInBase64(base64CipherIvString)
}

/**
 * The plaintext is toString() encoded as UTF-8. The result is Base64 of the ciphertext with the
 * GCM tag appended, with line breaks added by Base64.DEFAULT.
 */
@Throws(
    InvalidAlgorithmParameterException::class,
    InvalidKeyException::class,
    NoSuchAlgorithmException::class,
    NoSuchProviderException::class,
    BadPaddingException::class,
    IllegalBlockSizeException::class,
    NoSuchPaddingException::class
)
fun SecretData.encrypt(): String {
    val unencryptedString = this.toString()
    val keySpecBuilder = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE).apply {
            init(
                KeyGenParameterSpec.Builder(
                    ALIAS,
                    KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_ENCRYPT
                ).apply {
                    setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                }.build()
            )
        }
    } else {
        KeyGenerator.getInstance("AES", ANDROID_KEY_STORE).apply {
            init(128, SecureRandom())
        }
    }
    val key = keySpecBuilder.generateKey()

    val cipher = Cipher.getInstance(TRANSFORMATION)
    cipher.init(Cipher.ENCRYPT_MODE, key)

    // No IV was passed to init, so the cipher generated a random one; it must be saved or the
    // ciphertext cannot be decrypted.
    val iv = cipher.iv

    // The IV goes with the new key, so it replaces any stored one.
    val cipherIvInBase64String = Base64.encodeToString(iv, Base64.DEFAULT)
    storeCipherIvInBase64(cipherIvInBase64String)

    val encryptedBytes = cipher.doFinal(unencryptedString.toByteArray())
    return Base64.encodeToString(encryptedBytes, Base64.DEFAULT)
}

fun String.decrypt(): SecretData {
    val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE)
    // A Keystore instance must be loaded, here with a null parameter, before its entries can be
    // read.
    keyStore.load(null)

    // If no key exists under ALIAS, the entry is null and this cast throws.
    val secretKeyEntry = keyStore.getEntry(ALIAS, null) as KeyStore.SecretKeyEntry
    val key = secretKeyEntry.secretKey

    val cipher = Cipher.getInstance(TRANSFORMATION)
    val cipherIv = Base64.decode(PreferencesManager.getCipherIvInBase64(), Base64.DEFAULT)
    // 128 is the GCM authentication tag length in bits.
    val spec = GCMParameterSpec(128, cipherIv)
    cipher.init(Cipher.DECRYPT_MODE, key, spec)
    val encryptedBytes = Base64.decode(this, Base64.DEFAULT)
    // A wrong key, a wrong IV or altered ciphertext makes doFinal throw instead of returning data.
    val decryptedBytes = cipher.doFinal(encryptedBytes)
    val secretDataString = String(decryptedBytes)
    return SecretData.createFromJsonString(secretDataString)
}
