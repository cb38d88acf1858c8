/*
 * Supplies Resources with the path of the French dictionary resource.
 */
package com.welvevia.apps.moneydance.view;

public class Resources_fr extends Resources 
{
	public Resources_fr() {
		super("com/welvevia/apps/moneydance/view/resources/french.dict");
	}
}
