package com.ironsource.adqualitysdk.sdk.internal;

/**
 * Lock and counters of JsBridgeHandler's table decoder
 */
final class DecodeState {
/**
 * Static fields, so one set of counters is shared by all callers and threads.
 */
static final Object lock = new Object();
static int length;
static int index;
}
