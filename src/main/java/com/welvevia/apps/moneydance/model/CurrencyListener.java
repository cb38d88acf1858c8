/*
 * Declares a callback that receives the CurrencyTable that was modified.
 */
package com.welvevia.apps.moneydance.model;

public interface CurrencyListener {
    public void currencyTableModified(CurrencyTable currencyTable);
}
