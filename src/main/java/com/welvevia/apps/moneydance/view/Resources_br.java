/*
 * Supplies Resources with the path of the Brazilian Portuguese dictionary.
 */
package com.welvevia.apps.moneydance.view;

public class Resources_br extends Resources 
{
	public Resources_br() {
		super("com/welvevia/apps/moneydance/view/resources/brazilian_portuguese.dict");
	}
}
