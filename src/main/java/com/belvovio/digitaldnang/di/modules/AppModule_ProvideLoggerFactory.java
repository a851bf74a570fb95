/*
 * Dagger factory for the BitLogger binding. get and the static provideLogger both call
 * AppModule.INSTANCE.provideLogger, and checkNotNullFromProvides rejects a null result. The
 * factory holds no state, so create hands out one shared instance.
 */
package com.belvovio.digitaldnang.di.modules;

import com.belvovio.digitaldnang.core.logger.BitLogger;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AppModule_ProvideLoggerFactory implements Factory<BitLogger> {
  @Override
  public BitLogger get() {
    return provideLogger();
  }

  public static AppModule_ProvideLoggerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static BitLogger provideLogger() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideLogger());
  }

  // Holder class: INSTANCE is built on the first call to create, and class initialization makes it
  // a single instance across threads.
  private static final class InstanceHolder {
    private static final AppModule_ProvideLoggerFactory INSTANCE = new AppModule_ProvideLoggerFactory();
  }
}
