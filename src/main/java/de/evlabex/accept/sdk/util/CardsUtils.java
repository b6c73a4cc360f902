/*
 * Identifies card issuers and card labels using an issuer table parsed from the cards.json asset.
 * It also checks cards against per-terminal lists of unsupported issuer/type pairs, which are held
 * in string-array resources. init must run first, because it fills the one shared instance; until
 * then the static lookups return null, false or their raw input. Further static helpers test RuPay
 * AIDs and PANs and pick fixed values by entry mode or BIN list.
 */
package de.evlabex.accept.sdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.L;
import de.evlabex.accept.sdk.R;
import de.evlabex.accept.sdk.model.CardsIssuer;
import de.evlabex.accept.sdk.model.Payment;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardsUtils {

	private static String TAG = CardsUtils.class.getSimpleName();

	private static CardsUtils instance;
	private static HashMap<String, String> aidMap = new HashMap<String, String>();

	private CardsIssuer[] cardsIssuers;
	private Context context;
	private String terminalType;

	/**
	 * Reuses the single shared instance, so each call replaces the context, while a null or empty
	 * terminalType keeps the earlier one. The issuer table is re-read from cards.json on every
	 * call, ignoring unknown JSON properties and reading enums through their toString form.
	 */
	public static CardsUtils init(Context context, String terminalType) {
		if (instance == null) {
			instance = new CardsUtils();
		}
		instance.context = context;
		if (terminalType != null && terminalType.length() > 0) {
			instance.terminalType = terminalType;
		}

		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		objectMapper.configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true);

		AssetManager assetManager = context.getAssets();
		InputStream input = null;
		try {
			input = assetManager.open("cards.json");

		} catch (IOException e) {
			L.e(TAG, "Unable to open file cards.json", e);
		}

		try {
			instance.cardsIssuers = objectMapper.readValue(input, CardsIssuer[].class);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return instance;
	}

	/**
	 * Picks a label in this order: for cash payments, the upper-cased transaction type string; for
	 * card payments, the application label if non-empty, else the issuer matched from the card
	 * number. Otherwise it maps the payment's card type through the issuer table and upper-cases
	 * the first letter, so an unmatched "visa" becomes "Visa".
	 */
	public static String getCardType(Payment payment) {
		if (payment == null) {
			return null;
		} else {
			L.d(TAG, "getCardType(payment)");
			L.d(TAG, "cardTypeFromPayment: " + payment.getCardType() + ", transactionType: "
					+ payment.getTransactionTypeString());

			if (payment.getTransactionType() == AcceptSDK.TransactionType.CASH_PAYMENT) {
				L.d(TAG, "return" + payment.getTransactionTypeString());
				return payment.getTransactionTypeString().toUpperCase();
			}

			if (payment.getTransactionType() == AcceptSDK.TransactionType.CARD_PAYMENT) {
				String cnpAppLabel = payment.getApplicationLabel();
				if (!TextUtils.isEmpty(cnpAppLabel)) {
					L.d(TAG, "return cnpLabel" + cnpAppLabel);
					return cnpAppLabel;
				} else {
					CardsIssuer iss = getCardIssuer(payment.getCardNumber());
					if (iss != null) {
						L.d(TAG, "return issuer name from json " + iss.getIssuer());
						return iss.getIssuer();
					}
				}
			}
			String cardType = payment.getCardType();

			cardType = translateAcceptCardType(cardType);

			return CardsUtils.firstUpperCase(cardType);
		}
	}

	/**
	 * The test is a case-insensitive substring check, so "Diners Club" and "DISCOVER" both become
	 * "Rupay", while null, empty and other values come back unchanged.
	 */
	public static String fixDinnersDiscoverLabelForBijlipay(String cardType) {
		if (!TextUtils.isEmpty(cardType)) {
			if (cardType.toLowerCase().contains("diner") || cardType.toLowerCase().contains("discover")) {
				return "Rupay";
			}
		}
		return cardType;
	}

	/**
	 * Returns "" for null or empty input, so the last step of getCardType never yields null.
	 */
	private static String firstUpperCase(String s) {
		if (TextUtils.isEmpty(s)) {
			return "";
		}
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	/**
	 * Returns the issuer of the first table entry whose accept card type equals the input,
	 * ignoring case. It returns the input itself when nothing matches or when init has not run.
	 */
	private static String translateAcceptCardType(String acceptCardType) {
		CardsUtils instance = CardsUtils.instance;
		if (instance == null) {
			return acceptCardType;
		}

		for (CardsIssuer issuer : instance.cardsIssuers) {
			if (issuer.getAcceptCardType().equalsIgnoreCase(acceptCardType)) {
				L.d(TAG, "translate accept CardType: " + issuer.getAcceptCardType() + ", getIssuer: "
						+ issuer.getIssuer());
				return issuer.getIssuer();
			}
		}
		return acceptCardType;
	}

	/**
	 * Treats each issuer's prefix as a regular expression that may be found anywhere in the
	 * number. An issuer is kept only if the number's length, as a decimal string, is among its
	 * listed lengths.
	 */
	public static CardsIssuer getCardIssuer(String cardNumber) {

		L.d(TAG, "getCardIssuer(cardNumber)");
		CardsUtils instance = CardsUtils.instance;
		if (instance == null) {
			return null;
		}
		CardsIssuer result = null;
		for (CardsIssuer issuer : instance.cardsIssuers) {
			Pattern p = Pattern.compile(issuer.getPrefix());
			Matcher m = p.matcher(cardNumber);
			if (m.find()) {
				// more than one matching prefix makes the issuer ambiguous
				if (result != null) {
					return null;
				}

				if (Arrays.asList(issuer.getLength()).contains("" + cardNumber.length())) {
					result = issuer;
				}
			}
		}

		return result;
	}

	/**
	 * Returns true only for a non-null card and a non-empty list in which no entry equals issuer +
	 * "|" + type, ignoring case.
	 */
	private boolean isSupportedCardIssuerForTerminal(CardsIssuer card, String[] unsupportedValues) {
		if (card == null || unsupportedValues == null || unsupportedValues.length == 0) {
			return false;
		}
		for (String value : unsupportedValues) {
			String checkedKey = card.getIssuer() + "|" + card.getType();
			if (value.equalsIgnoreCase(checkedKey)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Maps the three known terminal names, ignoring case, to their resource arrays and returns
	 * null for any other name. It reads the shared instance's context.
	 */
	public String[] getUnsupportedList(String terminalType) {
		String[] unsupportedValues = null;
		
		if ("SpireExtension".equalsIgnoreCase(terminalType)) {
			unsupportedValues = instance.context.getResources().getStringArray(R.array.unsupported_cards_types_thyron);
		} else if ("BBPosExtension".equalsIgnoreCase(terminalType)) {
			unsupportedValues = instance.context.getResources().getStringArray(R.array.unsupported_cards_types_bbpos);
		} else if ("UnimagExtension".equalsIgnoreCase(terminalType)) { 
			unsupportedValues = instance.context.getResources().getStringArray(R.array.unsupported_cards_types_unimag);
		}
		return unsupportedValues;
	}

	/**
	 * A terminal without an unsupported list accepts every number. Otherwise, a number with no
	 * unique issuer match is rejected before the list is checked.
	 */
	public boolean isSupportedCardForTerminal(String cardNumber) {
		L.e(TAG, "terminal type in cardutils" + instance.terminalType);

		String[] unsupportedValues = getUnsupportedList(instance.terminalType);
		if (unsupportedValues == null || unsupportedValues.length == 0) {
			return true;
		}

		CardsIssuer card = getCardIssuer(cardNumber);
		if (card == null) {
			return false;
		}
		return isSupportedCardIssuerForTerminal(card, unsupportedValues);
	}

	public CardsIssuer[] getCardsIssuers() {
		return cardsIssuers;
	}

	public void setCardsIssuers(CardsIssuer[] cardsIssuers) {
		this.cardsIssuers = cardsIssuers;
	}

	public static boolean isRuPayCard(String PAN, String AID) {
		if (isRuPayAID(AID) || isRuPayPAN(PAN)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Upper-casing in Locale.US makes lower-case hex input match too; null or empty gives false.
	 */
	public static boolean isRuPayAID(String AID) {
		if (TextUtils.isEmpty(AID))
			return false;

		List<String> aidList = Arrays.asList("A0000005241010", "A0000000651010", "A0000001523010");

		for (String aid : aidList) {
			if (AID.toUpperCase(Locale.US).startsWith(aid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only entries named rupay, discover or diners club are tried, and a regex find on the prefix
	 * is enough, with no length check.
	 */
	public static boolean isRuPayPAN(String PAN) {
		if (TextUtils.isEmpty(PAN)) {
			return false;
		}
		CardsUtils instance = CardsUtils.instance;
		if (instance == null) {
			return false;
		}

		for (CardsIssuer issuer : instance.cardsIssuers) {
			if (issuer.getIssuer().equalsIgnoreCase("rupay") || issuer.getIssuer().equalsIgnoreCase("discover") || issuer.getIssuer().equalsIgnoreCase("diners club")) {
				Pattern p = Pattern.compile(issuer.getPrefix());
				Matcher m = p.matcher(PAN);
				if (m.find()) {
					return true;

				}
			}
		}

		return false;
	}

	public static boolean isAMEXPAN(String PAN) {
		if (TextUtils.isEmpty(PAN))
			return false;

		List<String> panPrefixes = Arrays.asList("37");

		for (String panPrefix : panPrefixes) {
			if (PAN.startsWith(panPrefix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * posEntryMode must not be null. Modes starting with 02, 90 or 80 choose by signature alone.
	 * Other modes return the signature value unless the card has online PIN and no signature.
	 */
	public static String getDE61ForRuPayCard(String posEntryMode, boolean hasSignature, boolean onlinePIN) {
		if (posEntryMode.startsWith("02") || posEntryMode.startsWith("90") || posEntryMode.startsWith("80")) {
			if (hasSignature) {
				return "411712230023";
			} else {
				return "421712220023";
			}
		} else {
			if (hasSignature) {
				return "411712331223";
			} else if (onlinePIN) {
				return "421712321223";
			} else {
				return "411712331223";
			}
		}
	}

	/**
	 * The SMS list is searched before the DMS list, so a prefix present in both yields "1". Null
	 * input or no matching prefix returns null.
	 */
	public static String getRuPayPosTerminalId(Context context, String panOrBin) {

		if (panOrBin == null) {
			return null;
		}
		List<String> smsBINs = Arrays.asList(context.getResources().getStringArray(R.array.rupay_sms_list));
		for (String bin : smsBINs) {
			if (panOrBin.startsWith(bin))
				return "1";
		}
		List<String> dmsBINs = Arrays.asList(context.getResources().getStringArray(R.array.rupay_dms_list));
		for (String bin : dmsBINs) {
			if (panOrBin.startsWith(bin))
				return "2";
		}
		return null;
	}

}
