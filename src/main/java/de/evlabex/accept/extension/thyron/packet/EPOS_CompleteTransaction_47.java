/*
 * Defines packet 47 of type EPOS_CompleteTransaction, which carries one attendant-action code in a
 * LongField of size 1. Callers choose the code through setAttendantAction, which stores the enum's
 * integer under that tag. getTagStringCode and getValueDescriptionForTag turn the tag and its
 * stored string back into readable labels. Only tag names defer to the superclass for unknown
 * tags; value descriptions return an empty string instead.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.LongField;

@SuppressWarnings("WeakerAccess")
public class EPOS_CompleteTransaction_47 extends EPOSPacket {

    public static final int TAG_COMPLETETRANSACTION_Attendant_Action = 47000;

    public EPOS_CompleteTransaction_47() {
        super(PacketType.EPOS_CompleteTransaction, 47, true);
    }

    @Override
    public boolean hasResponse() {
        return false;
    }

    @Override
    public void buildData() {
        addField(new LongField(TAG_COMPLETETRANSACTION_Attendant_Action, 1));


    }


    /**
     * set what has to be executed after the transaction was finished
     */
    public void setAttendantAction(AttendantAction action) {
        // The code is stored as a long to go into the LongField built in buildData;
        // SIGNATURECHECK_REQUIRED, for example, is written as 1L. A null action throws here.
        setValue(TAG_COMPLETETRANSACTION_Attendant_Action, (long) action.getValue());
    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag) {
            case TAG_COMPLETETRANSACTION_Attendant_Action:
                return "Attendant_Action";
            default:
                return super.getTagStringCode(tag);
        }
    }


    /**
     * For the attendant-action tag, parses the value and returns the matching enum name with a
     * leading space; for example "2" gives " REFERRAL_NEEDED". Unparsable text, an unknown code
     * such as "7", and every other tag all give an empty string.
     */
    @Override
    public String getValueDescriptionForTag(String value, int tag) {
        switch (tag) {
            case TAG_COMPLETETRANSACTION_Attendant_Action:
                int code;
                try {
                    code = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    return "";
                }
                AttendantAction reason = AttendantAction.from(code);
                if (reason == null) return "";
                return " " + reason.name();

        }
        return "";
    }


    /**
     * Maps each attendant action to the integer stored in the packet. from scans the constants
     * linearly and returns null when no constant has the value.
     */
    public enum AttendantAction {
        NO_ACTION(0),
        SIGNATURECHECK_REQUIRED(1),
        REFERRAL_NEEDED(2);

        private int value;

        AttendantAction(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static AttendantAction from(int value) {
            AttendantAction[] values = AttendantAction.values();
            for (int i = 0; i < values.length; i++) {
                if (values[i].getValue() == value) {
                    return values[i];
                }
            }
            return null;
        }
    }
}
