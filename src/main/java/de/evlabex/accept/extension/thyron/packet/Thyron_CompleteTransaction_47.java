/*
 * Maps the complete-transaction packet. buildData lays out an application identifier, then result,
 * completion-action and card-check digits, then a gratuity amount. Typed getters turn the three
 * coded digits into enum constants. getTagStringCode supplies readable tag names, and
 * getValueDescriptionForTag appends the enum name for the coded fields, so output can show both
 * the raw digits and their meaning. Each enum maps its own wire number back through a linear from
 * lookup, which yields null for unknown codes.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.AlphaField;
import de.evlabex.accept.extension.thyron.fields.BigDecimalField;
import de.evlabex.accept.extension.thyron.fields.LongField;

public class Thyron_CompleteTransaction_47 extends TerminalPacket {

    //request field
    public final static int TAG_COMPLETETRANSACTION_APPLICATION_IDENTIFIER = 47500;       //AE32

	//response fields

    public final static int TAG_COMPLETETRANSACTION_TRANSACTION_RESULT= 47501;             //N1
    public final static int TAG_COMPLETETRANSACTION_COMPLETION_ACTION  = 47502;              //N1
    public final static int TAG_COMPLETETRANSACTION_CARD_CHECKS = 47503;                 //N1
    public final static int TAG_COMPLETETRANSACTION_GRATUITY_AMOUNT = 47504;               //N12

    public Thyron_CompleteTransaction_47(byte[] data) {
        super(data, PacketType.Thyron_CompleteTransaction, false);
    }

    /**
     * Here the data for sending should be added to the packet with the (type, content)-Values
     */
    public void buildData() {
        addField(new AlphaField(TAG_COMPLETETRANSACTION_APPLICATION_IDENTIFIER,32  ));
        addFS();
        // The three one-digit codes are added back to back with no separator between them, and
        // addFS then precedes the twelve-digit gratuity.
        addField(new LongField(TAG_COMPLETETRANSACTION_TRANSACTION_RESULT,1  ));
        addField(new LongField(TAG_COMPLETETRANSACTION_COMPLETION_ACTION,1  ));
        addField(new LongField(TAG_COMPLETETRANSACTION_CARD_CHECKS,1  ));
        addFS();
        addField(new BigDecimalField(TAG_COMPLETETRANSACTION_GRATUITY_AMOUNT,12  ));
    }

    public CompleteTransactionResult getCompleteTransactionResult() {
        // getLong's value is narrowed to int before the lookup. A code with no matching constant,
        // such as 4, makes this return null rather than throw.
        return CompleteTransactionResult.from((int) getLong(TAG_COMPLETETRANSACTION_TRANSACTION_RESULT));
    }

    public CompletitionAction getCompletitionAction() {
        // Codes 3 and 5 have no constant, so they come back as null.
        return CompletitionAction.from((int) getLong(TAG_COMPLETETRANSACTION_COMPLETION_ACTION));
    }

    public CardChecks getCardChecks() {
        return CardChecks.from((int) getLong(TAG_COMPLETETRANSACTION_CARD_CHECKS));
    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag) {
            case TAG_COMPLETETRANSACTION_APPLICATION_IDENTIFIER:
                return "APPLICATION_IDENTIFIER";
            case TAG_COMPLETETRANSACTION_TRANSACTION_RESULT:
                return "TRANSACTION_RESULT";
            case TAG_COMPLETETRANSACTION_COMPLETION_ACTION:
                return "COMPLETION_ACTION";
            case TAG_COMPLETETRANSACTION_CARD_CHECKS:
                return "CARD_CHECKS";
            case TAG_COMPLETETRANSACTION_GRATUITY_AMOUNT:
                return "GRATUITY_AMOUNT";
            default:
                // Tags not listed here fall through to the superclass naming.
                return super.getTagStringCode(tag);
        }
    }

    @Override
    public String getValueDescriptionForTag(String content, int tag) {
        int value;
        try {
            // Non-numeric content, such as an empty or lettered string, yields an empty
            // description instead of an exception.
            value = Integer.parseInt(content);
        } catch (NumberFormatException e) {
            return "";
        }
        if(tag == TAG_COMPLETETRANSACTION_CARD_CHECKS){
            CardChecks reason = CardChecks.from(value);
            if(reason == null)
                return "";
            return " " + reason.name();
        }
        if(tag == TAG_COMPLETETRANSACTION_COMPLETION_ACTION){
            // For example, content "4" on tag 47502 resolves to CAPTURE_REQUIRED, and the method
            // returns " CAPTURE_REQUIRED" with a leading space so it can be appended to the raw
            // value.
            CompletitionAction reason = CompletitionAction.from(value);
            if(reason == null)
                return "";
            return " " + reason.name();
        }
        if(tag == TAG_COMPLETETRANSACTION_TRANSACTION_RESULT){
            CompleteTransactionResult reason = CompleteTransactionResult.from(value);
            if(reason == null)
                return "";
            return " " + reason.name();
        }
        // The gratuity, the identifier and any other tag get no description.
        return "";
    }

    //Enums
    public enum CardChecks {
        NO_CHECKS_REQUIRED(0),
        SIGNATURE_REQUIRED(1);

        private int value;

        CardChecks(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Scans all constants comparing getValue and returns null when none matches, so callers
         * must handle null.
         */
        public static CardChecks from(int value) {
            CardChecks[] v = CardChecks.values();
            for (int i = 0; i < v.length; ++i)
                if (v[i].getValue() == value)
                    return v[i];
            return null;
        }
    }

    public enum CompletitionAction {
        NO_CAPTURE_REVERSAL_OR_ADIVCE_IS_REQUIRED(0),
        ADVICE_REQUIRED(1),
        REVERSAL_REQUIRED(2),
        /**
         * The values are not contiguous (0, 1, 2, 4, 6), so from cannot index values() by the code
         * and has to scan.
         */
        CAPTURE_REQUIRED(4),
        NO_EFT_OR_OFFLINE(6);

        private int value;

        CompletitionAction(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static CompletitionAction from(int value) {
            CompletitionAction[] v = CompletitionAction.values();
            for (int i = 0; i < v.length; ++i)
                if (v[i].getValue() == value)
                    return v[i];
            return null;
        }
    }


    public enum CompleteTransactionResult {
        /**
         * APPROVED has code 0, so a zero digit in the result field reads as approval.
         */
        APPROVED(0),
        DECLINED(1),
        APPROVED_AFTER_REFERRAL(2),
        DEVLINED_AFTER_REFERRAL(3);

        private int value;

        CompleteTransactionResult(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static CompleteTransactionResult from(int value) {
            CompleteTransactionResult[] v = CompleteTransactionResult.values();
            for (int i = 0; i < v.length; ++i)
                if (v[i].getValue() == value)
                    return v[i];
            return null;
        }
    }


}
