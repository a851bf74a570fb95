/*
 * Builds SmartcardActivationWorker instances from the Context and WorkerParameters given at call
 * time, plus a repository taken from the injected provider. It has no no-argument get(), so it is
 * reached through the assisted factory implementation, which passes both runtime values.
 * newInstance allows construction with a ready repository.
 */
package com.belvovio.digitaldnang.view.smartcardactivation.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.belvovio.digitaldnang.view.smartcardactivation.repositories.SmartcardActivationRepository;

import javax.inject.Provider;

public final class SmartcardActivationWorker_Factory {
  private final Provider<SmartcardActivationRepository> repositoryProvider;

  public SmartcardActivationWorker_Factory(
      Provider<SmartcardActivationRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public SmartcardActivationWorker get(Context appContext, WorkerParameters params) {
    // A repository is fetched from the provider for every worker created.
    return newInstance(appContext, params, repositoryProvider.get());
  }

  public static SmartcardActivationWorker_Factory create(
      Provider<SmartcardActivationRepository> repositoryProvider) {
    return new SmartcardActivationWorker_Factory(repositoryProvider);
  }

  public static SmartcardActivationWorker newInstance(Context appContext, WorkerParameters params,
      SmartcardActivationRepository repository) {
    return new SmartcardActivationWorker(appContext, params, repository);
  }
}
