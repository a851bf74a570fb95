/*
 * Registers FilePreviewViewModel with Hilt in two parts. BindsModule puts the view model into the
 * ViewModelComponent's view model map under its class-name key. KeyModule adds the same key to a
 * string set in the ActivityRetainedComponent, which Hilt's factory uses to decide whether a
 * requested view model is one it builds.
 */
package com.belvovio.digitaldnang.view.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.codegen.OriginatingElement;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

/**
 * The StringKey on binds and the string returned by KeyModule.provide must both equal the view
 * model's fully qualified class name, or Hilt cannot find this view model.
 */
@OriginatingElement(
    topLevelClass = FilePreviewViewModel.class
)
public final class FilePreviewViewModel_HiltModules {
  /**
   * Private constructor: the class only groups the two modules and is never instantiated.
   */
  private FilePreviewViewModel_HiltModules() {
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.belvovio.digitaldnang.view.viewmodels.FilePreviewViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(FilePreviewViewModel vm);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.belvovio.digitaldnang.view.viewmodels.FilePreviewViewModel";
    }
  }
}
