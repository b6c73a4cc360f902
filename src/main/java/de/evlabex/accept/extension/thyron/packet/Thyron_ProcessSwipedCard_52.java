/*
 * Describes the process-swiped-card request: an ICC fallback digit, the track 2 data, a gratuity
 * amount and PIN data, with a readable name for each tag. buildData adds the fallback digit and
 * the masked track 2 with no separator, and joins the track 2 parts and their KSN with addUS. It
 * then uses addFS to split off the gratuity and the PIN group, whose PIN and KSN are again joined
 * by addUS.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.AlphaField;
import de.evlabex.accept.extension.thyron.fields.BigDecimalField;
import de.evlabex.accept.extension.thyron.fields.LongField;

public class Thyron_ProcessSwipedCard_52 extends TerminalPacket {

    //request field
    public static final int TAG_PROCESS_SWIPED_ICC_FALLBACK = 52500; //N1
    public static final int TAG_PROCESS_SWIPED_MASKED_TRACK2 = 52501; //AN40
    public static final int TAG_PROCESS_SWIPED_ENCRYPTED_TRACK2 = 52502; //AN2048
    public static final int TAG_PROCESS_SWIPED_TRACK2_KSN = 52503; //AN20

    public static final int TAG_PROCESS_SWIPED_GRATUITY = 52504; //N12

    public static final int TAG_PROCESS_SWIPED_PIN = 52505; //AN16
    public static final int TAG_PROCESS_SWIPED_PIN_KSN= 52506; //AN20

    public Thyron_ProcessSwipedCard_52(byte[] data) {
        super(data, PacketType.Thyron_ProcessSwipedCard, false);
    }

    public void buildData() {
        // One digit, per the N1 note, placed directly ahead of the masked track 2.
        addField(new LongField(TAG_PROCESS_SWIPED_ICC_FALLBACK, 1));
        addField(new AlphaField(TAG_PROCESS_SWIPED_MASKED_TRACK2, 40));
        addUS();
        addField(new AlphaField(TAG_PROCESS_SWIPED_ENCRYPTED_TRACK2, 2048));
        addUS();
        addField(new AlphaField(TAG_PROCESS_SWIPED_TRACK2_KSN, 20));
        addFS();
        // Gratuity goes through BigDecimalField at twelve digits, matching N12.
        addField(new BigDecimalField(TAG_PROCESS_SWIPED_GRATUITY, 12));
        addFS();
        addField(new AlphaField(TAG_PROCESS_SWIPED_PIN, 16));
        addUS();
        // The PIN KSN is the final field, with the width of 20 noted on its tag.
        addField(new AlphaField(TAG_PROCESS_SWIPED_PIN_KSN, 20));
    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag) {
            case TAG_PROCESS_SWIPED_ICC_FALLBACK:
                return "SWIPED_ICC_FALLBACK";
            case TAG_PROCESS_SWIPED_MASKED_TRACK2:
                return "SWIPED_MASKED_TRACK2";
            case TAG_PROCESS_SWIPED_ENCRYPTED_TRACK2:
                return "SWIPED_ENCRYPTED_TRACK2";
            case TAG_PROCESS_SWIPED_TRACK2_KSN:
                return "SWIPED_TRACK2_KSN";
            case TAG_PROCESS_SWIPED_GRATUITY:
                return "SWIPED_GRATUITY";
            case TAG_PROCESS_SWIPED_PIN:
                return "SWIPED_PIN";
            case TAG_PROCESS_SWIPED_PIN_KSN:
                return "SWIPED_PIN_KSN";
            // Tags not listed here use the superclass name.
            default:
            return super.getTagStringCode(tag);
        }
    }
}
