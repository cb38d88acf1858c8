/*
 * Builds an in-memory book in euros with a checking account, two expense accounts and one bank
 * transaction split two ways. It writes the book with FileUtils.writeAccountsToFile and reads it
 * back with readAccountsFromFile. The copy must match in base currency, currency count, top-level
 * accounts, the transaction's amount, check number and memo, and the order of its splits.
 */
package com.welvevia.apps.moneydance.model.io;

import static org.junit.Assert.assertEquals;

import com.welvevia.apps.moneydance.controller.StatusMonitor;
import com.welvevia.apps.moneydance.model.BankAccount;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.ExpenseAccount;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.model.SplitTransaction;

import java.io.File;

import org.junit.Test;

public class FileUtilsTest {
  /**
   * Both methods have empty bodies, so progress and status reports from writing and reading are
   * discarded.
   */
  static final StatusMonitor QUIET = new StatusMonitor() {
    public void setStatus(String status) {}
    public void setPercentComplete(float percent) {}
  };

  @Test
  public void aWrittenBookReadsBackWithItsAccountsCurrenciesAndTransactions() throws Exception {
    CurrencyTable table = CurrencyTable.createDefaultTable("EUR");
    RootAccount root = new RootAccount("EUR", table);
    BankAccount checking = new BankAccount("Checking", -1, "EUR", null, null, root, 0);
    root.addSubAccount(checking);
    ExpenseAccount food = new ExpenseAccount("Food", -1, "EUR", null, null, root);
    root.addSubAccount(food);
    ExpenseAccount fuel = new ExpenseAccount("Fuel", -1, "EUR", null, null, root);
    root.addSubAccount(fuel);
    BankTransaction txn = new BankTransaction(-1, -1, checking.getAccountNum(), "Market", -5000,
        1000L, 2000L, 1000L, 'x', ' ', "101", null, "weekly");
    // The two splits, -3000 and -2000, add up to the parent's amount of -5000.
    txn.addSplit(new SplitTransaction(-1, food.getAccountNum(), "bread", -3000, 1000L, ' ', txn));
    txn.addSplit(new SplitTransaction(-1, fuel.getAccountNum(), "diesel", -2000, 1000L, ' ', txn));
    root.getTransactionSet().addTransaction(txn);

    File file = File.createTempFile("book", ".md");
    FileUtils.writeAccountsToFile(root, file, QUIET);
    RootAccount read = FileUtils.readAccountsFromFile(file, QUIET);

    assertEquals("EUR", read.getCurrencyTable().getBaseType().getID());
    assertEquals(table.getCurrencyCount(), read.getCurrencyTable().getCurrencyCount());
    assertEquals(3, read.getSubAccountCount());
    assertEquals("Food", read.getAccountById(food.getAccountNum()).getAccountName());
    // One transaction was added, yet three come back, so the two splits are counted in the
    // transaction set alongside their parent.
    assertEquals(3, read.getTransactionSet().getTransactionCount());
    // The checking account is looked up in the read book by its number, since the original object
    // belongs to the other tree.
    BankTransaction back = (BankTransaction) read.getTransactionSet()
        .getTransactionsForAccount(read.getAccountById(checking.getAccountNum())).elementAt(0);
    assertEquals(-5000, back.getAmount());
    assertEquals("101", back.getCheckNumber());
    assertEquals("weekly", back.getMemo());
    assertEquals(2, back.getSplitCount());
    // Index 1 must still be the fuel split, so the splits keep the order in which they were added.
    assertEquals(fuel.getAccountNum(), back.getSplit(1).getSourceAccountId());
  }
}
