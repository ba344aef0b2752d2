package com.ironsource.adqualitysdk.sdk.internal;

/**
 * The chain from a descriptor up to its top parent
 */
public final class ResultNode {
private final Descriptor descriptor;
/**
 * Null for a top descriptor.
 */
private final ResultNode parentNode;

public ResultNode(Descriptor descriptor, ResultNode parentNode) {
    this.descriptor = descriptor;
    this.parentNode = parentNode;
}

public final String getKey() {
    // Throws NullPointerException if the node was built with a null descriptor.
    return descriptor.getKey();
}

/**
 * @return the node of the parent descriptor, null at the top
 */
public final ResultNode getParentNode() {
    return parentNode;
}
}
