/*
 * Exposes KeyModule.provide as a Dagger Factory<String>. get() and the static provide() both
 * return the view model's key, which Preconditions checks is non-null, and create() always hands
 * out the single INSTANCE.
 */
package com.belvovio.digitaldnang.view.viewmodels;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class FilePreviewViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static FilePreviewViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(FilePreviewViewModel_HiltModules.KeyModule.provide());
  }

  // INSTANCE is built when create() first loads this holder, and class initialisation runs once
  // even when threads race.
  private static final class InstanceHolder {
    private static final FilePreviewViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FilePreviewViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
