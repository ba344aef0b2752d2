package com.ironsource.adqualitysdk.sdk.internal;

/**
 * Context of a call from the SDK's JavaScript side
 */
public interface CallContext {
}
