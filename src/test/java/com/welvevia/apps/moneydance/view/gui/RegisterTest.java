/*
 * Drives the running application through AppDriver. It opens a new book, selects an account in the
 * header panel, types into that register's BankTransactionEditor through its fields, presses
 * Record, and then reads balances and order from the registers' AccountTransactionSet. One test
 * checks payments, deposits and a transfer across registers. The other checks a split
 * transaction's parts, and that a transfer in another currency reloads its own exchange rate.
 */
package com.welvevia.apps.moneydance.view.gui;

import static org.junit.Assert.assertEquals;

import com.welvevia.apps.moneydance.AppDriver;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.model.Transaction;
import com.welvevia.awt.JCurrencyField;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Test;

public class RegisterTest {
  MainFrame frame;
  RootAccount book;

  Account account(String name) {
    // Looks only at the book's top-level accounts, and returns null when no name matches.
    for (int i = 0; i < book.getSubAccountCount(); i++) {
      if (book.getSubAccount(i).getAccountName().equals(name)) return book.getSubAccount(i);
    }
    return null;
  }

  BankAccountDetailPanel show(Account account) throws Exception {
    AppDriver.onEdt(() -> {
      AppDriver.find(frame, AccountHeaderPanel.class).setSelectedAccount(account);
      return null;
    });
    // Selecting the account replaces the detail panel, so the panel is looked up again after
    // settling.
    AppDriver.settle();
    return AppDriver.onEdt(() -> AppDriver.find(frame, BankAccountDetailPanel.class));
  }

  /** Enters a transaction in the register's editor and records it. */
  BankTransactionEditor enter(BankAccountDetailPanel register, String date, String payee, Account other,
                              String payment, String deposit) throws Exception {
    AppDriver.press(register, AppDriver.text("new_transaction"));
    AppDriver.settle();
    // Looked up after New Transaction is pressed, so this is the editor that holds the entry just
    // started.
    BankTransactionEditor editor = AppDriver.onEdt(() -> AppDriver.find(register, BankTransactionEditor.class));
    // Passing "" for the payment or deposit leaves that side empty.
    AppDriver.onEdt(() -> {
      editor.dateField.setText(date);
      ((JTextField) AppDriver.field(editor, "descriptionField")).setText(payee);
      // picked from the list, as a user does
      ((AccountPopup) AppDriver.field(editor, "accountChoice")).setSelectedItem(other);
      ((JCurrencyField) AppDriver.field(editor, "paymentField")).setText(payment);
      ((JCurrencyField) AppDriver.field(editor, "depositField")).setText(deposit);
      return null;
    });
    return editor;
  }

  void record(BankTransactionEditor editor) throws Exception {
    AppDriver.press(editor, AppDriver.text("record"));
    AppDriver.settle();
  }

  @Test
  public void paymentsDepositsAndTransfersShowInBothRegistersInDateOrder() throws Exception {
    frame = AppDriver.start();
    book = AppDriver.newBook(0);
    Account checking = account("Checking"), savings = account("Savings");
    BankAccountDetailPanel register = show(checking);
    record(enter(register, "01/10/2026", "Grocer", account("Groceries"), "45.67", ""));
    // the same category twice in a row
    record(enter(register, "01/11/2026", "Grocer B", account("Groceries"), "10", ""));
    record(enter(register, "01/05/2026", "Employer", account("Salary"), "", "1000"));
    record(enter(register, "01/07/2026", "To savings", savings, "200", ""));

    AccountTransactionSet checkingSet = AppDriver.field(register, "transactionSet");
    // Worked out: 1000 deposited, less 45.67, 10 and 200 paid, leaves 744.33, or 74433.
    assertEquals(74433, checkingSet.getBalance());
    String order = "";
    for (int i = 0; i < checkingSet.getSize(); i++) order += ((Transaction) checkingSet.getElementAt(i)).getDescription() + ";";
    // Sorted by date, not by the order of entry.
    assertEquals("Employer;To savings;Grocer;Grocer B;", order);

    register = show(savings);
    AccountTransactionSet savingsSet = AppDriver.field(register, "transactionSet");
    assertEquals(1, savingsSet.getSize());
    // The 200 transfer is Savings' only entry, giving a balance of 20000.
    assertEquals(20000, savingsSet.getBalance());

    // the expense category lists the payment with its balance
    show(account("Groceries"));
    DefaultAccountDetailPanel listing = AppDriver.onEdt(() -> AppDriver.find(frame, DefaultAccountDetailPanel.class));
    AccountTransactionSet groceries = AppDriver.field(listing, "transactionSet");
    assertEquals(2, groceries.getSize());
    // 45.67 plus 10 gives 5567.
    assertEquals(5567, groceries.getBalance());
  }

