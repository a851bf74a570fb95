/*
 * Implements the assisted factory by forwarding the two runtime arguments, the Context and the
 * WorkerParameters, to SmartcardActivationWorker_Factory, which adds the repository itself. The
 * static create() wraps one implementation object in a Provider that returns that same object on
 * every get().
 */
package com.belvovio.digitaldnang.view.smartcardactivation.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class SmartcardActivationWorker_AssistedFactory_Impl implements SmartcardActivationWorker_AssistedFactory {
  private final SmartcardActivationWorker_Factory delegateFactory;

  SmartcardActivationWorker_AssistedFactory_Impl(SmartcardActivationWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public SmartcardActivationWorker create(Context appContext, WorkerParameters params) {
    return delegateFactory.get(appContext, params);
  }

  public static Provider<SmartcardActivationWorker_AssistedFactory> create(
      SmartcardActivationWorker_Factory delegateFactory) {
    return InstanceFactory.create(new SmartcardActivationWorker_AssistedFactory_Impl(delegateFactory));
  }
}
