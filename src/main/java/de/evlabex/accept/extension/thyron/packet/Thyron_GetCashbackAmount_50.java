/*
 * Defines the get-cashback-amount request as a single 32-character application identifier under
 * tag 50500, with no separators and no tag-naming override.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.AlphaField;

/**
 * Thyron_GetCashbackAmount
 */
public class Thyron_GetCashbackAmount_50 extends TerminalPacket {

    //request field
    public final static int TAG_GETCASHBACKAMOUNT_APPLICATION_IDENTIFIER = 50500;  //AE32


    public Thyron_GetCashbackAmount_50(byte[] data) {
        super(data, PacketType.Thyron_GetCashbackAmount, false);
    }

    public void buildData() {
        // This is the only field, and its length of 32 matches the AE32 note on its tag.
        addField(new AlphaField(TAG_GETCASHBACKAMOUNT_APPLICATION_IDENTIFIER,32  ));
    }
}
