/*
 * Defines the packet tagged 52 that reports the result of processing a swiped card. The
 * constructor sets the response code and stores a one-digit transaction result code.
 * getTransactionResult reads that code back as an enum constant through TransactionResult.from.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.BasePacket;
import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.LongField;

/**
 * Sent by POS terminal
 * 
 * Transaction status for last security read Call stops Thyron after entry mode selected.
 * 
 *
 */
public class EPOS_ProcessSwipedCard_52 extends EPOSPacket {

	public static final int TAG_PROCESS_SWIPED_TRANSACTION_RESULT = 52000;

	/**
	 * A null tResult throws NullPointerException. The int code is widened to long so that it
	 * matches the LongField declared in buildData.
	 */
	public EPOS_ProcessSwipedCard_52(BasePacket.ResponseCode responseCode, TransactionResult tResult) {
		super(PacketType.EPOS_ProcessSwipedCard, 52L, true);
		setResponseCode(responseCode);
		setValue(TAG_PROCESS_SWIPED_TRANSACTION_RESULT, (long) tResult.getValue());
	}

	@Override
	public boolean hasResponse() {
		return false;
	}

	@Override
	public void buildData() {
		addField(new LongField(TAG_PROCESS_SWIPED_TRANSACTION_RESULT, 1));
	}

	public TransactionResult getTransactionResult() {
		// The stored long is narrowed to int before lookup. A stored code outside 0 to 5, such as
		// 6, makes this return null.
		return TransactionResult.from((int) getLong(TAG_PROCESS_SWIPED_TRANSACTION_RESULT));
	}

	@Override
	public String getTagStringCode(int tag) {
		switch (tag) {
		case TAG_PROCESS_SWIPED_TRANSACTION_RESULT:
			return "PROCESS_SWIPED_TRANSACTION_RESULT";
		default:
			return super.getTagStringCode(tag);
		}
	}

	/***
	 * ENUMS
	 *****************/

	public enum TransactionResult {

		COMPLETED(0x00), DECLINED(0x01), CANCELLED(0x02), VOID(0x03), REFERRAL_NEEDED(0x04), SIGNATURE_CHECK(0x05);

		private int value;

		private TransactionResult(int i) {
			value = i;
		}

		public int getValue() {
			return value;
		}

		/**
		 * This is a linear scan over values() that returns null when no constant has the given
		 * code.
		 */
		public static TransactionResult from(int i) {
			TransactionResult[] data = values();
			for (int e = 0; e < data.length; e++) {
				if (data[e].value == i) {
					return data[e];
				}
			}
			return null;
		}

	}

}
