/*
 * Re-exposes CrashHandlerEntryPoint under a wrapper interface that adds no members.
 */
package com.belvovio.digitaldnang.di.modules;

public interface HiltWrapper_CrashHandlerEntryPoint extends CrashHandlerEntryPoint {
}
