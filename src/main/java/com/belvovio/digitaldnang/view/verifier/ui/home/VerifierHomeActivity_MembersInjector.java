/*
 * Fills VerifierHomeActivity.analyticsService: injectMembers takes a Bit4Analytics from the
 * provider and passes it to the static injectAnalyticsService, which assigns the field directly.
 * The field therefore has to be non-private and visible from this package.
 */
package com.belvovio.digitaldnang.view.verifier.ui.home;

import com.belvovio.bms.bit4analytics.Bit4Analytics;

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
public final class VerifierHomeActivity_MembersInjector implements MembersInjector<VerifierHomeActivity> {
  private final Provider<Bit4Analytics> analyticsServiceProvider;

  public VerifierHomeActivity_MembersInjector(Provider<Bit4Analytics> analyticsServiceProvider) {
    this.analyticsServiceProvider = analyticsServiceProvider;
  }

  // Static factory matching the constructor; holding a Provider instead of an instance lets each
  // injectMembers call ask for the value afresh.
  public static MembersInjector<VerifierHomeActivity> create(Provider<Bit4Analytics> analyticsServiceProvider) {
    return new VerifierHomeActivity_MembersInjector(analyticsServiceProvider);
  }

  @Override
  public void injectMembers(VerifierHomeActivity instance) {
    injectAnalyticsService(instance, analyticsServiceProvider.get());
  }

  @InjectedFieldSignature("com.belvovio.digitaldnang.view.verifier.ui.home.VerifierHomeActivity.analyticsService")
  public static void injectAnalyticsService(VerifierHomeActivity instance, Bit4Analytics analyticsService) {
    instance.analyticsService = analyticsService;
  }
}
