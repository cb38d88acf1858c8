/*
 * Swing panel that shows one account's transactions in a scrolling list, with its balance and
 * cleared balance, a sort selector and a two-line display toggle. The constructor builds an
 * AccountTransactionSet for the account, uses it as the list's model and registers the panel as
 * its info listener. When the set reports a change, accountInfoUpdated reformats both balances
 * using the currency's decimal places and the preferred decimal character. Sort choices go
 * straight to the set, and the checkbox switches the renderer's mode and stores it as a
 * preference. goneAway removes the panel as a listener from the set and the sort selector, then
 * disconnects the set.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.controller.UserPreferences;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.AccountListener;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.awt.AwtUtil;
import com.welvevia.util.StringUtils;

import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DefaultAccountDetailPanel
  extends JPanel
  implements AccountDetailInterface, AccountInfoListener, AccountListener, ItemListener
{

  private String[] sortByItems;


  /**
   * The account this panel shows; accountModified compares against it by identity, not by
   * equality.
   */
  private Account account;

  /**
   * Looked up once in the constructor from the root account's currency table; numDecimals and
   * centMult are derived from it and reused for every balance update.
   */
  private CurrencyType currencyType;
  private int numDecimals;
  private int centMult;

  private MoneydanceGUI moneydanceGUI;
  private JLabel accountNameLabel;
  private JLabel balanceLabel;
  private JLabel clearedBalanceLabel;
  private JComboBox sortByChoice;
  private AccountTransactionSet transactionSet;
  private JTable transactionTable;
  private JList transactionList;
  private UserPreferences prefs;
  private JCheckBox twoLineCheckbox;
  private TransactionRenderer txnRenderer;
  private RootAccount rootAccount;



  public void accountModified(final Account m) {
    if (m != account) {
      return;
    }
  }



/*================= AccountDetailInterface methods: begin =================*/
  public Account getAccount() {
    return account;
  }


  public void goingAway() {
  }


  public void goneAway() { // stop listening and release the transaction set
    transactionSet.removeAccountInfoListener(this);
    sortByChoice.removeItemListener(this);
    transactionSet.disconnect();
  }
/*================== AccountDetailInterface methods: end ==================*/



// AccountInfoListener interface methods
  public void accountInfoUpdated(final Object source) {
    // The panel may be told about other sources, so only reports from its own transaction set
    // redraw the balances.
    if (source != transactionSet) {
      return;
    }
    // The thousands separator is the opposite of the decimal character: a decimal ',' gives '.',
    // and any other decimal character gives ','.
    final char decChar = prefs.getDecimalChar();
    int thouChar;
    if (decChar == ',') {
      thouChar = '.';
    }
    else {
      thouChar = ',';
    }
    // Each label reads prefix, space, formatted amount, space, suffix, with the set's raw balance
    // scaled by centMult and shown to numDecimals places.
    this.balanceLabel.setText(currencyType.getPrefix() + ' '
                              + StringUtils.formatCurrency(
                                transactionSet.getBalance(),
                                true, decChar, (char)thouChar,
                                numDecimals, centMult)
                              + ' ' + currencyType.getSuffix());
    this.clearedBalanceLabel.setText(currencyType.getPrefix() + ' '
                                     + StringUtils.formatCurrency(
                                       transactionSet.getClearedBalance(),
                                       true, decChar, (char)thouChar,
                                       numDecimals, centMult)
                                     + ' ' + currencyType.getSuffix());
    // Revalidates so the layout can take up the new widths of the balance labels.
    this.validate();
  }



  /**
   * Switches the renderer between one and two lines per transaction and saves the choice as "y" or
   * "n" under the same key the constructor reads. Both branches set a new placeholder transaction
   * as the prototype cell, which makes the list measure its cell size again for the renderer's new
   * mode.
   */
  private final void setTwoLineDisplay() {
    if (twoLineCheckbox.isSelected()) {
      txnRenderer.setDisplayTwoLines(true);
      prefs.setSetting("gui.two_line_transactions", "y");
      transactionList.setPrototypeCellValue(new BankTransaction(-1, -1, account.getAccountNum(),
                                                               "", 0, System.currentTimeMillis(), System.currentTimeMillis(), System.currentTimeMillis(),
                                                               ' ', ' ', "", null, ""));
    }
    else {
      txnRenderer.setDisplayTwoLines(false);
      prefs.setSetting("gui.two_line_transactions", "n");
      transactionList.setPrototypeCellValue(new BankTransaction(-1, -1, account.getAccountNum(),
                                                               "", 0, System.currentTimeMillis(), System.currentTimeMillis(), System.currentTimeMillis(),
                                                               ' ', ' ', "", null, ""));
    }
    this.validate();
  }



