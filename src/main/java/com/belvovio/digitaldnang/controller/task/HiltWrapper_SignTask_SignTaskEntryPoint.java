package com.belvovio.digitaldnang.controller.task;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;

/**
 * Public wrapper of the package-private SignTask.SignTaskEntryPoint, so the activity component
 * (in another package) can implement it. Adds no members.
 */
@OriginatingElement(
    topLevelClass = SignTask.class
)
@InstallIn(ActivityComponent.class)
@EntryPoint
public interface HiltWrapper_SignTask_SignTaskEntryPoint extends SignTask.SignTaskEntryPoint {
}
