/*
 * Supplies HistoryOperationsViewModel's key string to Dagger by delegating to KeyModule.provide
 * and rejecting a null result. The factory has no fields, so create hands back one shared instance
 * instead of building new ones.
 */
package com.belvovio.digitaldnang.view.history;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HistoryOperationsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static HistoryOperationsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws if provide returns null, so a missing key fails at injection
    // rather than later.
    return Preconditions.checkNotNullFromProvides(HistoryOperationsViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Holder class: by Java's class-initialization rules, INSTANCE is built on the first call to
   * create, once and thread-safely.
   */
  private static final class InstanceHolder {
    private static final HistoryOperationsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new HistoryOperationsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