// ItemListener interface methods
  public void itemStateChanged(final ItemEvent e) {
    // The selected index is passed unchanged, so the order of the combo box items decides which
    // sort code the set receives.
    if (e.getSource() == this.sortByChoice) {
      transactionSet.sortTransactions(sortByChoice.getSelectedIndex());
    }
    else if (e.getSource() == this.twoLineCheckbox) {
      setTwoLineDisplay();
    }
  }


  public void valueChanged(final ListSelectionEvent e) {
  }

  public DefaultAccountDetailPanel(
    final MoneydanceGUI moneydanceGUI,
    final Account account)
  {
    this.moneydanceGUI = moneydanceGUI;
    this.account = account;

    transactionSet = new AccountTransactionSet(account);

    this.rootAccount = account.getRootAccount();
    currencyType = rootAccount.getCurrencyTable().getCurrencyType(account.getCurrencyType());
    numDecimals = currencyType.getDecimalPlaces();
    // centMult is 10 to the power of the decimal places, rounded to an int: 2 places give 100, and
    // 0 places give 1.
    centMult = (int) Math.round(Math.pow(10.0, numDecimals));

    prefs = Main.getMainController().getPreferences();
    final GridBagLayout g = new GridBagLayout();
    final JPanel main = new JPanel(g);
    balanceLabel = new JLabel("?", SwingConstants.RIGHT);
    clearedBalanceLabel = new JLabel("?", SwingConstants.RIGHT);

    sortByChoice = new JComboBox(
      new String[] { moneydanceGUI.resources.getString("sortby_date"),
                     moneydanceGUI.resources.getString("sortby_date_entered"),
                     moneydanceGUI.resources.getString("sortby_description"),
                     moneydanceGUI.resources.getString("sortby_amount"),
                     moneydanceGUI.resources.getString("sortby_status"),
                     moneydanceGUI.resources.getString("sortby_account"),
                     moneydanceGUI.resources.getString("sortby_date_status"),
                     moneydanceGUI.resources.getString("sortby_date_amount") });
    sortByChoice.setSelectedIndex(0); // sorted by date by default

    accountNameLabel = new JLabel(Account.getAccountTypeName(account.getAccountType())
                                  + ' ' + moneydanceGUI.resources.getString("account")
                                  + "; " + moneydanceGUI.resources.getString("currency")
                                  + ": " + currencyType.getName(), SwingConstants.LEFT);
    setLayout(g);

    // The checkbox starts selected only when the stored setting is exactly "y"; a missing setting
    // defaults to "n".
    twoLineCheckbox = new JCheckBox(moneydanceGUI.resources.getString("show_two_lines"),
                                    prefs.getSetting("gui.two_line_transactions", "n").equals("y"));
    // The transaction set is the list's model, so sorting or updating the set changes what the
    // list shows.
    transactionList = new JList(transactionSet);
    // The renderer starts in the same one- or two-line mode as the checkbox, so no toggle is
    // needed to bring them into line.
    txnRenderer = new TransactionRenderer(account, moneydanceGUI, twoLineCheckbox.isSelected(), false);
    transactionList.setCellRenderer(txnRenderer);

    // add account name label
    accountNameLabel = new JLabel(moneydanceGUI.resources.getString("acct_type" + account.getAccountType())
                                  + "; " + moneydanceGUI.resources.getString("currency")
                                  + ": " + currencyType.getName(), SwingConstants.LEFT);
    // Row 0 holds the account name across two columns and row 1 holds the sort controls. The
    // balances sit in columns 4 and 5.
    add(accountNameLabel, AwtUtil.getConstraints(0, 0, 0.0f, 0.0f, 2, 1, true, true));
    // add sort-by selector
    add(new JLabel(moneydanceGUI.resources.getString("sort_by") + ": ", SwingConstants.RIGHT),
        AwtUtil.getConstraints(0, 1, 0.0f, 0.0f, 1, 1, true, true));
    add(sortByChoice, AwtUtil.getConstraints(1, 1, 0.0f, 0.0f, 1, 1, false, false));
    add(twoLineCheckbox, AwtUtil.getConstraints(2, 1, 0.0f, 0.0f, 1, 1, false, false));
    // An empty label with horizontal weight 1 takes up the extra width, which keeps the controls
    // to the left and the balances to the right.
    add(new JLabel(""), AwtUtil.getConstraints(3, 1, 1.0f, 0.0f, 1, 1, false, false));
    add(new JLabel(moneydanceGUI.resources.getString("balance") + ":   ", SwingConstants.RIGHT),
        AwtUtil.getConstraints(4, 0, 0.0f, 0.0f, 1, 1, true, false));
    add(balanceLabel, AwtUtil.getConstraints(5, 0, 0.0f, 0.0f, 1, 1, true, false));

    add(new JLabel(moneydanceGUI.resources.getString("cleared_balance") + ":   ", SwingConstants.RIGHT),
        AwtUtil.getConstraints(4, 1, 0.0f, 0.0f, 1, 1, true, false));
    add(clearedBalanceLabel, AwtUtil.getConstraints(5, 1, 0.0f, 0.0f, 1, 1, true, false));

    final JScrollPane listScroller = new JScrollPane(transactionList);
    // The renderer also supplies the list's column header, so the header matches the cell layout.
    listScroller.setColumnHeaderView(txnRenderer.getHeaderRenderer(transactionList));

    // The list spans all six columns and has both weights at 1, so it fills the space left below
    // the header rows.
    add(listScroller,
        AwtUtil.getConstraints(0, 5, 1.0f, 1.0f, 6, 1, true, true));

    // Listeners are registered only after every component and field exists, so a callback never
    // finds a null label, list or renderer.
    transactionSet.addAccountInfoListener(this);
    twoLineCheckbox.addItemListener(this);
    sortByChoice.addItemListener(this);

    // Called directly so the balance labels replace their "?" placeholders at once, instead of
    // waiting for the set's first update.
    accountInfoUpdated(transactionSet);
    accountModified(account);
  }
}
