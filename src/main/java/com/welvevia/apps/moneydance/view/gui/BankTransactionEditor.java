/*
 * Edits one bank transaction at a time from the register of a single account.
 * setCurrentTransaction loads the transaction into the fields and takes a snapshot string of them.
 * hasChanges compares the fields against that snapshot, and goingAway and transactionUpdated rely
 * on it. Nothing is written back until record copies the fields and splits into the transaction
 * and hands it, with the splits it replaced, to the EditTransactionListener. Splits are edited as
 * copies in a SplitPanel whose total drives the payment and deposit fields, and a transfer to an
 * account in another currency shows an ExchangeRateEditor whose value becomes the transaction's
 * rate.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.controller.UserPreferences;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.model.SplitTransaction;
import com.welvevia.apps.moneydance.model.Transaction;
import com.welvevia.awt.AwtUtil;
import com.welvevia.awt.JCurrencyField;
import com.welvevia.awt.JDateField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The register's entry form for one bank transaction: dates, check number, payee, the category or
 * transfer account, payment and deposit, cleared status, memo, splits and, for a transfer to an
 * account in another currency, the exchange rate.  The fields are written into the transaction
 * only when it is recorded; the amounts and statuses are seen from the register's account.
 */
public class BankTransactionEditor extends TransactionEditor
  implements ActionListener, ItemListener, TotalListener
{
  /**
   * The register's account. Its number picks the side of each transaction that amounts and cleared
   * status are read from, and record always writes it as the destination.
   */
  private Account account;
  private CurrencyTable currencyTable;
  /**
   * The register account's currency, used by both amount fields and as one side of every rate.
   */
  private CurrencyType currencyType;
  private EditTransactionListener listener;
  private UserPreferences prefs;

  /**
   * Supplies the next check number and the payee auto-completion.
   */
  AccountTransactionSet transactionSet;
  /**
   * Null when nothing is loaded; record, delete, new splits and auto-completion then do nothing.
   * An id below zero marks a transaction that has not been saved yet.
   */
  BankTransaction currentTransaction = null;

  JDateField dateField;
  JDateField taxableDateField;
  JComboBox checkNumField;
  private JTextField descriptionField;
  private AccountPopup accountChoice;
  private JCurrencyField paymentField;
  private JCurrencyField depositField;
  private StatusButton statusButton;
  private JTextField memoField;
  private JCheckBox splitCheckbox;
  private SplitPanel splitPanel;
  private JPanel splitsPane;
  private ExchangeRateEditor exchangeRateEditor;
  /** The currency the exchange rate is shown for. */
  private CurrencyType rateCurrencyType = null;
  private JButton newSplitButton, deleteSplitButton;
  private JButton recordButton, deleteButton, cancelButton;
  private JLabel dateLabel, taxDateLabel, checkNumLabel, descriptionLabel, accountLabel,
    paymentLabel, depositLabel, statusLabel, memoLabel;

  /** The transaction's splits when it was loaded; recording replaces them with the panel's. */
  private Vector originalSplits = new Vector();
  /** The field values when the transaction was loaded, to tell whether anything was changed. */
  private String loadedValues = "";

  public Transaction getCurrentTransaction() {
    return currentTransaction;
  }

  public void setCurrentTransaction(Transaction txn) {
    // The cast throws ClassCastException for any other Transaction type. Loading replaces every
    // unsaved field edit and retakes the snapshot.
    currentTransaction = (BankTransaction) txn;
    loadFields();
  }

  /**
   * A change to the transaction being edited, made elsewhere, is shown unless the fields hold
   * edits of their own.
   */
  public void transactionUpdated(Transaction txn) {
    // The comparison is by identity, so an equal but separate object is ignored. A transaction
    // whose fields hold edits keeps them, so the outside change never overwrites what the user
    // typed.
    if (txn == currentTransaction && !hasChanges()) {
      loadFields();
    }
  }

  /**
   * Leaving a changed transaction records it; with confirm_transaction_changes on, only if the
   * user agrees.
   */
  public void goingAway() {
    if (hasChanges()) {
      // The setting defaults to "y", and any other value records without asking. A refusal reloads
      // the fields, discarding the edits. This path passes createNew as false, where the Record
      // button passes true.
      if (!prefs.getSetting("confirm_transaction_changes", "y").equals("y") || askToSaveTransaction()) {
        record(false);
      } else {
        loadFields();
      }
    }
  }

  public void goneAway() {
    accountChoice.goneAway();
  }

  /** The amount as seen from the register's account: the deposit less the payment. */
  public long getTransactionAmount() {
    // For example, a payment value of 4567 with a deposit value of 0 gives -4567.
    return depositField.getValue() - paymentField.getValue();
  }

  public void setTxnBackground(Color color) {
    setBackground(color);
  }

  public void setLabels() {
    dateLabel.setText(moneydanceGUI.getResources().getString("txn_date") + ": ");
    taxDateLabel.setText(moneydanceGUI.getResources().getString("txn_tax_date") + ": ");
    checkNumLabel.setText(moneydanceGUI.getResources().getString("txn_checknum") + ": ");
    descriptionLabel.setText(moneydanceGUI.getResources().getString("txn_payee") + ": ");
    accountLabel.setText(moneydanceGUI.getResources().getString("txn_account") + ": ");
    paymentLabel.setText(moneydanceGUI.getResources().getString("txn_debit") + ": ");
    depositLabel.setText(moneydanceGUI.getResources().getString("txn_credit") + ": ");
    statusLabel.setText(moneydanceGUI.getResources().getString("txn_status") + ": ");
    memoLabel.setText(moneydanceGUI.getResources().getString("txn_memo") + ": ");
    splitCheckbox.setText(moneydanceGUI.getResources().getString("split_txn"));
    newSplitButton.setText(moneydanceGUI.getResources().getString("new_split"));
    deleteSplitButton.setText(moneydanceGUI.getResources().getString("delete_split"));
    recordButton.setText(moneydanceGUI.getResources().getString("record"));
    deleteButton.setText(moneydanceGUI.getResources().getString("delete"));
    cancelButton.setText(moneydanceGUI.getResources().getString("cancel"));
    // removeAllItems drops the selection, so it is saved first and put back afterwards; a null
    // selection becomes the empty string. itemStateChanged looks for the angle-bracket form of the
    // last item and swaps it for the next check number.
    Object selected = checkNumField.getSelectedItem();
    checkNumField.removeAllItems();
    checkNumField.addItem(moneydanceGUI.getResources().getString("chknum_dep"));
    checkNumField.addItem(moneydanceGUI.getResources().getString("chknum_transfer"));
    checkNumField.addItem(moneydanceGUI.getResources().getString("chknum_atm"));
    checkNumField.addItem("{" + moneydanceGUI.getResources().getString("chknum_print") + "}");
    checkNumField.addItem("<" + moneydanceGUI.getResources().getString("chknum_nextchecknum") + ">");
    checkNumField.setSelectedItem(selected == null ? "" : selected);
  }

  /** Gives the taxable date the date's value. */
  void synchronizeDates() {
    taxableDateField.setDate(dateField.getDate());
  }

  void setDateToToday(JDateField field) {
    field.setDate(new Date());
  }

  JDateField getFirstDateField() {
    return dateField;
  }

  JDateField getSecondDateField() {
    return taxableDateField;
  }

  void onYKeyPressed() {
    synchronizeDates();
  }

  void onTKeyPressed(JDateField field) {
    setDateToToday(field);
  }

  /** The split amounts add up to the transaction's amount. */
  public void totalUpdated() {
    // For example, splits of -3000 and -2000 total -5000, which setAmount shows as 5000 in the
    // payment field with the deposit cleared. The rate editor is refreshed afterwards, as it is
    // when an amount field loses focus.
    long total = 0;
    for (int i = 0; i < splitPanel.getSplitCount(); i++) {
      total += splitPanel.getSplitAt(i).getAmount();
    }
    setAmount(total);
    exchangeRateEditor.refresh();
  }

  private void setAmount(long amount) {
    // A negative amount goes to the payment field as its magnitude. Anything else, zero included,
    // goes to the deposit field. The other field is cleared, so getTransactionAmount returns the
    // amount just set.
    if (amount < 0) {
      paymentField.setValue(-amount);
      depositField.setText("");
    } else {
      paymentField.setText("");
      depositField.setValue(amount);
    }
  }

  private void loadFields() {
    BankTransaction txn = currentTransaction;
    // With nothing loaded, the snapshot is emptied so that hasChanges stays false.
    if (txn == null) {
      loadedValues = "";
      return;
    }
    int accountNum = account.getAccountNum();
    dateField.setDate(new Date(txn.getDate()));
    taxableDateField.setDate(new Date(txn.getTaxableDate()));
    checkNumField.setSelectedItem(txn.getCheckNumber());
    descriptionField.setText(txn.getDescription());
    memoField.setText(txn.getMemo());
    statusButton.setStatus(txn.getClearedStatus(accountNum));
    statusButton.repaint();
    setAmount(txn.getAmount(accountNum));

    // getAccountId with the register's number gives the other side. When that account is missing,
    // or is the register's own account, the popup is cleared.
    Account other = account.getRootAccount().getAccountById(txn.getAccountId(accountNum));
    if (other != null && other != account) {
      accountChoice.setSelectedAccount(other);
    } else {
      accountChoice.setSelectedAccount(null);
    }

    // The panel works on copies, so only recording changes the splits.
    originalSplits = new Vector();
    Vector copies = new Vector();
    for (int i = 0; i < txn.getSplitCount(); i++) {
      // The originals are kept so that record can hand them to the listener as the splits it
      // replaced. Each copy gets id -1.
      originalSplits.addElement(txn.getSplit(i));
      SplitTransaction copy = txn.getSplit(i).duplicate();
      copy.setId(-1);
      copies.addElement(copy);
    }
    splitPanel.setSplits(copies);
    // setSelected fires an item event only when the state changes, so showSplits is also called
    // directly below. When copies are present, splitCheckboxChanged sees a non-empty panel and
    // adds no split.
    splitCheckbox.setSelected(copies.size() > 0);
    // showSplits shows the rate editor at the table's rate once the split box is set; the
    // transaction's own rate then takes its place.
    showSplits();
    // Only a saved transaction (id zero or above) has a rate of its own; a new one keeps the
    // table's rate set by showSplits. The value shown is the inverse of getXRelativeRate's result,
    // the counterpart of the inversion that record applies.
    if (other != null && exchangeRateEditor.isVisible() && txn.getId() >= 0) {
      CurrencyType otherType = currencyTable.getCurrencyType(other.getCurrencyType());
      exchangeRateEditor.setValue(1.0 / CurrencyType.getXRelativeRate(currencyType, otherType,
                                                                       txn.getRate(accountNum)));
    }
    // Taken last, so every change the load itself made counts as unchanged.
    loadedValues = currentValues();
  }

  /** The field values in one string. */
  private String currentValues() {
    StringBuffer values = new StringBuffer();
    // Fields are joined with '|'. The rate is included only while its editor is visible, and each
    // split's account, amount, description and status only while the split box is checked, so
    // hidden values never count as edits.
    values.append(dateField.getText()).append('|').append(taxableDateField.getText()).append('|')
      .append(checkNumField.getEditor().getItem()).append('|').append(descriptionField.getText())
      .append('|').append(memoField.getText()).append('|').append(statusButton.getStatus())
      .append('|').append(getTransactionAmount()).append('|')
      .append(accountChoice.getSelectedAccount()).append('|').append(splitCheckbox.isSelected());
    if (exchangeRateEditor.isVisible()) {
      values.append('|').append(exchangeRateEditor.getValue());
    }
    if (splitCheckbox.isSelected()) {
      for (int i = 0; i < splitPanel.getSplitCount(); i++) {
        SplitTransaction split = splitPanel.getSplitAt(i);
        values.append('|').append(split.getSourceAccountId()).append(',').append(split.getAmount())
          .append(',').append(split.getDescription()).append(',').append(split.getSourceClearedStatus());
      }
    }
    return values.toString();
  }

  private boolean hasChanges() {
    // With no transaction there are no changes, whatever the fields hold.
    return currentTransaction != null && !currentValues().equals(loadedValues);
  }

  /** The exchange rate is shown for a transfer to an account in another currency. */
  private void updateExchangeRate() {
    Account other = accountChoice.getSelectedAccount();
    // No other currency applies when no account is chosen or when the transaction is split.
    CurrencyType otherType = other == null || splitCheckbox.isSelected()
      ? null : currencyTable.getCurrencyType(other.getCurrencyType());
    boolean differs = otherType != null && otherType != currencyType;
    // The rate is reset only when the other currency changes, so a rate the user typed survives
    // repeated calls for the same account. For example, picking an account in EUR from a USD
    // register sets the table's rate between the two once and shows the editor.
    if (otherType != rateCurrencyType) {
      // Another currency starts at the table's rate.
      rateCurrencyType = otherType;
      exchangeRateEditor.setOtherCurrencyType(otherType);
      if (differs) exchangeRateEditor.setValue(currencyTable.getRate(otherType, currencyType));
    }
    exchangeRateEditor.setVisible(differs);
    revalidate();
  }

  private void showSplits() {
    // While split, the account and amount fields are disabled because the splits' total fills in
    // the amounts through totalUpdated.
    boolean split = splitCheckbox.isSelected();
    splitsPane.setVisible(split);
    accountChoice.setEnabled(!split);
    paymentField.setEnabled(!split);
    depositField.setEnabled(!split);
    updateExchangeRate();
    revalidate();
  }

  private void splitCheckboxChanged() {
    // The first split takes the whole amount and the account chosen so far.
    if (splitCheckbox.isSelected() && splitPanel.getSplitCount() == 0 && currentTransaction != null) {
      // Unchecking the box keeps the splits in the panel, but record and currentValues ignore them
      // while the box is clear.
      Account other = accountChoice.getSelectedAccount();
      splitPanel.addSplit(new SplitTransaction(-1, other == null ? -1 : other.getAccountNum(),
                                               descriptionField.getText(), getTransactionAmount(),
                                               dateField.getDate().getTime(), ' ', currentTransaction));
    }
    showSplits();
  }

  /**
   * Writes the fields into the transaction and hands it to the listener.  The register's
   * account becomes the transaction's destination, so its amount is the amount entered.
   */
  private void record(boolean createNew) {
    BankTransaction txn = currentTransaction;
    // With nothing loaded there is nothing to write.
    if (txn == null) return;
    int accountNum = account.getAccountNum();
    Account other = accountChoice.getSelectedAccount();
    Vector splits = splitCheckbox.isSelected() ? splitPanel.getSplits() : new Vector();
    // Without splits, an account is required. This error returns before anything is written, as do
    // the split checks below, so a rejected record leaves the transaction untouched.
    if (splits.size() == 0 && other == null) {
      moneydanceGUI.showErrorMessage(moneydanceGUI.getResources().getString("txn_no_account"));
      return;
    }
    long amount = getTransactionAmount();
    // With splits, the amount is their sum rather than the fields' value. Each split needs an
    // existing account other than the register's, and takes the table's rate from the register's
    // currency to its account's currency.
    if (splits.size() > 0) {
      amount = 0;
      for (int i = 0; i < splits.size(); i++) {
        SplitTransaction split = (SplitTransaction) splits.elementAt(i);
        Account splitAccount = account.getRootAccount().getAccountById(split.getSourceAccountId());
        if (splitAccount == null || split.getSourceAccountId() == accountNum) {
          moneydanceGUI.showErrorMessage(moneydanceGUI.getResources().getString("split_acct_conflict"));
          return;
        }
        split.setRate(currencyTable.getRate(currencyType,
                                            currencyTable.getCurrencyType(splitAccount.getCurrencyType())));
        amount += split.getAmount();
      }
    }

    // The other side keeps its cleared status.
    char otherStatus = txn.getDestAccountId() == accountNum
      ? txn.getSourceClearedStatus() : txn.getDestClearedStatus();
    // The rate stays 1.0 for split transactions and same-currency transfers. Otherwise it is
    // derived from the inverse of the rate shown, the counterpart of the inversion in loadFields.
    double rate = 1.0;
    if (splits.size() == 0 && exchangeRateEditor.isVisible()) {
      rate = CurrencyType.getXRelativeRate(currencyTable.getCurrencyType(other.getCurrencyType()),
                                           currencyType, 1.0 / exchangeRateEditor.getValue());
    }
    txn.setDate(dateField.getDate().getTime());
    txn.setTaxableDate(taxableDateField.getDate().getTime());
    txn.setCheckNumber(String.valueOf(checkNumField.getEditor().getItem()).trim());
    txn.setDescription(descriptionField.getText());
    txn.setMemo(memoField.getText());
    // Whichever side the register's account held before, it is written as the destination and the
    // chosen account as the source, or -1 when split. That is why the other side's status was read
    // from whichever side was not the register's.
    txn.setDestAccountId(accountNum);
    txn.setSourceAccountId(splits.size() > 0 ? -1 : other.getAccountNum());
    txn.setDestClearedStatus(statusButton.getStatus());
    txn.setSourceClearedStatus(otherStatus);
    txn.setRate(rate);
    txn.setAmount(amount);
    // The transaction's splits are replaced wholesale by the panel's.
    while (txn.getSplitCount() > 0) {
      txn.removeSplit(0);
    }
    for (int i = 0; i < splits.size(); i++) {
      txn.addSplit((SplitTransaction) splits.elementAt(i));
    }
    // Captured before loadFields, which refills originalSplits from the transaction's new splits.
    // The reload also takes a fresh snapshot, so the form shows no changes when the listener runs.
    Vector deletedSplits = originalSplits;
    loadFields();
    listener.recordTransaction(txn, this, deletedSplits, createNew);
    // Beeps by default; any setting other than "y" silences it.
    if (prefs.getSetting("beep_on_transaction_change", "y").equals("y")) {
      getToolkit().beep();
    }
  }

  private void delete() {
    BankTransaction txn = currentTransaction;
    if (txn == null) return;
    // Confirmation applies only to saved transactions with the setting on; a new transaction is
    // dropped without asking.
    if (prefs.getSetting("confirm_transaction_changes", "y").equals("y")
        && txn.getId() >= 0
        && !moneydanceGUI.askQuestion(moneydanceGUI.getResources().getString("confirm_delete_txn"))) {
      return;
    }
    // Cleared before the listener runs, so the form reports no changes for the deleted
    // transaction.
    currentTransaction = null;
    loadedValues = "";
    listener.deleteTransaction(txn, this);
    if (prefs.getSetting("beep_on_transaction_change", "y").equals("y")) {
      getToolkit().beep();
    }
  }

  private void cancel() {
    BankTransaction txn = currentTransaction;
    // The reload discards the edits before the listener hears of the cancel.
    loadFields();
    listener.cancelEdits(txn, this);
  }

  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    if (source == recordButton) {
      record(true);
    } else if (source == deleteButton) {
      delete();
    } else if (source == cancelButton) {
      cancel();
    } else if (source == newSplitButton && currentTransaction != null) {
      // A new split starts with amount 0 and account -1; the total is recomputed anyway.
      splitPanel.addSplit(new SplitTransaction(-1, -1, "", 0, dateField.getDate().getTime(), ' ',
                                               currentTransaction));
      totalUpdated();
    } else if (source == deleteSplitButton && splitPanel.getSelectedRow() >= 0) {
      // Needs a selected row; removing it recomputes the amounts from the remaining splits.
      splitPanel.removeSplitAt(splitPanel.getSelectedRow());
      totalUpdated();
    }
  }

  public void itemStateChanged(ItemEvent e) {
    if (e.getSource() == splitCheckbox) {
      splitCheckboxChanged();
    } else if (e.getSource() == checkNumField && e.getStateChange() == ItemEvent.SELECTED) {
      // "<next check number>" stands for the account's next number.
      String checkNum = String.valueOf(checkNumField.getSelectedItem());
      if (checkNum.startsWith("<") && checkNum.endsWith(">")) {
        checkNumField.setSelectedItem(transactionSet.getNextCheckNumber());
      }
    } else {
      // Any other source, such as the account popup, may change the other currency.
      updateExchangeRate();
    }
  }

  /**
   * Typing the start of a payee used before completes it and, for a new transaction, fills in
   * that transaction's account and amount.
   */
  private void completeDescription(KeyEvent e) {
    char c = e.getKeyChar();
    // Completion runs only for an unsaved transaction and for printable keys, so arrows, backspace
    // and the like leave the text as typed.
    if (currentTransaction == null || currentTransaction.getId() >= 0
        || c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c)) {
      return;
    }
    String typed = descriptionField.getText();
    int caret = descriptionField.getCaretPosition();
    // It also runs only while the caret sits at the end of non-empty text.
    if (typed.length() == 0 || caret != typed.length()) return;
    Transaction match = transactionSet.autoCompleteDescription(typed);
    if (match == null) return;
    // For example, typed "Gro" with a match "Grocer" gives the text "Grocer" with "cer" selected,
    // so the next key typed replaces the completed part.
    descriptionField.setText(match.getDescription());
    descriptionField.select(typed.length(), match.getDescription().length());
    // The match's account is copied only when it differs from the register's. Its amount, as seen
    // from this account, is always copied.
    Account other = account.getRootAccount().getAccountById(match.getAccountId(account.getAccountNum()));
    if (other != null && other != account) {
      accountChoice.setSelectedAccount(other);
      updateExchangeRate();
    }
    setAmount(match.getAmount(account.getAccountNum()));
  }

  public BankTransactionEditor(MoneydanceGUI gui, Account account, AccountTransactionSet transactionSet,
                               EditTransactionListener listener) {
    this.moneydanceGUI = gui;
    this.account = account;
    this.transactionSet = transactionSet;
    this.listener = listener;
    prefs = Main.getMainController().getPreferences();
    currencyTable = account.getRootAccount().getCurrencyTable();
    currencyType = currencyTable.getCurrencyType(account.getCurrencyType());
    char dec = prefs.getDecimalChar();
    // The grouping separator is the opposite of the decimal character: ',' gives '.', and anything
    // else gives ','.
    char group = dec == ',' ? '.' : ',';

    dateField = new JDateField(prefs.getShortDateFormatter(), 8);
    taxableDateField = new JDateField(prefs.getShortDateFormatter(), 8);
    checkNumField = new JComboBox();
    checkNumField.setEditable(true);
    descriptionField = new JTextField(12);
    accountChoice = new AccountPopup(account, gui, false, true);
    paymentField = new JCurrencyField(currencyType, currencyTable, dec, group);
    depositField = new JCurrencyField(currencyType, currencyTable, dec, group);
    paymentField.setColumns(8);
    depositField.setColumns(8);
    // The account names may be long; the field takes the width the row leaves.
    accountChoice.setPreferredSize(new Dimension(120, accountChoice.getPreferredSize().height));
    statusButton = new StatusButton();
    memoField = new JTextField(12);
    splitCheckbox = new JCheckBox();
    splitCheckbox.setOpaque(false);
    splitPanel = new SplitPanel(gui, account, false);
    // Hidden until updateExchangeRate finds an account in a second currency.
    exchangeRateEditor = new ExchangeRateEditor(gui, currencyTable, currencyType, this);
    exchangeRateEditor.setOpaque(false);
    exchangeRateEditor.setVisible(false);
    newSplitButton = new JButton();
    deleteSplitButton = new JButton();
    recordButton = new JButton();
    deleteButton = new JButton();
    cancelButton = new JButton();
    dateLabel = new JLabel("", SwingConstants.RIGHT);
    taxDateLabel = new JLabel("", SwingConstants.RIGHT);
    checkNumLabel = new JLabel("", SwingConstants.RIGHT);
    descriptionLabel = new JLabel("", SwingConstants.RIGHT);
    accountLabel = new JLabel("", SwingConstants.RIGHT);
    paymentLabel = new JLabel("", SwingConstants.RIGHT);
    depositLabel = new JLabel("", SwingConstants.RIGHT);
    statusLabel = new JLabel("", SwingConstants.RIGHT);
    memoLabel = new JLabel("", SwingConstants.RIGHT);
    // The labels are created empty and get their text here, before the layout is built.
    setLabels();

    // Three rows of label and field pairs, followed by the rate editor, the splits pane and the
    // button row.
    setLayout(new GridBagLayout());
    add(dateLabel, AwtUtil.getConstraints(0, 0, 0, 0, 1, 1, true, false));
    add(dateField, AwtUtil.getConstraints(1, 0, 0, 0, 1, 1, true, false));
    add(checkNumLabel, AwtUtil.getConstraints(2, 0, 0, 0, 1, 1, true, false));
    add(checkNumField, AwtUtil.getConstraints(3, 0, 0, 0, 1, 1, true, false));
    add(descriptionLabel, AwtUtil.getConstraints(4, 0, 0, 0, 1, 1, true, false));
    add(descriptionField, AwtUtil.getConstraints(5, 0, 1, 0, 2, 1, true, false));
    add(taxDateLabel, AwtUtil.getConstraints(0, 1, 0, 0, 1, 1, true, false));
    add(taxableDateField, AwtUtil.getConstraints(1, 1, 0, 0, 1, 1, true, false));
    add(statusLabel, AwtUtil.getConstraints(2, 1, 0, 0, 1, 1, true, false));
    add(statusButton, AwtUtil.getConstraints(3, 1, 0, 0, 1, 1, false, false,
                                             java.awt.GridBagConstraints.WEST));
    add(accountLabel, AwtUtil.getConstraints(4, 1, 0, 0, 1, 1, true, false));
    add(accountChoice, AwtUtil.getConstraints(5, 1, 1, 0, 2, 1, true, false));
    add(paymentLabel, AwtUtil.getConstraints(0, 2, 0, 0, 1, 1, true, false));
    add(paymentField, AwtUtil.getConstraints(1, 2, 0, 0, 1, 1, true, false));
    add(depositLabel, AwtUtil.getConstraints(2, 2, 0, 0, 1, 1, true, false));
    add(depositField, AwtUtil.getConstraints(3, 2, 0, 0, 1, 1, true, false));
    add(memoLabel, AwtUtil.getConstraints(4, 2, 0, 0, 1, 1, true, false));
    add(memoField, AwtUtil.getConstraints(5, 2, 1, 0, 1, 1, true, false));
    add(splitCheckbox, AwtUtil.getConstraints(6, 2, 0, 0, 1, 1, true, false));
    add(exchangeRateEditor, AwtUtil.getConstraints(4, 3, 1, 0, 3, 1, true, false));

    splitsPane = new JPanel(new GridBagLayout());
    splitsPane.setOpaque(false);
    JScrollPane splitScroll = new JScrollPane(splitPanel);
    splitScroll.setColumnHeaderView(splitPanel.getHeader());
    splitScroll.setPreferredSize(new Dimension(400, 120));
    splitsPane.add(splitScroll, AwtUtil.getConstraints(0, 0, 1, 1, 1, 2, true, true));
    splitsPane.add(newSplitButton, AwtUtil.getConstraints(1, 0, 0, 0, 1, 1, true, false));
    splitsPane.add(deleteSplitButton, AwtUtil.getConstraints(1, 1, 0, 0, 1, 1, true, false,
                                                             java.awt.GridBagConstraints.NORTH));
    splitsPane.setVisible(false);
    add(splitsPane, AwtUtil.getConstraints(0, 4, 1, 1, 7, 1, true, true));

    JPanel buttonPanel = new JPanel(new GridBagLayout());
    buttonPanel.setOpaque(false);
    buttonPanel.add(new JLabel(" "), AwtUtil.getConstraints(0, 0, 1, 0, 1, 1, true, false));
    buttonPanel.add(recordButton, AwtUtil.getConstraints(1, 0, 0, 0, 1, 1, false, false));
    buttonPanel.add(deleteButton, AwtUtil.getConstraints(2, 0, 0, 0, 1, 1, false, false));
    buttonPanel.add(cancelButton, AwtUtil.getConstraints(3, 0, 0, 0, 1, 1, false, false));
    add(buttonPanel, AwtUtil.getConstraints(0, 5, 1, 0, 7, 1, true, false));

    setTxnBackground(new Color(prefs.getIntSetting("gui.txn_edit_bg", 0x65ffff)));

    // One key adapter serves both date fields.
    BankTransactionEditorDateKeyAdapter dateKeys = new BankTransactionEditorDateKeyAdapter(this);
    dateField.addKeyListener(dateKeys);
    taxableDateField.addKeyListener(dateKeys);
    taxableDateField.addFocusListener(new BankTransactionEditorTaxableDateFocusAdapter(this));
    dateField.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        // A new transaction's taxable date follows its date.
        if (currentTransaction != null && currentTransaction.getId() < 0) synchronizeDates();
      }
    });
    checkNumField.getEditor().getEditorComponent().addKeyListener(
      new BankTransactionEditorCheckNumKeyAdapter(this));
    checkNumField.addItemListener(this);
    descriptionField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        completeDescription(e);
      }
    });
    // Leaving either amount field refreshes the rate editor, as totalUpdated does for split
    // totals.
    FocusAdapter amountListener = new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        exchangeRateEditor.refresh();
      }
    };
    paymentField.addFocusListener(amountListener);
    depositField.addFocusListener(amountListener);
    // Listeners are attached last, once every field exists. As a result, the combo items filled in
    // by setLabels during construction reach none of these handlers.
    accountChoice.addItemListener(this);
    splitCheckbox.addItemListener(this);
    splitPanel.addTotalListener(this);
    newSplitButton.addActionListener(this);
    deleteSplitButton.addActionListener(this);
    recordButton.addActionListener(this);
    deleteButton.addActionListener(this);
    cancelButton.addActionListener(this);
  }
}
