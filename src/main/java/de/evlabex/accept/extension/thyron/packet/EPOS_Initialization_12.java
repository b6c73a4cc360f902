/*
 * Builds the terminal initialisation packet, tagged 12, from a Level2Data object. The constructor
 * copies fifteen terminal and merchant parameters into tagged values. buildData then fixes their
 * order and lengths, and getTagStringCode gives each tag a readable name. Unlike the transaction
 * packets here, hasResponse returns true.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.AlphaField;
import de.evlabex.accept.extension.thyron.fields.LongField;
import de.evlabex.accept.extension.thyron.model.Level2Data;

/**
 * Initialize Terminal
 * 
 * Communication of Terminal System Parameters
 * 
 *
 */
public class EPOS_Initialization_12 extends EPOSPacket {

    public static final int TAG_INIT_SERIAL = 12000;
    public static final int TAG_INIT_TERMINAL_TYPE = 12001;
    public static final int TAG_INIT_TERM_COUNTRY_CODE = 12002;
    public static final int TAG_INIT_CAPABILITIES = 12003;
    public static final int TAG_INIT_ADDITIONAL = 12004;
    public static final int TAG_INIT_TERM_CURRENCY_CODE = 12005;
    public static final int TAG_INIT_TERM_CURRENCY_EXPO = 12006;
    public static final int TAG_INIT_MERCHANT_CATEGORY = 12007;
    public static final int TAG_INIT_MERCHANT_NAME = 12008;
    public static final int TAG_INIT_TRANS_CATEGORY_CODE = 12009;
    public static final int TAG_INIT_TIMEOUT1 = 12010;
    public static final int TAG_INIT_TIMEOUT2 = 12011;
    public static final int TAG_INIT_TIMEOUT3 = 12012;
    public static final int TAG_INIT_OPERATOR_PIN = 12013;
    public static final int TAG_INIT_MERCHANT_LANG = 12014;

    /**
     * This field keeps the source object. The fields of this packet are read from it only once, in
     * the constructor, so later changes to it do not reach the stored values.
     */
    Level2Data				data;


	/**
	 * A null data argument throws NullPointerException on the first getter call, before any value
	 * is stored.
	 */
	public EPOS_Initialization_12(Level2Data data) {
		super(PacketType.EPOS_Initialize, 12L, false);
        this.data = data;

        setValue(TAG_INIT_SERIAL, data.getTerminalSerial());
        setValue(TAG_INIT_TERMINAL_TYPE, data.getTerminalType());
        setValue(TAG_INIT_TERM_COUNTRY_CODE, data.getTerminalCountryCode());
        setValue(TAG_INIT_CAPABILITIES, data.getTerminalCapabilities());
        setValue(TAG_INIT_ADDITIONAL, data.getAdditionalCapabilities());
        setValue(TAG_INIT_TERM_CURRENCY_CODE, data.getCurrencyCode());
        setValue(TAG_INIT_TERM_CURRENCY_EXPO, data.getCurrencyExponent());
        setValue(TAG_INIT_MERCHANT_CATEGORY, data.getMerchantCategoryCode());
        setValue(TAG_INIT_MERCHANT_NAME, data.getMerchantNameLocation());
        setValue(TAG_INIT_TRANS_CATEGORY_CODE, data.getTransCategoryCode());
        // Each getter feeds the tag of the same meaning. getTimeou1 is the accessor that
        // Level2Data exposes under that spelling.
        setValue(TAG_INIT_TIMEOUT1, data.getTimeou1());
        setValue(TAG_INIT_TIMEOUT2, data.getTimeout2());
        setValue(TAG_INIT_TIMEOUT3, data.getTimeout3());
        setValue(TAG_INIT_OPERATOR_PIN, data.getOperatorPIN());
        setValue(TAG_INIT_MERCHANT_LANG, data.getMerchantLanguageCode());
    }

	@Override
	public boolean hasResponse() {
		return true;
	}

    @Override
    public void buildData() {
        // The first nine fields follow each other with no separator, and their lengths add to
        // 8+2+3+6+10+3+1+4+32 = 69. Each of the remaining six fields (lengths 1, 4, 4, 4, 4, 2) is
        // preceded by an addFS call. Changing a length or moving a field alters the layout of
        // every field after it.
        addField(new AlphaField(TAG_INIT_SERIAL, 8));
        addField(new LongField(TAG_INIT_TERMINAL_TYPE, 2));
        addField(new LongField(TAG_INIT_TERM_COUNTRY_CODE, 3));
        addField(new AlphaField(TAG_INIT_CAPABILITIES, 6));
        addField(new AlphaField(TAG_INIT_ADDITIONAL, 10));
        addField(new LongField(TAG_INIT_TERM_CURRENCY_CODE, 3));
        addField(new LongField(TAG_INIT_TERM_CURRENCY_EXPO, 1));
        addField(new LongField(TAG_INIT_MERCHANT_CATEGORY, 4));
        addField(new AlphaField(TAG_INIT_MERCHANT_NAME, 32));
        addFS();
        addField(new AlphaField(TAG_INIT_TRANS_CATEGORY_CODE, 1));
        addFS();
        addField(new LongField(TAG_INIT_TIMEOUT1, 4));
        addFS();
        addField(new LongField(TAG_INIT_TIMEOUT2, 4));
        addFS();
        addField(new LongField(TAG_INIT_TIMEOUT3, 4));
        addFS();
        addField(new LongField(TAG_INIT_OPERATOR_PIN, 4));
        addFS();
        addField(new AlphaField(TAG_INIT_MERCHANT_LANG, 2));

	}

	@Override
	public String getTagStringCode(int tag) {
		// Case order in the switch does not matter. ADDITIONAL is listed last but matches as well
		// as the others, and unknown tags are passed to the superclass.
		switch (tag) {
        case TAG_INIT_SERIAL:
            return "SERIAL";
        case TAG_INIT_TERMINAL_TYPE:
            return "TERMINAL_TYPE";
        case TAG_INIT_TERM_COUNTRY_CODE:
            return "TERM_COUNTRY_CODE";
        case TAG_INIT_CAPABILITIES:
            return "CAPABILITIES";
        case TAG_INIT_TERM_CURRENCY_CODE:
            return "TERM_CURRENCY_CODE";
        case TAG_INIT_TERM_CURRENCY_EXPO:
            return "TERM_CURRENCY_EXPO";
        case TAG_INIT_MERCHANT_CATEGORY:
            return "MERCHANT_CATEGORY";
        case TAG_INIT_MERCHANT_NAME:
            return "MERCHANT_NAME";
        case TAG_INIT_TRANS_CATEGORY_CODE:
            return "TRANS_CATEGORY_CODE";
        case TAG_INIT_TIMEOUT1:
            return "TIMEOUT1";
        case TAG_INIT_TIMEOUT2:
            return "TIMEOUT2";
        case TAG_INIT_TIMEOUT3:
            return "TIMEOUT3";
        case TAG_INIT_OPERATOR_PIN:
            return "OPERATOR_PIN";
        case TAG_INIT_MERCHANT_LANG:
            return "MERCHANT_LANG";
        case TAG_INIT_ADDITIONAL:
            return "ADDITIONAL";
		default:
			return super.getTagStringCode(tag);
		}
	}
}
