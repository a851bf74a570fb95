/*
 * Registers HistoryOperationsViewModel with Hilt through two nested modules. BindsModule,
 * installed in ViewModelComponent, puts the view model into a map of ViewModel keyed by its fully
 * qualified class name. KeyModule, installed in ActivityRetainedComponent, adds the same name to
 * Hilt's view model key set. Both use the identical string, so renaming or moving the class means
 * updating both literals together.
 */
package com.belvovio.digitaldnang.view.history;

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

public final class HistoryOperationsViewModel_HiltModules {
    /**
     * The private constructor keeps this holder from being instantiated; it only groups the two
     * modules.
     */
    private HistoryOperationsViewModel_HiltModules() {
    }

    @dagger.Module
    @InstallIn(ViewModelComponent.class)
    public abstract static class BindsModule {
        private BindsModule() {
        }

        /**
         * Binds rather than Provides: Dagger reuses the view model's own injectable construction
         * and exposes it under the ViewModel type in the map.
         */
        @Binds
        @IntoMap
        @StringKey("com.belvovio.digitaldnang.view.history.HistoryOperationsViewModel")
        @HiltViewModelMap
        public abstract ViewModel binds(HistoryOperationsViewModel vm);
    }

    @dagger.Module
    @InstallIn(ActivityRetainedComponent.class)
    public static final class KeyModule {
        private KeyModule() {
        }

        /**
         * Contributes to a set, so each view model's module adds its own key without overwriting
         * the others.
         */
        @Provides
        @IntoSet
        @HiltViewModelMap.KeySet
        public static String provide() {
            return "com.belvovio.digitaldnang.view.history.HistoryOperationsViewModel";
        }
    }
}