  @Test
  public void aSplitTransactionsPartsSumToItsAmount() throws Exception {
    frame = AppDriver.start();
    book = AppDriver.newBook(0);
    BankAccountDetailPanel register = show(account("Checking"));
    BankTransactionEditor editor = enter(register, "02/01/2026", "Market", account("Groceries"), "50", "");
    String split = AppDriver.text("split_txn");
    AppDriver.onEdt(() -> {
      // Checking the box makes the editor's first split from the whole -50 and Groceries; New
      // Split then adds a second, empty split.
      AppDriver.find(editor, JCheckBox.class, c -> c.getText().equals(split)).setSelected(true);
      return null;
    });
    AppDriver.press(editor, AppDriver.text("new_split"));
    AppDriver.settle();
    AppDriver.onEdt(() -> {
      List<SplitPanel.TableRow> rows = AppDriver.all(editor, SplitPanel.TableRow.class);
      // The parts become -30 and -20 for Dining, so their sum matches the -50 payment as -5000.
      rows.get(0).amountField.setText("-30");
      rows.get(1).accountChoice.setSelectedAccount(account("Dining"));
      rows.get(1).amountField.setText("-20");
      ((SplitPanel) AppDriver.field(editor, "splitPanel")).editingStopped(1, 3);
      return null;
    });
    record(editor);
    BankTransaction parent = (BankTransaction) book.getTransactionSet()
        .getTransactionsForAccount(account("Checking")).elementAt(0);
    assertEquals(2, parent.getSplitCount());
    assertEquals(-5000, parent.getAmount());
    assertEquals(parent.getAmount(), parent.getSplit(0).getAmount() + parent.getSplit(1).getAmount());
    assertEquals(account("Dining").getAccountNum(), parent.getSplit(1).getSourceAccountId());
    assertEquals(3, book.getTransactionSet().getTransactionCount());

    // a transfer in another currency, opened right after the split transaction, shows its own rate
    AppDriver.onEdt(() -> {
      // With Savings in EUR, choosing it for the next transfer brings up the rate editor, which
      // the test sets to 2 before recording.
      account("Savings").setCurrencyType("EUR");
      return null;
    });
    BankTransactionEditor transfer = enter(register, "02/02/2026", "To euros", account("Savings"), "10", "");
    ExchangeRateEditor rate = AppDriver.field(transfer, "exchangeRateEditor");
    AppDriver.onEdt(() -> {
      rate.setValue(2);
      return null;
    });
    record(transfer);
    Transaction euros = (Transaction) book.getTransactionSet().getTransactionsForAccount(account("Savings")).elementAt(0);
    JList list = AppDriver.field(register, "transactionList");
    AppDriver.onEdt(() -> {
      // Loading the split transaction first hides the rate editor and clears its currency. Loading
      // the transfer next therefore sets the table's rate, before the transfer's stored rate
      // replaces it; the check shows that the stored rate wins.
      list.setSelectedValue(parent, true);
      list.setSelectedValue(euros, true);
      return null;
    });
    assertEquals(2, rate.getValue(), 1e-9);
  }
}
