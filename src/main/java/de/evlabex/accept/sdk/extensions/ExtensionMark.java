package de.evlabex.accept.sdk.extensions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * You have to define which AcceptSDK version this extension was build for
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ExtensionMark {
    /**
     * Read at runtime through reflection, since retention is RUNTIME.
     */
    String UUID();
}
