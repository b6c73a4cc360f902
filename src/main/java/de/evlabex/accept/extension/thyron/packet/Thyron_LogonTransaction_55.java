/*
 * Lays out the logon-transaction request: an amount, a masked PAN, an encrypted PAN with its DUKPT
 * key serial, then the expiry date, start date and issue number. Groups are split with addFS,
 * while the encrypted PAN and the key serial are joined by addUS. There is no getTagStringCode
 * override here, so tag names come from TerminalPacket.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.AlphaField;
import de.evlabex.accept.extension.thyron.fields.BigDecimalField;
import de.evlabex.accept.extension.thyron.fields.LongField;

public class Thyron_LogonTransaction_55 extends TerminalPacket{

    //request fields

    public final static int TAG_LOGONTRANSACTION_Amount = 55500;                        //N12
    public final static int TAG_LOGONTRANSACTION_Masked_Card_PAN = 55501;                 //N19
    public final static int TAG_LOGONTRANSACTION_Encrypted_Card_PAN = 55502;              //ME2048
    public final static int TAG_LOGONTRANSACTION_DUKPT_Key_Serial = 55503;                //AN20

    public final static int TAG_LOGONTRANSACTION_Number = 55504;
    public final static int TAG_LOGONTRANSACTION_Card_Expiry_Date = 55505;                //N4
    public final static int TAG_LOGONTRANSACTION_Card_Start_Date = 55506;                 //N4
    public final static int TAG_LOGONTRANSACTION_Card_Issue_Number = 55507;               //N2

	public Thyron_LogonTransaction_55(byte[] data) {
        super(data, PacketType.Thyron_LogonTransaction, false);
	}

	@Override
	public void buildData() {
        // The amount and masked PAN use BigDecimalField at 12 and 19 digits, while the dates and
        // issue number use LongField.
        addField(new BigDecimalField(TAG_LOGONTRANSACTION_Amount, 12));
        addFS();
        addField(new BigDecimalField(TAG_LOGONTRANSACTION_Masked_Card_PAN, 19));
        addFS();
        // Width 2048 matches the ME2048 note on the encrypted PAN tag.
        addField(new AlphaField(TAG_LOGONTRANSACTION_Encrypted_Card_PAN, 2048));
        addUS();
        addField(new AlphaField(TAG_LOGONTRANSACTION_DUKPT_Key_Serial, 20));
        addFS();
        // Both dates are four digits, per the N4 notes.
        addField(new LongField(TAG_LOGONTRANSACTION_Card_Expiry_Date,4  ));
        addFS();
        addField(new LongField(TAG_LOGONTRANSACTION_Card_Start_Date, 4));
        addFS();
        addField(new LongField(TAG_LOGONTRANSACTION_Card_Issue_Number,2  ));
	}


}
