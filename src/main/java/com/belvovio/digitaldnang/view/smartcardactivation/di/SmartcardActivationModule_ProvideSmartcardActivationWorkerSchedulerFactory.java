/*
 * Supplies the SmartcardActivationWorkerScheduler, which needs no inputs, by calling the module's
 * INSTANCE. create() returns one lazily built factory, and the static method throws
 * NullPointerException if the module returns null.
 */
package com.belvovio.digitaldnang.view.smartcardactivation.di;

import com.belvovio.digitaldnang.view.smartcardactivation.SmartcardActivationWorkerScheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SmartcardActivationModule_ProvideSmartcardActivationWorkerSchedulerFactory implements Factory<SmartcardActivationWorkerScheduler> {
  @Override
  public SmartcardActivationWorkerScheduler get() {
    return provideSmartcardActivationWorkerScheduler();
  }

  public static SmartcardActivationModule_ProvideSmartcardActivationWorkerSchedulerFactory create(
      ) {
    return InstanceHolder.INSTANCE;
  }

  public static SmartcardActivationWorkerScheduler provideSmartcardActivationWorkerScheduler() {
    // Each call asks the module again, so whether the scheduler is shared depends on the module
    // method, not on this factory.
    return Preconditions.checkNotNullFromProvides(SmartcardActivationModule.INSTANCE.provideSmartcardActivationWorkerScheduler());
  }

  private static final class InstanceHolder {
    /**
     * Built on first access to InstanceHolder, that is, on the first create() call.
     */
    private static final SmartcardActivationModule_ProvideSmartcardActivationWorkerSchedulerFactory INSTANCE = new SmartcardActivationModule_ProvideSmartcardActivationWorkerSchedulerFactory();
  }
}
