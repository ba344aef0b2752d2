package com.ironsource.adqualitysdk.sdk.internal;

import java.util.List;

/**
 * Tracks one node: hands its events to the dispatcher until stopped
 */
public final class Tracker {
private final SessionManager manager;
private final Dispatcher dispatcher;
private final Settings settings;
private final ResultNode node;
private final Storage storage;
/**
 * Volatile so that stop on one thread is seen by onEvent on another.
 */
private volatile boolean running = true;

public Tracker(SessionManager manager, Dispatcher dispatcher, Settings settings,
               ResultNode node, Storage storage) {
    this.manager = manager;
    this.dispatcher = dispatcher;
    this.settings = settings;
    this.node = node;
    this.storage = storage;
}

public final ResultNode getNode() {
    return node;
}

public final void onEvent(String name, List<Object> data) {
    if (running && settings.isEnabled()) {
        dispatcher.dispatch(node.getKey(), manager.getConfig(), name, data);
    }
}

/**
 * Stops tracking and removes this tracker's record from the storage
 */
public final void stop() {
    running = false;
    // Removes the record only if it still maps to this tracker, so a newer tracker under the same
    // key stays.
    storage.getRecords().remove(node.getKey(), this);
}
}
