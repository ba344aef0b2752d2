package com.ironsource.adqualitysdk.sdk.internal;

/**
 * Session kind sent by the SDK's JavaScript side as a number
 */
final class Session2 {
private final int value;

private Session2(int value) {
    this.value = value;
}

static Session2 fromValue(int value) {
    return new Session2(value);
}

/**
 * @return the text the JSON carries for this value
 */
final String getReferrer() {
    return String.valueOf(value);
}
}
