package com.welvevia.apps.moneydance.view;

/**
 * Locale variant that loads its strings from the bundled UK English dictionary.
 */
public class Resources_uk extends Resources 
{
	public Resources_uk() {
		super("com/welvevia/apps/moneydance/view/resources/uk_english.dict");
	}
}
