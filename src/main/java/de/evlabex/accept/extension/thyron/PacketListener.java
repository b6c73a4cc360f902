package de.evlabex.accept.extension.thyron;

/**
 * Listener for EPOS packet reception
 */
public interface PacketListener<T extends BasePacket> {

	/**
	 * called when packet arrived
	 */
	public void onPacketReceived(T packet);
}
