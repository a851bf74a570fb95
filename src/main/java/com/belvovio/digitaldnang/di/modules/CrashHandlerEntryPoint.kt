/*
 * Lets code that Hilt does not inject fetch Bit4Crash from the singleton component.
 */
package com.belvovio.digitaldnang.di.modules

import com.belvovio.bms.bit4crash.Bit4Crash

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface CrashHandlerEntryPoint {
    /**
     * Returns a new instance per call, since its provider is unscoped.
     */
    fun crashService(): Bit4Crash
}
