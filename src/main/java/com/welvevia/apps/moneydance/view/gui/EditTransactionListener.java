/*
 * Declares callbacks that a TransactionEditor's owner implements to record, only validate, delete,
 * or cancel edits to a transaction.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.model.Transaction;

import java.util.Vector;

public interface EditTransactionListener {

  void recordTransaction(Transaction t,
      TransactionEditor editor, Vector buckets, boolean validateOnly);

  void deleteTransaction(Transaction t, TransactionEditor editor);

  void cancelEdits(Transaction t, TransactionEditor editor);

}
