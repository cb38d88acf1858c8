/*
 * Shows one account's register: a sortable transaction list backed by an AccountTransactionSet,
 * current and cleared balance labels, and an editor area below the list. Selecting a row calls
 * setCurrentTransaction, which puts the bank transaction editor into editorPanel. The editor then
 * calls back recordTransaction, deleteTransaction or cancelEdits, which write to the transaction
 * set and use invokeLater to change the selection once the callback has returned. The panel also
 * listens for transaction changes on the root account, for balance updates and for preference
 * changes. goneAway removes those listeners and saves the sort order, so it must be called when
 * the panel is discarded.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.controller.PreferencesListener;
import com.welvevia.apps.moneydance.controller.UserPreferences;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.model.SplitTransaction;
import com.welvevia.apps.moneydance.model.Transaction;
import com.welvevia.apps.moneydance.model.TransactionListener;
import com.welvevia.awt.AwtUtil;
import com.welvevia.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class BankAccountDetailPanel
  extends JPanel
  implements AccountDetailInterface, AccountInfoListener,
	     java.awt.event.ItemListener, javax.swing.event.ListSelectionListener,
	     EditTransactionListener, TransactionListener,
	     PreferencesListener, java.awt.event.ActionListener,
	     TransactionSortListener {
  private Account account;
  private CurrencyType currencyType;
  private MoneydanceGUI moneydanceGUI;
  private JLabel balanceLabel;
  private JLabel clearedBalanceLabel;
  private JLabel sortByLabel;
  private JLabel cBalLabel, uBalLabel;
  private JComboBox sortByChoice;

  private AccountTransactionSet transactionSet;

  private JList transactionList;
  private JScrollPane listScroll;

  private TransactionRenderer txnRenderer;

  private BankTransactionEditor bankTransactionEditor;
  private TransactionEditor transactionEditor = null;
  private boolean editorIsVisible = false;

  private JPanel editorPanel;

  private JButton newTransactionButton;
  private JButton reconcileButton;
  private JButton printChecksButton;

  private JLabel accountNameLabel;

  /**
   * Set to 10 raised to numDecimals in the constructor, for example 100 for a currency with 2
   * decimal places; it is passed with numDecimals to formatCurrency.
   */
  private int centMult;
  private int numDecimals;

  private boolean isRightClick = false;

  private ReconcilerWindow reconcilerWindow = null;

  private UserPreferences prefs;

  private JCheckBox twoLineCheckbox;

  /**
   * Starts as the time the panel was built, in milliseconds, and becomes the date of each recorded
   * transaction, so new blank transactions and the list's prototype row reuse the last date
   * entered.
   */
  private long lastRecordedDate = java.util.Calendar.getInstance().getTime().getTime();

  private RootAccount rootAccount;

  /**
   * Non-null only while recordModifiedTransaction runs, so that transactionRemoved can tell the
   * notification for the transaction being saved apart from a real removal.
   */
  private Transaction recordingTransaction = null;


  /**
   * Runs from the constructor and again on each preference change; setLabels comes first, and the
   * colours are read as RGB ints with defaults when the setting is absent.
   */
  public void preferencesUpdated() {
    setLabels();
    txnRenderer.setColor1(new Color(prefs.getIntSetting("gui.txn_list_color1", 0xffffff)));
    txnRenderer.setColor2(new Color(prefs.getIntSetting("gui.txn_list_color2", 0x65ffff)));
    bankTransactionEditor.setTxnBackground(new Color(prefs.getIntSetting("gui.txn_edit_bg", 0x65ffff)));

    txnRenderer.setShowFullAccountPath(prefs.getSetting("show_full_account_path", "n").equals("y"));
    transactionList.repaint();
  }

  /**
   * setModel replaces the selection, so the old index is saved first and put back. Each entry's
   * position is the sort key that sortTransactions passes to the transaction set, so the order of
   * these ten strings must match the set's sort keys.
   */
  private void setLabels() {
    int sortIndex = sortByChoice.getSelectedIndex();
    DefaultComboBoxModel model = new DefaultComboBoxModel(
      new String[] {
	moneydanceGUI.getResources().getString("sortby_date"),
	moneydanceGUI.getResources().getString("sortby_date_entered"),
	moneydanceGUI.getResources().getString("sortby_description"),
	moneydanceGUI.getResources().getString("sortby_amount"),
	moneydanceGUI.getResources().getString("sortby_status"),
	moneydanceGUI.getResources().getString("sortby_account"),
	moneydanceGUI.getResources().getString("sortby_date_status"),
	moneydanceGUI.getResources().getString("sortby_date_amount"),
	moneydanceGUI.getResources().getString("sortby_date_check#"),
	moneydanceGUI.getResources().getString("sortby_check#")
      });
    sortByChoice.setModel(model);
    sortByChoice.setSelectedIndex(Math.max(sortIndex, 0));//will be -1 if nothing was selected yet

    // The resource key is "acct_type" followed by the account's numeric type.
    String accountTypeString = moneydanceGUI.getResources().getString("acct_type" + account.getAccountType());

    accountNameLabel.setText(accountTypeString + "; "
			     + moneydanceGUI.getResources().getString("currency")
			     + ": " + currencyType.getName());
    twoLineCheckbox.setLabel(moneydanceGUI.getResources().getString("show_two_lines"));

    sortByLabel.setText(moneydanceGUI.getResources().getString("sort_by") + ": ");
    uBalLabel.setText(moneydanceGUI.getResources().getString("balance") + ":   ");
    cBalLabel.setText(moneydanceGUI.getResources().getString("cleared_balance") + ":   ");
    newTransactionButton.setLabel(moneydanceGUI.getResources().getString("new_transaction"));
    printChecksButton.setLabel(moneydanceGUI.getResources().getString("print_checks"));
    reconcileButton.setLabel(moneydanceGUI.getResources().getString("reconcile"));
    bankTransactionEditor.setLabels();
    txnRenderer.setLabels();
    this.validate();
    transactionList.repaint();
  }

  public Account getAccount() {
    return account;
  }

  /**
   * When the active editor is the bank editor itself, it is told only once.
   */
  public void goingAway() {
    if (transactionEditor != null) transactionEditor.goingAway();
    if (transactionEditor != bankTransactionEditor) bankTransactionEditor.goingAway();
  }

  public void goneAway() {
    // The sort index is stored before teardown so the next panel opens with the same order.
    prefs.setSetting("gui.transaction_sort_order", sortByChoice.getSelectedIndex());
    transactionSet.removeAccountInfoListener(this);
    sortByChoice.removeItemListener(this);
    transactionList.removeListSelectionListener(this);
    if (reconcilerWindow != null) reconcilerWindow.cancelReconciling();
    transactionSet.disconnect();
    bankTransactionEditor.goneAway();
    rootAccount.getTransactionSet().removeTransactionListener(this);
    prefs.removeListener(this);
  }

  /**
   * Notifications for any other data object are ignored. The thousands separator is the opposite
   * of the decimal character: a ',' decimal gives '.' separators, and any other decimal gives ','.
   */
  public void accountInfoUpdated(Object data) {
    if (data == transactionSet) {
      char decimal = prefs.getDecimalChar();
      char separator = (decimal == ',') ? '.' : ',' ;
      balanceLabel.setText(currencyType.getPrefix() + ' '
			   + StringUtils.formatCurrency(transactionSet.getCurrentBalance(),
							true,
							decimal,
							separator,
							numDecimals,
							centMult) + ' '
			   + currencyType.getSuffix());
      clearedBalanceLabel.setText(currencyType.getPrefix() + ' '
				  + StringUtils.formatCurrency(transactionSet.getClearedBalance(),
							       true,
							       decimal,
							       separator,
							       numDecimals,
							       centMult) + ' '
				  + currencyType.getSuffix());
      validate();
    }
  }

  private void setTwoLineDisplay() {
    // Whether the selected row is on screen is checked before the row height changes, so the list
    // scrolls back to it only if the user could see it.
    int selectedIndex = transactionList.getSelectedIndex();
    boolean isVisible = selectedIndex >= transactionList.getFirstVisibleIndex()
      && selectedIndex <= transactionList.getLastVisibleIndex();

    if (twoLineCheckbox.isSelected()) {
      txnRenderer.setDisplayTwoLines(true);
      prefs.setSetting("gui.two_line_transactions", "y");
      // Setting a prototype value makes the JList size every cell from the renderer, which now
      // draws one or two lines. Both branches reset it so the height is computed again.
      transactionList.setPrototypeCellValue(new BankTransaction(-1, -1, account.getAccountNum(),
								"", 0, lastRecordedDate,
								new Date().getTime(), lastRecordedDate,
								' ', ' ', "", null, ""));
      if (isVisible) {
	transactionList.ensureIndexIsVisible(selectedIndex);
      }
    }
    else {
      txnRenderer.setDisplayTwoLines(false);
      prefs.setSetting("gui.two_line_transactions", "n");
      transactionList.setPrototypeCellValue(new BankTransaction(-1, -1, account.getAccountNum(),
								"", 0, lastRecordedDate,
								new Date().getTime(), lastRecordedDate,
								' ', ' ', "", null, ""));
      if (isVisible) {
	transactionList.ensureIndexIsVisible(selectedIndex);
      }
    }
    // The column header comes from the renderer, so it is rebuilt to match the new line mode.
    listScroll.setColumnHeaderView(txnRenderer.getHeaderRenderer(transactionList));
  }

  public void setSortKey(int sortKey) {
    sortTransactions(sortKey);
  }

  /**
   * The selection is restored by value after sorting, because the same transaction usually moves
   * to a different row. The combo box is updated so the key is also shown when sorting comes from
   * setSortKey.
   */
  private void sortTransactions(int choice) {
    Object selected = transactionList.getSelectedValue();
    transactionSet.sortTransactions(choice);
    transactionList.setSelectedValue(selected, true);
    sortByChoice.setSelectedIndex(choice);
  }

  public void itemStateChanged(java.awt.event.ItemEvent e) {
    if (e.getSource() == sortByChoice) {
      // A change of choice also delivers a DESELECTED event for the old item; acting only on
      // SELECTED sorts once per change.
      if (e.getStateChange() == e.SELECTED) {
	int choice = sortByChoice.getSelectedIndex();
	sortTransactions(choice);
	txnRenderer.setSortField(choice);
      }
    }
    else if (e.getSource() == twoLineCheckbox) {
      setTwoLineDisplay();
    }
  }

  /**
   * Three cases: null closes the editor and clears the selection. Without an open editor, only an
   * exact BankTransaction is opened, and split or other types only show a message. With an open
   * editor, the current transaction is switched. The class test uses ==, so subclasses are not
   * accepted.
   */
  public void setCurrentTransaction(Transaction txn) {
    if (txn == null) {
      editorPanel.removeAll();
      transactionEditor = null;
      transactionList.setSelectedIndices(new int[0]);
      this.validate();
      transactionList.requestFocus();
      return;
    }
    else if (transactionEditor == null) {
      if (txn.getClass() == BankTransaction.class) {
	transactionEditor = bankTransactionEditor;
	transactionEditor.setCurrentTransaction(txn);
	editorPanel.removeAll();
	editorPanel.add(transactionEditor, BorderLayout.CENTER);
	this.validate();
	transactionList.setSelectedValue(txn, true);
      }
      else if (txn.getClass() == SplitTransaction.class) {
	moneydanceGUI.showInfoMessage(moneydanceGUI.getResources().getString("cant_edit_splits"));
	return;
      }
      else {
	moneydanceGUI.showErrorMessage(moneydanceGUI.getResources().getString("unknown_txn_type")
				       + ": " + txn.getClass());
	return;
      }
    }
    else {
      if (txn.getClass() == BankTransaction.class) {
	Transaction oldTxn = transactionEditor.getCurrentTransaction();
	// goingAway runs only when the transaction changes. With id 12 open, selecting id 12 again
	// keeps the editor as it is, and selecting id 15 closes it first. An unsaved transaction has a
	// negative id, so it is always closed.
	if (oldTxn == null
	    || oldTxn.getId() != txn.getId()
	    || txn.getId() < 0) {
	  transactionEditor.goingAway();
	}
	// The panel's contents are swapped only when the active editor is a different object.
	if (transactionEditor != bankTransactionEditor) {
	  transactionEditor = bankTransactionEditor;
	  editorPanel.removeAll();
	  editorPanel.add(transactionEditor, BorderLayout.CENTER);
	  editorPanel.repaint();
	}
	transactionEditor.setCurrentTransaction(txn);
	transactionList.setSelectedValue(txn, true);
      }
      else if (txn.getClass() == SplitTransaction.class) {
	// A split cannot be edited here, so the open editor is closed and removed before the message
	// is shown.
	transactionEditor.goingAway();
	transactionEditor = null;
	moneydanceGUI.showInfoMessage(moneydanceGUI.getResources().getString("cant_edit_splits"));
	editorPanel.removeAll();
	this.validate();
	return;
      }
      else {
	moneydanceGUI.showErrorMessage(moneydanceGUI.getResources().getString("unknown_txn_type")
				       + ": " + txn.getClass());
	return;
      }
    }
  }

  private void transactionSelected() {
    setCurrentTransaction((Transaction) transactionList.getSelectedValue());
  }

  public void recordTransaction(Transaction txn, TransactionEditor editor,
				Vector deletedSplits, boolean createNew) {
    // The next new transaction is given this transaction's date.
    lastRecordedDate = txn.getDate();
    // record the deleted splits
    Enumeration en = deletedSplits.elements();
    // Deleted splits are recorded before the modified transaction itself.
    while (en.hasMoreElements()) {
      SplitTransaction deletedSplit = (SplitTransaction) en.nextElement();
      transactionSet.recordDeletedTransaction(deletedSplit);
    }
    // Set only around recordModifiedTransaction, so a removal notification for this transaction
    // during the save does not close the editor.
    recordingTransaction = txn;
    transactionSet.recordModifiedTransaction(txn);
    // This is the transaction's row after the set re-sorts; a negative value means it was not
    // found, and no scrolling is done.
    int sortedIndex = transactionSet.getTransactionIndex(txn);
    recordingTransaction = null;
    if (createNew) {
      if ((prefs.getSetting("gui.new_txn_on_record", "y")).equals("y")) {
	// The next step is deferred so it runs after the editor's callback has returned. With the
	// preference on (the default), a fresh blank transaction opens; otherwise the editor closes.
	javax.swing.SwingUtilities.invokeLater(new Runnable() {
	  public void run() {
	    createNewTransaction();
	  }});
      }
      else {
	javax.swing.SwingUtilities.invokeLater(new Runnable() {
	  public void run() {
	    setCurrentTransaction(null);
	  }});
      }
    }
    if (sortedIndex >= 0
	&& (prefs.getSetting("gui.register_follows_txns", "y")).equals("y")) {
      // This only scrolls the recorded row into view; it does not select it.
      javax.swing.SwingUtilities.invokeLater(new SelIdxRunnable(sortedIndex));
    }
    transactionList.repaint();
  }

  public void deleteTransaction(Transaction txn, TransactionEditor editor) {
    // A negative id means the transaction was never saved, so there is nothing to remove from the
    // set; the editor is still closed.
    if (txn.getId() >= 0) {
      transactionSet.recordDeletedTransaction(txn);
    }
    javax.swing.SwingUtilities.invokeLater(new Runnable() {
      public void run() {
	setCurrentTransaction(null);
	transactionList.setSelectedIndices(new int[0]);
      }});
  }

  /**
   * The editor is closed after the callback returns, and focus goes back to the list.
   */
  public void cancelEdits(Transaction txn, TransactionEditor editor) {
    javax.swing.SwingUtilities.invokeLater(new Runnable() {
      public void run() {
	setCurrentTransaction(null);
	transactionList.setSelectedIndices(new int[0]);
	transactionList.requestFocus();
      }});
  }

  /**
   * Scrolls the list so that row idx is visible, without changing the selection.
   */
  private class SelIdxRunnable
    implements Runnable {
    int idx;

    public void run() {
      transactionList.ensureIndexIsVisible(idx);
    }

    SelIdxRunnable(int idx) {
      this.idx = idx;
    }
  }

  /**
   * Dispatches on the event's source; the Ctrl+N binding also arrives with newTransactionButton as
   * its source.
   */
  public void actionPerformed(java.awt.event.ActionEvent e) {
    if (e.getSource() == newTransactionButton) {
      createNewTransaction();
    }
    else if (e.getSource() == reconcileButton) {
      reconcileAccount();
    }
    else if (e.getSource() == printChecksButton) {
      printChecks();
    }
  }

  public void createNewTransaction() {
    // The selection is cleared first, so setCurrentTransaction only opens the new entry.
    transactionList.setSelectedIndices(new int[0]);
    // The id is -1 and the date is the last recorded date. An exact BankTransaction always leaves
    // transactionEditor set to the bank editor, so the requestFocus call below has an editor to
    // act on.
    setCurrentTransaction(new BankTransaction(-1, -1, account.getAccountNum(),
					      "", 0, lastRecordedDate,
					      new Date().getTime(), lastRecordedDate,
					      ' ', ' ', "", null, ""));
    transactionEditor.requestFocus();
  }

  /**
   * Focus goes on to the sort combo box after the panel receives it.
   */
  public void requestFocus() {
    super.requestFocus();
    sortByChoice.requestFocus();
  }

  /**
   * The editor is closed first, and every transaction whose needsToBePrinted is true is collected;
   * if there are none, only a message is shown.
   */
  private void printChecks() {
    setCurrentTransaction(null);
    //get unprinted checks
    Vector printTxns = new Vector();
    Enumeration en = transactionSet.getAllTransactions();
    Transaction txn;
    while (en.hasMoreElements()) {
      txn = (Transaction) en.nextElement();
      if (txn.needsToBePrinted()) printTxns.addElement(txn);
    }
    //hand them off to the printWindow
    if (printTxns.size() <= 0) {
      moneydanceGUI.showInfoMessage(moneydanceGUI.getResources().getString("no_checks_to_print"));
    }
    else {
      PrintChecksWindow pcw = new PrintChecksWindow(moneydanceGUI, account, printTxns);
      pcw.setVisible(true);
      this.repaint();
    }
  }

  /**
   * An open, active reconciler is brought to the front instead of starting a second one.
   */
  private void reconcileAccount() {
    if (reconcilerWindow != null && reconcilerWindow.isActive()) {
      reconcilerWindow.toFront();
      return;
    }
    reconcilerWindow = null;
    // The cleared balance is passed as the starting figure; wasCancelled and getEndBalance are
    // read as soon as setVisible returns.
    PreReconcilerWindow prw =
      new PreReconcilerWindow(moneydanceGUI, account,
			      transactionSet.getClearedBalance());
    prw.setVisible(true);
    if (prw.wasCancelled()) {
      return;
    }
    else {
      long endBalance = prw.getEndBalance();
      reconcilerWindow = new ReconcilerWindow(moneydanceGUI, account, endBalance, this);
      reconcilerWindow.setVisible(true);
    }
  }

  public void valueChanged(javax.swing.event.ListSelectionEvent e) {
    if (e.getSource() == transactionList) {
      // Events sent while the selection is still adjusting are skipped, so a drag across rows
      // loads the editor once.
      if (!e.getValueIsAdjusting()) {
	transactionSelected();
      }
    }
  }

  /**
   * The editor closes only when the removed transaction has the same id as the one being edited.
   * The transaction being recorded is matched by identity and ignored.
   */
  public void transactionRemoved(Transaction oldTxn) {
    if (transactionEditor != null) {
      Transaction curTxn = transactionEditor.getCurrentTransaction();
      if (oldTxn == recordingTransaction) {
	// ignore the transaction that is currently being recorded

      }
      else if (curTxn != null && curTxn.getId() == oldTxn.getId()) {
	setCurrentTransaction(null);
	transactionList.setSelectedIndices(new int[0]);
      }
    }
  }

  /**
   * Additions are handled like modifications: both are passed to the open editor, if there is one.
   */
  public void transactionAdded(Transaction newTxn) {
    transactionModified(newTxn);
  }

  public void transactionModified(Transaction newTxn) {
    if (transactionEditor != null) {
      transactionEditor.transactionUpdated(newTxn);
    }
  }

  /**
   * The order of construction matters. The transaction set is built before the list that uses it
   * as its model, and before the editor that takes it. The renderer and editor must both exist
   * before preferencesUpdated, and listeners are added after the initial state is in place.
   */
  public BankAccountDetailPanel(MoneydanceGUI moneydanceGUI, Account account) {
    this.moneydanceGUI = moneydanceGUI;
    this.account = account;
    rootAccount = account.getRootAccount();
    currencyType = rootAccount.getCurrencyTable().getCurrencyType(account.getCurrencyType());
    numDecimals = currencyType.getDecimalPlaces();
    // Rounding gives an exact power of ten, for example 2 decimals becomes 100 and 0 decimals
    // becomes 1.
    centMult = (int) Math.round(Math.pow(10.0, numDecimals));

    prefs = Main.getMainController().getPreferences();

    GridBagLayout gridBag = new GridBagLayout();
    JPanel accountInfoPanel = new JPanel(gridBag);

    Insets buttonInsets = new Insets(0, 2, 0, 2);

    int i = 0;

    // initialize editor panel where transaction editor displays..
    editorPanel = new JPanel(new BorderLayout());

    // initialize buttons
    newTransactionButton = new JButton(" ");
    newTransactionButton.setMargin(buttonInsets);
    reconcileButton = new JButton(" ");
    reconcileButton.setMargin(buttonInsets);
    printChecksButton = new JButton(" ");
    printChecksButton.setMargin(buttonInsets);

    // initialize labels
    balanceLabel = new JLabel("?", SwingConstants.RIGHT);

    clearedBalanceLabel = new JLabel("?", SwingConstants.RIGHT);

    sortByLabel = new JLabel(" ", SwingConstants.RIGHT);
    sortByChoice = new JComboBox();
    // The stored sort key, or 0 when none is saved, sorts the set from the start.
    int sortIndex = prefs.getIntSetting("gui.transaction_sort_order", 0);
    // initialize transactionSet
    transactionSet = new AccountTransactionSet(account, sortIndex);

    this.setLayout(gridBag);

    // initialize checkbox
    twoLineCheckbox = new JCheckBox(" ",
				    (prefs.getSetting("gui.two_line_transactions", "n"))
				    .equals("y"));

    // initialize transactionList
    transactionList = new JList(transactionSet);
    // The renderer starts in the line mode stored in the preferences, which the checkbox reflects.
    txnRenderer = new TransactionRenderer(account, this.moneydanceGUI,
					  twoLineCheckbox.isSelected(), false,
					  "gui.txn_column_widths", this);
    transactionList.setCellRenderer(txnRenderer);
    transactionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // initialize account name and balance labels
    accountNameLabel = new JLabel(" ", SwingConstants.LEFT);

    uBalLabel = new JLabel(" ", SwingConstants.RIGHT);
    cBalLabel = new JLabel(" ", SwingConstants.RIGHT);

    // laying out components
    i = 0;
    JPanel topLeftPanel = new JPanel(gridBag);
    JPanel bottomLeftPanel = new JPanel(gridBag);
    int j = 0;
    topLeftPanel.add(new JLabel(" "), AwtUtil.getConstraints(j++, 0, 0, 0, 1, 1, true, true));
    topLeftPanel.add(sortByLabel, AwtUtil.getConstraints(j++, 0, 0, 0, 1, 1, true, true));
    topLeftPanel.add(sortByChoice, AwtUtil.getConstraints(j++, 0, 0, 0, 1, 1, false, false));
    topLeftPanel.add(new JLabel(" "), AwtUtil.getConstraints(j++, 0, 0, 0, 1, 1, true, true));
    topLeftPanel.add(accountNameLabel, AwtUtil.getConstraints(j++ , 0, 0, 0, 1, 1, true, true));
    topLeftPanel.add(new JLabel(" "), AwtUtil.getConstraints(j++, 0, 1, 0, 1, 1, true, true));

    j = 0;
    bottomLeftPanel.add(new JLabel(" "), AwtUtil.getConstraints(j++, 0, 0, 0, 1, 1, true, true));
    bottomLeftPanel.add(newTransactionButton, AwtUtil.getConstraints(j++, 0, 0, 0, 1, 1, false, false));
    bottomLeftPanel.add(new JLabel(" "), AwtUtil.getConstraints(j++, 0, 0, 0, 1, 1, true, true));
    // The reconcile and print-check buttons are laid out only for register accounts; other
    // accounts get only the new-transaction button and the checkbox.
    if (account.isRegisterAccount()) {
      bottomLeftPanel.add(reconcileButton, AwtUtil.getConstraints(j++, 0, 0, 0, 1, 1, false, false));
      bottomLeftPanel.add(new JLabel(" "), AwtUtil.getConstraints(j++, 0, 0, 0, 1, 1, true, true));
      bottomLeftPanel.add(printChecksButton, AwtUtil.getConstraints(j++, 0, 0, 0, 1, 1, false, false));
      bottomLeftPanel.add(new JLabel(" "), AwtUtil.getConstraints(j++, 0, 0, 0, 1, 1, true, true));
    }
    bottomLeftPanel.add(twoLineCheckbox, AwtUtil.getConstraints(j++, 0, 0, 0, 1, 1, false, false));
    bottomLeftPanel.add(new JLabel(" "), AwtUtil.getConstraints(j++, 0, 1, 0, 1, 1, true, true));

    this.add(topLeftPanel, AwtUtil.getConstraints(0, i, 1, 0, 1, 1, true, true));
    this.add(uBalLabel, AwtUtil.getConstraints(1, i, 0, 0, 1, 1, true, false));
    this.add(balanceLabel, AwtUtil.getConstraints(2, i++, 0, 0, 1, 1, true, false));
    this.add(bottomLeftPanel, AwtUtil.getConstraints(0, i, 1, 0, 1, 1, true, true));
    this.add(cBalLabel, AwtUtil.getConstraints(1, i, 0, 0, 1, 1, true, false));
    this.add(clearedBalanceLabel, AwtUtil.getConstraints(2, i++, 0, 0, 1, 1, true, false));

    listScroll = new JScrollPane(transactionList);
    listScroll.setColumnHeaderView(txnRenderer.getHeaderRenderer(transactionList));
    // The list spans 12 grid columns below the two rows of labels, and the editor area sits under
    // it in row 5.
    this.add(listScroll, AwtUtil.getConstraints(0, 4, 1, 1, 12, 1, true, true));
    this.add(editorPanel, AwtUtil.getConstraints(0, 5, 1, 0, 12, 1, true, true));

    //initialize the editor
    bankTransactionEditor = new BankTransactionEditor(this.moneydanceGUI, account, transactionSet, this);

    // add listeners and such
    transactionSet.addAccountInfoListener(this);
    transactionList.addListSelectionListener(this);
    twoLineCheckbox.addItemListener(this);
    // Called once now so the balance labels show real values instead of the "?" placeholders.
    accountInfoUpdated(transactionSet);

    newTransactionButton.addActionListener(this);

    printChecksButton.addActionListener(this);

    newTransactionButton.setMnemonic('n');
    // Ctrl+N works anywhere in the focused window, not only when the button has focus.
    newTransactionButton.registerKeyboardAction(this,
						"new_transaction",
						KeyStroke.getKeyStroke('N', java.awt.event.InputEvent.CTRL_MASK),
						JComponent.WHEN_IN_FOCUSED_WINDOW);

    reconcileButton.addActionListener(this);
    // register for transaction changes
    account.getRootAccount().getTransactionSet().addTransactionListener(this);

    preferencesUpdated();

    // A stored index outside the combo box's range would throw here; that exception is dropped and
    // the default choice is kept.
    try {
      sortByChoice.setSelectedIndex(sortIndex);
      txnRenderer.setSortField(sortIndex);
    }
    catch (Exception e) {}

    // The item listener is added only after the initial selection is set, so setting it does not
    // sort again; the set was already sorted in its constructor.
    sortByChoice.addItemListener(this);

    prefs.addListener(this);
    // Scrolls to the last row; for an empty set the index is -1 and the call has no effect.
    transactionList.ensureIndexIsVisible(transactionSet.getSize() - 1);
  }
}
