/*
 * Supplies HistorySynchronizer objects to Dagger's object graph from five providers: the crash
 * service and the download, backup, upload and merge database use cases. The static create method
 * wraps the providers in a factory. get pulls one value from each provider and hands them to
 * newInstance, which calls the HistorySynchronizer constructor directly. Nothing is cached here,
 * so every get call builds a new HistorySynchronizer.
 */
package com.belvovio.historymanager;

import com.belvovio.bms.bit4crash.Bit4Crash;
import com.belvovio.historymanager.usecases.BackupLocalDatabaseUseCase;
import com.belvovio.historymanager.usecases.DownloadDatabaseUseCase;
import com.belvovio.historymanager.usecases.MergeDatabasesUseCase;
import com.belvovio.historymanager.usecases.UploadDatabaseUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class HistorySynchronizer_Factory implements Factory<HistorySynchronizer> {
  // Held unchanged for the factory's life; each provider field is read once per get call.
  private final Provider<Bit4Crash> crashServiceProvider;

  private final Provider<DownloadDatabaseUseCase> downloadDbUseCaseProvider;

  private final Provider<BackupLocalDatabaseUseCase> backupLocalDbUseCaseProvider;

  private final Provider<UploadDatabaseUseCase> uploadDbUseCaseProvider;

  private final Provider<MergeDatabasesUseCase> mergeDbsUseCaseProvider;

  public HistorySynchronizer_Factory(Provider<Bit4Crash> crashServiceProvider,
      Provider<DownloadDatabaseUseCase> downloadDbUseCaseProvider,
      Provider<BackupLocalDatabaseUseCase> backupLocalDbUseCaseProvider,
      Provider<UploadDatabaseUseCase> uploadDbUseCaseProvider,
      Provider<MergeDatabasesUseCase> mergeDbsUseCaseProvider) {
    this.crashServiceProvider = crashServiceProvider;
    this.downloadDbUseCaseProvider = downloadDbUseCaseProvider;
    this.backupLocalDbUseCaseProvider = backupLocalDbUseCaseProvider;
    this.uploadDbUseCaseProvider = uploadDbUseCaseProvider;
    this.mergeDbsUseCaseProvider = mergeDbsUseCaseProvider;
  }

  @Override
  public HistorySynchronizer get() {
    // Providers are queried in constructor-parameter order on each call, so whether two
    // synchronizers share a dependency depends on how each provider is bound, not on this factory.
    return newInstance(crashServiceProvider.get(), downloadDbUseCaseProvider.get(), backupLocalDbUseCaseProvider.get(), uploadDbUseCaseProvider.get(), mergeDbsUseCaseProvider.get());
  }

  public static HistorySynchronizer_Factory create(Provider<Bit4Crash> crashServiceProvider,
      Provider<DownloadDatabaseUseCase> downloadDbUseCaseProvider,
      Provider<BackupLocalDatabaseUseCase> backupLocalDbUseCaseProvider,
      Provider<UploadDatabaseUseCase> uploadDbUseCaseProvider,
      Provider<MergeDatabasesUseCase> mergeDbsUseCaseProvider) {
    return new HistorySynchronizer_Factory(crashServiceProvider, downloadDbUseCaseProvider, backupLocalDbUseCaseProvider, uploadDbUseCaseProvider, mergeDbsUseCaseProvider);
  }

  // Lets callers that already hold the five dependencies skip the providers; the argument order
  // must match the HistorySynchronizer constructor.
  public static HistorySynchronizer newInstance(Bit4Crash crashService,
      DownloadDatabaseUseCase downloadDbUseCase, BackupLocalDatabaseUseCase backupLocalDbUseCase,
      UploadDatabaseUseCase uploadDbUseCase, MergeDatabasesUseCase mergeDbsUseCase) {
    return new HistorySynchronizer(crashService, downloadDbUseCase, backupLocalDbUseCase, uploadDbUseCase, mergeDbsUseCase);
  }
}
