/*
 * Declares the assisted factory type that creates SmartcardActivationWorker from a Context and
 * WorkerParameters, through WorkerAssistedFactory.
 */
package com.belvovio.digitaldnang.view.smartcardactivation.workers;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface SmartcardActivationWorker_AssistedFactory extends WorkerAssistedFactory<SmartcardActivationWorker> {
}
