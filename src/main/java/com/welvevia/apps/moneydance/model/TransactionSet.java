/*
 * Holds transactions in a Vector, gives new ones ids, and tells registered TransactionListener
 * objects about additions, changes and removals. A plain BankTransaction is handled together with
 * its splits: adding, removing or modifying it repeats the same step on each split, so the splits
 * sit in the set as separate entries. One set-wide dirty flag is raised by each non-null add,
 * removal or modification. getTransactionsForAccount matches a split on its source account only,
 * and other transactions on either side.
 */
package com.welvevia.apps.moneydance.model;

import java.util.Enumeration;
import java.util.Vector;

public class TransactionSet {

	private boolean dirty = false;

	public void setDirty() {
		dirty = true;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void resetDirtyFlags() {
		dirty = false;
	}

	private Vector listeners;
	private Vector transactions;

	public synchronized void addTransaction(Transaction transaction) {
		if (transaction == null) return;

		// A negative id marks a transaction not yet numbered; it goes through addNewTransaction
		// and comes back here.
		if (transaction.id < 0) {
			addNewTransaction(transaction);
		}
		else {
			transactions.addElement(transaction);
			// The parent is stored and announced before its splits, so listeners see the
			// BankTransaction first.
			notifyTransactionAdded(transaction);
			// Exact class match, so a subclass of BankTransaction does not get its splits added.
			if (transaction.getClass() == BankTransaction.class) {
				BankTransaction btRef = (BankTransaction)transaction;
				for (int i = 0; i < btRef.getSplitCount(); i++) {
					// Each split takes the same path, so a split with a negative id is numbered
					// here too.
					addTransaction(btRef.getSplit(i));
				}
			}
		}
		dirty = true;
	}

	public synchronized void addNewTransaction(Transaction transaction) {
		// Starts at 1, so an empty set gives out 2; stored ids 4 and 9 give 10.
		long maxId = 1;
		Enumeration enumeration = transactions.elements();
		while (enumeration.hasMoreElements()) {
			long id = ((Transaction)enumeration.nextElement()).getId();
			if (id > maxId) maxId = id;
		}
		// The field is written directly instead of through setId, so the transaction's own dirty
		// flag is not raised.
		transaction.id = maxId+1;
		addTransaction(transaction);
	}

	public synchronized void removeTransaction(Transaction transaction) {
		dirty = true;
		transactions.removeElement(transaction);
		notifyTransactionRemoved(transaction);
		// The parent is removed and announced before its splits, in the same order as
		// addTransaction.
		if (transaction.getClass() == BankTransaction.class) {
			BankTransaction btRef = (BankTransaction)transaction;
			for (int i = 0; i < btRef.getSplitCount(); i++) {
				removeTransaction(btRef.getSplit(i));
			}
			return;
		}
	}

	public synchronized void transactionModified(Transaction transaction) {
		dirty = true;
		// An unnumbered transaction is added instead, firing transactionAdded rather than
		// transactionModified.
		if (transaction.id < 0) {
			addNewTransaction(transaction);
		}
		else {
			if (transaction.getClass() == BankTransaction.class) {
				BankTransaction btRef = (BankTransaction)transaction;
				for (int i = 0; i < btRef.getSplitCount(); i++) {
					// Splits are reported before the parent's own modification event.
					transactionModified(btRef.getSplit(i));
				}
			}
			notifyTransactionModified(transaction);
		}
	}

	private void notifyTransactionAdded(Transaction transaction) {
		Enumeration enumeration = listeners.elements();
		while (enumeration.hasMoreElements()) {
			try {
				((TransactionListener)enumeration.nextElement()).transactionAdded(transaction);
			}
			catch (Throwable t) {
				//we don't care...
			}
		}
	}

	private void notifyTransactionModified(Transaction transaction) {
		Enumeration enumeration = listeners.elements();
		while (enumeration.hasMoreElements()) {
			try {
				((TransactionListener)enumeration.nextElement()).transactionModified(transaction);
			}
			catch (Throwable t) {
				//we don't care...
			}
		}
	}

	private void notifyTransactionRemoved(Transaction transaction) {
		Enumeration enumeration = listeners.elements();
		while (enumeration.hasMoreElements()) {
			try {
				((TransactionListener)enumeration.nextElement()).transactionRemoved(transaction);
			}
			catch (Throwable t) {
				//we don't care...
			}
		}
	}

	public void addTransactionListener(TransactionListener listener) {
		listeners.addElement(listener);
	}

	public void removeTransactionListener(TransactionListener listener) {
		listeners.removeElement(listener);
	}

	public Enumeration getAllTransactions() {
		return transactions.elements();
	}

	public long getTransactionCount() {
		return transactions.size();
	}

	public synchronized Vector getTransactionsForAccount(Account account) {
		int acctId = account.getAccountNum();
		// A negative account number matches nothing and returns an empty Vector.
		if (acctId < 0) return new Vector();

		Vector trxns = new Vector();
		Enumeration enumeration = getAllTransactions();
		while (enumeration.hasMoreElements()) {
			Transaction trxn = (Transaction)enumeration.nextElement();
			// Splits are built with no destination account of their own, so only their source
			// account is tested.
			if (trxn.getClass() == SplitTransaction.class) {
				if (trxn.getSourceAccountId() == acctId) {
					trxns.addElement(trxn);
				}
			}
			else if (trxn.getSourceAccountId() == acctId || trxn.getDestAccountId() == acctId) {
				trxns.addElement(trxn);
			}
		}
		return trxns;
	}

	public TransactionSet() {
		transactions = new Vector();
		listeners = new Vector();
	}
}
