/*
 * Dagger module that supplies the Firebase-based RemoteSignatureQRCodeScanner, built from the
 * injected Context. The method has no scope annotation, so each injection gets a new scanner.
 */
package com.belvovio.digitaldnang.view.remotesignature.di

import android.content.Context
import com.belvovio.digitaldnang.view.remotesignature.ui.FirebaseRemoteSignatureQRCodeScanner
import com.belvovio.digitaldnang.view.remotesignature.ui.RemoteSignatureQRCodeScanner
import dagger.Module
import dagger.Provides

@Module
object RemoteSignatureQRCodeScannerModule {
    @Provides
    fun provideRemoteSignatureQRCodeScanner(context: Context): RemoteSignatureQRCodeScanner {
        return FirebaseRemoteSignatureQRCodeScanner(context)
    }
}
