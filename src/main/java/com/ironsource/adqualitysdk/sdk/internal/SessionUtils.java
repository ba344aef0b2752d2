package com.ironsource.adqualitysdk.sdk.internal;

/**
 * Holds the session in force for the SDK
 */
public final class SessionUtils {
private static Session current;

private SessionUtils() {
}

public static synchronized void applySession(Session session) {
    // Replaces the previous session. Passing null clears it.
    current = session;
}
}
