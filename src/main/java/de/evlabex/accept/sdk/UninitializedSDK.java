/*
 * Unchecked, since it extends IllegalStateException. Its message holds the resource id only as a
 * number.
 */
package de.evlabex.accept.sdk;

/**
 * Thrown when the SDK has no context yet; it carries the id of the string resource that tells why, since there is
 * no context to read the text with.
 */
public class UninitializedSDK extends IllegalStateException {

    public UninitializedSDK(int messageResId) {
        super("AcceptSDK has no context (string resource " + messageResId + ")");
    }
}
