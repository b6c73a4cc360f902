/*
 * Decodes a terminal status report: one two-character alphanumeric field holds a code, which the
 * nested enum maps to a named step of card handling, application selection, PIN entry, amount
 * confirmation, currency selection or gratuity entry. getStatusValue resolves that code with a
 * fallback, and reactsToCancel sorts the resolved statuses into those that give true and those
 * that give false. The display methods read the same field by tag and append the matching enum
 * name to the field's text.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.Field;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.AlphaField;

public class Thyron_StatusReport_49 extends TerminalPacket {
 
    public static final int TAG_STATUS_STATUS = 49500;         

    /**
     * Each constant carries the two-character code the packet holds; the leading letter groups
     * them, from A for card handling to F for gratuity.
     */
    public enum StatusValue {
        CARD_ENTRY_PROMPTED("A0"),
        SMARTCARD_INSERTED("A1"),
        SMARTCARD_REMOVE_PROMPTED("A2"),
        SMARTCARD_REMOVED("A3"),
        CARD_ENTRY_BYPASSED("A4"),
        CARD_ENTRY_TIMED_OUT("A5"),
        CARD_ENTRY_ABORTED("A6"),
        CARD_SWIPED("A7"),
        CARD_SWIPE_ERROR("A8"),
        CONTACTLESS_CARD_TAPPED("A9"),
        CONTACTLESS_CARD_ERROR("AA"),
        PLEASE_FOLLOW_SCREEN_INSTRUCTIONS("AB"),
        INSERT_OR_SWIPE_FOR_CONTACTLESS("AC"),
        APPLICATION_SELECTION_STARTED("B0"),
        APPLICATION_SELECTION_COMPLETED("B1"),
        PIN_ENTRY_STARTED("C0"),
        PIN_ENTRY_COMPLETED("C1"),
        PIN_ENTRY_ABORTED("C2"),
        PIN_ENTRY_BYPASSED("C3"),
        PIN_ENTRY_TIMED_OUT("C4"),
        LAST_PIN_ENTRY("C5"),
        AMOUNT_CONFIRMATION_STARTED("D0"),
        AMOUNT_CONFIRMATION_COMPLETED("D1"),
        AMOUNT_CONFIRMATION_ABORTED("D2"),
        AMOUNT_CONFIRMATION_BYPASSED("D3"),
        AMOUNT_CONFIRMATION_TIMED_OUT("D4"),
        DCC_SELECTION_STARTED("E0"),
        DCC_CARDHOLDER_CURRENCY_SELECTED("E1"),
        DCC_CARDHOLDER_CURRENCY_NOT_SELECTED("E2"),
        DCC_SELECTION_TIMED_OUT("E3"),
        GRATUITY_ENTRY_STARTED("F0"),
        GRATUITY_ENTERED("F1"),
        GRATUITY_NOT_ENTERED("F2"),
        GRATUITY_ENTRY_TIMED_OUT("F3");
   
        
        /**
         * Compared ignoring case in from, so "ab" finds the same constant as "AB".
         */
        String hex;
        
        
     private StatusValue(String hex){

       this.hex = hex;
      
    }
        /**
         * Scans all constants in declaration order and returns the first whose code equals the
         * input, ignoring case.
         */
        public static StatusValue from(String hex){
            
            for (StatusValue status : StatusValue.values()) {
                if (status.hex.equalsIgnoreCase(hex)) {
                    return status;
                }
            }


            // Null for an unknown code and also for a null input, because equalsIgnoreCase(null)
            // is false; both callers below check for null.
            return null;
        }
     }

    public Thyron_StatusReport_49(byte[] bytes) {

        super(bytes, PacketType.Thyron_StatusReport,false);
    }

    @Override
    public void buildData() {

        // Two characters wide, which matches the length of every code in StatusValue.
        addField(new AlphaField(TAG_STATUS_STATUS, 2));

    }

    public StatusValue getStatusValue() {

        StatusValue sValue = StatusValue.from(getString(TAG_STATUS_STATUS));

        // An unknown or missing code is reported as PLEASE_FOLLOW_SCREEN_INSTRUCTIONS, so this
        // never returns null; for example, "ZZ" yields that value.
        return sValue!=null ? sValue : StatusValue.PLEASE_FOLLOW_SCREEN_INSTRUCTIONS;
    }

    public boolean reactsToCancel() {

        StatusValue sValue = getStatusValue();

            // Returns true for these thirteen statuses and false for every other status, such as
            // PIN_ENTRY_COMPLETED or CARD_ENTRY_TIMED_OUT. Because of the fallback in
            // getStatusValue, an unknown code also gives true.
            if (sValue == StatusValue.CARD_ENTRY_PROMPTED ||
                    sValue == StatusValue.INSERT_OR_SWIPE_FOR_CONTACTLESS ||
                    sValue == StatusValue.PLEASE_FOLLOW_SCREEN_INSTRUCTIONS||
                    sValue == StatusValue.SMARTCARD_INSERTED ||
                    sValue == StatusValue.SMARTCARD_REMOVE_PROMPTED ||
                    sValue == StatusValue.CARD_SWIPED ||
                    sValue == StatusValue.CARD_SWIPE_ERROR ||
                    sValue == StatusValue.APPLICATION_SELECTION_STARTED ||
                    sValue == StatusValue.APPLICATION_SELECTION_COMPLETED ||
                    sValue == StatusValue.PIN_ENTRY_STARTED ||
                    sValue == StatusValue.AMOUNT_CONFIRMATION_STARTED ||
                    sValue == StatusValue.DCC_SELECTION_STARTED ||
                    sValue == StatusValue.GRATUITY_ENTRY_STARTED)
                    
                    return true;
                
            else

                return false;
    }

    @Override
    public String getTagStringCode(int tag) {
        String result = "";
        switch (tag) {
            case TAG_STATUS_STATUS:
                result = "STATUS";
                break;

            default:
                result = super.getTagStringCode(tag);
                break;
        }
        return result;

    }

    @Override
    public String getValueDescriptionForTag(String value, int tag) {
        String result = "";
        switch (tag) {
            case TAG_STATUS_STATUS:
                // Unlike getStatusValue, there is no fallback here: an unknown code gives an empty
                // description, and a known one gives a space plus the constant name, for example
                // "C0" becomes " PIN_ENTRY_STARTED".
                StatusValue tmp = StatusValue.from(value);
                result = tmp!=null ? " " + tmp.name() : "";
                break;

            default:
                // Other tags get an empty string here and are not passed on to the parent class.
                result = "";
                break;
        }

        return result;
    }

    @Override
    public String getSimpleValueOfMessageForDisplay() {

        for (Field<?> field : this.fields) {
            switch (field.getTag()) {
                case TAG_STATUS_STATUS:
                    // Returns at the first status field, joining the field's text with the
                    // description built from that same text; with no status field, the result is
                    // empty.
                    return field.toString() + getValueDescriptionForTag(field.toString(), field.getTag());
                default:
                    break;
            }
        }
        return "";
    }

}
