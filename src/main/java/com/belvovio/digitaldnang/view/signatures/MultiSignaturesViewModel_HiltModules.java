/*
 * Registers MultiSignaturesViewModel with Hilt, keyed by its fully qualified class name.
 * BindsModule, installed in the view-model component, puts the view model into Hilt's view-model
 * map under that key. KeyModule, installed in the activity-retained component, adds the same
 * string to the key set. The two strings must stay identical for the view model to be found.
 */
package com.belvovio.digitaldnang.view.signatures;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class MultiSignaturesViewModel_HiltModules {
  private MultiSignaturesViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.belvovio.digitaldnang.view.signatures.MultiSignaturesViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(MultiSignaturesViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.belvovio.digitaldnang.view.signatures.MultiSignaturesViewModel";
    }
  }
}
