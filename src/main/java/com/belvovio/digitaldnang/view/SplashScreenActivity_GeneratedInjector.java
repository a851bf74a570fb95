/*
 * Entry point that injects the fields of a SplashScreenActivity.
 */
package com.belvovio.digitaldnang.view;

public interface SplashScreenActivity_GeneratedInjector {

    void injectSplashScreenActivity(SplashScreenActivity splashScreenActivity);
}
