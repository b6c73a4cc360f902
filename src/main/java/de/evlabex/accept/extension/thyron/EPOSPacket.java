package de.evlabex.accept.extension.thyron;

import de.evlabex.accept.sdk.L;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A serialisable packet: the fields are rebuilt on construction and encoded by build(), which
 * appends an XOR LRC byte.
 */
public abstract class EPOSPacket extends BasePacket {

	int MAX_RESEND_COUNT = 3;

	byte[] data = null;

	public EPOSPacket(PacketType type, long id, boolean hasResponseField, boolean isContactLessOrCashBack, boolean allowProptingGratuity) {
		super(type, hasResponseField, isContactLessOrCashBack, allowProptingGratuity);
		this.id = id;
		// Calls the abstract buildData from the constructor, so subclass fields are not yet
		// initialised when it runs.
		recreate();
	}

    /**
     * Create EPOSPacket
     */
	public EPOSPacket(PacketType type, long id, boolean hasResponseField) {
        this(type, id, hasResponseField, false, false);
	}

	public byte[] getBytes() {
		return data;
	}

	/**
	 * @throws IllegalStateException
	 *             when error happened during processing fields in packet
	 * @return this packet
	 */
	public EPOSPacket build() throws IllegalStateException {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		byte lrc = 0;

		// first lets create array
		for (Field<?> field : fields) {
			try {
				byte[] temp = field.getBytes();

				// Each field folds its own bytes into the running LRC; fields created without the
				// LRC flag, such as ENQ and STX, are skipped.
				lrc = field.lrc(lrc);

				stream.write(temp);
			} catch (Exception e) {
				L.e(this,
						"Error while processing field: " + field.getTag()
								+ " in packet: " + getName(), e);
				throw new IllegalStateException("error when building packet");
			}
		}

		try {
			if (hasLRCField()) {
				// The LRC goes after ETX, e.g. field bytes 0x31 and 0x32 give the checksum 0x31 ^
				// 0x32 = 0x03.
				stream.write(new byte[] { lrc });
			}
		} catch (IOException e) {
			L.e(this, "Failed to lrc byte", e);
		}

		// data stays null until build() runs, and is not refreshed by recreate().
		data = stream.toByteArray();

		try {
			stream.close();
		} catch (Exception ex) {
			// nothing
		}
		return this;
	}

	/**
	 * @return True if the packet header starts with ENQ
	 */
	@Override
	public boolean hasEnq() {
		return false;
	}

	protected boolean hasLRCField() {
		return true;
	}

	/**
	 * Rebuilds all fields of the packet
	 */
	public void recreate() {
		// first we will clear all fields
		clearFields();

		buildHeader();
		buildData();
		buildConditionalData();
		buildFooter();
	}

	public int getMaxResendCount() {
		return MAX_RESEND_COUNT;
	}

	/**
	 * @return True if this packet wait for response to come
	 */
	public abstract boolean hasResponse();
}
