/*
 * Holds the SDK's config in final fields set once by the constructor. The getters hand back the
 * very objects it was given, so the session, storage, descriptor map and value table are shared
 * with the caller, not copied. lookupValue is the only method that does work: it reads the value
 * table by key.
 */
package com.ironsource.adqualitysdk.sdk.internal;

import java.util.Map;

/**
 * The SDK's stored config: session, tracked descriptors, identifiers and a value table
 */
public final class ConfigRepository {
private final Session session;
private final Storage storage;
/**
 * Nothing here checks that a map key matches its Descriptor's own getKey; the test fills both with
 * the same text.
 */
private final Map<String, Descriptor> descriptors;
private final String appKey;
private final String userId;
private final String placement;
private final String versionName;
private final String deviceId;
private final Map<String, String> values;

public ConfigRepository(Session session, Storage storage, Map<String, Descriptor> descriptors,
                        String appKey, String userId, String placement, String versionName,
                        String deviceId, Map<String, String> values) {
    this.session = session;
    this.storage = storage;
    this.descriptors = descriptors;
    this.appKey = appKey;
    this.userId = userId;
    this.placement = placement;
    this.versionName = versionName;
    this.deviceId = deviceId;
    this.values = values;
}

public final Session getSession() {
    return session;
}

public final Storage getStorage() {
    return storage;
}

/**
 * descriptors by key
 */
public final Map<String, Descriptor> getDescriptors() {
    return descriptors;
}

public final String getAppKey() {
    return appKey;
}

public final String getUserId() {
    return userId;
}

public final String getPlacement() {
    return placement;
}

public final String getVersionName() {
    return versionName;
}

public final String getDeviceId() {
    return deviceId;
}

/**
 * @return the value stored under key in the value table, null if none
 */
public final String lookupValue(String key) {
    // A key that is absent and a key mapped to null both give null, so callers can't tell them
    // apart.
    return values.get(key);
}
}
