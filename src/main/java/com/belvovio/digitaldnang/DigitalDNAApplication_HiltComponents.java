/*
 * Declares the application's dependency-injection tree: a @Singleton root component, SingletonC,
 * and nested subcomponents for the activity-retained, activity, view model, fragment, view,
 * view-with-fragment and service lifetimes. A parent reaches a child only through a small module
 * that lists the child under `subcomponents` and binds the child's Builder to the matching Hilt
 * builder interface. The tree runs from SingletonC to ActivityRetainedC and ServiceC, from
 * ActivityRetainedC to ActivityC and ViewModelC, from ActivityC to FragmentC and ViewC, and from
 * FragmentC to ViewWithFragmentC. Each component implements the injector and entry-point
 * interfaces of the classes it serves, and bindings installed higher up stay visible in every
 * descendant.
 */
package com.belvovio.digitaldnang;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import com.belvovio.digitaldnang.controller.service.BluetoothScanService_GeneratedInjector;
import com.belvovio.digitaldnang.controller.service.OperationsDatabaseService_GeneratedInjector;
import com.belvovio.digitaldnang.controller.task.HiltWrapper_SignTask_SignTaskEntryPoint;
import com.belvovio.digitaldnang.controller.workers.AlarmNotificationWorker_HiltModule;
import com.belvovio.digitaldnang.di.Bit4idMediaServicesModule;
import com.belvovio.digitaldnang.di.modules.AppModule;
import com.belvovio.digitaldnang.di.modules.CloudStorageManagerCreatorModule;
import com.belvovio.digitaldnang.di.modules.HiltWrapper_CrashHandlerEntryPoint;
import com.belvovio.digitaldnang.di.modules.HomeActivityModule;
import com.belvovio.digitaldnang.di.modules.LocationHandlerEntryPoint;
import com.belvovio.digitaldnang.di.modules.OperationDatabaseSyncServiceModule;
import com.belvovio.digitaldnang.di.modules.ProfilesDataSourceModule;
import com.belvovio.digitaldnang.di.modules.ProfilesRepositoryEntryPoint;
import com.belvovio.digitaldnang.di.modules.ProfilesRepositoryModule;
import com.belvovio.digitaldnang.di.modules.SignatureModule;
import com.belvovio.digitaldnang.view.AuthenticationActivity_GeneratedInjector;
import com.belvovio.digitaldnang.view.BrowserActivity_GeneratedInjector;
import com.belvovio.digitaldnang.view.ChangePinActivity_GeneratedInjector;
import com.belvovio.digitaldnang.view.FilePreviewActivity_GeneratedInjector;
import com.belvovio.digitaldnang.view.HomeActivity_GeneratedInjector;
import com.belvovio.digitaldnang.view.SettingsSignatureActivity_GeneratedInjector;
import com.belvovio.digitaldnang.view.ShowMessageActivity_GeneratedInjector;
import com.belvovio.digitaldnang.view.SignFromOtherAppActivity_GeneratedInjector;
import com.belvovio.digitaldnang.view.SignatureDrawerActivity_GeneratedInjector;
import com.belvovio.digitaldnang.view.SignatureTypeSelectionActivity_GeneratedInjector;
import com.belvovio.digitaldnang.view.SplashScreenActivity_GeneratedInjector;
import com.belvovio.digitaldnang.view.UnlockPinActivity_GeneratedInjector;
import com.belvovio.digitaldnang.view.VerifyActivity_GeneratedInjector;
import com.belvovio.digitaldnang.view.fragments.FilePreviewFragment_GeneratedInjector;
import com.belvovio.digitaldnang.view.history.HistoryOperationsActivity_GeneratedInjector;
import com.belvovio.digitaldnang.view.history.HistoryOperationsViewModel_HiltModules;
import com.belvovio.digitaldnang.view.history.di.modules.HistoryOperationsModule;
import com.belvovio.digitaldnang.view.history.di.modules.HistoryOperationsUseCasesModule;
import com.belvovio.digitaldnang.view.lastposition.LastPositionActivity_GeneratedInjector;
import com.belvovio.digitaldnang.view.privacydatausages.ui.PrivacyDataUsagesActivity_GeneratedInjector;
import com.belvovio.digitaldnang.view.remotesignature.di.RemoteSignatureQRCodeScannerModule;
import com.belvovio.digitaldnang.view.remotesignature.ui.RemoteCertificatesListActivity_GeneratedInjector;
import com.belvovio.digitaldnang.view.remotesignature.ui.RemoteSignQRCodeReaderActivity_GeneratedInjector;
import com.belvovio.digitaldnang.view.settings.SettingsActivity_GeneratedInjector;
import com.belvovio.digitaldnang.view.settingstimestamp.SettingsTimestampQRCodeReaderActivity_GeneratedInjector;
import com.belvovio.digitaldnang.view.settingstimestamp.di.QRCodeScannerModule;
import com.belvovio.digitaldnang.view.signatures.MultiSignatureActivity_GeneratedInjector;
import com.belvovio.digitaldnang.view.signatures.MultiSignaturesViewModel_HiltModules;
import com.belvovio.digitaldnang.view.signatures.di.MultiSignaturesModule;
import com.belvovio.digitaldnang.view.signatures.home.HomeMultiSignatureFragment_GeneratedInjector;
import com.belvovio.digitaldnang.view.smartcardactivation.SmartcardActivationActivity_GeneratedInjector;
import com.belvovio.digitaldnang.view.smartcardactivation.di.SmartcardActivationModule;
import com.belvovio.digitaldnang.view.smartcardactivation.workers.SmartcardActivationWorker_HiltModule;
import com.belvovio.digitaldnang.view.support.SupportActivity_GeneratedInjector;
import com.belvovio.digitaldnang.view.timestamp.TimestampTypeSelectionActivity_GeneratedInjector;
import com.belvovio.digitaldnang.view.verifier.ui.home.VerifierHomeActivity_GeneratedInjector;
import com.belvovio.digitaldnang.view.viewmodels.FilePreviewViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

