/*
 * Binds ProfilesRepository to ProfilesRepositoryImpl as a singleton. That is what makes the
 * in-memory in-pairing profile shared across the app.
 */
package com.belvovio.digitaldnang.di.modules

import com.belvovio.digitaldnang.data.profiles.repository.ProfilesRepository
import com.belvovio.digitaldnang.data.profiles.repository.ProfilesRepositoryImpl

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class ProfilesRepositoryModule {

    @Binds
    @Singleton
    abstract fun bindProfilesRepository(impl: ProfilesRepositoryImpl): ProfilesRepository

}
