/*
 * Registers the worker's assisted factory in a Dagger map of worker factories.
 */
package com.belvovio.digitaldnang.controller.workers;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface AlarmNotificationWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.belvovio.digitaldnang.controller.workers.AlarmNotificationWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      AlarmNotificationWorker_AssistedFactory factory);
}
