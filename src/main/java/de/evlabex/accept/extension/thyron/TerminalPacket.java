/*
 * Base of every packet read from the terminal, and the factory that picks the concrete packet
 * class. fromData reads the two-digit message id from a received frame and picks the class for it,
 * using the last packet sent to tell a supplementary answer from a plain one. That class's
 * constructor runs the base constructor here, which lays out the fields and fills them from the
 * frame. After construction, id and SEQ hold the values parsed from the frame.
 */
package de.evlabex.accept.extension.thyron;

import de.evlabex.accept.extension.thyron.packet.Thyron_CardDetails_56;
import de.evlabex.accept.extension.thyron.packet.Thyron_CheckExceptionFile_43;
import de.evlabex.accept.extension.thyron.packet.Thyron_CheckTransactionLog_44;
import de.evlabex.accept.extension.thyron.packet.Thyron_CompleteTransaction_47;
import de.evlabex.accept.extension.thyron.packet.Thyron_CompleteTransaction_Sup_47;
import de.evlabex.accept.extension.thyron.packet.Thyron_FileDownload_62;
import de.evlabex.accept.extension.thyron.packet.Thyron_GetCashbackAmount_50;
import de.evlabex.accept.extension.thyron.packet.Thyron_GetDCCAmount_51;
import de.evlabex.accept.extension.thyron.packet.Thyron_GetInformation_15;
import de.evlabex.accept.extension.thyron.packet.Thyron_GetSwipedTransactionData_53;
import de.evlabex.accept.extension.thyron.packet.Thyron_GetTransactionAppData_42;
import de.evlabex.accept.extension.thyron.packet.Thyron_GoOnline_46;
import de.evlabex.accept.extension.thyron.packet.Thyron_GoOnline_Sup_46;
import de.evlabex.accept.extension.thyron.packet.Thyron_Initialization_12;
import de.evlabex.accept.extension.thyron.packet.Thyron_LogonTransaction_55;
import de.evlabex.accept.extension.thyron.packet.Thyron_ProcessSwipedCard_52;
import de.evlabex.accept.extension.thyron.packet.Thyron_ReferralPerformed_45;
import de.evlabex.accept.extension.thyron.packet.Thyron_Restart_14;
import de.evlabex.accept.extension.thyron.packet.Thyron_SignatureVerified_54;
import de.evlabex.accept.extension.thyron.packet.Thyron_SignatureVerified_Sup_54;
import de.evlabex.accept.extension.thyron.packet.Thyron_StandBy_13;
import de.evlabex.accept.extension.thyron.packet.Thyron_StatusReport_49;
import de.evlabex.accept.extension.thyron.packet.Thyron_TerminateTransaction_48;
import de.evlabex.accept.extension.thyron.packet.Thyron_TerminateTransaction_Sup_48;

/**
 * A packet received from the terminal: the fields are laid out as for sending (header, data,
 * footer) and then filled from the frame bytes, each field starting where the previous one ended.
 */
public abstract class TerminalPacket extends BasePacket {

	public TerminalPacket(byte[] data, PacketType type, boolean hasResponseField) {
		super(type, hasResponseField);

		// The four build calls must stay in this order: the parsing below walks the fields list
		// from front to back, so the list must match the order in which the bytes appear in the
		// frame.
		buildHeader();
		buildData();
		buildConditionalData();
		buildFooter();

		int offset = 0;
		for (Field<?> field : fields) {
			// Each field reads from its start offset and returns the offset where the next field
			// begins; for example, a 2-byte field at offset 1 returns 3.
			offset = field.parseBytes(data, offset);
		}
		// id and SEQ can only be read once every field has been parsed.
		id = getLong(TAG_BASE_ID);
		SEQ = getLong(TAG_BASE_SEQ);
	}

	/**
	 * Text of the message for the log; packets with a value worth showing override it.
	 */
	public String getSimpleValueOfMessageForDisplay() {
		return "";
	}

	/**
	 * Creates the packet for a whole frame (STX .. ETX LRC) from its two-digit id. Ids 46, 47, 48
	 * and 54 have a supplementary form, which is the terminal's answer when the last packet sent
	 * was the supplementary request of the same id.
	 *
	 * @return the packet, or null for an unknown id
	 */
	public static TerminalPacket fromData(byte[] data, EPOSPacket lastSent) {
		// At least three bytes are needed: the start byte and the two id digits.
		if (data == null || data.length < 3) {
			return null;
		}
		// Bytes 1 and 2 are taken as ASCII digits: '4' and '6' give (52 - 48) * 10 + (54 - 48) =
		// 46. Any number not among the cases below returns null.
		int id = (data[1] - '0') * 10 + (data[2] - '0');
		// An answer is supplementary only when the last packet sent has a type name ending in _Sup
		// and the same message code; with no last packet, the plain class is always used.
		boolean sup = lastSent != null && lastSent.getType().name().endsWith("_Sup")
				&& lastSent.getMessageCode() == id;

		switch (id) {
			case 12:
				return new Thyron_Initialization_12(data);
			case 13:
				return new Thyron_StandBy_13(data);
			case 14:
				return new Thyron_Restart_14(data);
			case 15:
				return new Thyron_GetInformation_15(data);
			case 42:
				return new Thyron_GetTransactionAppData_42(data);
			case 43:
				return new Thyron_CheckExceptionFile_43(data);
			case 44:
				return new Thyron_CheckTransactionLog_44(data);
			case 45:
				return new Thyron_ReferralPerformed_45(data);
			case 46:
				// Only ids 46, 47, 48 and 54 look at sup; for any other id, a supplementary last
				// packet changes nothing.
				return sup ? new Thyron_GoOnline_Sup_46(data) : new Thyron_GoOnline_46(data);
			case 47:
				return sup ? new Thyron_CompleteTransaction_Sup_47(data) : new Thyron_CompleteTransaction_47(data);
			case 48:
				return sup ? new Thyron_TerminateTransaction_Sup_48(data) : new Thyron_TerminateTransaction_48(data);
			case 49:
				return new Thyron_StatusReport_49(data);
			case 50:
				return new Thyron_GetCashbackAmount_50(data);
			case 51:
				return new Thyron_GetDCCAmount_51(data);
			case 52:
				return new Thyron_ProcessSwipedCard_52(data);
			case 53:
				return new Thyron_GetSwipedTransactionData_53(data);
			case 54:
				return sup ? new Thyron_SignatureVerified_Sup_54(data) : new Thyron_SignatureVerified_54(data);
			case 55:
				return new Thyron_LogonTransaction_55(data);
			case 56:
				return new Thyron_CardDetails_56(data);
			case 62:
				return new Thyron_FileDownload_62(data);
			// Unknown ids return null rather than throwing, so the caller must handle a null
			// result.
			default:
				return null;
		}
	}
}
