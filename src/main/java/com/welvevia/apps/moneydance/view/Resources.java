/*
 * Resource bundle whose strings come from a stream-format dictionary on the class path, with a
 * helper that spells out an amount in words. A key the dictionary lacks gives "???" rather than
 * throwing, so a missing entry shows up as visible text.
 */
package com.welvevia.apps.moneydance.view;

import com.welvevia.util.StreamTable;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Resources extends ResourceBundle
{
	private StreamTable resourceTable = new StreamTable();
	
	public Resources () {
		this("com/welvevia/apps/moneydance/view/resources/english.dict");
	}
	
	public Resources (String resourceFileName) {
		// Any failure while reading is only printed; entries read before it stay, and every other
		// key then reads as "???".
		try {
		    resourceTable.readFrom(ClassLoader.getSystemResourceAsStream(resourceFileName));
		} catch (Exception exception) {
			System.err.println("Error reading resources: " + exception);
		}
	}
	public Enumeration getKeys() { return resourceTable.keys(); }
	protected Object handleGetObject(String key) throws MissingResourceException {
		Object value = resourceTable.get(key);
		if (value == null) {
		    value = "???";
		}
		return value;
	}

	private static final String[] ONES = { "Zero", "One", "Two", "Three", "Four", "Five", "Six",
		"Seven", "Eight", "Nine", "Ten", "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen",
		"Sixteen", "Seventeen", "Eighteen", "Nineteen" };
	private static final String[] TENS = { "", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty",
		"Seventy", "Eighty", "Ninety" };
	private static final String[] GROUPS = { "", " Thousand", " Million", " Billion", " Trillion",
		" Quadrillion", " Quintillion" };

	/**
	 * The amount in words as a check prints it: 123456 with 2 decimal places gives
	 * "One Thousand Two Hundred Thirty-Four and 56/100".
	 */
	public String convertNumberToText(long amount, int decimalPlaces) {
		long divisor = 1;
		for (int i = 0; i < decimalPlaces; i++)
			divisor *= 10;
		long whole = amount / divisor;
		String text = whole == 0 ? ONES[0] : "";
		// Each pass takes the lowest three digits and puts their words, with the group's name, in
		// front of what is built so far: 1234 gives "Two Hundred Thirty-Four", then "One Thousand
		// Two Hundred Thirty-Four"; a group of 000 adds nothing, so 1000000 gives "One Million".
		for (int group = 0; whole > 0; group++, whole /= 1000) {
			int part = (int) (whole % 1000);
			if (part > 0)
				text = (wordsUnderThousand(part) + GROUPS[group] + " " + text).trim();
		}
		if (decimalPlaces > 0) {
			String fraction = String.valueOf(amount % divisor);
			// Pads the fraction with leading zeros: 1205 with 2 places gives "Twelve and 05/100".
			while (fraction.length() < decimalPlaces)
				fraction = "0" + fraction;
			text = text + " and " + fraction + "/" + divisor;
		}
		return text;
	}

	private static String wordsUnderThousand(int number) {
		String text = number >= 100 ? ONES[number / 100] + " Hundred " : "";
		number %= 100;
		if (number >= 20)
			text += TENS[number / 10] + (number % 10 > 0 ? "-" + ONES[number % 10] : "");
		else if (number > 0)
			text += ONES[number];
		return text.trim();
	}
}
