/*
 * The enum maps two-digit host response codes to text for the user. Each constant's name is "R"
 * plus its code, so valueOf("R" + code) finds the constant for a received code, and an unlisted
 * code throws IllegalArgumentException.
 */
package com.pnsol.sdk.enums;

/**
 * ISO 8583 response codes of the host: constant "R" + code, {@link #toString()} is the text for the user.
 */
public enum ResponseCodeEnum {

    R00("00", "Approved"),
    R01("01", "Refer to card issuer"),
    R03("03", "Invalid merchant"),
    R05("05", "Do not honour"),
    R12("12", "Invalid transaction"),
    R13("13", "Invalid amount"),
    R14("14", "Invalid card number"),
    R51("51", "Insufficient funds"),
    R54("54", "Expired card"),
    R55("55", "Incorrect PIN"),
    R57("57", "Transaction not permitted to cardholder"),
    R58("58", "Transaction not permitted to terminal"),
    R61("61", "Exceeds withdrawal amount limit"),
    R91("91", "Issuer or switch inoperative"),
    R96("96", "System malfunction");

    /**
     * The code is kept as a String so that leading zeros stay, for example "00" rather than 0.
     */
    private final String code;
    private final String text;

    ResponseCodeEnum(String code, String text) {
        this.code = code;
        this.text = text;
    }

    /**
     * For example, R51 gives "51" here, and its toString() gives "Insufficient funds".
     */
    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return text;
    }
}
