/*
 * Binds the worker's assisted factory into a map of WorkerAssistedFactory entries keyed by the
 * worker's fully qualified class name. The key must match that name exactly for a lookup by it to
 * find this factory.
 */
package com.belvovio.digitaldnang.view.smartcardactivation.workers;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface SmartcardActivationWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.belvovio.digitaldnang.view.smartcardactivation.workers.SmartcardActivationWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      SmartcardActivationWorker_AssistedFactory factory);
}
