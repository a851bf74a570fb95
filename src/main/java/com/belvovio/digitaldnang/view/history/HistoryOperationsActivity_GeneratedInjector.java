/*
 * Declares the one method a component calls to fill a HistoryOperationsActivity's injected fields.
 */
package com.belvovio.digitaldnang.view.history;

public interface HistoryOperationsActivity_GeneratedInjector {
  void injectHistoryOperationsActivity(
      HistoryOperationsActivity historyOperationsActivity);
}
