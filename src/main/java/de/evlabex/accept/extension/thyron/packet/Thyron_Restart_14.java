/*
 * Defines the restart packet, which carries no data fields because buildData adds nothing.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;

public class Thyron_Restart_14 extends TerminalPacket {

	public Thyron_Restart_14(byte[] data) {
		super(data, PacketType.Thyron_Restart, true);

	}

    @Override
    public void buildData() {}
}
