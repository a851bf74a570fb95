/*
 * Chooses per-profile behaviour: a certificate selector and the folder where documents are
 * written. A RemoteProfile gets its own selector and a folder named "Identità remota - " followed
 * by its name. Any other profile, or a null one, uses the default selector and the shared
 * documents folder, optionally with a subfolder named after the current device.
 */
@file:JvmName("ProfilesUtils")

package com.belvovio.digitaldnang.extensions

import android.content.Context
import com.belvovio.bit4signtool.selectors.CertificateSelector
import com.belvovio.bit4signtool.selectors.CertificateSelectorImpl
import com.belvovio.digitaldnang.controller.manager.PreferencesManager
import com.belvovio.digitaldnang.controller.utils.StorageUtils
import com.belvovio.digitaldnang.core.RemoteProfileCertificateSelector
import com.belvovio.digitaldnang.model.BaseProfile
import com.belvovio.digitaldnang.model.RemoteProfile
import java.io.File

fun BaseProfile?.getCertificateSelector(): CertificateSelector {
    return when (this) {
        is RemoteProfile -> {
            RemoteProfileCertificateSelector(this)
        }
        else -> {
            CertificateSelectorImpl(PreferencesManager.getBit4SignToolPreferences())
        }
    }
}

@Deprecated("This method was deprecated in API level 30.", ReplaceWith("generateDocumentsBasePath"))
fun BaseProfile.generateOutputBasePath(): String {
    // Unlike generateDocumentsBasePath, this path is only computed, never created, and never gets
    // a device subfolder.
    return if (this is RemoteProfile) {
        File(
            StorageUtils.getDocumentStorageDirInLegacyStorage(
                false,
                "DigitalDNA-NG"
            ), "Identità remota - $name"
        ).absolutePath
    } else {
        StorageUtils.getDocumentStorageDirInLegacyStorage(
            true,
            "DigitalDNA-NG"
        ).absolutePath
    }
}

fun BaseProfile?.generateDocumentsBasePath(context: Context, forceDevice: Boolean): String {
    var documentsBaseFolder = StorageUtils.getDocumentsRootFolder()
    // Remote configuration
    if (this is RemoteProfile) {
        documentsBaseFolder =
            File(documentsBaseFolder, "Identità remota - $name")
        documentsBaseFolder.mkdirs()
    } else {
        val device = PreferencesManager.getCurrentDevice()
        // A subfolder is added only when forceDevice is true and a current device is stored;
        // otherwise the root folder itself is returned.
        if (forceDevice && device != null) {
            documentsBaseFolder = File(documentsBaseFolder, device.name)
            documentsBaseFolder.mkdirs()
        }
    }
    return documentsBaseFolder.absolutePath
}
