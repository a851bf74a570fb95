/*
 * Fills ChangePinActivity's three injectable fields from Dagger providers. The instance keeps one
 * provider per field. injectMembers asks each provider for a value at the moment of injection and
 * hands it to the matching static setter, which writes the protected field directly, relying on
 * same-package access.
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
public final class ChangePinActivity_MembersInjector implements MembersInjector<ChangePinActivity> {
  // The providers are kept, not values, so each injectMembers call can get a fresh or scoped
  // instance, depending on how it was bound.
  private final Provider<Bit4Analytics> analyticsServiceProvider;

  private final Provider<Bit4LocationManager> locationServiceProvider;

  private final Provider<InsertOperationUseCase> insertOperationUseCaseProvider;

  public ChangePinActivity_MembersInjector(Provider<Bit4Analytics> analyticsServiceProvider,
      Provider<Bit4LocationManager> locationServiceProvider,
      Provider<InsertOperationUseCase> insertOperationUseCaseProvider) {
    this.analyticsServiceProvider = analyticsServiceProvider;
    this.locationServiceProvider = locationServiceProvider;
    this.insertOperationUseCaseProvider = insertOperationUseCaseProvider;
  }

  // Static factory that builds an injector over the same three providers.
  public static MembersInjector<ChangePinActivity> create(
      Provider<Bit4Analytics> analyticsServiceProvider,
      Provider<Bit4LocationManager> locationServiceProvider,
      Provider<InsertOperationUseCase> insertOperationUseCaseProvider) {
    return new ChangePinActivity_MembersInjector(analyticsServiceProvider, locationServiceProvider, insertOperationUseCaseProvider);
  }

  // Fields are set in this order: analytics, location, then the insert use case.
  @Override
  public void injectMembers(ChangePinActivity instance) {
    injectAnalyticsService(instance, analyticsServiceProvider.get());
    injectLocationService(instance, locationServiceProvider.get());
    injectInsertOperationUseCase(instance, insertOperationUseCaseProvider.get());
  }

  // Each annotation names the field its method sets. The static setters can also be called one at
  // a time without an injector instance.
  @InjectedFieldSignature("com.belvovio.digitaldnang.view.ChangePinActivity.analyticsService")
  public static void injectAnalyticsService(ChangePinActivity instance,
      Bit4Analytics analyticsService) {
    instance.analyticsService = analyticsService;
  }

  @InjectedFieldSignature("com.belvovio.digitaldnang.view.ChangePinActivity.locationService")
  public static void injectLocationService(ChangePinActivity instance,
      Bit4LocationManager locationService) {
    instance.locationService = locationService;
  }

  @InjectedFieldSignature("com.belvovio.digitaldnang.view.ChangePinActivity.insertOperationUseCase")
  public static void injectInsertOperationUseCase(ChangePinActivity instance,
      InsertOperationUseCase insertOperationUseCase) {
    instance.insertOperationUseCase = insertOperationUseCase;
  }
}
