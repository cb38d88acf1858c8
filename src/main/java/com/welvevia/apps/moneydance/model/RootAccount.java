/*
 * Top of the account tree: an Account that also owns a transaction set, a reminder set and the
 * currency table passed in, and indexes the other accounts by account number. Registered accounts
 * get the root as their AccountListener, so their changes are passed on through the root's own
 * notifyAccountModified. Checks for unsaved data and dirty resets cover the root and all three
 * stores together.
 */
package com.welvevia.apps.moneydance.model;

import java.util.Hashtable;

public class RootAccount extends com.welvevia.apps.moneydance.model.Account
		implements com.welvevia.apps.moneydance.model.AccountListener {

	private TransactionSet transactionSet;
	private ReminderSet reminderSet;
	private CurrencyTable currencyTable;

	public CurrencyTable getCurrencyTable() {
		return currencyTable;
	}

	public boolean isUnsavedData() {
		return super.isDirty()
				|| currencyTable.isDirty()
				|| transactionSet.isDirty()
				|| reminderSet.isDirty();
	}

	/**
	 * Keys are Integer account numbers; values are the Account objects registered under them.
	 */
	private Hashtable accountRegistry;

	public TransactionSet getTransactionSet() {
		return transactionSet;
	}

	public ReminderSet getReminderSet() {
		return reminderSet;
	}

	public String getFullAccountName() {
		return("");
	}

	synchronized void registerAccount(Account account) {
		// Hashtable.contains tests values, so an account already stored is neither added again nor
		// given a second listener.
		if (accountRegistry.contains(account) == false) {
			accountRegistry.put(new Integer(account.getAccountNum()), account);
			account.addAccountListener(this);
		}
	}

	synchronized void deregisterAccount(Account account) {
		accountRegistry.remove(new Integer(account.getAccountNum()));
		account.removeAccountListener(this);
	}

	public Account getAccountById(int id) {
		// The root answers its own number without a registry lookup; an unregistered id yields
		// null.
		if (id == getAccountNum()) return(this);
		return((Account)accountRegistry.get(new Integer(id)));
	}

	public synchronized void resetDirtyFlags() {
		super.resetDirtyFlags();
		reminderSet.resetDirtyFlags();
		transactionSet.resetDirtyFlags();
		currencyTable.resetDirtyFlags();
	}

	public void accountModified(Account account) {
		notifyAccountModified(account);
	}


	public RootAccount(String rootName, CurrencyTable currencyTable) {
		this(rootName, currencyTable, new Hashtable());
	}

	public RootAccount(String rootName, CurrencyTable currencyTable, Hashtable properties) {
		this("Root Account", rootName, currencyTable, properties);
	}

	public RootAccount(String accountName, String rootName, CurrencyTable currencyTable, Hashtable properties) {
		super(accountName, 0,
				0, rootName, properties, null, null, 0);
		this.transactionSet = new TransactionSet();
		this.reminderSet = new ReminderSet();
		this.accountRegistry = new Hashtable();

		// The currency table must be non-null; it gets its back reference only after the sets and
		// the registry exist.
		this.currencyTable = currencyTable;
		currencyTable.setRootAccount(this);
	}
}
