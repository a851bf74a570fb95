/*
 * Fills the four injected fields of SmartcardActivationActivity from Providers held since
 * construction: analytics, location, the history insert use case and the activation worker
 * scheduler. injectMembers takes one value from each provider in that order and passes it to a
 * static setter that assigns the field directly. This requires the protected fields to be
 * reachable from this package. create() is a static alternative to the constructor and takes the
 * same arguments in the same order.
 */
package com.belvovio.digitaldnang.view.smartcardactivation;

import com.belvovio.bms.bit4analytics.Bit4Analytics;
import com.belvovio.bms.bit4locationmanager.Bit4LocationManager;
import com.belvovio.historymanager.usecases.InsertOperationUseCase;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SmartcardActivationActivity_MembersInjector implements MembersInjector<SmartcardActivationActivity> {
  /**
   * There is one provider per injected field. The argument order of the constructor and of
   * create() must match these fields, since all four are passed positionally.
   */
  private final Provider<Bit4Analytics> analyticsServiceProvider;

  private final Provider<Bit4LocationManager> locationServiceProvider;

  private final Provider<InsertOperationUseCase> insertOperationUseCaseProvider;

  private final Provider<SmartcardActivationWorkerScheduler> smartcardActivationWorkerSchedulerProvider;

  public SmartcardActivationActivity_MembersInjector(
      Provider<Bit4Analytics> analyticsServiceProvider,
      Provider<Bit4LocationManager> locationServiceProvider,
      Provider<InsertOperationUseCase> insertOperationUseCaseProvider,
      Provider<SmartcardActivationWorkerScheduler> smartcardActivationWorkerSchedulerProvider) {
    this.analyticsServiceProvider = analyticsServiceProvider;
    this.locationServiceProvider = locationServiceProvider;
    this.insertOperationUseCaseProvider = insertOperationUseCaseProvider;
    this.smartcardActivationWorkerSchedulerProvider = smartcardActivationWorkerSchedulerProvider;
  }

  public static MembersInjector<SmartcardActivationActivity> create(
      Provider<Bit4Analytics> analyticsServiceProvider,
      Provider<Bit4LocationManager> locationServiceProvider,
      Provider<InsertOperationUseCase> insertOperationUseCaseProvider,
      Provider<SmartcardActivationWorkerScheduler> smartcardActivationWorkerSchedulerProvider) {
    return new SmartcardActivationActivity_MembersInjector(analyticsServiceProvider, locationServiceProvider, insertOperationUseCaseProvider, smartcardActivationWorkerSchedulerProvider);
  }

  /**
   * Each call makes a fresh get() on every provider. Injecting the same activity again can
   * therefore replace its fields with other instances, depending on how the providers are bound.
   */
  @Override
  public void injectMembers(SmartcardActivationActivity instance) {
    injectAnalyticsService(instance, analyticsServiceProvider.get());
    injectLocationService(instance, locationServiceProvider.get());
    injectInsertOperationUseCase(instance, insertOperationUseCaseProvider.get());
    injectSmartcardActivationWorkerScheduler(instance, smartcardActivationWorkerSchedulerProvider.get());
  }

  /**
   * The static setters let a caller assign a single field directly without building this injector.
   */
  public static void injectAnalyticsService(SmartcardActivationActivity instance,
      Bit4Analytics analyticsService) {
    instance.analyticsService = analyticsService;
  }

  public static void injectLocationService(SmartcardActivationActivity instance,
      Bit4LocationManager locationService) {
    instance.locationService = locationService;
  }

  public static void injectInsertOperationUseCase(SmartcardActivationActivity instance,
      InsertOperationUseCase insertOperationUseCase) {
    instance.insertOperationUseCase = insertOperationUseCase;
  }

  /**
   * The scheduler must be in place before a successful unlock reaches onButtonOk's callback, which
   * uses it to schedule the activation worker.
   */
  public static void injectSmartcardActivationWorkerScheduler(
      SmartcardActivationActivity instance,
      SmartcardActivationWorkerScheduler smartcardActivationWorkerScheduler) {
    instance.smartcardActivationWorkerScheduler = smartcardActivationWorkerScheduler;
  }
}
