package com.raltetia.deviceinfo_android;

import java.util.Currency;
import java.util.Locale;

public class CurrencyInfo {
	public static String GetCurrencyCode() {
		return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
	}
}
