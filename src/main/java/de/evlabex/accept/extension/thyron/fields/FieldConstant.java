/*
 * ASCII control bytes that frame and separate packet fields, plus lookups from a constant, or from
 * a packet field tag, to its byte value.
 */
package de.evlabex.accept.extension.thyron.fields;

import de.evlabex.accept.extension.thyron.BasePacket;

public enum FieldConstant {
    STX(0x02),
    ETX(0x03),
    EOT(0x04),
    ENQ(0x05),
    ACK(0x06),
    NAK(0x15),
    FS(0x1C),
    US(0x1F);

    final byte value;

    FieldConstant(int value) {
        this.value = (byte) value;
    }

    public byte getValue() {
        return this.value;
    }

    /**
     * The switch covers all eight constants and returns the same byte the constructor stored; the
     * -1 after it is reached only when no case matches.
     */
    public static byte getValue(FieldConstant cnst) {

        switch (cnst) {
            case ACK:
                return 0x06;
            case ENQ:
                return 0x05;
            case EOT:
                return 0x04;
            case ETX:
                return 0x03;
            case FS:
                return 0x1C;
            case NAK:
                return 0x15;
            case STX:
                return 0x02;
            case US:
                return 0x1F;

        }
        return -1;
    }

    // maps a field tag to the control byte it stands for
    public static byte getValue(int fieldTag) {
        // Only the five tags listed map to a byte, and any other tag yields -1, which as a byte is
        // 0xFF. RawField compares received bytes against this result.
        switch (fieldTag) {
            case BasePacket.TAG_BASE_FS:
                return FS.value();
            case BasePacket.TAG_BASE_US:
                return US.value();
            case BasePacket.TAG_BASE_ETX:
                return ETX.value();
            case BasePacket.TAG_BASE_ENQ:
                return ENQ.value();
            case BasePacket.TAG_BASE_STX:
                return STX.value();
        }
        return -1;
    }

    public byte value() {
        return getValue(this);
    }

}
