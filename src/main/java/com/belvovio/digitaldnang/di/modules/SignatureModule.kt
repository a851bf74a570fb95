/*
 * Provides a new SignatureModeManagerImpl for each activity-scoped request.
 */
package com.belvovio.digitaldnang.di.modules

import com.belvovio.digitaldnang.view.managers.SignatureModeManager
import com.belvovio.digitaldnang.view.managers.SignatureModeManagerImpl

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent

@InstallIn(ActivityComponent::class)
@Module
object SignatureModule {

    @Provides
    fun provideSignatureModeManager() = SignatureModeManagerImpl() as SignatureModeManager

}
