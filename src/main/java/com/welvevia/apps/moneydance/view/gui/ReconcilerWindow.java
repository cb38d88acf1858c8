package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.model.Transaction;
import com.welvevia.awt.AwtUtil;
import com.welvevia.util.StringUtils;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The window where the user does reconciliation.
 */
public class ReconcilerWindow extends JFrame
                               implements ActionListener,
                                          ListSelectionListener,
                                          AccountInfoListener {


    /**
     * List of debits.
     */
    private JList debitList;

    /**
     * List of credits.
     */
    private JList creditList;

    /**
     * Debit transactions of the account.
     */
    private AccountTransactionSet debitTransactionSet;

    /**
     * Credit transactions of the account.
     */
    private AccountTransactionSet creditTransactionSet;

    /**
     * Transactions for the account.
     */
    private AccountTransactionSet accountTransactionSet;

    /**
     * The account we're reconciling.
     */
    private Account account;

    /**
     * Account currency.
     */
    private CurrencyType currencyType;

    /**
     * Label showing the cleared balance of the account.
     */
    private JLabel beginBalanceLabel;

    /**
     * The balance we're targeting.
     */
    private JLabel targetBalanceLabel;

    /**
     * The current balance.
     */
    private JLabel currentBalanceLabel;

    /**
     * The difference between the target and current balances.
     */
    private JLabel balanceDiffLabel;

    /**
     * The balance we're targeting.  Corresponds to the label targetBalanceLabel
     *
     * @see #targetBalanceLabel
     */
    private long targetBalance;

    /**
     * Renderer for the debit list.
     */
    private TransactionRenderer debitRenderer;

    /**
     * Renderer for the credit list.
     */
    private TransactionRenderer creditRenderer;

    /**
     * Click when done.
     */
    private JButton doneButton;

    /**
     * Click to cancel the reconciliation.
     */
    private JButton cancelButton;

    /**
     * Create a new transaction clicking this button.
     */
    private JButton newTransactionButton;

    /**
     * Delete a highlighted transaction.
     */
    private JButton deleteTransactionButton;

    /**
     * Edit the currently highlighted transaction.
     */
    private JButton editTransactionButton;

    /**
     * The last transaction that was clicked on.  Used
     * to implement the editTransactionButton.
     *
     * @see #editTransactionButton
     */
    private Transaction lastSelectedTransaction = null;

    /**
     * The main app window.
     */
    private MoneydanceGUI moneydanceGUI;

    /**
     * The panel in the main app window containing the text fields used for
     * editing a transaction.
     *
     * @see BankAccountDetailPanel
     */
    private BankAccountDetailPanel detailPanel;

    /**
     * The cleared status each transaction clicked in this session had before.
     */
    private java.util.Hashtable statusesBefore = new java.util.Hashtable();

    /**
     * True if the window is active.
     */
    private boolean isActive = false;

    /**
     * The decimal point character to use when formatting numbers.
     */
    private char dec;

    /**
     * The thousands separator.
     */
    private char thousandsSeparator;


    /**
     * Implements the AccountInfoListener interface using
     * a generic event notification object.  Will be called whenever there are
     * changes to relevant information that would normally be displayed by
     * an AccountInfoPanel.
     *
     * @see AccountInfoPanel
     * @param eventNotification an object describing the event
     */
    public void accountInfoUpdated(Object eventNotification) {
        // Starting balance shows the cleared total; each label is built as prefix, amount and
        // suffix, then trimmed, so an empty prefix or suffix leaves no stray space. This method
        // ignores its argument, so it is safe to call with null, as the constructor does.
        this.beginBalanceLabel.setText((this.currencyType.getPrefix() + ' ' +
                                        StringUtils.formatCurrency(accountTransactionSet.getClearedBalance(),
                                                                   true,
                                                                   this.dec,
                                                                   this.thousandsSeparator,
                                                                   currencyType.getDecimalPlaces()) +
                                        ' ' +
                                        currencyType.getSuffix()).trim());
        this.currentBalanceLabel.setText((this.currencyType.getPrefix() + ' ' +
                                          StringUtils.formatCurrency(accountTransactionSet.getReconcilingBalance(),
                                                                     true,
                                                                     this.dec,
                                                                     this.thousandsSeparator,
                                                                     currencyType.getDecimalPlaces()) +
                                          ' ' +
                                          currencyType.getSuffix()).trim());
        // Difference is target minus the reconciling balance, so it reaches zero exactly when the
        // marked transactions add up to the target. With a target of 150000 and a reconciling
        // balance of 120000, the label shows 30000 formatted with the currency's decimal places.
        this.balanceDiffLabel.setText((this.currencyType.getPrefix() + ' ' +
                                       StringUtils.formatCurrency(targetBalance - accountTransactionSet.getReconcilingBalance(),
                                                                  true,
                                                                  this.dec,
                                                                  this.thousandsSeparator,
                                                                  currencyType.getDecimalPlaces()) +
                                       ' ' +
                                       currencyType.getSuffix()).trim());
        // Revalidate so labels whose text grew or shrank get laid out again.
        this.validate();
    }

    /**
     * Implements the ListSelectionListener interface.  Will be called whenever
     * a new transaction is selected in one of the transaction lists.
     *
     * @param e the description of the event
     */
    public void valueChanged(ListSelectionEvent e) {
        if (e.getSource() == debitList) {
            // Act only on the final event of a selection gesture; intermediate adjusting events
            // would toggle the cleared status more than once for one click.
            if (! e.getValueIsAdjusting()) {
                transactionSelected((Transaction)debitList.getSelectedValue(), debitTransactionSet);
                // Clearing the selection right away makes every click a one-shot toggle, so
                // clicking the same row again toggles it back. Clearing fires another
                // valueChanged, which has a null selected value and is dropped by
                // transactionSelected.
                debitList.setSelectedIndices(new int[0]);
            }
        } else if (e.getSource() == creditList) {
            if (! e.getValueIsAdjusting()) {
                transactionSelected((Transaction)creditList.getSelectedValue(), creditTransactionSet);
                creditList.setSelectedIndices(new int[0]);
            }
        }
    }

    /**
     * When this method is called we're done reconciling.  Transactions
     * marked 'x' are changed to 'X'.
     */
    private void doneReconciling() {
        // Only 'x' (marked during this session) becomes 'X'; the cleared status is kept per
        // account, so the account number picks which split is changed.
        int accountNum = this.account.getAccountNum();

        // Copy to a Vector first; recordModifiedTransaction may change the set while it is being
        // walked, so its enumeration is not iterated directly.
        Vector temp = new Vector();
        Enumeration transactions = debitTransactionSet.getAllTransactions();
        while (transactions.hasMoreElements()) {
            temp.addElement(transactions.nextElement());
        }
        Enumeration transactionEnumeration = temp.elements();
        while (transactionEnumeration.hasMoreElements()) {
            Transaction next = (Transaction)transactionEnumeration.nextElement();
            if (next.getClearedStatus(accountNum) == 'x') {
                next.setClearedStatus('X', accountNum);
                debitTransactionSet.recordModifiedTransaction(next);
            }
        }

        temp = new Vector();
        transactions = creditTransactionSet.getAllTransactions();
        while (transactions.hasMoreElements()) {
            temp.addElement(transactions.nextElement());
        }
        transactionEnumeration = temp.elements();
        while (transactionEnumeration.hasMoreElements()) {
            Transaction next = (Transaction)transactionEnumeration.nextElement();
            if (next.getClearedStatus(accountNum) == 'x') {
                next.setClearedStatus('X', accountNum);
                creditTransactionSet.recordModifiedTransaction(next);
            }
        }

        // Clear the flag before hiding, so isActive() is false from this point on even while the
        // cleanup below runs.
        isActive = false;
        this.setVisible(false);
        this.dispose();

        // Detach the three sets from the data so the disposed window stops getting updates.
        this.debitTransactionSet.disconnect();
        this.creditTransactionSet.disconnect();
        this.accountTransactionSet.disconnect();

        // The detail panel may show cleared marks, so repaint it to reflect the new or reverted
        // states.
        this.detailPanel.repaint();
    }

    /**
     * When this method is called we've canceled reconciling.
     */
    public void cancelReconciling() {
        // Cancelling puts back the status of every transaction clicked in this session.
        Enumeration clicked = statusesBefore.keys();
        while (clicked.hasMoreElements()) {
            Transaction next = (Transaction)clicked.nextElement();
            next.setClearedStatus(((Character)statusesBefore.get(next)).charValue(), account.getAccountNum());
            accountTransactionSet.recordModifiedTransaction(next);
        }
        statusesBefore.clear();
        isActive = false;
        this.setVisible(false);

        this.dispose();

        this.debitTransactionSet.disconnect();
        this.creditTransactionSet.disconnect();
        this.accountTransactionSet.disconnect();

        this.detailPanel.repaint();
    }

    /**
     * Returns true if the frame is active; i.e. reconciling
     * is still going on.
     *
     * @return true if reconciling is in progress
     */
    public boolean isActive() {
        return isActive;
    }

    /**
     * To be called when a new transaction is selected.
     *
     * @param which the transaction that was selected
     * @param transactionSet the transaction set to which
     *                       which belongs
     */
    private void transactionSelected(Transaction which, AccountTransactionSet transactionSet) {
        // A null selection comes from clearing the list in valueChanged and must not toggle
        // anything.
        if (which == null) {
            return;
        }

        lastSelectedTransaction = which;
        // Both renderers get the same highlight, so the mark moves when the user switches between
        // the debit and credit lists.
        this.creditRenderer.setHighlightTransaction(lastSelectedTransaction);
        this.debitRenderer.setHighlightTransaction(lastSelectedTransaction);

        this.creditList.repaint();
        this.debitList.repaint();

        char clearedStatus = which.getClearedStatus(account.getAccountNum());
        // The status before this session, so cancelling can put it back.
        if (!statusesBefore.containsKey(which)) {
            statusesBefore.put(which, new Character(clearedStatus));
        }
        // Toggle: an 'x' or 'X' mark goes back to blank, and any other status becomes 'x'. Marking
        // again after unclearing therefore produces 'x', not 'X'.
        if (clearedStatus == 'x' || clearedStatus == 'X') {
            which.setClearedStatus(' ', account.getAccountNum());
        } else {
            which.setClearedStatus('x', account.getAccountNum());
        }
        // Records the change through the set the transaction came from, which in turn drives the
        // balance updates.
        transactionSet.recordModifiedTransaction(which);
    }


    /**
     * Will be called when the user presses a button.
     *
     * @param e the user-generated event that caused this method
     *          to be called
     */
    public void actionPerformed(ActionEvent e) {
        // Take a snapshot, because the delete branch clears lastSelectedTransaction before using
        // the transaction.
        Transaction current = lastSelectedTransaction;

        if (e.getSource() == newTransactionButton) {
            detailPanel.createNewTransaction();
            this.moneydanceGUI.getTopLevelFrame().toFront();
        } else if (e.getSource() == editTransactionButton) {
            if (current != null) {
                detailPanel.setCurrentTransaction(current);
                this.moneydanceGUI.getTopLevelFrame().toFront();
            } else {
                // With nothing selected, edit and delete just beep.
                getToolkit().beep();
            }
        } else if (e.getSource() == deleteTransactionButton) {
            if (current != null) {
                if (moneydanceGUI.askQuestion(moneydanceGUI.getResources().getString("rec_delete_txn?"))) {
                    // Deletion always goes through the debit set, even when the transaction was
                    // picked from the credit list.
                    lastSelectedTransaction = null;
                    debitTransactionSet.recordDeletedTransaction(current);
                }
            } else {
                getToolkit().beep();
            }
        } else if (e.getSource() == doneButton) {
            doneReconciling();
        } else if (e.getSource() == cancelButton) {
            cancelReconciling();
        }
    }

    /**
     * Handles the window closing event.
     *
     * @param e the AWT event we're trying to process
     */
    public void processEvent(AWTEvent e) {
        // Window close is treated as cancel; super is still called so normal event handling goes
        // on.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            cancelReconciling();
        }
        super.processEvent(e);
    }

    /**
     * Creates the reconciler window.
     *
     * @param moneydanceGUI the main app window
     * @param account the account that will be reconciled
     * @param targetBalance the target for our reconciliation
     * @param detailPanel the transaction editing panel of the
     *        main app window
     */
    public ReconcilerWindow(MoneydanceGUI moneydanceGUI,
                            Account account,
                            long targetBalance,
                            BankAccountDetailPanel detailPanel) {
        super(moneydanceGUI.getResources().getString("reconcile_win_title") +
              ": " +
              account.getAccountName());
        this.account = account;
        this.targetBalance = targetBalance;
        this.currencyType = account.getRootAccount().getCurrencyTable().getCurrencyType(account.getCurrencyType());
        this.detailPanel = detailPanel;
        this.moneydanceGUI = moneydanceGUI;
        this.dec = Main.getMainController().getPreferences().getDecimalChar();
        // The thousands separator is whichever of '.' and ',' is not the decimal character: ',' as
        // decimal gives '.', anything else gives ','.
        this.thousandsSeparator = (this.dec == ',') ? '.' : ',';

        // Closing the window is handled in processEvent, which
        // cancels the current reconciling operation.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        GridBagLayout layout = new GridBagLayout();

        // Debit and credit sets differ only in the two flags, and both are sorted by key 9 to
        // start with. The third set covers the whole account and supplies the balances.
        this.debitTransactionSet = new AccountTransactionSet(this.account, false, false, true, 9);
        debitTransactionSet.sortTransactions(9);
        this.creditTransactionSet = new AccountTransactionSet(this.account, false, true, false, 9);
        creditTransactionSet.sortTransactions(9);
        this.accountTransactionSet = new AccountTransactionSet(this.account);

        debitList = new JList(debitTransactionSet);
        creditList = new JList(creditTransactionSet);

        // The renderers tell these listeners when the
        // transaction lists should be resorted.
        TransactionSortListener debitSortListener = new TransactionSortListener() {
                /**
                 * Called when the rendering for the list wants the transaction
                 * list to be resorted.
                 */
                public void setSortKey(int sortKey) {
                    debitTransactionSet.sortTransactions(sortKey);
                }
            };
        TransactionSortListener creditSortListener = new TransactionSortListener() {
                /**
                 * Called when the rendering for the list wants the transaction
                 * list to be resorted.
                 */
                public void setSortKey(int sortKey) {
                    creditTransactionSet.sortTransactions(sortKey);
                }
            };

        this.debitRenderer = new TransactionRenderer(this.account,
                                                     this.moneydanceGUI,
                                                     false,
                                                     true,
                                                     Color.white,
                                                     Color.white,
                                                     "gui.reconciler_column_widths" + ".debits",
                                                     debitSortListener);
        this.creditRenderer = new TransactionRenderer(this.account,
                                                      this.moneydanceGUI,
                                                      false,
                                                      true,
                                                      Color.white,
                                                      Color.white,
                                                      "gui.reconciler_column_widths" + ".credits",
                                                      creditSortListener);

        debitList.setCellRenderer(debitRenderer);
        creditList.setCellRenderer(creditRenderer);

        // Selection mode for the lists is set to "single selection".
        debitList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        creditList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        beginBalanceLabel = new JLabel("", SwingConstants.RIGHT);
        currentBalanceLabel = new JLabel("", SwingConstants.RIGHT);
        balanceDiffLabel = new JLabel("", SwingConstants.RIGHT);
        targetBalanceLabel = new JLabel((currencyType.getPrefix() + ' ' +
                                         StringUtils.formatCurrency(targetBalance,
                                                                  true,
                                                                  this.dec,
                                                                  this.thousandsSeparator,
                                                                  currencyType.getDecimalPlaces()) +
                                         ' ' +
                                         currencyType.getSuffix()).trim(),
                                        SwingConstants.RIGHT);

        doneButton = new JButton(moneydanceGUI.getResources().getString("rec_done"));

        // Make the done button stand out from the others.
        try {
            // A font failure only affects how the button looks, so it is ignored.
            doneButton.setFont(new Font("Serif", Font.BOLD, 12));
        } catch (Exception ex) {
            // If we can't change the font just don't
            // worry about it.
        }

        cancelButton = new JButton(moneydanceGUI.getResources().getString("rec_cancel"));
        newTransactionButton = new JButton(moneydanceGUI.getResources().getString("rec_new_txn"));
        deleteTransactionButton = new JButton(moneydanceGUI.getResources().getString("rec_delete_txn"));
        editTransactionButton = new JButton(moneydanceGUI.getResources().getString("rec_edit_txn"));

        // Some containers that are used to accomplish the layout.
        Container debitContainer = new JPanel(layout);
        // Both panels share one GridBagLayout instance, which is acceptable because GridBagLayout
        // stores constraints per component.
        Container creditContainer = new JPanel(layout);
        Container debitCreditManager = new JPanel(new GridLayout(1, 2));
        getContentPane().add(debitCreditManager);
        debitCreditManager.add(debitContainer);
        debitCreditManager.add(creditContainer);

        // Layout the debit and credit columns.
        debitContainer.add(new JLabel(moneydanceGUI.getResources().getString("rec_debits"),
                                      SwingConstants.CENTER),
                           AwtUtil.getConstraints(0, 0, 0.0f, 0.0f, 1, 1, true, false));
        creditContainer.add(new JLabel(moneydanceGUI.getResources().getString("rec_credits"),
                                      SwingConstants.CENTER),
                           AwtUtil.getConstraints(0, 0, 0.0f, 0.0f, 1, 1, true, false));
        JScrollPane jsp = new JScrollPane(debitList);
        jsp.setColumnHeaderView(this.debitRenderer.getHeaderRenderer(debitList));
        debitContainer.add(jsp,
                           AwtUtil.getConstraints(0, 1, 1.0f, 1.0f, 1, 1, true, true));
        jsp = new JScrollPane(creditList);
        jsp.setColumnHeaderView(this.creditRenderer.getHeaderRenderer(creditList));
        creditContainer.add(jsp,
                           AwtUtil.getConstraints(0, 1, 1.0f, 1.0f, 1, 1, true, true));

        // Create the container for the action buttons.
        Container actionsContainer = new JPanel(layout);
        creditContainer.add(actionsContainer,
                            AwtUtil.getConstraints(0, 2, 0.0f, 0.5f, 1, 1, false, false));
        actionsContainer.add(cancelButton,
                             AwtUtil.getConstraints(0, 0, 0.0f, 0.0f, 1, 1, true, true));
        actionsContainer.add(doneButton,
                             AwtUtil.getConstraints(1, 0, 0.0f, 0.0f, 1, 1, true, true));

        // Layout the transaction functions
        Container functionsContainer = new JPanel(layout);
        creditContainer.add(functionsContainer,
                            AwtUtil.getConstraints(0, 3, 0.0f, 0.5f, 1, 1, false, false));
        functionsContainer.add(new JLabel(moneydanceGUI.getResources().getString("rec_txn_functions") + ":"),
                               AwtUtil.getConstraints(0, 0, 0.0f, 0.0f, 3, 1, true, false));
        functionsContainer.add(editTransactionButton,
                               AwtUtil.getConstraints(0, 1, 0.0f, 0.0f, 1, 1, true, false));
        functionsContainer.add(newTransactionButton,
                               AwtUtil.getConstraints(1, 1, 0.0f, 0.0f, 1, 1, true, false));
        functionsContainer.add(deleteTransactionButton,
                               AwtUtil.getConstraints(2, 1, 0.0f, 0.0f, 1, 1, true, false));

        // Now layout the balance labels below the credit column.
        Container accountBalancesContainer = new JPanel(layout);
        creditContainer.add(accountBalancesContainer,
                            AwtUtil.getConstraints(0, 4, 0.0f, 0.0f, 1, 1, false, false));
        accountBalancesContainer.add(new JLabel(moneydanceGUI.getResources().getString("rec_start_bal") + ": ", SwingConstants.RIGHT),
                                     AwtUtil.getConstraints(0, 0, 0.0f, 0.0f, 1, 1, true, false));
        accountBalancesContainer.add(beginBalanceLabel,
                                     AwtUtil.getConstraints(1, 0, 0.0f, 0.0f, 1, 1, true, false));
        accountBalancesContainer.add(new JLabel(moneydanceGUI.getResources().getString("rec_curr_bal") + ": ", SwingConstants.RIGHT),
                                     AwtUtil.getConstraints(0, 1, 0.0f, 0.0f, 1, 1, true, false));
        accountBalancesContainer.add(currentBalanceLabel,
                                     AwtUtil.getConstraints(1, 1, 0.0f, 0.0f, 1, 1, true, false));
        accountBalancesContainer.add(new JLabel(moneydanceGUI.getResources().getString("rec_target_bal") + ": ", SwingConstants.RIGHT),
                                     AwtUtil.getConstraints(0, 2, 0.0f, 0.0f, 1, 1, true, false));
        accountBalancesContainer.add(targetBalanceLabel,
                                     AwtUtil.getConstraints(1, 2, 0.0f, 0.0f, 1, 1, true, false));
        accountBalancesContainer.add(new JLabel(moneydanceGUI.getResources().getString("rec_diff") + ": ", SwingConstants.RIGHT),
                                     AwtUtil.getConstraints(0, 3, 0.0f, 0.0f, 1, 1, true, false));
        accountBalancesContainer.add(balanceDiffLabel,
                                     AwtUtil.getConstraints(1, 3, 0.0f, 0.0f, 1, 1, true, false));

        // Now add all of the event listeners.
        debitList.addListSelectionListener(this);
        creditList.addListSelectionListener(this);
        newTransactionButton.addActionListener(this);
        editTransactionButton.addActionListener(this);
        deleteTransactionButton.addActionListener(this);
        cancelButton.addActionListener(this);
        doneButton.addActionListener(this);

        // Set the initial balance values.
        accountInfoUpdated(null);

        // Listen for modifications of the account balance.
        accountTransactionSet.addAccountInfoListener(this);

        Dimension d = new Dimension(750, 400);
        setSize(d);
        Dimension screenSize = getToolkit().getScreenSize();
        // Centre a 750x400 window on the screen. On a 1920x1080 screen it is placed at 585, 340.
        setLocation(screenSize.width / 2 - d.width / 2,
                    screenSize.height / 2 - d.height / 2);
        this.validate();
        // Set last, so isActive() reports true only after construction has succeeded.
        isActive = true;
    }


}
