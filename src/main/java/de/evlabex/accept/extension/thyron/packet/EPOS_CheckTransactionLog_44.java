/*
 * Defines packet 44 of type EPOS_CheckTransactionLog. buildData adds a LongField result with size
 * 1, then a BigDecimalField amount with size 12, in that order; hasResponse returns false.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.BigDecimalField;
import de.evlabex.accept.extension.thyron.fields.LongField;

@SuppressWarnings("WeakerAccess")
public class EPOS_CheckTransactionLog_44 extends EPOSPacket {

    /**
     * Both tags derive from the packet number: 44000 for the result and 44001 for the amount,
     * matching their order in buildData.
     */
    public static final int TAG_CHECKTRANSACTIONLOG_RESULT = 44000;
    public static final int TAG_CHECKTRANSACTIONLOG_AMOUNT = 44001;

    public EPOS_CheckTransactionLog_44() {
        super(PacketType.EPOS_CheckTransactionLog, 44, true);
    }

    @Override
    public boolean hasResponse() {
        return false;
    }

    @Override
    public void buildData() {
        addField(new LongField(TAG_CHECKTRANSACTIONLOG_RESULT, 1));
        addField(new BigDecimalField(TAG_CHECKTRANSACTIONLOG_AMOUNT, 12));
    }
}
