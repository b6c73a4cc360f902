package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.AlphaField;
import de.evlabex.accept.extension.thyron.fields.BigDecimalField;
import de.evlabex.accept.extension.thyron.fields.LongField;

/**
 * Request packet for a DCC amount; the PAN tag number is shared with the Track2 alternative.
 */
public class Thyron_GetDCCAmount_51 extends TerminalPacket{

    //request fields
    public final static int TAG_GETDCCAMOUNT_APPLICATION_PAN = 51500;  //N19   and ME Track2
    public final static int TAG_GETDCCAMOUNT_AUTHORISED_AMOUNT = 51501;  //N12
    public final static int TAG_GETDCCAMOUNT_APPLICATION_IDENTIFIER  = 51502;  //AE32

    public final static int TAG_GETDCCAMOUNT_CARDHOLDER_CURRENCY  = 51503;  //N3
    public final static int TAG_GETDCCAMOUNT_CARDHOLDER_CURRENCY_EXPONENT  = 51504;  //N1

    //use the first tag alternate to PAN
	public final static int TAG_GETDCCAMOUNT_TRACK2_CARD_PAN = 51500;          //ME

    public Thyron_GetDCCAmount_51(byte[] data) {
        super(data, PacketType.Thyron_GetDCCAmount, false);
    }

    /**
     * Here the data for sending should be added to the packet with the (type, content)-Values
     */
    public void buildData() {
        // Layout is PAN, amount, application identifier, currency and exponent, separated by FS;
        // order defines the wire format.
        addField(new BigDecimalField(TAG_GETDCCAMOUNT_APPLICATION_PAN,19  ));
        addField(new BigDecimalField(TAG_GETDCCAMOUNT_APPLICATION_PAN,19  ));
        addFS();
        addField(new BigDecimalField(TAG_GETDCCAMOUNT_AUTHORISED_AMOUNT,12  ));
        addFS();
        addField(new AlphaField(TAG_GETDCCAMOUNT_APPLICATION_IDENTIFIER,32  ));
        addFS();
        addField(new LongField(TAG_GETDCCAMOUNT_CARDHOLDER_CURRENCY,3  ));
        addFS();
        addField(new LongField(TAG_GETDCCAMOUNT_CARDHOLDER_CURRENCY_EXPONENT,1  ));
    }

}
