package com.ironsource.adqualitysdk.sdk.internal;

/**
 * One tracked item of the config
 */
public final class Descriptor {
private final String key;
/**
 * Null marks a top descriptor. In the example, banner.click names banner here.
 */
private final String parentKey;
private final boolean disabled;

/**
 * @param parentKey key of the parent descriptor, null at the top
 */
public Descriptor(String key, String parentKey, boolean disabled) {
    this.key = key;
    this.parentKey = parentKey;
    this.disabled = disabled;
}

public final String getKey() {
    return key;
}

public final String getParentKey() {
    return parentKey;
}

public final boolean isDisabled() {
    return disabled;
}
}
