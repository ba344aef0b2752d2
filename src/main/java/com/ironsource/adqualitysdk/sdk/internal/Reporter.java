package com.ironsource.adqualitysdk.sdk.internal;

/**
 * Reporter of the SDK, held by the SessionManager
 */
public final class Reporter {
}
