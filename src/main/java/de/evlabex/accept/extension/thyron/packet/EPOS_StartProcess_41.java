/*
 * Builds the start-transaction packet, tagged 41. It always declares a process type and an entry
 * mode. When the inherited flag isContactLessOrCashBack is set, it adds date/time, transaction
 * type and amount fields, with gratuity only when allowPromptingGratuity is also set. The
 * constructor passes both booleans to the superclass. setProcessType converts the enum to the
 * numeric code stored under the process-type tag.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.DateField;
import de.evlabex.accept.extension.thyron.fields.LongField;

/**
 * Start Transaction
 * 
 * Communication of card read details
 * 
 *
 */
public class EPOS_StartProcess_41 extends EPOSPacket {

	public static final int TAG_PROCESS_TYPE = 41000;
	public static final int TAG_POS_ENTRY_MODE = 41001;
	public static final int TAG_TRANSACTION_DATE_TIME = 41002;
	public static final int TAG_TRANSACTION_TYPE = 41003;
	public static final int TAG_AUTHORISED_AMOUNT = 41004;
	public static final int TAG_OTHER_AMOUNT = 41005;
	public static final int TAG_GRATUITY_AMOUNT = 41006;

	public EPOS_StartProcess_41(boolean isContactLess, boolean allowPromptingGratuity) {
		// The contactless and gratuity booleans go to the superclass. buildConditionalData reads
		// the inherited fields, not these parameters.
		super(PacketType.EPOS_StartProcess, 41L, false, isContactLess, allowPromptingGratuity);
	}

	@Override
	public boolean hasResponse() {
		return false;
	}

	@Override
	public void buildData() {
		// These two fields are always present. Every other field depends on the flags checked in
		// buildConditionalData.
		addField(new LongField(TAG_PROCESS_TYPE, 1));
		addField(new LongField(TAG_POS_ENTRY_MODE, 2));
	}

	@Override
	public void buildConditionalData() {
		// With the flag set, four fields follow, with three separators between them (lengths 12,
		// 2, 12, 12). If allowPromptingGratuity is also set, a fourth separator and a 12-digit
		// gratuity field follow. If isContactLessOrCashBack is false, gratuity is never added,
		// whatever allowPromptingGratuity says.
		if (isContactLessOrCashBack)
		{
			addField(new DateField(TAG_TRANSACTION_DATE_TIME, 12));
			addFS();
			addField(new LongField(TAG_TRANSACTION_TYPE, 2));
			addFS();
			addField(new LongField(TAG_AUTHORISED_AMOUNT, 12));
			addFS();
			addField(new LongField(TAG_OTHER_AMOUNT, 12));

			if (allowPromptingGratuity) {
				addFS();
				addField(new LongField(TAG_GRATUITY_AMOUNT, 12));
			}
		}
	}

	/**
	 * Each constant maps to the number in its name; codes 6 and 7 have no constant. A null
	 * argument throws NullPointerException at the switch. A constant added to ProcessType without
	 * a case here would be stored as 0, the same as Icc_0.
	 */
	public void setProcessType(ProcessType pt) {
        long value = 0;
        switch (pt) {
            case Icc_0:
                value = 0x00;
                break;
            case Swipe_1:
                value = 0x01;
                break;
            case IccWithSwipeFallback_2:
                value = 0x02;
                break;
            case IccWithSwipeNoFallback_3:
                value = 0x03;
                break;
            case Logon_4:
                value = 0x04;
                break;
            case CardDetailsTransactionFalback_5:
                value = 0x05;
                break;
            case ContactlessCardOnly_8:
                value = 0x08;
                break;
            case ContactlessCardIccSwipeAlowed_9:
                value = 0x09;
                break;
        }
		setValue(TAG_PROCESS_TYPE, value);
	}

	@Override
	public String getTagStringCode(int tag) {
		switch (tag) {

		case TAG_PROCESS_TYPE:
			return "PROCESS_TYPE";
		case TAG_POS_ENTRY_MODE:
			return "POS_ENTRY_MODE";
		case TAG_TRANSACTION_DATE_TIME:
			return "TRANSACTION_DATE_IME";
		case TAG_TRANSACTION_TYPE:
			return "TRANSACTION_TYPE";
		case TAG_AUTHORISED_AMOUNT:
			return "AUTHORISED_AMOUNT";
		case TAG_OTHER_AMOUNT:
			return "OTHER_AMOUNT";
		case TAG_GRATUITY_AMOUNT:
			return "GRATUITY_AMOUNT";
		default:
			return super.getTagStringCode(tag);
		}
	}


	/***
	 * ENUMS
	 *****************/

	public enum ProcessType {

		/**
		 * These constants carry no code of their own. Their numeric values come only from the
		 * switch in setProcessType, and the name suffixes must match it.
		 */
		Icc_0,
		Swipe_1,
		IccWithSwipeFallback_2,
		IccWithSwipeNoFallback_3,
		Logon_4,
		CardDetailsTransactionFalback_5,
		ContactlessCardOnly_8,
		ContactlessCardIccSwipeAlowed_9
	}
}
