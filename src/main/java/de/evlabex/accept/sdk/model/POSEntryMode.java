/*
 * Builds a three-character POS entry mode code from a two-character mode followed by a
 * one-character PIN entry capability. usingMode creates the instance and withPINEntryMode chains
 * onto it. Any part that is not set stays at its unspecified value.
 */
package de.evlabex.accept.sdk.model;

/**
 * Helper class which builds a {@link POSEntryMode} for payment processing.
 */
public class POSEntryMode {

    /**
     * Each constant's code forms the first two characters of the entry mode.
     */
    public enum Mode {
        UNSPECIFIED("00"),
        MANUAL_ENTRY("01"),
        MAGNETIC_STRIPE_NO_UNALTERED_CONTENT("02"),
        BAR_CODE("03"),
        OCR_MICR_READ("04"),
        AUTO_ENTRY_VIA_CHIP("05"),
        AUTO_ENTRY_VIA_CONTACTLESS("07"),
        FALLBACK_MANUAL_ENTRY("79"),
        FALLBACK_MAGNETIC_STRIPE("80"),
        MAGNETIC_STRIPE_PRESENT_UNALTERED_CONTENT("90"),
        CONTACLESS_MAGNETIC_STRIP("91");

        private final String value;

        Mode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Each constant's code forms the third character of the entry mode.
     */
    public enum PINEntry {
        UNSPECIFIED_OR_UNKNOWN("0"),
        CAPABLE("1"),
        NOT_CAPABLE("2"),
        EMV_AND_PIN_CAPABLE("3"),
        EMV_CAPABLE("4"),
        PINPAD_NOT_OPERATIVE("8");

        private final String value;

        PINEntry(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private Mode mode = Mode.UNSPECIFIED;
    private PINEntry pinEntry = PINEntry.UNSPECIFIED_OR_UNKNOWN;

    /**
     * A null mode is accepted here, but getEntryMode then throws NullPointerException.
     */
    public static POSEntryMode usingMode(Mode mode) {
        POSEntryMode pos = new POSEntryMode();
        pos.mode = mode;
        return pos;
    }

    /**
     * Changes this instance and returns it, which allows chaining.
     */
    public POSEntryMode withPINEntryMode(PINEntry pinEntry) {
        this.pinEntry = pinEntry;
        return this;
    }

    public String getEntryMode() {
        // Mode comes first, then PIN entry. For example, AUTO_ENTRY_VIA_CHIP with
        // EMV_AND_PIN_CAPABLE gives "053"; if no PIN entry was set, the code ends in "0".
        return mode.getValue() + pinEntry.getValue();
    }
}
