package com.belvovio.digitaldnang.view;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * The Hilt entry point through which the activity component injects VerifyActivity.
 */
@OriginatingElement(
    topLevelClass = VerifyActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface VerifyActivity_GeneratedInjector {
  void injectVerifyActivity(VerifyActivity verifyActivity);
}
