package com.ironsource.adqualitysdk.sdk.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registered settings by name and the running trackers by node key
 */
public final class Storage {
/**
 * A plain HashMap, written only through the synchronized register.
 */
private final Map<String, Settings> settings = new HashMap<String, Settings>();
/**
 * A concurrent map, because Tracker.stop removes entries without taking the Storage lock.
 */
private final Map<String, Tracker> records = new ConcurrentHashMap<String, Tracker>();

public final synchronized void register(String name, Settings settings) {
    this.settings.put(name, settings);
}

/**
 * @return the live map of node key to tracker
 */
public final Map<String, Tracker> getRecords() {
    return records;
}
}
