/*
 * Supplies ScopedStorageMigrationServiceManager through HomeActivityModule. get resolves a Context
 * from its provider and passes it to the module singleton's provideScopedStorageMigrationManager.
 * checkNotNullFromProvides turns a null result into a NullPointerException when the manager is
 * injected.
 */
package com.belvovio.digitaldnang.di.modules;

import android.content.Context;

import com.belvovio.digitaldnang.controller.manager.ScopedStorageMigrationServiceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HomeActivityModule_ProvideScopedStorageMigrationManagerFactory implements Factory<ScopedStorageMigrationServiceManager> {
  private final Provider<Context> contextProvider;

  public HomeActivityModule_ProvideScopedStorageMigrationManagerFactory(
      Provider<Context> contextProvider) {
    // Stored unresolved, so which Context the manager receives is settled by the provider only
    // when get runs.
    this.contextProvider = contextProvider;
  }

  @Override
  public ScopedStorageMigrationServiceManager get() {
    // The module is asked again on each get; no manager is cached by this factory.
    return provideScopedStorageMigrationManager(contextProvider.get());
  }

  public static HomeActivityModule_ProvideScopedStorageMigrationManagerFactory create(
      Provider<Context> contextProvider) {
    return new HomeActivityModule_ProvideScopedStorageMigrationManagerFactory(contextProvider);
  }

  public static ScopedStorageMigrationServiceManager provideScopedStorageMigrationManager(
      Context context) {
    // Returns the module's manager unchanged unless it is null.
    return Preconditions.checkNotNullFromProvides(HomeActivityModule.INSTANCE.provideScopedStorageMigrationManager(context));
  }
}
