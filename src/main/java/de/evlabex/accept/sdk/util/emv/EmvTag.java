package de.evlabex.accept.sdk.util.emv;

/**
 * EMV Tag definition. Used for parsing EMV data.
 */
abstract public class EmvTag implements Comparable<EmvTag> {

    /**
     * Get the unique ID of this Tag.
     *
     * @return the ID
     */
    public abstract String getId();

    /**
     * Gets the value type of the EMVTag.
     *
     * @return the type of value of the EMVTag
     */
    public abstract TagValueType getValueType();

    /**
     * Gets the name to be displayed for a tag. It does not necessarily equals the ID in clear text - can be anything.
     *
     * @return the tag name
     */
    public abstract String getName();

    /**
     * Gets the description String of the EMVTag.
     *
     * @return the description of the EMVTag.
     */
    public abstract String getDescription();

    /**
     * Gets the TagType
     *
     * @return the tag type
     */
    @SuppressWarnings("unused")
    public abstract TagType getType();

    /**
     * Gets the TagClass
     *
     * @return the tag class
     */
    public abstract TagClass getTagClass();

    /**
     * Return the raw tag bytes
     *
     * @return the raw tag bytes as byte array
     */
    public abstract byte[] getTagBytes();

    /**
     * Set the string representation of the value of the tag.
     *
     * @param value the String to be set
     */
    public abstract void setStringValue(String value);

    /**
     * The string representation of the tag value.
     *
     * @return the value of the tag
     */
    public abstract String getStringValue();

    /**
     * Determine if tag is constructed or not.
     *
     * @return false if the tag is a PRIMITIVE, true otherwise
     */
    public abstract boolean isConstructed();


    /**
     * Returns the number of bytes required to store this tag
     */
    public abstract int getNumTagBytes();

    /**
     * Orders tags by the length of their ID, then by the ID itself.
     */
    @Override
    public int compareTo(EmvTag another) {
        // Shorter IDs sort first, so a one-byte tag such as "5A" comes before any two-byte tag
        // such as "9F02", whatever their hex values.
        Integer myLen = this.getId().length();
        Integer otherLen = another.getId().length();

        //noinspection UnnecessaryLocalVariable
        int ret = 0;
        if (myLen.equals(otherLen)) {
            // IDs of equal length use plain String order. That order is case-sensitive, so IDs
            // that differ only in hex letter case do not compare as equal.
            ret = this.getId().compareTo(another.getId());
        } else {
            ret = myLen.compareTo(otherLen);
        }
        return ret;
    }
}
