/*
 * Hands KeyModule's view-model key string to Dagger. create always returns the single instance
 * held in InstanceHolder, built on first access. get() and provide() both return
 * KeyModule.provide() after a null check.
 */
package com.belvovio.digitaldnang.view.signatures;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MultiSignaturesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static MultiSignaturesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(MultiSignaturesViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final MultiSignaturesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MultiSignaturesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
