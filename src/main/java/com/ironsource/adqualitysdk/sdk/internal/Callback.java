package com.ironsource.adqualitysdk.sdk.internal;

/**
 * Work handed to {@link ThreadHelper}
 */
public interface Callback {
/**
 * Runs later on the main thread when posted through ThreadHelper.
 */
void run();
}
