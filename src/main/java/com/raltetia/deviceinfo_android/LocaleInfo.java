/*
 * Reports the device's default locale and default time zone by case-insensitive name, singly or
 * for an array, with null for unknown names. Locale.getDefault() is read on every call, so results
 * follow locale changes made while the app runs.
 */
package com.raltetia.deviceinfo_android;

import java.util.Locale;
import java.util.TimeZone;

public class LocaleInfo {
	public static String GetLocaleInfo(String infoName) {
		return parseLocaleInfo(infoName);
	}

	public static String[] GetLocaleInfos(String[] infoNames) {
		String[] localeInfos = new String[infoNames.length];
		for(int i = 0; i < infoNames.length; i++) {
			localeInfos[i] = parseLocaleInfo(infoNames[i]);
		}
		return localeInfos;
	}

    private static String parseLocaleInfo(String infoName) {
    	infoName = infoName.toUpperCase();
        Locale locale = Locale.getDefault();

    	switch(infoName) {
		case "COUNTRY":
			return locale.getCountry();
		case "DISPLAYCOUNTRY":
			return locale.getDisplayCountry();
		case "LANGUAGE":
			return locale.getLanguage();
		case "DISPLAYLANGUAGE":
			return locale.getDisplayLanguage();
		case "LOCALE_IDENTIFIER":
			// Joins language, country and variant with underscores, for example en_US.
			return locale.toString();
		case "TIMEZONE":
			return TimeZone.getDefault().getID();
		default:
			return null;
		}
    }
}
