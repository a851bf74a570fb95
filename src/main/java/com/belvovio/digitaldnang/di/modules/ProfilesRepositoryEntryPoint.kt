/*
 * Lets activity-level code that Hilt does not inject obtain ProfilesRepository. The binding is a
 * singleton, so this returns the shared instance.
 */
package com.belvovio.digitaldnang.di.modules

import com.belvovio.digitaldnang.data.profiles.repository.ProfilesRepository

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent

@EntryPoint
@InstallIn(ActivityComponent::class)
interface ProfilesRepositoryEntryPoint {
    fun profilesRepository(): ProfilesRepository
}
