/*
 * Collects the EMV tags to request for a transaction into a list the caller supplies, skipping ids
 * already present. fillTagsList always adds a base set of five tags, adds a larger set when the
 * request identifier is 46, or when it is 47 and the application id is "purchase" in any case, and
 * adds contactless tags when asked. Each insertion goes through add, which compares ids
 * case-insensitively.
 */
package de.evlabex.accept.extension.thyron.emv;

import de.evlabex.accept.sdk.L;
import de.evlabex.accept.sdk.util.emv.EMVTags;
import de.evlabex.accept.sdk.util.emv.EmvTag;

import java.util.List;

public class ThyronEMVUtils {
	public static final String APP_CAPTURE = "capture";
	public static final String APP_PURCHASE = "purchase";

	/**
	 * dest is appended to, not cleared, so tags the caller already placed stay first and keep
	 * their own instances. For example 47 with "capture" gets only the base five plus, if
	 * contactless, the contactless tags.
	 */
	public static void fillTagsList(List<EmvTag> dest, String applicationID, int requestIdentifer, boolean contactless) {
		add(dest, EMVTags.UNPREDICTABLE_NUMBER);
		add(dest, EMVTags.APP_TRANSACTION_COUNTER);
		add(dest, EMVTags.CRYPTOGRAM_INFORMATION_DATA);
		add(dest, EMVTags.APP_CRYPTOGRAM);
		add(dest, EMVTags.TERMINAL_VERIFICATION_RESULTS);
		// applicationID is read only when requestIdentifer is 47, and must then be non-null for
		// equalsIgnoreCase to run.
		if (requestIdentifer == 46 || 
				(requestIdentifer == 47 && applicationID.equalsIgnoreCase(APP_PURCHASE))){
			add(dest, EMVTags.SPIRE_ENCRYPTED_TRACK2);
			add(dest, EMVTags.TC_HASH_VALUE);
			add(dest, EMVTags.TRANSACTION_STATUS_INFORMATION);
			
			add(dest, EMVTags.TERMINAL_IDENTIFICATION);
			add(dest, EMVTags.POINT_OF_SERVICE_ENTRY_MODE);
			add(dest, EMVTags.ADDITIONAL_TERMINAL_CAPABILITIES);
			add(dest, EMVTags.AID_CARD);
			add(dest, EMVTags.AID_TERMINAL);
			add(dest, EMVTags.AMOUNT_AUTHORISED_NUMERIC);
			add(dest, EMVTags.AMOUNT_OTHER_NUMERIC);
			add(dest, EMVTags.APP_VERSION_NUMBER_TERMINAL);
			add(dest, EMVTags.APPLICATION_INTERCHANGE_PROFILE);
			add(dest, EMVTags.APPLICATION_LABEL);
			add(dest, EMVTags.CDOL1);
			add(dest, EMVTags.CDOL2);
			add(dest, EMVTags.CVM_LIST);
			add(dest, EMVTags.CVM_RESULTS);
			add(dest, EMVTags.DEDICATED_FILE_NAME);
			add(dest, EMVTags.INTERFACE_DEVICE_SERIAL_NUMBER);
			add(dest, EMVTags.ISSUER_APPLICATION_DATA);
			add(dest, EMVTags.MERCHANT_IDENTIFIER);
			add(dest, EMVTags.PAN_SEQUENCE_NUMBER);
			add(dest, EMVTags.TDOL);
			add(dest, EMVTags.TERMINAL_CAPABILITIES);
			add(dest, EMVTags.TERMINAL_COUNTRY_CODE);
			add(dest, EMVTags.TERMINAL_TYPE);
			add(dest, EMVTags.TRACK_2_EQV_DATA);
			add(dest, EMVTags.TRANSACTION_CURRENCY_CODE);
			add(dest, EMVTags.TRANSACTION_DATE);
			add(dest, EMVTags.TRANSACTION_TIME);
			add(dest, EMVTags.TRANSACTION_SEQUENCE_COUNTER);
			add(dest, EMVTags.TRANSACTION_TYPE);
			add(dest, EMVTags.MERCHANT_CATEGORY_CODE);
			add(dest, EMVTags.CARDHOLDER_NAME);
		}
		
		// The contactless tags are added regardless of the request identifier.
		if (contactless) {
			add(dest, EMVTags.TERMINAL_TRANSACTION_QUALIFIERS);
			add(dest, EMVTags.CARD_TRANSACTION_QUALIFIERS);
			add(dest, EMVTags.CUSTOMER_EXCLUSEVE_DATA);
			add(dest, EMVTags.FORM_FACTOR_INDICATOR);
			add(dest, EMVTags.APPLICATION_CAPABILITIES_INFORMATION);
			add(dest, EMVTags.TERMINAL_RISK_MANAGEMENT_DATA);
			add(dest, EMVTags.TRACK1_DISCRETIONARY_DATA);
			add(dest, EMVTags.CVC3_Track1);
			add(dest, EMVTags.CVC3_Track2);
		}
	}

	/**
	 * Scans the whole list for each tag, so the first tag with a given id wins and a later one is
	 * logged and dropped.
	 */
	private static void add(List<EmvTag> dest, EmvTag tag) {

		for (EmvTag temp : dest) {
			if (temp.getId().equalsIgnoreCase(tag.getId())) {
				L.d("ThyronEmvUtil", "Not adding duplicate: "+tag.getId());
				return;
			}
		}

		dest.add(tag);
	}
}
