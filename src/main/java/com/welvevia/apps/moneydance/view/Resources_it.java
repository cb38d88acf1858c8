/*
 * Supplies Resources with the path of the Italian dictionary resource.
 */
package com.welvevia.apps.moneydance.view;

public class Resources_it extends Resources 
{
	public Resources_it() {
		super("com/welvevia/apps/moneydance/view/resources/italian.dict");
	}
}
