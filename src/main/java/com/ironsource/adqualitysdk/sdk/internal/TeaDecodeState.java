package com.ironsource.adqualitysdk.sdk.internal;

/**
 * Lock and counter of JsBridgeHandler's pair decoder
 */
final class TeaDecodeState {
/**
 * Static, so the lock and counter are shared by every caller in the process.
 */
static final Object lock = new Object();
static int index;
}
