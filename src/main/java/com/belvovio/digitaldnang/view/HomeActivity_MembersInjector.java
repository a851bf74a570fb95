/*
 * Fills five dependency fields of a HomeActivity from Dagger providers. A caller builds the
 * injector through create or the constructor with one Provider per dependency. injectMembers then
 * asks each provider for a value and hands it to the matching static inject method, which writes
 * it straight into the activity's field. The static methods can also be called on their own to set
 * a single field. Nothing is kept here: every injectMembers call asks each provider again, so
 * whether the activity gets a shared or a fresh object depends on how the provider is scoped.
 */
package com.belvovio.digitaldnang.view;

import com.belvovio.bit4browser.storage.PreferencesStorage;
import com.belvovio.bms.bit4crash.Bit4Crash;
import com.belvovio.digitaldnang.controller.manager.ScopedStorageMigrationServiceManager;
import com.belvovio.digitaldnang.view.smartcardactivation.SmartcardActivationWorkerScheduler;
import com.belvovio.historymanager.usecases.DeleteOperationsByDeviceUseCase;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class HomeActivity_MembersInjector implements MembersInjector<HomeActivity> {
  // Supplies the value written to HomeActivity.crashService; each of the other four provider
  // fields likewise feeds exactly one activity field.
  private final Provider<Bit4Crash> crashServiceProvider;

  private final Provider<DeleteOperationsByDeviceUseCase> deleteOperationsByDeviceUseCaseProvider;

  // Typed as PreferencesStorage but written to the activity's bookmarksStorage field; the name
  // follows the target field, not the type.
  private final Provider<PreferencesStorage> bookmarksStorageProvider;

  private final Provider<ScopedStorageMigrationServiceManager> storageMigrationManagerProvider;

  private final Provider<SmartcardActivationWorkerScheduler> smartcardActivationWorkerSchedulerProvider;

  public HomeActivity_MembersInjector(Provider<Bit4Crash> crashServiceProvider,
      Provider<DeleteOperationsByDeviceUseCase> deleteOperationsByDeviceUseCaseProvider,
      Provider<PreferencesStorage> bookmarksStorageProvider,
      Provider<ScopedStorageMigrationServiceManager> storageMigrationManagerProvider,
      Provider<SmartcardActivationWorkerScheduler> smartcardActivationWorkerSchedulerProvider) {
    this.crashServiceProvider = crashServiceProvider;
    this.deleteOperationsByDeviceUseCaseProvider = deleteOperationsByDeviceUseCaseProvider;
    this.bookmarksStorageProvider = bookmarksStorageProvider;
    this.storageMigrationManagerProvider = storageMigrationManagerProvider;
    this.smartcardActivationWorkerSchedulerProvider = smartcardActivationWorkerSchedulerProvider;
  }

  // Same as the constructor; the five providers must be passed in this order, since all but the
  // storage pair differ only by type.
  public static MembersInjector<HomeActivity> create(
      Provider<Bit4Crash> crashServiceProvider,
      Provider<DeleteOperationsByDeviceUseCase> deleteOperationsByDeviceUseCaseProvider,
      Provider<PreferencesStorage> bookmarksStorageProvider,
      Provider<ScopedStorageMigrationServiceManager> storageMigrationManagerProvider,
      Provider<SmartcardActivationWorkerScheduler> smartcardActivationWorkerSchedulerProvider) {
    return new HomeActivity_MembersInjector(crashServiceProvider, deleteOperationsByDeviceUseCaseProvider, bookmarksStorageProvider, storageMigrationManagerProvider, smartcardActivationWorkerSchedulerProvider);
  }

  @Override
  public void injectMembers(HomeActivity instance) {
    // Fields are set in this order; if a provider's get throws, the fields already set keep their
    // new values and the later ones stay as they were.
    injectCrashService(instance, crashServiceProvider.get());
    injectDeleteOperationsByDeviceUseCase(instance, deleteOperationsByDeviceUseCaseProvider.get());
    injectBookmarksStorage(instance, bookmarksStorageProvider.get());
    injectStorageMigrationManager(instance, storageMigrationManagerProvider.get());
    injectSmartcardActivationWorkerScheduler(instance, smartcardActivationWorkerSchedulerProvider.get());
  }

  // Writes the package-visible field directly, so the activity field must not be private and must
  // stay in this package.
  public static void injectCrashService(HomeActivity instance, Bit4Crash crashService) {
    instance.crashService = crashService;
  }

  public static void injectDeleteOperationsByDeviceUseCase(HomeActivity instance,
      DeleteOperationsByDeviceUseCase deleteOperationsByDeviceUseCase) {
    instance.deleteOperationsByDeviceUseCase = deleteOperationsByDeviceUseCase;
  }

  public static void injectBookmarksStorage(HomeActivity instance,
      PreferencesStorage bookmarksStorage) {
    instance.bookmarksStorage = bookmarksStorage;
  }

  public static void injectStorageMigrationManager(HomeActivity instance,
      ScopedStorageMigrationServiceManager storageMigrationManager) {
    instance.storageMigrationManager = storageMigrationManager;
  }

  public static void injectSmartcardActivationWorkerScheduler(HomeActivity instance,
      SmartcardActivationWorkerScheduler smartcardActivationWorkerScheduler) {
    instance.smartcardActivationWorkerScheduler = smartcardActivationWorkerScheduler;
  }
}
