package com.raltetia.deviceinfo_android;

import java.util.Currency;
import java.util.Locale;

public class CurrencyInfo {
	/**
	 * Returns null rather than throwing when the default locale yields no currency.
	 */
	public static String GetCurrencyCode() {
		// A locale with no valid country, or a region with no currency, has no code.
		try {
			Currency currency = Currency.getInstance(Locale.getDefault());
			return currency != null ? currency.getCurrencyCode() : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