public final class DigitalDNAApplication_HiltComponents {
  /**
   * The private constructor keeps this holder from being instantiated; only its nested types are
   * used.
   */
  private DigitalDNAApplication_HiltComponents() {
  }

  /**
   * Leaf of the tree: it declares no modules and implements no injector interfaces, so it only
   * exposes what FragmentC and its ancestors bind.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Bound by ViewWithFragmentCBuilderModule, which FragmentC installs, so a fragment's component
     * can build this one for views attached inside that fragment.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Child of ActivityC and parent of ViewWithFragmentC through the module listed here. The two
   * injector interfaces give members-injection methods for FilePreviewFragment and
   * HomeMultiSignatureFragment, and DefaultViewModelFactories.FragmentEntryPoint lets a fragment
   * obtain its default view model factory from this component.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FilePreviewFragment_GeneratedInjector,
      HomeMultiSignatureFragment_GeneratedInjector,
      FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * Reached from ActivityC through FragmentCBuilderModule and
     * FragmentComponentManager.FragmentComponentBuilderEntryPoint, so each fragment component is
     * built as a child of its activity's component.
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Child of ActivityC via ViewCBuilderModule; with no modules or injectors of its own, it only
   * passes on the activity's bindings.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Each view model appears here through its BindsModule, while the KeyModule of the same view
   * model is installed on ActivityRetainedC; the three view models are listed in matching pairs
   * across the two components. ViewModelFactoriesEntryPoint is the interface through which
   * HiltViewModelFactory reads the view model bindings from this component.
   */
  @Subcomponent(
      modules = {
          FilePreviewViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HistoryOperationsViewModel_HiltModules.BindsModule.class,
          MultiSignaturesViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // Bound in ViewModelCBuilderModule, which ActivityRetainedC installs, so view model components
    // hang below the retained component rather than below ActivityC.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Activity-lifetime component, child of ActivityRetainedC and parent of FragmentC and ViewC
   * through the two builder modules in its list. Each _GeneratedInjector interface adds an
   * injection method for one activity, and HiltWrapper_SignTask_SignTaskEntryPoint exposes
   * bindings of this component to SignTask. Modules listed here bind only for activities and what
   * sits below them; services in ServiceC do not see them.
   */
  @Subcomponent(
      modules = {
          Bit4idMediaServicesModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          HistoryOperationsUseCasesModule.class,
          HomeActivityModule.class,
          QRCodeScannerModule.class,
          RemoteSignatureQRCodeScannerModule.class,
          SignatureModule.class
      }
  )
  public abstract static class ActivityC implements HiltWrapper_SignTask_SignTaskEntryPoint,
      AuthenticationActivity_GeneratedInjector,
      BrowserActivity_GeneratedInjector,
      ChangePinActivity_GeneratedInjector,
      FilePreviewActivity_GeneratedInjector,
      HomeActivity_GeneratedInjector,
      SettingsSignatureActivity_GeneratedInjector,
      ShowMessageActivity_GeneratedInjector,
      SignFromOtherAppActivity_GeneratedInjector,
      SignatureDrawerActivity_GeneratedInjector,
      SignatureTypeSelectionActivity_GeneratedInjector,
      SplashScreenActivity_GeneratedInjector,
      UnlockPinActivity_GeneratedInjector,
      VerifyActivity_GeneratedInjector,
      HistoryOperationsActivity_GeneratedInjector,
      LastPositionActivity_GeneratedInjector,
      PrivacyDataUsagesActivity_GeneratedInjector,
      RemoteCertificatesListActivity_GeneratedInjector,
      RemoteSignQRCodeReaderActivity_GeneratedInjector,
      SettingsActivity_GeneratedInjector,
      SettingsTimestampQRCodeReaderActivity_GeneratedInjector,
      MultiSignatureActivity_GeneratedInjector,
      SmartcardActivationActivity_GeneratedInjector,
      SupportActivity_GeneratedInjector,
      TimestampTypeSelectionActivity_GeneratedInjector,
      VerifierHomeActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // Bound by ActivityCBuilderModule on ActivityRetainedC and handed out through
    // ActivityComponentManager.ActivityComponentBuilderEntryPoint.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Sits between SingletonC and the activity, parenting both ActivityC and ViewModelC, which is
   * why a view model and its activity share the bindings installed here. The lifecycle module and
   * lifecycle entry point give access to the retained lifecycle, and the three KeyModules pair
   * with the BindsModules on ViewModelC.
   */
  @Subcomponent(
      modules = {
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          FilePreviewViewModel_HiltModules.KeyModule.class,
          HistoryOperationsViewModel_HiltModules.KeyModule.class,
          MultiSignaturesViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Bound by ActivityRetainedCBuilderModule on SingletonC and reached through
    // HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Direct child of SingletonC, injecting BluetoothScanService and OperationsDatabaseService.
   * OperationDatabaseSyncServiceModule is installed only here, so its bindings reach services but
   * no activity, fragment or view model.
   */
  @Subcomponent(modules = OperationDatabaseSyncServiceModule.class)
  public abstract static class ServiceC implements BluetoothScanService_GeneratedInjector,
      OperationsDatabaseService_GeneratedInjector,
      ServiceComponent,
      GeneratedComponent {
    /**
     * Bound via ServiceCBuilderModule and reached through
     * ServiceComponentManager.ServiceComponentBuilderEntryPoint, both on SingletonC.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  @Component(
      modules = {
          AlarmNotificationWorker_HiltModule.class,
          AppModule.class,
          ApplicationContextModule.class,
          Bit4idMediaServicesModule.class,
          CloudStorageManagerCreatorModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          HistoryOperationsModule.class,
          MultiSignaturesModule.class,
          ProfilesDataSourceModule.class,
          ProfilesRepositoryModule.class,
          SmartcardActivationModule.class,
          SmartcardActivationWorker_HiltModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements DigitalDNAApplication_GeneratedInjector,
      HiltWrapper_CrashHandlerEntryPoint,
      LocationHandlerEntryPoint,
      ProfilesRepositoryEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      dagger.hilt.android.flags.FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Installed on FragmentC; listing ViewWithFragmentC under `subcomponents` is what makes it a
   * child there.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * A request for ViewWithFragmentComponentBuilder inside FragmentC returns a new
     * ViewWithFragmentC.Builder.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed on ActivityC, making FragmentC its child.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    /**
     * Lets framework code ask for the generic FragmentComponentBuilder and receive the FragmentC
     * builder.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed on ActivityC, making ViewC its child.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed on ActivityRetainedC, not ActivityC, so view model components are built from the
   * retained component.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed on ActivityRetainedC, making ActivityC its child.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed on SingletonC, making ActivityRetainedC a child of the root.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed on SingletonC, making ServiceC a child of the root alongside ActivityRetainedC.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }
}
