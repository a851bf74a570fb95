/*
 * Hilt entry point, installed in the activity component, through which ChangePinActivity gets its
 * fields injected.
 */
package com.belvovio.digitaldnang.view;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface ChangePinActivity_GeneratedInjector {
  void injectChangePinActivity(ChangePinActivity changePinActivity);
}
