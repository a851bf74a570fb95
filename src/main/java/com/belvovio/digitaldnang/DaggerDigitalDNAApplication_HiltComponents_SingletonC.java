/*
 * Builds and wires the application's object graph for dependency injection with Dagger and Hilt. A
 * root component is created once through its Builder, and nested component classes cover retained
 * activity state, activities, fragments, views, view models and services. Each nested component
 * keeps references to its enclosing components so its factory methods can reach their shared
 * providers. Providers wrapped in DoubleCheck build their value on the first get and return that
 * same value afterwards, while plain factory methods build a new object on every call.
 * SwitchingProvider classes map an integer id to one factory method, so the ids assigned in each
 * initialize must agree with the cases in the matching get. The inject methods fill fields of
 * activities, fragments, services and the application after the framework has created them.
 */
package com.belvovio.digitaldnang;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.hilt.work.HiltWorkerFactory;
import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;
import androidx.hilt.work.WorkerAssistedFactory;
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.belvovio.bit4browser.storage.PreferencesStorage;
import com.belvovio.bit4cloudsynchronizer.managers.CloudStorageManager;
import com.belvovio.bms.bit4analytics.Bit4Analytics;
import com.belvovio.bms.bit4crash.Bit4Crash;
import com.belvovio.bms.bit4locationmanager.Bit4LocationManager;
import com.belvovio.digitaldnang.controller.manager.HistoryManager;
import com.belvovio.digitaldnang.controller.manager.ScopedStorageMigrationServiceManager;
import com.belvovio.digitaldnang.controller.service.BluetoothScanService;
import com.belvovio.digitaldnang.controller.service.BluetoothScanService_MembersInjector;
import com.belvovio.digitaldnang.controller.service.OperationsDatabaseService;
import com.belvovio.digitaldnang.controller.service.OperationsDatabaseService_MembersInjector;
import com.belvovio.digitaldnang.controller.utils.CloudSyncUtils;
import com.belvovio.digitaldnang.controller.workers.AlarmNotificationWorker;
import com.belvovio.digitaldnang.controller.workers.AlarmNotificationWorker_AssistedFactory;
import com.belvovio.digitaldnang.core.CoroutinesDispatcherProvider;
import com.belvovio.digitaldnang.core.logger.BitLogger;
import com.belvovio.digitaldnang.core.mappers.Mapper;
import com.belvovio.digitaldnang.data.preferences.repository.DigitalDNAPreferencesRepository;
import com.belvovio.digitaldnang.data.profiles.datasource.ProfilesDataSource;
import com.belvovio.digitaldnang.data.profiles.datasource.ProfilesDataSourceImpl;
import com.belvovio.digitaldnang.data.profiles.repository.ProfilesRepository;
import com.belvovio.digitaldnang.data.profiles.repository.ProfilesRepositoryImpl;
import com.belvovio.digitaldnang.di.Bit4idMediaServicesModule;
import com.belvovio.digitaldnang.di.Bit4idMediaServicesModule_ProvideAnalyticsServiceFactory;
import com.belvovio.digitaldnang.di.Bit4idMediaServicesModule_ProvideCrashServiceFactory;
import com.belvovio.digitaldnang.di.Bit4idMediaServicesModule_ProvideDeepLinkServiceFactory;
import com.belvovio.digitaldnang.di.Bit4idMediaServicesModule_ProvideLocationServiceFactory;
import com.belvovio.digitaldnang.di.modules.AppModule;
import com.belvovio.digitaldnang.di.modules.AppModule_ProvideBookmarksStorageFactory;
import com.belvovio.digitaldnang.di.modules.AppModule_ProvideCoroutinesDispatcherProviderFactory;
import com.belvovio.digitaldnang.di.modules.AppModule_ProvideDigitalDNAPreferencesRepositoryFactory;
import com.belvovio.digitaldnang.di.modules.AppModule_ProvideLoggerFactory;
import com.belvovio.digitaldnang.di.modules.AppModule_ProvideSharedPreferencesFactory;
import com.belvovio.digitaldnang.di.modules.CloudStorageManagerCreatorModule;
import com.belvovio.digitaldnang.di.modules.CloudStorageManagerCreatorModule_ProvideCloudStorageManagerCreatorFactory;
import com.belvovio.digitaldnang.di.modules.CloudStorageManagerCreatorModule_ProvideCloudSyncUtilsFactory;
import com.belvovio.digitaldnang.di.modules.HomeActivityModule_ProvideScopedStorageMigrationManagerFactory;
import com.belvovio.digitaldnang.di.modules.OperationDatabaseSyncServiceModule_ProvideBackupLocalDatabaseUseCaseFactory;
import com.belvovio.digitaldnang.di.modules.OperationDatabaseSyncServiceModule_ProvideUploadDatabaseUseCaseFactory;
import com.belvovio.digitaldnang.di.modules.SignatureModule_ProvideSignatureModeManagerFactory;
import com.belvovio.digitaldnang.model.TokenOperation;
import com.belvovio.digitaldnang.view.AuthenticationActivity;
import com.belvovio.digitaldnang.view.AuthenticationActivity_MembersInjector;
import com.belvovio.digitaldnang.view.BrowserActivity;
import com.belvovio.digitaldnang.view.BrowserActivity_MembersInjector;
import com.belvovio.digitaldnang.view.ChangePinActivity;
import com.belvovio.digitaldnang.view.ChangePinActivity_MembersInjector;
import com.belvovio.digitaldnang.view.FilePreviewActivity;
import com.belvovio.digitaldnang.view.FilePreviewActivity_MembersInjector;
import com.belvovio.digitaldnang.view.HomeActivity;
import com.belvovio.digitaldnang.view.HomeActivity_MembersInjector;
import com.belvovio.digitaldnang.view.SettingsSignatureActivity;
import com.belvovio.digitaldnang.view.SettingsSignatureActivity_MembersInjector;
import com.belvovio.digitaldnang.view.ShowMessageActivity;
import com.belvovio.digitaldnang.view.ShowMessageActivity_MembersInjector;
import com.belvovio.digitaldnang.view.SignFromOtherAppActivity;
import com.belvovio.digitaldnang.view.SignFromOtherAppActivity_MembersInjector;
import com.belvovio.digitaldnang.view.SignatureDrawerActivity;
import com.belvovio.digitaldnang.view.SignatureDrawerActivity_MembersInjector;
import com.belvovio.digitaldnang.view.SignatureTypeSelectionActivity;
import com.belvovio.digitaldnang.view.SignatureTypeSelectionActivity_MembersInjector;
import com.belvovio.digitaldnang.view.SplashScreenActivity;
import com.belvovio.digitaldnang.view.SplashScreenActivity_MembersInjector;
import com.belvovio.digitaldnang.view.UnlockPinActivity;
import com.belvovio.digitaldnang.view.UnlockPinActivity_MembersInjector;
import com.belvovio.digitaldnang.view.VerifyActivity;
import com.belvovio.digitaldnang.view.VerifyActivity_MembersInjector;
import com.belvovio.digitaldnang.view.fragments.FilePreviewFragment;
import com.belvovio.digitaldnang.view.fragments.FilePreviewFragment_MembersInjector;
import com.belvovio.digitaldnang.view.history.HistoryOperationsActivity;
import com.belvovio.digitaldnang.view.history.HistoryOperationsActivity_MembersInjector;
import com.belvovio.digitaldnang.view.history.HistoryOperationsViewModel;
import com.belvovio.digitaldnang.view.history.HistoryOperationsViewModel_HiltModules_KeyModule_ProvideFactory;
import com.belvovio.digitaldnang.view.history.di.modules.HistoryOperationsModule;
import com.belvovio.digitaldnang.view.history.di.modules.HistoryOperationsModule_ProvideDeleteOperationUseCaseFactory;
import com.belvovio.digitaldnang.view.history.di.modules.HistoryOperationsModule_ProvideDeleteOperationsByDeviceUseCaseFactory;
import com.belvovio.digitaldnang.view.history.di.modules.HistoryOperationsModule_ProvideHistoryManagerFactory;
import com.belvovio.digitaldnang.view.history.di.modules.HistoryOperationsModule_ProvideHistoryOperationsRepositoryFactory;
import com.belvovio.digitaldnang.view.history.di.modules.HistoryOperationsModule_ProvideListOperationsUseCaseFactory;
import com.belvovio.digitaldnang.view.history.di.modules.HistoryOperationsModule_ProvideOperationEntityToTokenOperationMapperFactory;
import com.belvovio.digitaldnang.view.history.di.modules.HistoryOperationsModule_ProvideOperationsLocalDatabaseFactory;
import com.belvovio.digitaldnang.view.history.di.modules.HistoryOperationsModule_ProvideTokenOperationToOperationEntityMapperFactory;
import com.belvovio.digitaldnang.view.history.di.modules.HistoryOperationsUseCasesModule_ProvideInsertOperationUseCaseFactory;
import com.belvovio.digitaldnang.view.lastposition.LastPositionActivity;
import com.belvovio.digitaldnang.view.lastposition.LastPositionActivity_MembersInjector;
import com.belvovio.digitaldnang.view.privacydatausages.ui.PrivacyDataUsagesActivity;
import com.belvovio.digitaldnang.view.privacydatausages.ui.PrivacyDataUsagesActivity_MembersInjector;
import com.belvovio.digitaldnang.view.remotesignature.di.RemoteSignatureQRCodeScannerModule_ProvideRemoteSignatureQRCodeScannerFactory;
import com.belvovio.digitaldnang.view.remotesignature.ui.RemoteCertificatesListActivity;
import com.belvovio.digitaldnang.view.remotesignature.ui.RemoteCertificatesListActivity_MembersInjector;
import com.belvovio.digitaldnang.view.remotesignature.ui.RemoteSignQRCodeReaderActivity;
import com.belvovio.digitaldnang.view.remotesignature.ui.RemoteSignQRCodeReaderActivity_MembersInjector;
import com.belvovio.digitaldnang.view.remotesignature.ui.RemoteSignatureQRCodeScanner;
import com.belvovio.digitaldnang.view.settings.SettingsActivity;
import com.belvovio.digitaldnang.view.settings.SettingsActivity_MembersInjector;
import com.belvovio.digitaldnang.view.settingstimestamp.SettingsTimestampQRCodeReaderActivity;
import com.belvovio.digitaldnang.view.settingstimestamp.SettingsTimestampQRCodeReaderActivity_MembersInjector;
import com.belvovio.digitaldnang.view.settingstimestamp.TimestampProviderQRCodeScanner;
import com.belvovio.digitaldnang.view.settingstimestamp.di.QRCodeScannerModule_ProvideTimestampProviderQRCodeScannerFactory;
import com.belvovio.digitaldnang.view.signatures.MultiSignatureActivity;
import com.belvovio.digitaldnang.view.signatures.MultiSignatureActivity_MembersInjector;
import com.belvovio.digitaldnang.view.signatures.MultiSignaturesViewModel;
import com.belvovio.digitaldnang.view.signatures.MultiSignaturesViewModel_HiltModules_KeyModule_ProvideFactory;
import com.belvovio.digitaldnang.view.signatures.di.MultiSignaturesModule;
import com.belvovio.digitaldnang.view.signatures.di.MultiSignaturesModule_ProvideFileSignerManagerFactory;
import com.belvovio.digitaldnang.view.signatures.home.HomeMultiSignatureFragment;
import com.belvovio.digitaldnang.view.signatures.home.HomeMultiSignatureFragment_MembersInjector;
import com.belvovio.digitaldnang.view.signatures.manager.FileSignerManager;
import com.belvovio.digitaldnang.view.smartcardactivation.SmartcardActivationActivity;
import com.belvovio.digitaldnang.view.smartcardactivation.SmartcardActivationActivity_MembersInjector;
import com.belvovio.digitaldnang.view.smartcardactivation.di.SmartcardActivationModule;
import com.belvovio.digitaldnang.view.smartcardactivation.di.SmartcardActivationModule_ProvideCMSActivationOkHttpClientFactory;
import com.belvovio.digitaldnang.view.smartcardactivation.di.SmartcardActivationModule_ProvideSmartcardActivationApiFactory;
import com.belvovio.digitaldnang.view.smartcardactivation.di.SmartcardActivationModule_ProvideSmartcardActivationRepositoryFactory;
import com.belvovio.digitaldnang.view.smartcardactivation.di.SmartcardActivationModule_ProvideSmartcardActivationWorkerSchedulerFactory;
import com.belvovio.digitaldnang.view.smartcardactivation.network.api.SmartcardActivationApi;
import com.belvovio.digitaldnang.view.smartcardactivation.repositories.SmartcardActivationRepository;
import com.belvovio.digitaldnang.view.smartcardactivation.workers.SmartcardActivationWorker;
import com.belvovio.digitaldnang.view.smartcardactivation.workers.SmartcardActivationWorker_AssistedFactory;
import com.belvovio.digitaldnang.view.support.SupportActivity;
import com.belvovio.digitaldnang.view.support.SupportActivity_MembersInjector;
import com.belvovio.digitaldnang.view.timestamp.TimestampTypeSelectionActivity;
import com.belvovio.digitaldnang.view.timestamp.TimestampTypeSelectionActivity_MembersInjector;
import com.belvovio.digitaldnang.view.verifier.ui.home.VerifierHomeActivity;
import com.belvovio.digitaldnang.view.verifier.ui.home.VerifierHomeActivity_MembersInjector;
import com.belvovio.digitaldnang.view.viewmodels.FilePreviewViewModel;
import com.belvovio.digitaldnang.view.viewmodels.FilePreviewViewModel_HiltModules_KeyModule_ProvideFactory;
import com.belvovio.historymanager.HistorySynchronizer;
import com.belvovio.historymanager.data.LocalDatabase;
import com.belvovio.historymanager.data.entities.OperationEntity;
import com.belvovio.historymanager.repository.HistoryOperationsRepository;
import com.belvovio.historymanager.usecases.BackupLocalDatabaseUseCase;
import com.belvovio.historymanager.usecases.DeleteOperationUseCase;
import com.belvovio.historymanager.usecases.DeleteOperationsByDeviceUseCase;
import com.belvovio.historymanager.usecases.DownloadDatabaseUseCase;
import com.belvovio.historymanager.usecases.InsertOperationUseCase;
import com.belvovio.historymanager.usecases.ListOperationsUseCase;
import com.belvovio.historymanager.usecases.MergeDatabasesUseCase;
import com.belvovio.historymanager.usecases.UploadDatabaseUseCase;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * Root component: the constructor runs initialize before any caller can hold the instance, so
 * every provider field is set before the first get. That matters because the factory methods below
 * read those fields only when they run, not when the providers are created. Objects held by
 * DoubleCheck providers here live as long as this component, and nested components reach them
 * through their singletonC reference.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DaggerDigitalDNAApplication_HiltComponents_SingletonC extends DigitalDNAApplication_HiltComponents.SingletonC {
  // Source of the application Context and Application used by every context-taking factory here
  // and in the nested components. It is never null, because Builder.build refuses to construct the
  // component without it.
  private final ApplicationContextModule applicationContextModule;

  // Self-reference handed to every SwitchingProvider and nested builder, so anonymous factories
  // and providers can call back into this component's private factory methods.
  private final DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC = this;

  // Not wrapped in DoubleCheck, so each get returns a new anonymous factory; the factory holds
  // nothing but singletonC, so separate instances behave alike.
  private Provider<AlarmNotificationWorker_AssistedFactory> alarmNotificationWorker_AssistedFactoryProvider;

  private Provider<SmartcardActivationWorker_AssistedFactory> smartcardActivationWorker_AssistedFactoryProvider;

  // Scoped to this component: the crash service, the analytics service and the splash, privacy and
  // settings activities all receive this one repository.
  private Provider<DigitalDNAPreferencesRepository> provideDigitalDNAPreferencesRepositoryProvider;

  // Scoped, so ProfilesDataSourceImpl and any later consumer read the same SharedPreferences
  // object obtained from the application context.
  private Provider<SharedPreferences> provideSharedPreferencesProvider;

  // Unscoped provider of the concrete data source; the only use of this field is as the input
  // wrapped by bindProfilesDataSourceProvider, which is what gives the single shared instance.
  private Provider<ProfilesDataSourceImpl> profilesDataSourceImplProvider;

  // ProfilesDataSource binding backed by the concrete implementation, memoized so every repository
  // built from it shares one data source.
  private Provider<ProfilesDataSource> bindProfilesDataSourceProvider;

  // Unscoped provider of the concrete repository, used only as the input wrapped by
  // bindProfilesRepositoryProvider.
  private Provider<ProfilesRepositoryImpl> profilesRepositoryImplProvider;

  // Shared ProfilesRepository handed to the application interface method, to fragments, to
  // activities and to MultiSignaturesViewModel; all of them see the same instance and the same
  // data source below it.
  private Provider<ProfilesRepository> bindProfilesRepositoryProvider;

  // One LocalDatabase per root component; the history repository is built on top of it, so every
  // history use case works against the same database object.
  private Provider<LocalDatabase> provideOperationsLocalDatabaseProvider;

  // Shared history repository, read by the list, delete, insert, backup and merge use cases across
  // the root, view model, activity and service components.
  private Provider<HistoryOperationsRepository> provideHistoryOperationsRepositoryProvider;

  // Bookmarks storage shared by BrowserActivity and HomeActivity, so both read and write the same
  // PreferencesStorage object.
  private Provider<PreferencesStorage> provideBookmarksStorageProvider;

  // Single delete-by-device use case, injected into HomeActivity.
  private Provider<DeleteOperationsByDeviceUseCase> provideDeleteOperationsByDeviceUseCaseProvider;

  // One HistoryManager shared by HistoryOperationsActivity and HistoryOperationsViewModel.
  private Provider<HistoryManager> provideHistoryManagerProvider;

  // Shared logger handed to fragments, MultiSignatureActivity and MultiSignaturesViewModel.
  private Provider<BitLogger> provideLoggerProvider;

  private Provider<ListOperationsUseCase> provideListOperationsUseCaseProvider;

  private Provider<DeleteOperationUseCase> provideDeleteOperationUseCaseProvider;

  // Mapper from stored OperationEntity rows to TokenOperation objects; scoped, so every history
  // view model reuses one mapper.
  private Provider<Mapper<OperationEntity, TokenOperation>> provideOperationEntityToTokenOperationMapperProvider;

  // Reverse mapper from TokenOperation to OperationEntity, also a single shared instance.
  private Provider<Mapper<TokenOperation, OperationEntity>> provideTokenOperationToOperationEntityMapperProvider;

  // Shared CoroutinesDispatcherProvider given to the history and multi-signature view models.
  private Provider<CoroutinesDispatcherProvider> provideCoroutinesDispatcherProvider;

  // One CloudStorageManager shared by the download and upload use cases built in each service
  // component.
  private Provider<CloudStorageManager> provideCloudStorageManagerProvider;

  // Private, so the only path here is Builder.build, which has already rejected a missing
  // application context module.
  private DaggerDigitalDNAApplication_HiltComponents_SingletonC(
      ApplicationContextModule applicationContextModuleParam) {
    this.applicationContextModule = applicationContextModuleParam;
    initialize(applicationContextModuleParam);

  }

  // Each call returns a fresh Builder; the component it builds has its own set of scoped objects.
  public static Builder builder() {
    return new Builder();
  }

  // Unscoped: each call builds a new CloudSyncUtils around a new manager creator. The application
  // and SettingsSignatureActivity therefore receive different instances.
  private CloudSyncUtils cloudSyncUtils() {
    return CloudStorageManagerCreatorModule_ProvideCloudSyncUtilsFactory.provideCloudSyncUtils(CloudStorageManagerCreatorModule_ProvideCloudStorageManagerCreatorFactory.provideCloudStorageManagerCreator());
  }

  // The worker needs only the context and parameters that WorkManager supplies when it runs the
  // job, so nothing is taken from this component.
  private AlarmNotificationWorker alarmNotificationWorker(Context appContext,
      WorkerParameters workerParams) {
    return new AlarmNotificationWorker(appContext, workerParams);
  }

  // Factory used through the worker map; each create call yields a new worker, because a worker
  // instance is meant for a single run.
  private AlarmNotificationWorker_AssistedFactory alarmNotificationWorker_AssistedFactory() {
    return new AlarmNotificationWorker_AssistedFactory() {
      @Override
      public AlarmNotificationWorker create(Context appContext, WorkerParameters workerParams) {
        return singletonC.alarmNotificationWorker(appContext, workerParams);
      }
    };
  }

  // Builds a new HTTP client and a new API object on every call, since neither step is scoped.
  private SmartcardActivationApi smartcardActivationApi() {
    return SmartcardActivationModule_ProvideSmartcardActivationApiFactory.provideSmartcardActivationApi(SmartcardActivationModule_ProvideCMSActivationOkHttpClientFactory.provideCMSActivationOkHttpClient());
  }

  // Each repository wraps its own freshly built API, so two repositories never share a client.
  private SmartcardActivationRepository smartcardActivationRepository() {
    return SmartcardActivationModule_ProvideSmartcardActivationRepositoryFactory.provideSmartcardActivationRepository(smartcardActivationApi());
  }

  // Combines runtime inputs from WorkManager with a new repository chain. For each worker run the
  // chain is built as client, then API, then repository.
  private SmartcardActivationWorker smartcardActivationWorker(Context appContext,
      WorkerParameters workerParams) {
    return new SmartcardActivationWorker(appContext, workerParams, smartcardActivationRepository());
  }

  // Anonymous factory that forwards to smartcardActivationWorker, so each worker run gets its own
  // repository chain.
  private SmartcardActivationWorker_AssistedFactory smartcardActivationWorker_AssistedFactory() {
    return new SmartcardActivationWorker_AssistedFactory() {
      @Override
      public SmartcardActivationWorker create(Context appContext, WorkerParameters workerParams) {
        return singletonC.smartcardActivationWorker(appContext, workerParams);
      }
    };
  }

  // Keys must equal the fully qualified worker class names, because HiltWorkerFactory looks up the
  // factory by the class name WorkManager passes it; a worker whose name is absent gets no factory
  // from this map. The raw casts are needed because a Provider of a specific factory type is not a
  // Provider of the wildcard type by Java generics. ImmutableMap.of rejects duplicate keys at
  // build time.
  private Map<String, Provider<WorkerAssistedFactory<? extends ListenableWorker>>> mapOfStringAndProviderOfWorkerAssistedFactoryOf(
      ) {
    return ImmutableMap.<String, Provider<WorkerAssistedFactory<? extends ListenableWorker>>>of("com.belvovio.digitaldnang.controller.workers.AlarmNotificationWorker", (Provider) alarmNotificationWorker_AssistedFactoryProvider, "com.belvovio.digitaldnang.view.smartcardactivation.workers.SmartcardActivationWorker", (Provider) smartcardActivationWorker_AssistedFactoryProvider);
  }

  // Builds a new worker factory around the current map each call; the map holds providers, not
  // factories, so worker factories are created only when a worker is requested.
  private HiltWorkerFactory hiltWorkerFactory() {
    return WorkerFactoryModule_ProvideFactoryFactory.provideFactory(mapOfStringAndProviderOfWorkerAssistedFactoryOf());
  }

  // Reached only through provider id 5, whose DoubleCheck wrapper makes it run at most once per
  // component.
  private SharedPreferences sharedPreferences() {
    return AppModule_ProvideSharedPreferencesFactory.provideSharedPreferences(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
  }

  // The data source reads the scoped SharedPreferences, so all profile data shares one preferences
  // file object.
  private ProfilesDataSourceImpl profilesDataSourceImpl() {
    return new ProfilesDataSourceImpl(provideSharedPreferencesProvider.get());
  }

  // Pulls the data source through the binding provider, not the concrete provider, which is what
  // keeps a single data source even when a repository is rebuilt.
  private ProfilesRepositoryImpl profilesRepositoryImpl() {
    return new ProfilesRepositoryImpl(bindProfilesDataSourceProvider.get());
  }

  // Opens the history database from the application context; reached only through provider id 7,
  // so it runs once per component.
  private LocalDatabase localDatabase() {
    return HistoryOperationsModule_ProvideOperationsLocalDatabaseFactory.provideOperationsLocalDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
  }

  // Uses the scoped database provider, so a second call would still wrap the same LocalDatabase
  // object.
  private HistoryOperationsRepository historyOperationsRepository() {
    return HistoryOperationsModule_ProvideHistoryOperationsRepositoryFactory.provideHistoryOperationsRepository(provideOperationsLocalDatabaseProvider.get());
  }

  // Bookmarks storage built from the application context; reached once through provider id 8.
  private PreferencesStorage preferencesStorage() {
    return AppModule_ProvideBookmarksStorageFactory.provideBookmarksStorage(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
  }

  // The three use-case methods below share the scoped history repository, so deletions and
  // listings act on the same data.
  private DeleteOperationsByDeviceUseCase deleteOperationsByDeviceUseCase() {
    return HistoryOperationsModule_ProvideDeleteOperationsByDeviceUseCaseFactory.provideDeleteOperationsByDeviceUseCase(provideHistoryOperationsRepositoryProvider.get());
  }

  private ListOperationsUseCase listOperationsUseCase() {
    return HistoryOperationsModule_ProvideListOperationsUseCaseFactory.provideListOperationsUseCase(provideHistoryOperationsRepositoryProvider.get());
  }

  private DeleteOperationUseCase deleteOperationUseCase() {
    return HistoryOperationsModule_ProvideDeleteOperationUseCaseFactory.provideDeleteOperationUseCase(provideHistoryOperationsRepositoryProvider.get());
  }

  // Unscoped: each MultiSignaturesViewModel receives its own FileSignerManager built from the
  // application context.
  private FileSignerManager fileSignerManager() {
    return MultiSignaturesModule_ProvideFileSignerManagerFactory.provideFileSignerManager(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
  }

  private void initialize(final ApplicationContextModule applicationContextModuleParam) {
    // Worker factory providers stay unscoped; ids 0 and 1 match the first two cases of the root
    // SwitchingProvider.
    this.alarmNotificationWorker_AssistedFactoryProvider = new SwitchingProvider<>(singletonC, 0);
    this.smartcardActivationWorker_AssistedFactoryProvider = new SwitchingProvider<>(singletonC, 1);
    // The raw Provider casts on the wrapping lines are needed because the concrete provider type
    // differs from the interface binding type.
    this.provideDigitalDNAPreferencesRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<DigitalDNAPreferencesRepository>(singletonC, 2));
    this.provideSharedPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<SharedPreferences>(singletonC, 5));
    this.profilesDataSourceImplProvider = new SwitchingProvider<>(singletonC, 4);
    this.bindProfilesDataSourceProvider = DoubleCheck.provider((Provider) profilesDataSourceImplProvider);
    this.profilesRepositoryImplProvider = new SwitchingProvider<>(singletonC, 3);
    this.bindProfilesRepositoryProvider = DoubleCheck.provider((Provider) profilesRepositoryImplProvider);
    // The database (id 7) is wrapped before the repository (id 6), though the repository reads its
    // field lazily, so this order is not required.
    this.provideOperationsLocalDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<LocalDatabase>(singletonC, 7));
    this.provideHistoryOperationsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<HistoryOperationsRepository>(singletonC, 6));
    this.provideBookmarksStorageProvider = DoubleCheck.provider(new SwitchingProvider<PreferencesStorage>(singletonC, 8));
    this.provideDeleteOperationsByDeviceUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<DeleteOperationsByDeviceUseCase>(singletonC, 9));
    this.provideHistoryManagerProvider = DoubleCheck.provider(new SwitchingProvider<HistoryManager>(singletonC, 10));
    this.provideLoggerProvider = DoubleCheck.provider(new SwitchingProvider<BitLogger>(singletonC, 11));
    this.provideListOperationsUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<ListOperationsUseCase>(singletonC, 12));
    this.provideDeleteOperationUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<DeleteOperationUseCase>(singletonC, 13));
    this.provideOperationEntityToTokenOperationMapperProvider = DoubleCheck.provider(new SwitchingProvider<Mapper<OperationEntity, TokenOperation>>(singletonC, 14));
    this.provideTokenOperationToOperationEntityMapperProvider = DoubleCheck.provider(new SwitchingProvider<Mapper<TokenOperation, OperationEntity>>(singletonC, 15));
    this.provideCoroutinesDispatcherProvider = DoubleCheck.provider(new SwitchingProvider<CoroutinesDispatcherProvider>(singletonC, 16));
    this.provideCloudStorageManagerProvider = DoubleCheck.provider(new SwitchingProvider<CloudStorageManager>(singletonC, 17));
  }

  // Entry point for the Application object; delegates to the private method that sets its two
  // fields.
  @Override
  public void injectDigitalDNAApplication(DigitalDNAApplication digitalDNAApplication) {
    injectDigitalDNAApplication2(digitalDNAApplication);
  }

  // Builds a new crash service per call around the shared preferences repository; services and the
  // history synchronizer call this method.
  @Override
  public Bit4Crash crashService() {
    return Bit4idMediaServicesModule_ProvideCrashServiceFactory.provideCrashService(provideDigitalDNAPreferencesRepositoryProvider.get());
  }

  // New location service per call from the application context, used by BluetoothScanService
  // through the service component.
  @Override
  public Bit4LocationManager locationService() {
    return Bit4idMediaServicesModule_ProvideLocationServiceFactory.provideLocationService(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
  }

  // Returns the single shared repository, so code that reaches the graph through the component
  // interface sees the same instance as injected classes.
  @Override
  public ProfilesRepository profilesRepository() {
    return bindProfilesRepositoryProvider.get();
  }

  // Returns an empty set, so no value is contributed for this flag.
  @Override
  public Set<Boolean> getDisableFragmentGetContextFix() {
    return java.util.Collections.<Boolean>emptySet();
  }

  // Each builder makes a separate retained component with its own lifecycle object; it carries
  // only the root reference because that component needs no other input.
  @Override
  public ActivityRetainedComponentBuilder retainedComponentBuilder() {
    return new ActivityRetainedCBuilder(singletonC);
  }

  // New builder per call; the service component it makes requires the Service instance before
  // build.
  @Override
  public ServiceComponentBuilder serviceComponentBuilder() {
    return new ServiceCBuilder(singletonC);
  }

  // The worker factory is built here from the provider map, so later worker lookups go through the
  // providers in this component. The two calls are independent of each other and may run in either
  // order.
  private DigitalDNAApplication injectDigitalDNAApplication2(DigitalDNAApplication instance) {
    DigitalDNAApplication_MembersInjector.injectCloudSyncUtils(instance, cloudSyncUtils());
    DigitalDNAApplication_MembersInjector.injectWorkerFactory(instance, hiltWorkerFactory());
    return instance;
  }

  // Collects component inputs; only the application context module is required, and build rejects
  // a builder where it was never set.
  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * Deprecated setters like this one check their argument for null and then discard it, because
     * these modules need no instance supplied by the caller. Passing null still throws at once.
     */
    @Deprecated
    public Builder appModule(AppModule appModule) {
      Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * Rejects null immediately; calling it twice keeps the last module given.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    @Deprecated
    public Builder bit4idMediaServicesModule(Bit4idMediaServicesModule bit4idMediaServicesModule) {
      Preconditions.checkNotNull(bit4idMediaServicesModule);
      return this;
    }

    @Deprecated
    public Builder cloudStorageManagerCreatorModule(
        CloudStorageManagerCreatorModule cloudStorageManagerCreatorModule) {
      Preconditions.checkNotNull(cloudStorageManagerCreatorModule);
      return this;
    }

    @Deprecated
    public Builder hiltWrapper_WorkerFactoryModule(
        HiltWrapper_WorkerFactoryModule hiltWrapper_WorkerFactoryModule) {
      Preconditions.checkNotNull(hiltWrapper_WorkerFactoryModule);
      return this;
    }

    @Deprecated
    public Builder historyOperationsModule(HistoryOperationsModule historyOperationsModule) {
      Preconditions.checkNotNull(historyOperationsModule);
      return this;
    }

    @Deprecated
    public Builder multiSignaturesModule(MultiSignaturesModule multiSignaturesModule) {
      Preconditions.checkNotNull(multiSignaturesModule);
      return this;
    }

    @Deprecated
    public Builder smartcardActivationModule(SmartcardActivationModule smartcardActivationModule) {
      Preconditions.checkNotNull(smartcardActivationModule);
      return this;
    }

    /**
     * Throws IllegalStateException if the application context module was never supplied. Every
     * call constructs a new root component, so two calls produce two unrelated graphs with
     * separate singletons.
     */
    public DigitalDNAApplication_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new DaggerDigitalDNAApplication_HiltComponents_SingletonC(applicationContextModule);
    }
  }

  // Builder for a view created inside a fragment; it carries the whole parent chain so the built
  // component can reach root, retained, activity and fragment bindings.
  private static final class ViewWithFragmentCBuilder implements DigitalDNAApplication_HiltComponents.ViewWithFragmentC.Builder {
    private final DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    /**
     * Null is rejected here, and build rejects a builder whose view was never set.
     */
    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public DigitalDNAApplication_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonC, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  // Holds the parent chain but exposes no bindings of its own; the view argument is accepted but
  // not stored.
  private static final class ViewWithFragmentCImpl extends DigitalDNAApplication_HiltComponents.ViewWithFragmentC {
    private final DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  // Builder for a fragment component, requiring the Fragment instance before build.
  private static final class FragmentCBuilder implements DigitalDNAApplication_HiltComponents.FragmentC.Builder {
    private final DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public DigitalDNAApplication_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonC, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  // Builds view model components. ActivityCImpl creates a new builder each time it is asked, so
  // each view model creation gets a fresh ViewModelCImpl.
  private static final class ViewModelCBuilder implements DigitalDNAApplication_HiltComponents.ViewModelC.Builder {
    private final DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelCBuilder(DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    /**
     * Null handles are rejected at once; build throws if no handle was set.
     */
    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public DigitalDNAApplication_HiltComponents.ViewModelC build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      return new ViewModelCImpl(singletonC, activityRetainedCImpl, savedStateHandle);
    }
  }

  // Builder for a view attached directly to an activity, requiring the View instance.
  private static final class ViewCBuilder implements DigitalDNAApplication_HiltComponents.ViewC.Builder {
    private final DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public DigitalDNAApplication_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonC, activityRetainedCImpl, activityCImpl, view);
    }
  }

  // Holds its parent chain but provides no bindings of its own; the view argument is not stored.
  private static final class ViewCImpl extends DigitalDNAApplication_HiltComponents.ViewC {
    private final DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl, View viewParam) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  // Fragment component: injects fragment fields and shares the activity's view model factory so
  // fragment and activity resolve view models the same way.
  private static final class FragmentCImpl extends DigitalDNAApplication_HiltComponents.FragmentC {
    private final DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    @Override
    public void injectFilePreviewFragment(FilePreviewFragment filePreviewFragment) {
      injectFilePreviewFragment2(filePreviewFragment);
    }

    @Override
    public void injectHomeMultiSignatureFragment(
        HomeMultiSignatureFragment homeMultiSignatureFragment) {
      injectHomeMultiSignatureFragment2(homeMultiSignatureFragment);
    }

    /**
     * Delegates to the activity component, so fragments use the activity's view model key set and
     * builder.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    /**
     * Passes this fragment component to child view components, so views inside the fragment can
     * reach fragment and activity bindings.
     */
    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(singletonC, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }

    /**
     * Crash, analytics and location services come from the activity component and are new for each
     * injection, while the profiles repository and logger are the root's shared instances.
     */
    private FilePreviewFragment injectFilePreviewFragment2(FilePreviewFragment instance) {
      FilePreviewFragment_MembersInjector.injectCrashService(instance, activityCImpl.bit4Crash());
      FilePreviewFragment_MembersInjector.injectAnalyticsService(instance, activityCImpl.analyticsService());
      FilePreviewFragment_MembersInjector.injectLocationService(instance, activityCImpl.locationService());
      FilePreviewFragment_MembersInjector.injectProfilesRepository(instance, singletonC.bindProfilesRepositoryProvider.get());
      FilePreviewFragment_MembersInjector.injectLogger(instance, singletonC.provideLoggerProvider.get());
      return instance;
    }

    /**
     * The signature mode manager comes from an unscoped static factory, so this fragment gets its
     * own instance; the repository and logger are shared.
     */
    private HomeMultiSignatureFragment injectHomeMultiSignatureFragment2(
        HomeMultiSignatureFragment instance) {
      HomeMultiSignatureFragment_MembersInjector.injectSignatureModeManager(instance, SignatureModule_ProvideSignatureModeManagerFactory.provideSignatureModeManager());
      HomeMultiSignatureFragment_MembersInjector.injectProfilesRepository(instance, singletonC.bindProfilesRepositoryProvider.get());
      HomeMultiSignatureFragment_MembersInjector.injectLogger(instance, singletonC.provideLoggerProvider.get());
      return instance;
    }
  }

  // One instance per view model creation request; it builds view models from root singletons plus
  // objects made fresh for each view model.
  private static final class ViewModelCImpl extends DigitalDNAApplication_HiltComponents.ViewModelC {
    private final DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * The three view model providers are unscoped, so each get builds a new view model; keeping
     * one instance across configuration changes is left to the ViewModelStore that requests it.
     */
    private Provider<FilePreviewViewModel> filePreviewViewModelProvider;

    private Provider<HistoryOperationsViewModel> historyOperationsViewModelProvider;

    private Provider<MultiSignaturesViewModel> multiSignaturesViewModelProvider;

    private ViewModelCImpl(DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;

      initialize(savedStateHandleParam);

    }

    /**
     * Built directly on the shared history repository rather than through the activity's module
     * provider, so each HistoryOperationsViewModel holds its own insert use case.
     */
    private InsertOperationUseCase insertOperationUseCase() {
      return new InsertOperationUseCase(singletonC.provideHistoryOperationsRepositoryProvider.get());
    }

    /**
     * Takes the Application from the context module and seven collaborators; all except the insert
     * use case are scoped root objects, so every history view model shares the same repository,
     * mappers, manager and dispatchers.
     */
    private HistoryOperationsViewModel historyOperationsViewModel() {
      return new HistoryOperationsViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonC.applicationContextModule), singletonC.provideListOperationsUseCaseProvider.get(), singletonC.provideDeleteOperationUseCaseProvider.get(), singletonC.provideOperationEntityToTokenOperationMapperProvider.get(), singletonC.provideTokenOperationToOperationEntityMapperProvider.get(), singletonC.provideHistoryManagerProvider.get(), insertOperationUseCase(), singletonC.provideCoroutinesDispatcherProvider.get());
    }

    /**
     * Each view model gets a new FileSignerManager but shares the profiles repository, logger and
     * dispatcher provider with the rest of the graph.
     */
    private MultiSignaturesViewModel multiSignaturesViewModel() {
      return new MultiSignaturesViewModel(singletonC.fileSignerManager(), singletonC.bindProfilesRepositoryProvider.get(), singletonC.provideLoggerProvider.get(), singletonC.provideCoroutinesDispatcherProvider.get(), ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonC.applicationContextModule));
    }

    /**
     * Ids 0, 1 and 2 here must match the cases in the nested SwitchingProvider; the saved state
     * handle is not forwarded to any provider.
     */
    private void initialize(final SavedStateHandle savedStateHandleParam) {
      this.filePreviewViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 0);
      this.historyOperationsViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 1);
      this.multiSignaturesViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 2);
    }

    /**
     * Keys are the view models' fully qualified class names and must match the names returned by
     * ActivityCImpl.getViewModelKeys, or a requested view model has no provider. The raw casts
     * widen each provider to Provider of ViewModel.
     */
    @Override
    public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
      return ImmutableMap.<String, Provider<ViewModel>>of("com.belvovio.digitaldnang.view.viewmodels.FilePreviewViewModel", ((Provider) filePreviewViewModelProvider), "com.belvovio.digitaldnang.view.history.HistoryOperationsViewModel", ((Provider) historyOperationsViewModelProvider), "com.belvovio.digitaldnang.view.signatures.MultiSignaturesViewModel", ((Provider) multiSignaturesViewModelProvider));
    }

    /**
     * Dispatches on id to this view model component's factory methods; it reads the component at
     * get time, so creation stays lazy until a view model is actually requested.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      SwitchingProvider(DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonC = singletonC;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0:
          // FilePreviewViewModel needs no dependencies, so it is constructed directly.
          return (T) new FilePreviewViewModel();

          case 1:
          return (T) viewModelCImpl.historyOperationsViewModel();

          case 2:
          return (T) viewModelCImpl.multiSignaturesViewModel();

          default:
          // Reached only if an id outside 0 to 2 is ever assigned; AssertionError marks that as a
          // wiring error, not a runtime condition.
          throw new AssertionError(id);
        }
      }
    }
  }

  // Builder for an activity component; the built component inherits the retained component passed
  // in here.
  private static final class ActivityCBuilder implements DigitalDNAApplication_HiltComponents.ActivityC.Builder {
    private final DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public DigitalDNAApplication_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonC, activityRetainedCImpl, activity);
    }
  }

  // Activity component: holds the Activity for factories that need it, keeps one insert use case
  // per activity, and fills fields of every injected activity type.
  private static final class ActivityCImpl extends DigitalDNAApplication_HiltComponents.ActivityC {
    private final Activity activity;

    private final DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    /**
     * Scoped per activity component: the interface method and the ChangePin, UnlockPin and
     * SmartcardActivation injections of one activity share this instance.
     */
    private Provider<InsertOperationUseCase> provideInsertOperationUseCaseProvider;

    private ActivityCImpl(DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activity = activityParam;
      // Runs after the fields are set, because the SwitchingProvider created in initialize refers
      // back to this component.
      initialize(activityParam);

    }

    /**
     * Reached only through SwitchingProvider id 0, so its DoubleCheck wrapper limits it to one
     * call per activity component.
     */
    private InsertOperationUseCase insertOperationUseCase2() {
      return HistoryOperationsUseCasesModule_ProvideInsertOperationUseCaseFactory.provideInsertOperationUseCase(singletonC.provideHistoryOperationsRepositoryProvider.get());
    }

    /**
     * Builds a new crash service per call from the root's shared preferences repository, matching
     * the root crashService method.
     */
    private Bit4Crash bit4Crash() {
      return Bit4idMediaServicesModule_ProvideCrashServiceFactory.provideCrashService(singletonC.provideDigitalDNAPreferencesRepositoryProvider.get());
    }

    /**
     * Takes the Activity itself, not the application context, so each HomeActivity injection gets
     * a manager bound to that activity.
     */
    private ScopedStorageMigrationServiceManager scopedStorageMigrationServiceManager() {
      return HomeActivityModule_ProvideScopedStorageMigrationManagerFactory.provideScopedStorageMigrationManager(activity);
    }

    /**
     * Scanner built from the current Activity; a new one for each injection.
     */
    private RemoteSignatureQRCodeScanner remoteSignatureQRCodeScanner() {
      return RemoteSignatureQRCodeScannerModule_ProvideRemoteSignatureQRCodeScannerFactory.provideRemoteSignatureQRCodeScanner(activity);
    }

    /**
     * Timestamp QR scanner, also built per injection from the current Activity.
     */
    private TimestampProviderQRCodeScanner timestampProviderQRCodeScanner() {
      return QRCodeScannerModule_ProvideTimestampProviderQRCodeScannerFactory.provideTimestampProviderQRCodeScanner(activity);
    }

    private void initialize(final Activity activityParam) {
      // Id 0 matches the single case of this component's SwitchingProvider.
      this.provideInsertOperationUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<InsertOperationUseCase>(singletonC, activityRetainedCImpl, activityCImpl, 0));
    }

    /**
     * Each public inject method forwards to a private variant that sets fields through the
     * matching MembersInjector and returns the instance; the activity must be created before it is
     * injected.
     */
    @Override
    public void injectAuthenticationActivity(AuthenticationActivity authenticationActivity) {
      injectAuthenticationActivity2(authenticationActivity);
    }

    @Override
    public void injectBrowserActivity(BrowserActivity browserActivity) {
      injectBrowserActivity2(browserActivity);
    }

    @Override
    public void injectChangePinActivity(ChangePinActivity changePinActivity) {
      injectChangePinActivity2(changePinActivity);
    }

    @Override
    public void injectFilePreviewActivity(FilePreviewActivity filePreviewActivity) {
      injectFilePreviewActivity2(filePreviewActivity);
    }

    @Override
    public void injectHomeActivity(HomeActivity homeActivity) {
      injectHomeActivity2(homeActivity);
    }

    @Override
    public void injectSettingsSignatureActivity(
        SettingsSignatureActivity settingsSignatureActivity) {
      injectSettingsSignatureActivity2(settingsSignatureActivity);
    }

    @Override
    public void injectShowMessageActivity(ShowMessageActivity showMessageActivity) {
      injectShowMessageActivity2(showMessageActivity);
    }

    @Override
    public void injectSignFromOtherAppActivity(SignFromOtherAppActivity signFromOtherAppActivity) {
      injectSignFromOtherAppActivity2(signFromOtherAppActivity);
    }

    @Override
    public void injectSignatureDrawerActivity(SignatureDrawerActivity signatureDrawerActivity) {
      injectSignatureDrawerActivity2(signatureDrawerActivity);
    }

    @Override
    public void injectSignatureTypeSelectionActivity(
        SignatureTypeSelectionActivity signatureTypeSelectionActivity) {
      injectSignatureTypeSelectionActivity2(signatureTypeSelectionActivity);
    }

    @Override
    public void injectSplashScreenActivity(SplashScreenActivity splashScreenActivity) {
      injectSplashScreenActivity2(splashScreenActivity);
    }

    @Override
    public void injectUnlockPinActivity(UnlockPinActivity unlockPinActivity) {
      injectUnlockPinActivity2(unlockPinActivity);
    }

    @Override
    public void injectVerifyActivity(VerifyActivity verifyActivity) {
      injectVerifyActivity2(verifyActivity);
    }

    @Override
    public void injectHistoryOperationsActivity(HistoryOperationsActivity historyOperationsActivity) {
      injectHistoryOperationsActivity2(historyOperationsActivity);
    }

    @Override
    public void injectLastPositionActivity(LastPositionActivity lastPositionActivity) {
      injectLastPositionActivity2(lastPositionActivity);
    }

    @Override
    public void injectPrivacyDataUsagesActivity(
        PrivacyDataUsagesActivity privacyDataUsagesActivity) {
      injectPrivacyDataUsagesActivity2(privacyDataUsagesActivity);
    }

    @Override
    public void injectRemoteCertificatesListActivity(
        RemoteCertificatesListActivity remoteCertificatesListActivity) {
      injectRemoteCertificatesListActivity2(remoteCertificatesListActivity);
    }

    @Override
    public void injectRemoteSignQRCodeReaderActivity(
        RemoteSignQRCodeReaderActivity remoteSignQRCodeReaderActivity) {
      injectRemoteSignQRCodeReaderActivity2(remoteSignQRCodeReaderActivity);
    }

    @Override
    public void injectSettingsActivity(SettingsActivity settingsActivity) {
      injectSettingsActivity2(settingsActivity);
    }

    @Override
    public void injectSettingsTimestampQRCodeReaderActivity(
        SettingsTimestampQRCodeReaderActivity settingsTimestampQRCodeReaderActivity) {
      injectSettingsTimestampQRCodeReaderActivity2(settingsTimestampQRCodeReaderActivity);
    }

    @Override
    public void injectMultiSignatureActivity(MultiSignatureActivity multiSignatureActivity) {
      injectMultiSignatureActivity2(multiSignatureActivity);
    }

    @Override
    public void injectSmartcardActivationActivity(
        SmartcardActivationActivity smartcardActivationActivity) {
      injectSmartcardActivationActivity2(smartcardActivationActivity);
    }

    @Override
    public void injectSupportActivity(SupportActivity supportActivity) {
      injectSupportActivity2(supportActivity);
    }

    @Override
    public void injectTimestampTypeSelectionActivity(
        TimestampTypeSelectionActivity timestampTypeSelectionActivity) {
      injectTimestampTypeSelectionActivity2(timestampTypeSelectionActivity);
    }

    @Override
    public void injectVerifierHomeActivity(VerifierHomeActivity verifierHomeActivity) {
      injectVerifierHomeActivity2(verifierHomeActivity);
    }

    /**
     * New analytics service per call, built from the application context and the shared
     * preferences repository; each activity injection gets its own.
     */
    @Override
    public Bit4Analytics analyticsService() {
      return Bit4idMediaServicesModule_ProvideAnalyticsServiceFactory.provideAnalyticsService(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule), singletonC.provideDigitalDNAPreferencesRepositoryProvider.get());
    }

    /**
     * New location service per call from the application context, not the Activity.
     */
    @Override
    public Bit4LocationManager locationService() {
      return Bit4idMediaServicesModule_ProvideLocationServiceFactory.provideLocationService(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule));
    }

    /**
     * Returns the activity-scoped instance, the same one injected into this activity's fields.
     */
    @Override
    public InsertOperationUseCase insertOperationUseCase() {
      return provideInsertOperationUseCaseProvider.get();
    }

    /**
     * Combines the Application, the view model key set and a new ViewModelCBuilder; the factory
     * uses the builder to create a view model component on demand.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonC.applicationContextModule), getViewModelKeys(), new ViewModelCBuilder(singletonC, activityRetainedCImpl));
    }

    /**
     * Set of view model keys that must match the keys of ViewModelCImpl.getHiltViewModelMap; there
     * are three entries, one per view model.
     */
    @Override
    public Set<String> getViewModelKeys() {
      return ImmutableSet.<String>of(FilePreviewViewModel_HiltModules_KeyModule_ProvideFactory.provide(), HistoryOperationsViewModel_HiltModules_KeyModule_ProvideFactory.provide(), MultiSignaturesViewModel_HiltModules_KeyModule_ProvideFactory.provide());
    }

    /**
     * New builder per call; the components it builds see root and retained bindings, but not this
     * activity.
     */
    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonC, activityRetainedCImpl);
    }

    /**
     * Passes this activity component so fragments share its scoped insert use case and its view
     * model factory.
     */
    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonC, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Children built here reach this activity component through the reference passed in.
     */
    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonC, activityRetainedCImpl, activityCImpl);
    }

    private AuthenticationActivity injectAuthenticationActivity2(
        AuthenticationActivity instance) {
      AuthenticationActivity_MembersInjector.injectCrashService(instance, bit4Crash());
      return instance;
    }

    private BrowserActivity injectBrowserActivity2(BrowserActivity instance) {
      BrowserActivity_MembersInjector.injectCrashService(instance, bit4Crash());
      BrowserActivity_MembersInjector.injectBookmarksStorage(instance, singletonC.provideBookmarksStorageProvider.get());
      return instance;
    }

    /**
     * Analytics and location services are new per injection, while the insert use case is the
     * activity-scoped instance.
     */
    private ChangePinActivity injectChangePinActivity2(ChangePinActivity instance) {
      ChangePinActivity_MembersInjector.injectAnalyticsService(instance, analyticsService());
      ChangePinActivity_MembersInjector.injectLocationService(instance, locationService());
      ChangePinActivity_MembersInjector.injectInsertOperationUseCase(instance, provideInsertOperationUseCaseProvider.get());
      return instance;
    }

    private FilePreviewActivity injectFilePreviewActivity2(FilePreviewActivity instance) {
      FilePreviewActivity_MembersInjector.injectAnalyticsService(instance, analyticsService());
      FilePreviewActivity_MembersInjector.injectLocationService(instance, locationService());
      FilePreviewActivity_MembersInjector.injectProfilesRepository(instance, singletonC.bindProfilesRepositoryProvider.get());
      FilePreviewActivity_MembersInjector.injectSignatureModeManager(instance, SignatureModule_ProvideSignatureModeManagerFactory.provideSignatureModeManager());
      return instance;
    }

    /**
     * Mixes root singletons (delete use case, bookmarks storage) with objects new per injection
     * (crash service, migration manager bound to this activity, worker scheduler).
     */
    private HomeActivity injectHomeActivity2(HomeActivity instance) {
      HomeActivity_MembersInjector.injectCrashService(instance, bit4Crash());
      HomeActivity_MembersInjector.injectDeleteOperationsByDeviceUseCase(instance, singletonC.provideDeleteOperationsByDeviceUseCaseProvider.get());
      HomeActivity_MembersInjector.injectBookmarksStorage(instance, singletonC.provideBookmarksStorageProvider.get());
      HomeActivity_MembersInjector.injectStorageMigrationManager(instance, scopedStorageMigrationServiceManager());
      HomeActivity_MembersInjector.injectSmartcardActivationWorkerScheduler(instance, SmartcardActivationModule_ProvideSmartcardActivationWorkerSchedulerFactory.provideSmartcardActivationWorkerScheduler());
      return instance;
    }

    private SettingsSignatureActivity injectSettingsSignatureActivity2(
        SettingsSignatureActivity instance) {
      // The cloud sync utilities injected here are a new instance, distinct from the one held by
      // the application.
      SettingsSignatureActivity_MembersInjector.injectCrashService(instance, bit4Crash());
      SettingsSignatureActivity_MembersInjector.injectLocationService(instance, locationService());
      SettingsSignatureActivity_MembersInjector.injectProfilesRepository(instance, singletonC.bindProfilesRepositoryProvider.get());
      SettingsSignatureActivity_MembersInjector.injectCloudSyncUtils(instance, singletonC.cloudSyncUtils());
      return instance;
    }

    private ShowMessageActivity injectShowMessageActivity2(ShowMessageActivity instance) {
      ShowMessageActivity_MembersInjector.injectCrashService(instance, bit4Crash());
      return instance;
    }

    private SignFromOtherAppActivity injectSignFromOtherAppActivity2(
        SignFromOtherAppActivity instance) {
      SignFromOtherAppActivity_MembersInjector.injectCrashService(instance, bit4Crash());
      return instance;
    }

    private SignatureDrawerActivity injectSignatureDrawerActivity2(SignatureDrawerActivity instance) {
      SignatureDrawerActivity_MembersInjector.injectCrashService(instance, bit4Crash());
      return instance;
    }

    private SignatureTypeSelectionActivity injectSignatureTypeSelectionActivity2(
        SignatureTypeSelectionActivity instance) {
      SignatureTypeSelectionActivity_MembersInjector.injectCrashService(instance, bit4Crash());
      return instance;
    }

    /**
     * Receives a new deep link service from a no-argument factory and the shared preferences
     * repository.
     */
    private SplashScreenActivity injectSplashScreenActivity2(SplashScreenActivity instance) {
      SplashScreenActivity_MembersInjector.injectCrashService(instance, bit4Crash());
      SplashScreenActivity_MembersInjector.injectDeepLinkService(instance, Bit4idMediaServicesModule_ProvideDeepLinkServiceFactory.provideDeepLinkService());
      SplashScreenActivity_MembersInjector.injectPrefsRepository(instance, singletonC.provideDigitalDNAPreferencesRepositoryProvider.get());
      return instance;
    }

    private UnlockPinActivity injectUnlockPinActivity2(UnlockPinActivity instance) {
      // Same three dependencies as ChangePinActivity, with the same split between per-injection
      // and activity-scoped objects.
      UnlockPinActivity_MembersInjector.injectAnalyticsService(instance, analyticsService());
      UnlockPinActivity_MembersInjector.injectLocationService(instance, locationService());
      UnlockPinActivity_MembersInjector.injectInsertOperationUseCase(instance, provideInsertOperationUseCaseProvider.get());
      return instance;
    }

    private VerifyActivity injectVerifyActivity2(VerifyActivity instance) {
      VerifyActivity_MembersInjector.injectAnalyticsService(instance, analyticsService());
      return instance;
    }

    private HistoryOperationsActivity injectHistoryOperationsActivity2(
        HistoryOperationsActivity instance) {
      HistoryOperationsActivity_MembersInjector.injectCrashService(instance, bit4Crash());
      // The HistoryManager is the root's shared instance, the same one given to
      // HistoryOperationsViewModel.
      HistoryOperationsActivity_MembersInjector.injectHistoryManager(instance, singletonC.provideHistoryManagerProvider.get());
      return instance;
    }

    private LastPositionActivity injectLastPositionActivity2(LastPositionActivity instance) {
      LastPositionActivity_MembersInjector.injectCrashService(instance, bit4Crash());
      return instance;
    }

    private PrivacyDataUsagesActivity injectPrivacyDataUsagesActivity2(
        PrivacyDataUsagesActivity instance) {
      PrivacyDataUsagesActivity_MembersInjector.injectPrefsRepository(instance, singletonC.provideDigitalDNAPreferencesRepositoryProvider.get());
      return instance;
    }

    private RemoteCertificatesListActivity injectRemoteCertificatesListActivity2(
        RemoteCertificatesListActivity instance) {
      RemoteCertificatesListActivity_MembersInjector.injectProfilesRepository(instance, singletonC.bindProfilesRepositoryProvider.get());
      return instance;
    }

    private RemoteSignQRCodeReaderActivity injectRemoteSignQRCodeReaderActivity2(
        RemoteSignQRCodeReaderActivity instance) {
      // The scanner is bound to this activity instance through the Activity stored in the
      // component.
      RemoteSignQRCodeReaderActivity_MembersInjector.injectQrcodeScanner(instance, remoteSignatureQRCodeScanner());
      return instance;
    }

    private SettingsActivity injectSettingsActivity2(SettingsActivity instance) {
      SettingsActivity_MembersInjector.injectPrefsRepository(instance, singletonC.provideDigitalDNAPreferencesRepositoryProvider.get());
      return instance;
    }

    private SettingsTimestampQRCodeReaderActivity injectSettingsTimestampQRCodeReaderActivity2(
        SettingsTimestampQRCodeReaderActivity instance) {
      SettingsTimestampQRCodeReaderActivity_MembersInjector.injectQrcodeScanner(instance, timestampProviderQRCodeScanner());
      return instance;
    }

    /**
     * Signature mode manager is new per injection, while the repository and logger are shared root
     * objects.
     */
    private MultiSignatureActivity injectMultiSignatureActivity2(MultiSignatureActivity instance) {
      MultiSignatureActivity_MembersInjector.injectSignatureModeManager(instance, SignatureModule_ProvideSignatureModeManagerFactory.provideSignatureModeManager());
      MultiSignatureActivity_MembersInjector.injectProfilesRepository(instance, singletonC.bindProfilesRepositoryProvider.get());
      MultiSignatureActivity_MembersInjector.injectLogger(instance, singletonC.provideLoggerProvider.get());
      return instance;
    }

    /**
     * The worker scheduler comes from the same unscoped factory used by HomeActivity, so each
     * activity gets its own scheduler object.
     */
    private SmartcardActivationActivity injectSmartcardActivationActivity2(
        SmartcardActivationActivity instance) {
      SmartcardActivationActivity_MembersInjector.injectAnalyticsService(instance, analyticsService());
      SmartcardActivationActivity_MembersInjector.injectLocationService(instance, locationService());
      SmartcardActivationActivity_MembersInjector.injectInsertOperationUseCase(instance, provideInsertOperationUseCaseProvider.get());
      SmartcardActivationActivity_MembersInjector.injectSmartcardActivationWorkerScheduler(instance, SmartcardActivationModule_ProvideSmartcardActivationWorkerSchedulerFactory.provideSmartcardActivationWorkerScheduler());
      return instance;
    }

    private SupportActivity injectSupportActivity2(SupportActivity instance) {
      SupportActivity_MembersInjector.injectCrashService(instance, bit4Crash());
      return instance;
    }

    private TimestampTypeSelectionActivity injectTimestampTypeSelectionActivity2(
        TimestampTypeSelectionActivity instance) {
      TimestampTypeSelectionActivity_MembersInjector.injectAnalyticsService(instance, analyticsService());
      return instance;
    }

    private VerifierHomeActivity injectVerifierHomeActivity2(VerifierHomeActivity instance) {
      VerifierHomeActivity_MembersInjector.injectAnalyticsService(instance, analyticsService());
      return instance;
    }

    /**
     * Has a single case, id 0, for the activity-scoped insert use case; it calls back into the
     * activity component when get runs.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ActivityCImpl activityCImpl;

      private final int id;

      SwitchingProvider(DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC,
          ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl, int id) {
        this.singletonC = singletonC;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.activityCImpl = activityCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0:
          return (T) activityCImpl.insertOperationUseCase2();

          default:
          // Only id 0 is ever assigned, so reaching this branch means the ids are out of step with
          // initialize.
          throw new AssertionError(id);
        }
      }
    }
  }

  // Needs no input beyond the root, so build can be called without setting anything.
  private static final class ActivityRetainedCBuilder implements DigitalDNAApplication_HiltComponents.ActivityRetainedC.Builder {
    private final DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC;

    private ActivityRetainedCBuilder(
        DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC) {
      this.singletonC = singletonC;
    }

    @Override
    public DigitalDNAApplication_HiltComponents.ActivityRetainedC build() {
      return new ActivityRetainedCImpl(singletonC);
    }
  }

  // Retained component: survives activity recreation and owns the lifecycle object that
  // activity-retained scoping depends on.
  private static final class ActivityRetainedCImpl extends DigitalDNAApplication_HiltComponents.ActivityRetainedC {
    private final DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * Raw Provider, because the lifecycle type is created through a factory that returns a plain
     * object.
     */
    private Provider lifecycleProvider;

    private ActivityRetainedCImpl(DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC) {
      this.singletonC = singletonC;

      initialize();

    }

    /**
     * DoubleCheck ensures one lifecycle per retained component, so every caller of
     * getActivityRetainedLifecycle gets the same object.
     */
    private void initialize() {
      this.lifecycleProvider = DoubleCheck.provider(new SwitchingProvider<Object>(singletonC, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Activity components built from here share this retained component and its lifecycle.
      return new ActivityCBuilder(singletonC, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // Casts the memoized object, which is safe only because case 0 of the provider returns the
      // lifecycle type.
      return ((ActivityRetainedLifecycle) lifecycleProvider.get());
    }

    private static final class SwitchingProvider<T> implements Provider<T> {
      private final DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC,
          ActivityRetainedCImpl activityRetainedCImpl, int id) {
        this.singletonC = singletonC;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0:
          // Creates the lifecycle object; the wrapper at initialize makes this run at most once.
          return (T) ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();

          default:
          throw new AssertionError(id);
        }
      }
    }
  }

  // Builder for a service component, requiring the Service before build.
  private static final class ServiceCBuilder implements DigitalDNAApplication_HiltComponents.ServiceC.Builder {
    private final DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC;

    private Service service;

    private ServiceCBuilder(DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC) {
      this.singletonC = singletonC;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public DigitalDNAApplication_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonC, service);
    }
  }

  // Service component: builds the history synchronization graph per service and reuses root crash
  // and location services.
  private static final class ServiceCImpl extends DigitalDNAApplication_HiltComponents.ServiceC {
    private final DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC;

    private final ServiceCImpl serviceCImpl = this;

    /**
     * Backup and upload use cases are scoped per service component, so repeated synchronizer
     * builds in one service share them.
     */
    private Provider<BackupLocalDatabaseUseCase> provideBackupLocalDatabaseUseCaseProvider;

    private Provider<UploadDatabaseUseCase> provideUploadDatabaseUseCaseProvider;

    private ServiceCImpl(DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC,
        Service serviceParam) {
      this.singletonC = singletonC;

      initialize(serviceParam);

    }

    /**
     * The download use case is unscoped but wraps the shared cloud storage manager, so download
     * and upload talk to the same manager.
     */
    private DownloadDatabaseUseCase downloadDatabaseUseCase() {
      return new DownloadDatabaseUseCase(singletonC.provideCloudStorageManagerProvider.get());
    }

    /**
     * The backup use case uses the shared history repository, the same data that merge and list
     * operate on.
     */
    private BackupLocalDatabaseUseCase backupLocalDatabaseUseCase() {
      return OperationDatabaseSyncServiceModule_ProvideBackupLocalDatabaseUseCaseFactory.provideBackupLocalDatabaseUseCase(singletonC.provideHistoryOperationsRepositoryProvider.get());
    }

    private UploadDatabaseUseCase uploadDatabaseUseCase() {
      return OperationDatabaseSyncServiceModule_ProvideUploadDatabaseUseCaseFactory.provideUploadDatabaseUseCase(singletonC.provideCloudStorageManagerProvider.get());
    }

    /**
     * New merge use case per call, built on the shared repository.
     */
    private MergeDatabasesUseCase mergeDatabasesUseCase() {
      return new MergeDatabasesUseCase(singletonC.provideHistoryOperationsRepositoryProvider.get());
    }

    /**
     * Each call builds a new synchronizer from five collaborators: a new crash service, new
     * download and merge use cases, and the service-scoped backup and upload use cases.
     */
    private HistorySynchronizer historySynchronizer() {
      return new HistorySynchronizer(singletonC.crashService(), downloadDatabaseUseCase(), provideBackupLocalDatabaseUseCaseProvider.get(), provideUploadDatabaseUseCaseProvider.get(), mergeDatabasesUseCase());
    }

    /**
     * Ids 0 and 1 match the two cases of this component's SwitchingProvider.
     */
    private void initialize(final Service serviceParam) {
      this.provideBackupLocalDatabaseUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<BackupLocalDatabaseUseCase>(singletonC, serviceCImpl, 0));
      this.provideUploadDatabaseUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<UploadDatabaseUseCase>(singletonC, serviceCImpl, 1));
    }

    @Override
    public void injectBluetoothScanService(BluetoothScanService bluetoothScanService) {
      injectBluetoothScanService2(bluetoothScanService);
    }

    @Override
    public void injectOperationsDatabaseService(
        OperationsDatabaseService operationsDatabaseService) {
      injectOperationsDatabaseService2(operationsDatabaseService);
    }

    /**
     * Both services come from root methods that build new objects per call.
     */
    private BluetoothScanService injectBluetoothScanService2(BluetoothScanService instance) {
      BluetoothScanService_MembersInjector.injectCrashService(instance, singletonC.crashService());
      BluetoothScanService_MembersInjector.injectLocationService(instance, singletonC.locationService());
      return instance;
    }

    /**
     * Receives a synchronizer built at injection time.
     */
    private OperationsDatabaseService injectOperationsDatabaseService2(
        OperationsDatabaseService instance) {
      OperationsDatabaseService_MembersInjector.injectHistorySynchronizer(instance, historySynchronizer());
      return instance;
    }

    /**
     * Dispatches to the service component's backup and upload factories; ids 0 and 1 come from
     * initialize.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC;

      private final ServiceCImpl serviceCImpl;

      private final int id;

      SwitchingProvider(DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC,
          ServiceCImpl serviceCImpl, int id) {
        this.singletonC = singletonC;
        this.serviceCImpl = serviceCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0:
          return (T) serviceCImpl.backupLocalDatabaseUseCase();

          case 1:
          return (T) serviceCImpl.uploadDatabaseUseCase();

          default:
          throw new AssertionError(id);
        }
      }
    }
  }

  // Root dispatcher: each id maps to one factory. Adding a binding means adding a case here and
  // assigning the same id in initialize.
  private static final class SwitchingProvider<T> implements Provider<T> {
    private final DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC;

    private final int id;

    SwitchingProvider(DaggerDigitalDNAApplication_HiltComponents_SingletonC singletonC, int id) {
      this.singletonC = singletonC;
      this.id = id;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
      // Worked path: provideHistoryOperationsRepositoryProvider.get reaches id 6,
      // historyOperationsRepository reads provideOperationsLocalDatabaseProvider, which reaches id
      // 7 the first time and opens the database; later gets return the memoized objects without
      // re-entering this switch.
      switch (id) {
        case 0:
        return (T) singletonC.alarmNotificationWorker_AssistedFactory();

        case 1:
        return (T) singletonC.smartcardActivationWorker_AssistedFactory();

        case 2:
        // Ids 2, 10, 11, 14, 15 and 16 call static module factories that need no inputs from this
        // component.
        return (T) AppModule_ProvideDigitalDNAPreferencesRepositoryFactory.provideDigitalDNAPreferencesRepository();

        case 3:
        // Id 3 is created before id 4 in this switch, but profilesRepositoryImpl requests the data
        // source itself, so this order is not related to the order of creation.
        return (T) singletonC.profilesRepositoryImpl();

        case 4:
        return (T) singletonC.profilesDataSourceImpl();

        case 5:
        return (T) singletonC.sharedPreferences();

        case 6:
        return (T) singletonC.historyOperationsRepository();

        case 7:
        return (T) singletonC.localDatabase();

        case 8:
        return (T) singletonC.preferencesStorage();

        case 9:
        return (T) singletonC.deleteOperationsByDeviceUseCase();

        case 10:
        return (T) HistoryOperationsModule_ProvideHistoryManagerFactory.provideHistoryManager();

        case 11:
        return (T) AppModule_ProvideLoggerFactory.provideLogger();

        case 12:
        return (T) singletonC.listOperationsUseCase();

        case 13:
        return (T) singletonC.deleteOperationUseCase();

        case 14:
        return (T) HistoryOperationsModule_ProvideOperationEntityToTokenOperationMapperFactory.provideOperationEntityToTokenOperationMapper();

        case 15:
        return (T) HistoryOperationsModule_ProvideTokenOperationToOperationEntityMapperFactory.provideTokenOperationToOperationEntityMapper();

        case 16:
        return (T) AppModule_ProvideCoroutinesDispatcherProviderFactory.provideCoroutinesDispatcherProvider();

        case 17:
        // Calls an instance method on the module's shared INSTANCE rather than a static factory.
        return (T) AppModule.INSTANCE.provideCloudStorageManager();

        default:
        // Ids 0 to 17 are the only values assigned in initialize; any other id is a wiring error
        // reported as AssertionError.
        throw new AssertionError(id);
      }
    }
  }
}
