/*
 * Declares a Dagger assisted factory that builds AlarmNotificationWorker from a Context and
 * WorkerParameters supplied at run time.
 */
package com.belvovio.digitaldnang.controller.workers;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface AlarmNotificationWorker_AssistedFactory extends WorkerAssistedFactory<AlarmNotificationWorker> {
}
