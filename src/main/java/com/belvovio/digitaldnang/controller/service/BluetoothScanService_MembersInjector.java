/*
 * Dagger members injector that copies the crash and location services from their providers into
 * BluetoothScanService's package-visible fields. Every injectMembers call asks each provider for a
 * value, then assigns crashService before locationService. The assignment goes through static
 * setters, which the @InjectedFieldSignature annotations tie to the field names.
 */
package com.belvovio.digitaldnang.controller.service;

import com.belvovio.bms.bit4crash.Bit4Crash;
import com.belvovio.bms.bit4locationmanager.Bit4LocationManager;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BluetoothScanService_MembersInjector implements MembersInjector<BluetoothScanService> {
  private final Provider<Bit4Crash> crashServiceProvider;

  private final Provider<Bit4LocationManager> locationServiceProvider;

  public BluetoothScanService_MembersInjector(Provider<Bit4Crash> crashServiceProvider,
      Provider<Bit4LocationManager> locationServiceProvider) {
    this.crashServiceProvider = crashServiceProvider;
    this.locationServiceProvider = locationServiceProvider;
  }

  // Static factory that does nothing beyond calling the constructor.
  public static MembersInjector<BluetoothScanService> create(
      Provider<Bit4Crash> crashServiceProvider,
      Provider<Bit4LocationManager> locationServiceProvider) {
    return new BluetoothScanService_MembersInjector(crashServiceProvider, locationServiceProvider);
  }

  @Override
  public void injectMembers(BluetoothScanService instance) {
    injectCrashService(instance, crashServiceProvider.get());
    injectLocationService(instance, locationServiceProvider.get());
  }

  @InjectedFieldSignature("com.belvovio.digitaldnang.controller.service.BluetoothScanService.crashService")
  public static void injectCrashService(BluetoothScanService instance, Bit4Crash crashService) {
    // Direct assignment works because the field has package access and this class is in the same
    // package.
    instance.crashService = crashService;
  }

  @InjectedFieldSignature("com.belvovio.digitaldnang.controller.service.BluetoothScanService.locationService")
  public static void injectLocationService(BluetoothScanService instance,
      Bit4LocationManager locationService) {
    instance.locationService = locationService;
  }
}
