/*
 * Settings of one tracked app, fixed at construction. Tracker dispatches an event only while
 * isEnabled is true, so trackers built with disabled settings pass nothing on.
 */
package com.ironsource.adqualitysdk.sdk.internal;

/**
 * Settings of the tracked app
 */
public final class Settings {
private final boolean enabled;
private final String packageName;
private final String version;

public Settings(boolean enabled, String packageName, String version) {
    this.enabled = enabled;
    this.packageName = packageName;
    this.version = version;
}

public final boolean isEnabled() {
    return enabled;
}

public final String getPackageName() {
    return packageName;
}

public final String getVersion() {
    return version;
}
}
