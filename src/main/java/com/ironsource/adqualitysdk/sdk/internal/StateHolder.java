package com.ironsource.adqualitysdk.sdk.internal;

/**
 * Lock and counters of SessionManager's string decoder
 */
final class StateHolder {
/**
 * Static, so one lock and one pair of counters serve the whole process.
 */
static final Object lock = new Object();
static int key;
static int index;
}
