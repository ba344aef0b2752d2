package com.ironsource.adqualitysdk.sdk.internal;

import java.util.List;

/**
 * Base of the bridges the SDK's JavaScript side calls
 */
public abstract class BaseBridge {
/**
 * @return the argument at index, as type
 */
protected static <T> T getArgument(List<Object> args, int index, Class<T> type) {
    // Throws ClassCastException on a wrong type and IndexOutOfBoundsException past the end. A null
    // argument passes through.
    return type.cast(args.get(index));
}
}
