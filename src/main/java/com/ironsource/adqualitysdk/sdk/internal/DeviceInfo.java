package com.ironsource.adqualitysdk.sdk.internal;

/**
 * Device info sent by the SDK's JavaScript side as a number
 */
final class DeviceInfo {
private final int value;

private DeviceInfo(int value) {
    this.value = value;
}

static DeviceInfo fromValue(int value) {
    return new DeviceInfo(value);
}

/**
 * @return the text the JSON carries for this value
 */
final String getJsonValue() {
    // Written as plain decimal text, so 42 becomes "42" and a negative value keeps its minus sign.
    return String.valueOf(value);
}
}
