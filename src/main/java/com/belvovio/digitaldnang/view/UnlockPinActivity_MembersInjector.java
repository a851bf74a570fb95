/*
 * Writes three fields of UnlockPinActivity: the analytics service, the location manager and the
 * use case that inserts history operations. Each of the three values comes from its own Provider,
 * held since construction. injectMembers() calls get() on each provider once per injection and
 * passes the result to a static setter that assigns the field directly. Callers that already hold
 * the values can use those static setters on their own.
 */
package com.belvovio.digitaldnang.view;

import com.belvovio.bms.bit4analytics.Bit4Analytics;
import com.belvovio.bms.bit4locationmanager.Bit4LocationManager;
import com.belvovio.historymanager.usecases.InsertOperationUseCase;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class UnlockPinActivity_MembersInjector implements MembersInjector<UnlockPinActivity> {
  // get() is called on each injection, so whether a fresh or a shared instance arrives depends on
  // how the binding is scoped in the component.
  private final Provider<Bit4Analytics> analyticsServiceProvider;

  private final Provider<Bit4LocationManager> locationServiceProvider;

  private final Provider<InsertOperationUseCase> insertOperationUseCaseProvider;

  public UnlockPinActivity_MembersInjector(Provider<Bit4Analytics> analyticsServiceProvider,
      Provider<Bit4LocationManager> locationServiceProvider,
      Provider<InsertOperationUseCase> insertOperationUseCaseProvider) {
    this.analyticsServiceProvider = analyticsServiceProvider;
    this.locationServiceProvider = locationServiceProvider;
    this.insertOperationUseCaseProvider = insertOperationUseCaseProvider;
  }

  // Static factory equivalent to the constructor, returning the injector under its MembersInjector
  // interface.
  public static MembersInjector<UnlockPinActivity> create(Provider<Bit4Analytics> analyticsServiceProvider,
      Provider<Bit4LocationManager> locationServiceProvider,
      Provider<InsertOperationUseCase> insertOperationUseCaseProvider) {
    return new UnlockPinActivity_MembersInjector(analyticsServiceProvider, locationServiceProvider, insertOperationUseCaseProvider);
  }

  @Override
  public void injectMembers(UnlockPinActivity instance) {
    // The fields are set in this fixed order: analytics, location, then the use case. Each
    // provider is asked for its value just before its field is written.
    injectAnalyticsService(instance, analyticsServiceProvider.get());
    injectLocationService(instance, locationServiceProvider.get());
    injectInsertOperationUseCase(instance, insertOperationUseCaseProvider.get());
  }

  @InjectedFieldSignature("com.belvovio.digitaldnang.view.UnlockPinActivity.analyticsService")
  public static void injectAnalyticsService(UnlockPinActivity instance, Bit4Analytics analyticsService) {
    // A plain field write, so the field in UnlockPinActivity must be non-private and non-final.
    // This works because both classes share a package.
    instance.analyticsService = analyticsService;
  }

  @InjectedFieldSignature("com.belvovio.digitaldnang.view.UnlockPinActivity.locationService")
  public static void injectLocationService(UnlockPinActivity instance, Bit4LocationManager locationService) {
    instance.locationService = locationService;
  }

  @InjectedFieldSignature("com.belvovio.digitaldnang.view.UnlockPinActivity.insertOperationUseCase")
  public static void injectInsertOperationUseCase(UnlockPinActivity instance, InsertOperationUseCase insertOperationUseCase) {
    instance.insertOperationUseCase = insertOperationUseCase;
  }
}
