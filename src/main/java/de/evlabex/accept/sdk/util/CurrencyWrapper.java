/*
 * Returns currency symbols and formats amounts with java.util.Currency and the default locale's
 * currency format. When no code is given, it falls back to the SDK-wide currency from AcceptSDK.
 */
package de.evlabex.accept.sdk.util;

import android.text.TextUtils;

import de.evlabex.accept.sdk.AcceptSDK;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class CurrencyWrapper {
	/**
	 * get currency symbol of the SDK currency
	 */
	public static String getCurrencySymbol() {
		return Currency.getInstance(AcceptSDK.getCurrency()).getSymbol();
	}
	
	public static String getCurrencySymbol(String currencyCode) {
		return Currency.getInstance(currencyCode).getSymbol();
	}

	/**
	 * format amount as currency string for the default locale
	 */
	public static String setAmountFormat(BigDecimal amount, String currencyCode) {
		Currency currency = null;

		if (TextUtils.isEmpty(currencyCode)) {
			currency = Currency.getInstance(AcceptSDK.getCurrency());
		} else {
			currency = Currency.getInstance(currencyCode);
		}
		// The locale sets grouping and symbol placement, while setCurrency sets which currency is
		// shown.
		Locale loc = Locale.getDefault();
		NumberFormat nf = NumberFormat.getCurrencyInstance(loc);
		nf.setCurrency(currency);
		return nf.format(amount);
	}
}
