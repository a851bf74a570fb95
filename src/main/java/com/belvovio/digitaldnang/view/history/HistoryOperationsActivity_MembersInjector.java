/*
 * Fills two fields of a HistoryOperationsActivity, the crash service and the history manager, by
 * pulling one object from each stored Provider and assigning it directly. Providers are kept from
 * construction and reused on every injectMembers call. The static inject methods each set one
 * field and can be used on their own.
 */
package com.belvovio.digitaldnang.view.history;

import com.belvovio.bms.bit4crash.Bit4Crash;
import com.belvovio.digitaldnang.controller.manager.HistoryManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HistoryOperationsActivity_MembersInjector implements MembersInjector<HistoryOperationsActivity> {
  private final Provider<Bit4Crash> crashServiceProvider;

  private final Provider<HistoryManager> historyManagerProvider;

  public HistoryOperationsActivity_MembersInjector(Provider<Bit4Crash> crashServiceProvider,
      Provider<HistoryManager> historyManagerProvider) {
    this.crashServiceProvider = crashServiceProvider;
    this.historyManagerProvider = historyManagerProvider;
  }

  public static MembersInjector<HistoryOperationsActivity> create(
      Provider<Bit4Crash> crashServiceProvider, Provider<HistoryManager> historyManagerProvider) {
    return new HistoryOperationsActivity_MembersInjector(crashServiceProvider, historyManagerProvider);
  }

  /**
   * The crash service is set before the history manager; if the crash provider throws,
   * historyManager is left unassigned.
   */
  @Override
  public void injectMembers(HistoryOperationsActivity instance) {
    injectCrashService(instance, crashServiceProvider.get());
    injectHistoryManager(instance, historyManagerProvider.get());
  }

  public static void injectCrashService(HistoryOperationsActivity instance, Bit4Crash crashService) {
    instance.crashService = crashService;
  }

  public static void injectHistoryManager(HistoryOperationsActivity instance,
      HistoryManager historyManager) {
    instance.historyManager = historyManager;
  }
}
