/*
 * Declares the one method a component implements to inject LastPositionActivity.
 */
package com.belvovio.digitaldnang.view.lastposition;

public interface LastPositionActivity_GeneratedInjector {
  void injectLastPositionActivity(LastPositionActivity lastPositionActivity);
}
