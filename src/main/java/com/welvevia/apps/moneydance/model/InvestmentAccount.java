/*
 * Investment account that keeps its ticker symbol and description as the "ticker_symbol" and
 * "acct_desc" parameters, which are read back with "" as the default. The constructor passes the
 * fixed value 2 and the given base balance to Account.
 */
package com.welvevia.apps.moneydance.model;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Represents an Investment account, such as a retirement or brokerage account,
 * i.e a whole investment portfolio.
 */
public class InvestmentAccount extends Account {

	public String getTickerSymbol() {
		return getParameter("ticker_symbol", "");
	}

	/**
	 * Concatenating with "" means a null argument is stored as the four-letter text null, and the
	 * same holds in setAccountDescription.
	 */
	public void setTickerSymbol(String string) {
		setParameter("ticker_symbol", "" + string);
	}
	
	public String getAccountDescription() {
		return getParameter("acct_desc", "");
	}
	
	public void setAccountDescription (String desc) {
		setParameter("acct_desc", "" + desc);
	}

	public InvestmentAccount(
		String string,
		int accountNumber,
		String currency,
		Hashtable pairs,
		Vector children,
		Account parent,
		long baseBalance) {
		super(
			string,
			accountNumber,
			2,
			currency,
			pairs,
			children,
			parent,
			baseBalance);
	}
}
