/*
 * Builds MultiSignaturesViewModel for Dagger from five providers: the file signer manager, the
 * profiles repository, the logger, the coroutine dispatcher provider and the application.
 * Construction only stores the providers. Each get() resolves all five and passes them to
 * newInstance, which calls the view model's constructor in the same argument order. create wraps
 * the providers, and newInstance builds the view model from values that are already resolved.
 */
package com.belvovio.digitaldnang.view.signatures;

import android.app.Application;

import com.belvovio.digitaldnang.core.CoroutinesDispatcherProvider;
import com.belvovio.digitaldnang.core.logger.BitLogger;
import com.belvovio.digitaldnang.data.profiles.repository.ProfilesRepository;
import com.belvovio.digitaldnang.view.signatures.manager.FileSignerManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MultiSignaturesViewModel_Factory implements Factory<MultiSignaturesViewModel> {
  private final Provider<FileSignerManager> fileSignerManagerProvider;

  private final Provider<ProfilesRepository> profilesRepositoryProvider;

  private final Provider<BitLogger> loggerProvider;

  private final Provider<CoroutinesDispatcherProvider> dispatcherProvider;

  private final Provider<Application> applicationProvider;

  /**
   * Keeps the providers unresolved, so dependencies are fetched only when get() runs.
   */
  public MultiSignaturesViewModel_Factory(Provider<FileSignerManager> fileSignerManagerProvider,
      Provider<ProfilesRepository> profilesRepositoryProvider, Provider<BitLogger> loggerProvider,
      Provider<CoroutinesDispatcherProvider> dispatcherProvider,
      Provider<Application> applicationProvider) {
    this.fileSignerManagerProvider = fileSignerManagerProvider;
    this.profilesRepositoryProvider = profilesRepositoryProvider;
    this.loggerProvider = loggerProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public MultiSignaturesViewModel get() {
    // Every call constructs a new MultiSignaturesViewModel and resolves each provider again;
    // nothing here caches the result.
    return newInstance(fileSignerManagerProvider.get(), profilesRepositoryProvider.get(), loggerProvider.get(), dispatcherProvider.get(), applicationProvider.get());
  }

  public static MultiSignaturesViewModel_Factory create(
      Provider<FileSignerManager> fileSignerManagerProvider,
      Provider<ProfilesRepository> profilesRepositoryProvider, Provider<BitLogger> loggerProvider,
      Provider<CoroutinesDispatcherProvider> dispatcherProvider,
      Provider<Application> applicationProvider) {
    return new MultiSignaturesViewModel_Factory(fileSignerManagerProvider, profilesRepositoryProvider, loggerProvider, dispatcherProvider, applicationProvider);
  }

  public static MultiSignaturesViewModel newInstance(FileSignerManager fileSignerManager,
      ProfilesRepository profilesRepository, BitLogger logger,
      CoroutinesDispatcherProvider dispatcher, Application application) {
    // The argument order must match the constructor: manager, repository, logger, dispatcher,
    // application.
    return new MultiSignaturesViewModel(fileSignerManager, profilesRepository, logger, dispatcher, application);
  }
}
