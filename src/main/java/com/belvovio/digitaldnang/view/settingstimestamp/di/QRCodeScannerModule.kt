/*
 * Dagger binding that supplies a FirebaseQRCodeScanner, built from the injected Context, wherever
 * a TimestampProviderQRCodeScanner is requested. Because it is unscoped, each injection gets a new
 * instance.
 */
package com.belvovio.digitaldnang.view.settingstimestamp.di

import android.content.Context
import com.belvovio.digitaldnang.view.settingstimestamp.FirebaseQRCodeScanner
import com.belvovio.digitaldnang.view.settingstimestamp.TimestampProviderQRCodeScanner
import dagger.Module
import dagger.Provides

@Module
object QRCodeScannerModule {
    @Provides
    fun provideTimestampProviderQRCodeScanner(context: Context): TimestampProviderQRCodeScanner {
        return FirebaseQRCodeScanner(context)
    }
}
