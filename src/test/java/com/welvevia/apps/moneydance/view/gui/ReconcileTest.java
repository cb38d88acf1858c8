/*
 * Runs the reconcile flow through the GUI. Three transactions go into the first account, and the
 * reconciler is opened from its register with a statement balance. List rows are then selected
 * before the reconciler is cancelled or finished. The helper reconcile opens both windows in
 * order, click selects rows on the event thread, and statuses reads each transaction's description
 * and cleared mark back from the book for the assertions. The last check writes the book to a
 * temporary file and reads it back, so the reconciled marks must survive saving.
 */
package com.welvevia.apps.moneydance.view.gui;

import static org.junit.Assert.assertEquals;

import com.welvevia.apps.moneydance.AppDriver;
import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.model.io.FileUtils;
import com.welvevia.awt.JCurrencyField;

import java.io.File;

import javax.swing.JList;

import org.junit.Test;

public class ReconcileTest {

  /**
   * Joins each transaction's description with its cleared status for the given account, in the
   * order the transaction set returns them. An uncleared transaction shows a space, as in "a b c
   * ", and a reconciled one shows an X.
   */
  static String statuses(RootAccount book, int accountNum) {
    String s = "";
    for (Object t : book.getTransactionSet().getTransactionsForAccount(book.getAccountById(accountNum))) {
      s += ((BankTransaction) t).getDescription() + ((BankTransaction) t).getClearedStatus(accountNum);
    }
    return s;
  }

  /** Opens the reconciler from the register with the statement's ending balance. */
  static ReconcilerWindow reconcile(MainFrame frame, String endBalance) throws Exception {
    BankAccountDetailPanel register = AppDriver.onEdt(() -> AppDriver.find(frame, BankAccountDetailPanel.class));
    AppDriver.press(register, AppDriver.text("reconcile"));
    PreReconcilerWindow pre = AppDriver.waitFor(PreReconcilerWindow.class);
    assertEquals("Reconcile: Checking", pre.getTitle());
    AppDriver.onEdt(() -> {
      ((JCurrencyField) AppDriver.field(pre, "endBalanceField")).setText(endBalance);
      return null;
    });
    AppDriver.press(pre, AppDriver.text("ok"));
    ReconcilerWindow window = AppDriver.waitFor(ReconcilerWindow.class);
    // The reconciler must carry the same title as the window that opened it.
    assertEquals(pre.getTitle(), window.getTitle());
    return window;
  }

  static void click(ReconcilerWindow window, String listName, int row) throws Exception {
    JList list = AppDriver.field(window, listName);
    AppDriver.onEdt(() -> {
      list.setSelectedIndex(row);
      return null;
    });
  }

  @Test
  public void reconcilingTwoOfThreeTransactionsReconcilesExactlyThose() throws Exception {
    MainFrame frame = AppDriver.start();
    RootAccount book = AppDriver.newBook(1);
    Account checking = book.getSubAccount(0);
    int other = book.getSubAccount(1).getAccountNum();
    AppDriver.onEdt(() -> {
      // Amounts are in hundredths: a deposits 1,000.00, while b and c take out 300.00 and 50.00.
      // An ending balance of 700 therefore matches a and b together but not c.
      for (String[] t : new String[][] {{"a", "100000"}, {"b", "-30000"}, {"c", "-5000"}}) {
        book.getTransactionSet().addTransaction(new BankTransaction(-1, other, checking.getAccountNum(), t[0],
            Long.parseLong(t[1]), 1000L, 1000L, 1000L, ' ', ' ', "", null, ""));
      }
      AppDriver.find(frame, AccountHeaderPanel.class).setSelectedAccount(checking);
      return null;
    });
    AppDriver.settle();

    ReconcilerWindow window = reconcile(frame, "700");
    click(window, "creditList", 0);
    click(window, "debitList", 0);
    click(window, "debitList", 1);
    click(window, "debitList", 1);
    AppDriver.press(window, AppDriver.text("rec_cancel"));
    AppDriver.waitGone(ReconcilerWindow.class);
    // Cancelling leaves every status as it was, even though rows were selected.
    assertEquals("a b c ", statuses(book, checking.getAccountNum()));

    window = reconcile(frame, "700");
    JList debits = AppDriver.field(window, "debitList");
    // The debit list's order is not assumed, so the index of b is looked up rather than fixed at
    // 0.
    int b = ((BankTransaction) debits.getModel().getElementAt(0)).getDescription().equals("b") ? 0 : 1;
    click(window, "creditList", 0);
    click(window, "debitList", b);
    AppDriver.press(window, AppDriver.text("rec_done"));
    AppDriver.waitGone(ReconcilerWindow.class);
    assertEquals("aXbXc ", statuses(book, checking.getAccountNum()));

    File file = File.createTempFile("reconciled", ".md");
    FileUtils.writeAccountsToFile(book, file, Main.getMainController());
    assertEquals("aXbXc ", statuses(FileUtils.readAccountsFromFile(file, Main.getMainController()),
        checking.getAccountNum()));
  }
}
