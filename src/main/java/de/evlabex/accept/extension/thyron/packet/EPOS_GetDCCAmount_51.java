/*
 * Defines packet 51 of type EPOS_GetDCCAmount. Its data lists, in order, an authorised amount, a
 * cardholder currency with its exponent, a foreign exchange rate, and the rate's exponent. The
 * first three fields sit back to back, while addFS calls come before the rate and before its
 * exponent. hasResponse returns false.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.BigDecimalField;
import de.evlabex.accept.extension.thyron.fields.LongField;

@SuppressWarnings("WeakerAccess")
public class EPOS_GetDCCAmount_51 extends EPOSPacket {




    /**
     * Tags 51000 to 51004 follow the order in which buildData adds the fields.
     */
    public static final int TAG_GETDCCAMOUNT_AUTHORISED_AMOUNT =51000;

    public static final int TAG_GETDCCAMOUNT_CARDHOLDER_CURRENCY = 51001;
    public static final int TAG_GETDCCAMOUNT_CARDHOLDER_CURRENCY_EXPONENT = 51002;

    public static final int TAG_GETDCCAMOUNT_FOREIGN_EXCHANGE_RATE = 51003;

    public static final int TAG_GETDCCAMOUNT_FOREIGN_EXCHANGE_RATE_EXPONENT = 51004 ;


    public EPOS_GetDCCAmount_51() {
        super(PacketType.EPOS_GetDCCAmount, 51, true);
    }

    @Override
    public boolean hasResponse() {
        return false;
    }

    @Override
    public void buildData() {
        addField(new BigDecimalField(TAG_GETDCCAMOUNT_AUTHORISED_AMOUNT,12));
        addField(new LongField(TAG_GETDCCAMOUNT_CARDHOLDER_CURRENCY,3));
        addField(new LongField(TAG_GETDCCAMOUNT_CARDHOLDER_CURRENCY_EXPONENT,1));
        addFS();
        addField(new BigDecimalField(TAG_GETDCCAMOUNT_FOREIGN_EXCHANGE_RATE,12));
        addFS();
        addField(new LongField(TAG_GETDCCAMOUNT_FOREIGN_EXCHANGE_RATE_EXPONENT,1));
    }
}
