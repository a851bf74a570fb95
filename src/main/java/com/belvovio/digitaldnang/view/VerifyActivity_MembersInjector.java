/*
 * Sets VerifyActivity's analytics service field from a Provider. injectMembers() takes a fresh
 * get() on each call and passes it to a static setter that writes the field directly, which is why
 * that field must be package-visible.
 */
package com.belvovio.digitaldnang.view;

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
public final class VerifyActivity_MembersInjector implements MembersInjector<VerifyActivity> {
  private final Provider<Bit4Analytics> analyticsServiceProvider;

  public VerifyActivity_MembersInjector(Provider<Bit4Analytics> analyticsServiceProvider) {
    this.analyticsServiceProvider = analyticsServiceProvider;
  }

  public static MembersInjector<VerifyActivity> create(Provider<Bit4Analytics> analyticsServiceProvider) {
    return new VerifyActivity_MembersInjector(analyticsServiceProvider);
  }

  @Override
  public void injectMembers(VerifyActivity instance) {
    // One get() per injected instance. Whether the value is shared depends on the binding's scope.
    injectAnalyticsService(instance, analyticsServiceProvider.get());
  }

  @InjectedFieldSignature("com.belvovio.digitaldnang.view.VerifyActivity.analyticsService")
  public static void injectAnalyticsService(VerifyActivity instance, Bit4Analytics analyticsService) {
    // Direct assignment into the package-private field.
    instance.analyticsService = analyticsService;
  }
}
