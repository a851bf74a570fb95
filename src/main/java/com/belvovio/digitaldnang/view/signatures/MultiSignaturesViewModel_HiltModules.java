package com.belvovio.digitaldnang.view.signatures;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class MultiSignaturesViewModel_HiltModules {
  private MultiSignaturesViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The map key must equal the string KeyModule.provide returns, so the view model can be found
     * by its class name.
     */
    @Binds
    @IntoMap
    @StringKey("com.belvovio.digitaldnang.view.signatures.MultiSignaturesViewModel")
    public abstract ViewModel binds(MultiSignaturesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.belvovio.digitaldnang.view.signatures.MultiSignaturesViewModel";
    }
  }
}
