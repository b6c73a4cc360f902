package de.evlabex.accept.sdk.util.emv;

/**
 * Predefined EMV tag classes.
 */
public enum TagClass {UNIVERSAL, APPLICATION, CONTEXT_SPECIFIC, PRIVATE}
