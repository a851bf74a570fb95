package com.belvovio.digitaldnang;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * The Hilt entry point through which the singleton component injects the application.
 */
@OriginatingElement(
    topLevelClass = DigitalDNAApplication.class
)
@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
public interface DigitalDNAApplication_GeneratedInjector {
  void injectDigitalDNAApplication(DigitalDNAApplication digitalDNAApplication);
}
