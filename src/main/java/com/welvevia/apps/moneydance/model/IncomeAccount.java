/*
 * Income account whose taxable flag is kept as the "taxable" parameter, "y" or "n"; isTaxable
 * treats a missing value, or anything other than "y", as false. The constructor passes the fixed
 * values 5 and 0 to Account.
 */
package com.welvevia.apps.moneydance.model;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Represents an income account.
 */
public class IncomeAccount extends Account {

  public void setTaxable(boolean b) {
		if (b)
			setParameter("taxable", "y");
		else
			setParameter("taxable", "n");		
	}

  public boolean isTaxable() {
		String taxable = getParameter("taxable");
		if ((taxable != null) && (taxable.equals ("y"))) return true;
		return false;
	}
	
	/**
   * Create a new income account
	 */
	public IncomeAccount(String name, int accountNumber, String currency, Hashtable pairs, Vector children, Account parent) {
		super (name, accountNumber, 5, currency, pairs, children, parent, 0);
		
	}

}
