/*
 * A bank-account subtype of Account that keeps its account number and bank name in the inherited
 * parameter table, each read with "" as the default.
 */
package com.welvevia.apps.moneydance.model;

import java.util.Hashtable;
import java.util.Vector;

public class BankAccount extends Account {
    public String getBankAccountNumber() {
        return getParameter("bank_account_number", "");
    }

    public void setBankAccountNumber(String bankAccountNumber) {
        // String concatenation turns a null argument into the text "null" rather than storing
        // null.
        setParameter("bank_account_number", "" + bankAccountNumber);
    }

    public String getBankName() {
        return getParameter("bank_name", "");
    }

    public void setBankName(String bankName) {
        setParameter("bank_name", "" + bankName);
    }

    public BankAccount(String name, int type, String currencyType, Hashtable parameters, Vector transactions, Account parentAccount, long id) {
        // The third argument to the Account constructor is fixed at 1 for every bank account.
        super(name, type, 1, currencyType, parameters, transactions, parentAccount, id);
    }
}
