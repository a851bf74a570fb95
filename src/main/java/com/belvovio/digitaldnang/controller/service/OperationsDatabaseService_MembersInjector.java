/*
 * Dagger members injector that fills the historySynchronizer field of an OperationsDatabaseService
 * from a Provider. injectMembers pulls a value from the provider on every call and hands it to the
 * static setter. The setter assigns the field directly, so that field must stay visible within
 * this package.
 */
package com.belvovio.digitaldnang.controller.service;

import com.belvovio.historymanager.HistorySynchronizer;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class OperationsDatabaseService_MembersInjector implements MembersInjector<OperationsDatabaseService> {
  private final Provider<HistorySynchronizer> historySynchronizerProvider;

  public OperationsDatabaseService_MembersInjector(
      Provider<HistorySynchronizer> historySynchronizerProvider) {
    this.historySynchronizerProvider = historySynchronizerProvider;
  }

  public static MembersInjector<OperationsDatabaseService> create(
      Provider<HistorySynchronizer> historySynchronizerProvider) {
    return new OperationsDatabaseService_MembersInjector(historySynchronizerProvider);
  }

  @Override
  public void injectMembers(OperationsDatabaseService instance) {
    // Provider.get() is called for each injection, so whether instances share one synchronizer
    // depends on how the provider is scoped.
    injectHistorySynchronizer(instance, historySynchronizerProvider.get());
  }

  public static void injectHistorySynchronizer(OperationsDatabaseService instance,
      HistorySynchronizer historySynchronizer) {
    instance.historySynchronizer = historySynchronizer;
  }
}
