package com.welvevia.apps.moneydance.model;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Represents an expense account, which is simple for now.
 */
public class ExpenseAccount extends Account {

  /**
   * Stored as the parameter "y" or "n"; any other value, or no value, reads as false.
   */
  public void setTaxable(boolean b) {
		if (b)
			setParameter("taxable", "y");
		else
			setParameter("taxable", "n");
	}


	/**
   * Returns true if this is a tax-related expense account.
	 */
  public boolean isTaxable() {
		String p = getParameter("taxable");
		if ((p != null) && (p.equals("y"))) return true;
		return false;
	}


  public void setDeductible(boolean b) {
		if (b)
			setParameter("deductible", "y");
		else
			setParameter("deductible", "n");
	}


  /**
   * Returns true if this expense is tax deductible.
	 */
  public boolean isDeductible() {
		String p = getParameter("deductible");
		if ((p != null) && (p.equals("y"))) return true;
		return false;
	}


	public ExpenseAccount(String name, int accountNumber, String currency, Hashtable pairs, Vector children, Account parent) {
		// 4 is the account type code passed to Account for expense accounts.
		super (name, accountNumber, 4, currency, pairs, children, parent, 0);
	}

}
