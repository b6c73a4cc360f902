/*
 * Describes the swiped-card data packet. buildData lays out a masked track 2, an encrypted track 2
 * and a KSN in that order, joined by addUS calls. Three getters return each value as a string
 * looked up by its tag, and getTagStringCode gives each one a readable name.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.AlphaField;

public class Thyron_GetSwipedTransactionData_53 extends TerminalPacket {

    public final static int TAG_GET_SWIPED_MASKED_TRACK2             = 53500;//  AN40
    public final static int TAG_GET_SWIPED_ENCRYPTED_TRACK2  = 53501;//  AN2048
    public final static int TAG_GET_SWIPED_KSN       = 53502;//  AN20


    public Thyron_GetSwipedTransactionData_53(byte[] data) {
        super(data, PacketType.Thyron_GetSwipedTransactionData, false);
    }

    @Override
    public void buildData() {
        // Widths 40, 2048 and 20 follow the AN notes on the tag constants. addUS sits between each
        // pair here, not the addFS that other packets use between groups.
        addField(new AlphaField(TAG_GET_SWIPED_MASKED_TRACK2, 40));
        addUS();
        addField(new AlphaField(TAG_GET_SWIPED_ENCRYPTED_TRACK2, 2048));
        addUS();
        addField(new AlphaField(TAG_GET_SWIPED_KSN, 20));
    }

    @Override
    public String getTagStringCode(int tag){
        switch (tag){
            case TAG_GET_SWIPED_MASKED_TRACK2:
                return "SWIPED_MASKED_TRACK2";
            case TAG_GET_SWIPED_ENCRYPTED_TRACK2:
                return "SWIPED_ENCRYPTED_TRACK2";
            case TAG_GET_SWIPED_KSN:
                return "SWIPED_KSN";
            default:
                return super.getTagStringCode(tag);
        }
    }

    public String getMaskedTrack2(){
        return getString(TAG_GET_SWIPED_MASKED_TRACK2);
    }

    public String getEncryptedTrack2(){
        return getString(TAG_GET_SWIPED_ENCRYPTED_TRACK2);
    }

    public String getKSN(){
        return getString(TAG_GET_SWIPED_KSN);
    }
}
