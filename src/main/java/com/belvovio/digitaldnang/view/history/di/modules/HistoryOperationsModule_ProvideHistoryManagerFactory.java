/*
 * Supplies a HistoryManager from the module's no-argument provideHistoryManager, with a null
 * check. The factory needs no inputs and holds no state, so create always returns the same shared
 * instance. Each get() still calls the module, so this class alone does not make the manager a
 * singleton.
 */
package com.belvovio.digitaldnang.view.history.di.modules;

import com.belvovio.digitaldnang.controller.manager.HistoryManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HistoryOperationsModule_ProvideHistoryManagerFactory implements Factory<HistoryManager> {
  @Override
  public HistoryManager get() {
    return provideHistoryManager();
  }

  public static HistoryOperationsModule_ProvideHistoryManagerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static HistoryManager provideHistoryManager() {
    return Preconditions.checkNotNullFromProvides(HistoryOperationsModule.INSTANCE.provideHistoryManager());
  }

  /**
   * Lazily built on the first create() call through Java class initialization, which is
   * thread-safe without locking.
   */
  private static final class InstanceHolder {
    private static final HistoryOperationsModule_ProvideHistoryManagerFactory INSTANCE = new HistoryOperationsModule_ProvideHistoryManagerFactory();
  }
}
