/*
 * Lets code that Hilt does not inject fetch Bit4LocationManager from the singleton component. Each
 * call builds a new one.
 */
package com.belvovio.digitaldnang.di.modules

import com.belvovio.bms.bit4locationmanager.Bit4LocationManager

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface LocationHandlerEntryPoint {
    fun locationService(): Bit4LocationManager
}
