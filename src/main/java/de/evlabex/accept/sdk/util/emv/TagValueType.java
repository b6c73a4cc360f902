package de.evlabex.accept.sdk.util.emv;

/**
 * Predefined value types of tags.
 */
public enum TagValueType {
    /**
     * signifies a value which must be regarded as binary only.
     */
    BINARY,
    /**
     * signifies a tag whose value is constructed only of digits.
     */
    NUMERIC,
    /**
     * signifies a tag whose value is a string of characters.
     */
    TEXT,
    /**
     * Signifies a value which may be binary/numeric or textual.
     * This implies that the byte values in the value can be anything
     */
    MIXED,
    /**
     * Signifies a DOL tag
     */
    DOL,
    /**
     * Signifies a tag whose value is constructed of other tags.
     */
    TEMPLATE,
}
