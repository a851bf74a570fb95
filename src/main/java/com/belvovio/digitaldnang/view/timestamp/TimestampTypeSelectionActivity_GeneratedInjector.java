/*
 * Hilt_TimestampTypeSelectionActivity.inject() casts its activity component to this interface, so
 * the component must implement it, and calls injectTimestampTypeSelectionActivity with the
 * activity itself.
 */
package com.belvovio.digitaldnang.view.timestamp;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * The Hilt entry point through which the activity component injects TimestampTypeSelectionActivity.
 */
@OriginatingElement(
    topLevelClass = TimestampTypeSelectionActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface TimestampTypeSelectionActivity_GeneratedInjector {
  void injectTimestampTypeSelectionActivity(TimestampTypeSelectionActivity timestampTypeSelectionActivity);
}
