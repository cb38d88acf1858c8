/*
 * Callbacks that TransactionSet sends when a transaction is added, modified or removed.
 */
package com.welvevia.apps.moneydance.model;

public interface TransactionListener {

	public void transactionRemoved(Transaction transaction);

	public void transactionAdded(Transaction transaction);

	public void transactionModified(Transaction transaction);
}
