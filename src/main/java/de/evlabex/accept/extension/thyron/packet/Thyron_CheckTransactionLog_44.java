/*
 * Describes the check-transaction-log request. buildData adds an application identifier, a card
 * PAN and a card issue number in that order, with an addFS call between each pair.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.AlphaField;
import de.evlabex.accept.extension.thyron.fields.BigDecimalField;
import de.evlabex.accept.extension.thyron.fields.LongField;

public class Thyron_CheckTransactionLog_44 extends TerminalPacket {

    //request fields

    public final static int TAG_CHECKTRANSACTIONLOG_APPLICATION_IDENTIFIER = 44500;            //AE32
	/**
	 * Tags follow the pattern packet number times 1000, plus 500, plus the field index, so 44501
	 * is the second field of packet 44.
	 */
	public final static int TAG_CHECKTRANSACTIONLOG_CARD_PAN = 44501;          //N19

    public final static int TAG_CHECKTRANSACTIONLOG_CARD_ISSUE_NUMBER = 44502;              //N2

    public Thyron_CheckTransactionLog_44(byte[] data) {
        super(data, PacketType.Thyron_CheckTransactionLog, false);
    }

    /**
     * Here the data for sending should be added to the packet with the (type, content)-Values
     */
    public void buildData() {
        addField(new AlphaField(TAG_CHECKTRANSACTIONLOG_APPLICATION_IDENTIFIER,32  ));
        addFS();
        // Width 19 matches the N19 note on the PAN tag.
        addField(new BigDecimalField(TAG_CHECKTRANSACTIONLOG_CARD_PAN,19  ));
        addFS();
        addField(new LongField(TAG_CHECKTRANSACTIONLOG_CARD_ISSUE_NUMBER,2  ));
    }
}
