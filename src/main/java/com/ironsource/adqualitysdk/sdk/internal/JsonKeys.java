/*
 * Names of the JSON fields the bridge writes, kept as constants; the private constructor stops the
 * class from being created.
 */
package com.ironsource.adqualitysdk.sdk.internal;

/**
 * Keys of the JSON the bridge writes
 */
final class JsonKeys {
static final String referrerKey = "referrer";
static final String deviceInfoKey = "deviceInfo";
static final String campaignIdKey = "campaignId";
static final String clickIdKey = "clickId";
static final String sessionIdKey = "sessionId";
static final String payloadKey = "payload";

private JsonKeys() {
}
}
