package de.evlabex.accept.sdk.util.emv;

/**
 * Predefined types of tags.
 */
@SuppressWarnings("WeakerAccess")
public enum TagType {PRIMITIVE, CONSTRUCTED}
