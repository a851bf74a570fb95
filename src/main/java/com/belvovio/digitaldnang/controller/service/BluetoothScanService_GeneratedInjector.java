/*
 * Hilt entry point, installed in the service component, that declares the method used to inject a
 * BluetoothScanService's fields.
 */
package com.belvovio.digitaldnang.controller.service;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(ServiceComponent.class)
public interface BluetoothScanService_GeneratedInjector {
  void injectBluetoothScanService(BluetoothScanService bluetoothScanService);
}
