/*
 * Defines packet 53 of type EPOS_GetSwipedTransactionData, built with a response code the caller
 * chooses. It holds an authorised amount, then an addFS call, then a one-byte constraint-check
 * field. ConstraintChecks collects four boolean options and packs them into that byte, which
 * setConstraintChecks stores under the constraint tag. getTagStringCode labels both fields and
 * defers other tags to the superclass.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.BasePacket;
import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.BigDecimalField;
import de.evlabex.accept.extension.thyron.fields.HexField;

@SuppressWarnings("WeakerAccess")
public class EPOS_GetSwipedTransactionData_53 extends EPOSPacket {

    public static final int TAG_GET_SWIPED_AMOUNT = 53000;
    public static final int TAG_GET_SWIPED_CONSTRAINT = 53001;

    public EPOS_GetSwipedTransactionData_53(BasePacket.ResponseCode responseCode) {
        super(PacketType.EPOS_GetSwipedTransactionData, 53, true);
        setResponseCode(responseCode);

    }

    @Override
    public boolean hasResponse() {
        return false;
    }

    @Override
    public void buildData() {
        addField(new BigDecimalField(TAG_GET_SWIPED_AMOUNT, 12));
        addFS();
        addField(new HexField(TAG_GET_SWIPED_CONSTRAINT, 1, 8));
    }

    public void setConstraintChecks(ConstraintChecks constraintChecks) {
        setValue(TAG_GET_SWIPED_CONSTRAINT, constraintChecks.getValue());
    }


    @Override
    public String getTagStringCode(int tag) {
        switch (tag) {
            case TAG_GET_SWIPED_AMOUNT:
                return "SWIPED_AUTHORISED_AMOUNT";
            case TAG_GET_SWIPED_CONSTRAINT:
                return "SWIPED_CONSTRAINT_CHECKS";
            default:
                return super.getTagStringCode(tag);
        }
    }


    /**
     * Every option starts false, so an untouched instance packs to a zero byte.
     */
    public static class ConstraintChecks {
        private boolean allowOnlinePINBypass = false;
        private boolean requestOnlinePIN = false;
        private boolean allowDCC = false;
        private boolean promptForGratuity = false;


        public void setAllowOnlinePINBypass(boolean allowOnlinePINBypass) {
            this.allowOnlinePINBypass = allowOnlinePINBypass;
        }

        public void setRequestOnlinePIN(boolean requestOnlinePIN) {
            this.requestOnlinePIN = requestOnlinePIN;
        }

        public void setAllowDCC(boolean allowDCC) {
            this.allowDCC = allowDCC;
        }

        public void setPromptForGratuity(boolean promptForGratuity) {
            this.promptForGratuity = promptForGratuity;
        }

        /**
         * Bit 0 is promptForGratuity, bit 1 allowDCC, bit 2 requestOnlinePIN and bit 3
         * allowOnlinePINBypass. For example, allowDCC plus allowOnlinePINBypass gives 0x02 | 0x08
         * = 0x0A. Each call returns a new one-element array.
         */
        public byte[] getValue() {
            byte value = 0;

            if (promptForGratuity)
                value |= 0x01;
            if (allowDCC)
                value |= 0x02;
            if (requestOnlinePIN)
                value |= 0x04;
            if (allowOnlinePINBypass)
                value |= 0x08;
            return new byte[]{value};
        }

    }


}
