package com.belvovio.digitaldnang.view.verifier.ui.home;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * The Hilt entry point through which the activity component injects VerifierHomeActivity.
 */
@OriginatingElement(
    topLevelClass = VerifierHomeActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface VerifierHomeActivity_GeneratedInjector {
  void injectVerifierHomeActivity(VerifierHomeActivity verifierHomeActivity);
}
