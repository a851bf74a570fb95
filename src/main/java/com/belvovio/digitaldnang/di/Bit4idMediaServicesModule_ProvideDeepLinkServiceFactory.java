/*
 * Supplies Bit4DeepLink from the module singleton, which takes no inputs. This factory holds no
 * state, so one shared instance serves every create call.
 */
package com.belvovio.digitaldnang.di;

import com.belvovio.bms.bit4deeplink.Bit4DeepLink;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class Bit4idMediaServicesModule_ProvideDeepLinkServiceFactory implements Factory<Bit4DeepLink> {
  @Override
  public Bit4DeepLink get() {
    return provideDeepLinkService();
  }

  public static Bit4idMediaServicesModule_ProvideDeepLinkServiceFactory create() {
    // Returns the holder's single instance instead of allocating a new factory.
    return InstanceHolder.INSTANCE;
  }

  public static Bit4DeepLink provideDeepLinkService() {
    return Preconditions.checkNotNullFromProvides(Bit4idMediaServicesModule.INSTANCE.provideDeepLinkService());
  }

  /**
   * Initialization-on-demand holder: the factory is built the first time create touches this
   * class. The JVM's class-initialization lock ensures only one instance exists, even with
   * concurrent callers.
   */
  private static final class InstanceHolder {
    private static final Bit4idMediaServicesModule_ProvideDeepLinkServiceFactory INSTANCE = new Bit4idMediaServicesModule_ProvideDeepLinkServiceFactory();
  }
}
