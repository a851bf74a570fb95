/*
 * Binds ProfilesDataSource to ProfilesDataSourceImpl as one app-wide instance. The repository and
 * every other consumer share the same data source.
 */
package com.belvovio.digitaldnang.di.modules

import com.belvovio.digitaldnang.data.profiles.datasource.ProfilesDataSource
import com.belvovio.digitaldnang.data.profiles.datasource.ProfilesDataSourceImpl

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class ProfilesDataSourceModule {

    @Binds
    @Singleton
    abstract fun bindProfilesDataSource(impl: ProfilesDataSourceImpl): ProfilesDataSource

}
