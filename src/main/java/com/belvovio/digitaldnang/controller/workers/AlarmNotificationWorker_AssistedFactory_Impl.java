/*
 * Implements the assisted-factory interface by forwarding each create call to an
 * AlarmNotificationWorker_Factory. The static create wraps one implementation in a Provider so the
 * component graph can hand it out.
 */
package com.belvovio.digitaldnang.controller.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class AlarmNotificationWorker_AssistedFactory_Impl implements AlarmNotificationWorker_AssistedFactory {
  private final AlarmNotificationWorker_Factory delegateFactory;

  AlarmNotificationWorker_AssistedFactory_Impl(AlarmNotificationWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public AlarmNotificationWorker create(Context context, WorkerParameters parameters) {
    // Both arguments pass straight through; the delegate builds a new worker on each call.
    return delegateFactory.get(context, parameters);
  }

  public static Provider<AlarmNotificationWorker_AssistedFactory> create(
      AlarmNotificationWorker_Factory delegateFactory) {
    // InstanceFactory hands back this same object on every get, so all consumers share one
    // assisted factory.
    return InstanceFactory.create(new AlarmNotificationWorker_AssistedFactory_Impl(delegateFactory));
  }
}
