/*
 * Builds AlarmNotificationWorker instances directly from a Context and WorkerParameters. It holds
 * no injected dependencies and no state, so each create returns an empty factory.
 */
package com.belvovio.digitaldnang.controller.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

public final class AlarmNotificationWorker_Factory {
  /**
   * The assisted factory calls this instance entry point, which just delegates to the static
   * newInstance.
   */
  public AlarmNotificationWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance( appContext,  workerParams);
  }

  public static AlarmNotificationWorker_Factory create() {
    return new AlarmNotificationWorker_Factory();
  }

  public static AlarmNotificationWorker newInstance(Context appContext, WorkerParameters workerParams) {
    return new AlarmNotificationWorker(appContext, workerParams);
  }
}
