/*
 * Supplies SignatureModeManager from SignatureModule's singleton instance, with no inputs. This
 * factory is stateless, so create always returns one shared instance. A null from the module is
 * rejected by checkNotNullFromProvides.
 */
package com.belvovio.digitaldnang.di.modules;

import com.belvovio.digitaldnang.view.managers.SignatureModeManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SignatureModule_ProvideSignatureModeManagerFactory implements Factory<SignatureModeManager> {
  @Override
  public SignatureModeManager get() {
    // Each get asks the module again; whether callers share one manager depends on the module.
    return provideSignatureModeManager();
  }

  public static SignatureModule_ProvideSignatureModeManagerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SignatureModeManager provideSignatureModeManager() {
    return Preconditions.checkNotNullFromProvides(SignatureModule.INSTANCE.provideSignatureModeManager());
  }

  /**
   * Initialization-on-demand holder; the JVM creates the shared factory once, on first access from
   * create.
   */
  private static final class InstanceHolder {
    private static final SignatureModule_ProvideSignatureModeManagerFactory INSTANCE = new SignatureModule_ProvideSignatureModeManagerFactory();
  }
}
