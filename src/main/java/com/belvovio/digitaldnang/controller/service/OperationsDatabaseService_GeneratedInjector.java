/*
 * Hilt hook through which a component injects an OperationsDatabaseService's dependencies.
 */
package com.belvovio.digitaldnang.controller.service;

public interface OperationsDatabaseService_GeneratedInjector {
  void injectOperationsDatabaseService(OperationsDatabaseService operationsDatabaseService);
}
