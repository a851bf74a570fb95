/*
 * Assigns a Bit4Analytics to TimestampTypeSelectionActivity.analyticsService. The constructor
 * keeps only a Provider. Each injectMembers call asks that Provider for a value and writes it
 * through injectAnalyticsService, a static method that can also be called with a value already in
 * hand.
 */
package com.belvovio.digitaldnang.view.timestamp;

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
public final class TimestampTypeSelectionActivity_MembersInjector implements MembersInjector<TimestampTypeSelectionActivity> {
  private final Provider<Bit4Analytics> analyticsServiceProvider;

  public TimestampTypeSelectionActivity_MembersInjector(Provider<Bit4Analytics> analyticsServiceProvider) {
    this.analyticsServiceProvider = analyticsServiceProvider;
  }

  public static MembersInjector<TimestampTypeSelectionActivity> create(Provider<Bit4Analytics> analyticsServiceProvider) {
    return new TimestampTypeSelectionActivity_MembersInjector(analyticsServiceProvider);
  }

  @Override
  public void injectMembers(TimestampTypeSelectionActivity instance) {
    // Whether repeated calls get the same Bit4Analytics depends on the binding behind the
    // provider, not on this class.
    injectAnalyticsService(instance, analyticsServiceProvider.get());
  }

  @InjectedFieldSignature("com.belvovio.digitaldnang.view.timestamp.TimestampTypeSelectionActivity.analyticsService")
  public static void injectAnalyticsService(TimestampTypeSelectionActivity instance, Bit4Analytics analyticsService) {
    // A direct field write, so the field must be non-private and reachable from this package.
    instance.analyticsService = analyticsService;
  }
}
