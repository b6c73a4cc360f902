/*
 * Holds one EMV tag definition built from raw identifier bytes or from a hex string. build derives
 * a hex ID, takes the primitive or constructed type from a bit of the first byte, and takes the
 * tag class from the two highest bits of that byte. Name, description and value type are stored as
 * given, while the string value can be changed later.
 */
package de.evlabex.accept.sdk.util.emv;

/**
 * EmvTag implementation.
 */
class TagImpl extends EmvTag {

    /**
     * The array passed in is stored and returned as is, so later changes to it show through
     * getTagBytes and getNumTagBytes.
     */
    private byte[] idBytes;
    private String id;
    private TagType tagType;
    private TagValueType tagValueType;
    private TagClass tagClass;
    private String name;
    private String stringValue;
    private String description;

    @Override
    public boolean isConstructed() {
        // Depends on the tag type set by build.
        return this.getTagType() == TagType.CONSTRUCTED;
    }

    @Override
    public byte[] getTagBytes() {
        return idBytes;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public TagType getType() {
        return this.getTagType();
    }

    @Override
    public TagValueType getValueType() {
        return this.tagValueType;
    }

    @Override
    public TagClass getTagClass() {
        return this.tagClass;
    }

    @Override
    public int getNumTagBytes() {
        return idBytes.length;
    }

    /**
     * tagId must hold at least one byte, because its first byte is read.
     */
    private void build(byte[] tagId, TagValueType tagValueType, String name, String description) {
        this.idBytes = tagId;
        this.id = EmvUtils.hexFromBytes(idBytes);
        this.name = name;
        this.description = description;
        this.tagValueType = tagValueType;
        if(EmvUtils.isBitSet(this.idBytes[0], 6)) {
            this.setTagType(TagType.CONSTRUCTED);
        } else {
            this.setTagType(TagType.PRIMITIVE);
        }

        // the two highest bits of the first tag byte hold the tag class
        byte classBits = (byte) ((this.idBytes[0] >>> 6) & 0x03);
        // The mask limits classBits to 0 through 3, so one of the four cases always matches; e.g.
        // a first byte of 0x5F (0101 1111) gives 01, which is APPLICATION.
        switch (classBits) {
            case 0:
                tagClass = TagClass.UNIVERSAL;
                break;
            case 1:
                tagClass = TagClass.APPLICATION;
                break;
            case 2:
                tagClass = TagClass.CONTEXT_SPECIFIC;
                break;
            case 3:
                tagClass = TagClass.PRIVATE;
                break;
            default:
                throw new RuntimeException("UNEXPECTED TAG CLASS: " + EmvUtils.byte2BinaryLiteral(classBits) + " " + EmvUtils.byteArrayToHexString(idBytes) + " " + name);
        }
    }

    /**
     * The hex string is converted to bytes with EmvUtils.fromHexString and then handled the same
     * way as in the byte constructor.
     */
    public TagImpl(String tagId, TagValueType tagValueType, String name, String description) {
        build(EmvUtils.fromHexString(tagId), tagValueType, name, description);
    }

    public TagImpl(byte[] tagId, TagValueType tagValueType, String name, String description) {
        build(tagId, tagValueType, name, description);
    }

    @Override
    public String toString() {
        return "EMV-TAG[" + getName() + "]";
    }

    @Override
    public String getId() {
        return id;
    }

    public TagType getTagType() {
        return tagType;
    }

    public void setTagType(TagType tagType) {
        this.tagType = tagType;
    }

    @Override
    public void setStringValue(String newValue) {
        stringValue = newValue;
    }

    @Override
    public String getStringValue() {
        return stringValue;
    }

}
