/*
 * Describes the referral-performed request: a nine-character referral auth code and a one-digit
 * referral result.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.AlphaField;
import de.evlabex.accept.extension.thyron.fields.LongField;

public class Thyron_ReferralPerformed_45 extends TerminalPacket{

    //request fields
    public final static int TAG_REFERRALPERFORMED_REFERRAL_AUTH_CODE = 45500;              //AN9
    public final static int TAG_REFERRALPERFORMED_REFERRAL_RESULT = 45501;              //N1


    public Thyron_ReferralPerformed_45(byte[] data) {
        super(data, PacketType.Thyron_ReferralPerformed, false);
    }

    public void buildData() {
        // Unlike the other packets, buildData begins with addFS before any field, then adds
        // another between the auth code and the result.
        addFS();
        addField(new AlphaField(TAG_REFERRALPERFORMED_REFERRAL_AUTH_CODE, 9));
        addFS();
        addField(new LongField(TAG_REFERRALPERFORMED_REFERRAL_RESULT,1  ));
    }

}
