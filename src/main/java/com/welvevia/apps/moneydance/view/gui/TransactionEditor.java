package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.model.Transaction;

import javax.swing.JPanel;

// Define methods for editing/creating any real transactions
public abstract class TransactionEditor
    extends JPanel
{
    /**
     * Subclasses must set this field before askToSaveTransaction is called, because that method
     * uses it for resource strings.
     */
    protected MoneydanceGUI moneydanceGUI;

    public abstract Transaction getCurrentTransaction();

    public abstract void setCurrentTransaction(Transaction txn);
    public abstract void transactionUpdated(Transaction txn);

    // Called when this transaction editor is going away.
    public abstract void goingAway();

    public abstract long getTransactionAmount();

    /**
     * Returns the user's answer to the save-changes question.
     */
    public boolean askToSaveTransaction()
    {
        return QuestionDialog.askQuestion(moneydanceGUI.getResources().getString(
            "save_txn_changes?"), moneydanceGUI);
    }
}
