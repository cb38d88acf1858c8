/*
 * Tests whether a transaction contains one upper-cased search text, case-insensitively, in its
 * payee description, memo or check number. Memo and check-number searches match only objects whose
 * class is exactly BankTransaction, not subclasses.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.Transaction;

/**
 * Handles searching of transactions based on various criteria.
 */
public class TxnSearch
{
public static final int FIELD_CHECKNUM = 0;
public static final int FIELD_PAYEE    = 1;
public static final int FIELD_MEMO     = 2;
private String value;
private int    field;
/** Returns <code>true</code> iff the transaction matches the search criteria. */
public boolean matches(Transaction txn)
	{
		// Any unrecognised field code falls through to the check-number search.
		switch (field)
		{
			case FIELD_PAYEE:
				return (txn.getDescription().toUpperCase().indexOf(value) >= 0);
			case FIELD_MEMO:
				return (txn.getClass() == BankTransaction.class) && (((BankTransaction)txn).getMemo().toUpperCase().indexOf(value) >= 0);
			case FIELD_CHECKNUM:
			default:
				return (txn.getClass() == BankTransaction.class) && (((BankTransaction)txn).getCheckNumber().toUpperCase().indexOf(value) >= 0);
		}
	}
public String getValue()
	{
		return value;
	}
public int getField()
	{
		return field;
	}
public TxnSearch(int field, String value)
	{
		this.field = field;
		// String.valueOf turns null into the text "null"; upper-casing here pairs with
		// upper-casing each field in matches.
		this.value = String.valueOf(value).toUpperCase();
	}
}
