/*
 * Decodes a packet that ends a transaction: one numeric field of length 2 carries a reason code,
 * which the nested enum maps to a named failure, cancellation or timeout. getReason converts that
 * code and caches the result. getValueDescriptionForTag parses the field's display text to append
 * the reason name.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.LongField;

public class Thyron_TerminateTransaction_48 extends TerminalPacket {

	public static final int TAG_TERMINATE_REASON = 48500;
	
	/**
	 * The codes run from 0 to 23 in declaration order with no gaps.
	 */
	public enum TerminateReason {
		POSMATE_GENERAL_FAILURE(0),
        CHIP_APPLICATION_SELECTION_FAILURE(1),
        CHIP_INITIATE_APPLICATION_PROCESSING_FAILURE(2),
        CHIP_READ_APPLICATION_DATA_FAILURE(3),
        CHIP_OFFLINE_DATA_AUTHENTICATION_FAILURE(4),
        CHIP_PROCESS_RESTRICTIONS_FAILURE(5),
        CHIP_TERMINAL_RISK_MANAGMENT_FAILURE(6),
        CHIP_CARDHOLDER_VERIFICATION_METHOD_FAILURE(7),
        CHIP_TERMINAL_ACTION_ANALYSIS_FAILURE(8),
        CHIP_CARD_ACTION_ANALYSIS_FAILURE(9),
        CHIP_COMPLETITION_FAILURE(10),
        EPOS_TRANSACTION_TERMINATED(11),
        CHIP_NO_ANSWER_TO_RESET(12),
        SWIPE_READ_FAILURE(13),
        CHIP_CARD_REMOVED(14),
        POSMATE_USER_CANCELLED(15),
        CHIP_NO_SUPPORT_APPLICATIONS(16),
        CHIP_CARD_BLOCKED(17),
        CHIP_READ_FAILURE(18),
        POSMATE_USER_TIME_OUT(19),
        POSMATE_DUKPT_KEY_FAILURE(20),
        POSMATE_MK_SK_KEY_FAILURE(21),
        CONTACTLESS_NOT_ALLOWED(22),
        CONTACTLESS_ABORTED_ALLOWED(23);

		public final int value;
		
		private TerminateReason(int value){
			
			this.value = value;
		}
		
		public static TerminateReason from(int value){
			
			for (TerminateReason reason : TerminateReason.values()) {
				if(reason.value == value){
					
					return reason;
				}
			}
	
			
				// Null for any code outside 0 to 23.
				return null;
		}
	}

	
	/**
	 * Filled in by the first getReason call that finds a match; while the code has no match, it
	 * stays null and the lookup is repeated on each call.
	 */
	private TerminateReason terminateReason = null;
	
	public Thyron_TerminateTransaction_48(byte[] bytes) {
		super(bytes, PacketType.Thyron_TerminateTransaction,false);
	}
	
	public TerminateReason getReason(){
		
		// The long is cast to int before the lookup, and the stored value is reused once it is
		// non-null.
		this.terminateReason = terminateReason == null ? TerminateReason.from((int) getLong(TAG_TERMINATE_REASON)) : terminateReason;
		
		return this.terminateReason;
	}

	@Override
	public void buildData() {

		addField(new LongField(TAG_TERMINATE_REASON, 2));
	}


	@Override
	public String getTagStringCode(int tag) {
		String result = "";

		switch (tag) {
		case TAG_TERMINATE_REASON:
			result = "REASON";
			break;
		default:
			result = super.getTagStringCode(tag);
			break;
		}

		return result;
	}
	
	
	
	@Override
	public String getValueDescriptionForTag(String value, int tag) {
		String result = "";
		
		
		switch (tag) {
		case TAG_TERMINATE_REASON:
			
			try {
		
			// Parses the text as a decimal int, so a leading zero is accepted: "07" gives "
			// CHIP_CARDHOLDER_VERIFICATION_METHOD_FAILURE" and "15" gives "
			// POSMATE_USER_CANCELLED".
			int code = Integer.parseInt(value);
			
		    TerminateReason tmp = TerminateReason.from(code);
			result = tmp!= null ? " " + tmp.name() : "";
			
			} catch (NumberFormatException e) {
				
				// Text that is not a plain integer yields an empty description instead of an
				// exception.
				result = "";
			
			}
			
			
						
			break;
		
		default:
			
			// Other tags get no description and are not passed on to the parent class.
			result = "";
			
			break;
		}

		return result;
	}
	
	
}
