package com.ironsource.adqualitysdk.sdk.internal;

import java.util.List;

/**
 * Handles the commands that the SDK's JavaScript side calls by name
 */
public interface CommandHandler {
/**
 * method is the name the JavaScript side calls. args are positional.
 */
Object execute(String method, List<Object> args, CallContext context);
}
