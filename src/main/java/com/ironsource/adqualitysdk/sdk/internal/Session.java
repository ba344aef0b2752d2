/*
 * Wraps a session id; toString gives the bare id, which Dispatcher.Event prints.
 */
package com.ironsource.adqualitysdk.sdk.internal;

/**
 * The stored session
 */
public final class Session {
private final String id;

public Session(String id) {
    this.id = id;
}

@Override
public final String toString() {
    return id;
}
}
