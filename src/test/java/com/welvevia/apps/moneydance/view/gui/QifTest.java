/*
 * Builds a book from template 0 with three bank transactions: a salary deposit with a two-line
 * memo, a market purchase split three ways, and a transfer to savings. It exports the book as QIF
 * in dollars and again in euros, checks the euro amounts, then imports the dollar file into a new
 * empty book. Both books' bank transactions are compared as sorted text lines. A second test
 * exports a template 1 book in the second format and looks for currencies, account names, the
 * payee and the amount in the text.
 */
package com.welvevia.apps.moneydance.view.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welvevia.apps.moneydance.AppDriver;
import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.model.SplitTransaction;
import com.welvevia.apps.moneydance.model.Transaction;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Test;

public class QifTest {

  /**
   * Returns the first direct subaccount with exactly that name, or null. It searches one level
   * only, so Fuel is reached through named(named(book, "Auto"), "Fuel").
   */
  static Account named(Account parent, String name) {
    for (int i = 0; i < parent.getSubAccountCount(); i++) {
      if (parent.getSubAccount(i).getAccountName().equals(name)) return parent.getSubAccount(i);
    }
    return null;
  }

  /** Each bank transaction as its accounts, amount, memo and splits. */
  static List<String> describe(RootAccount book) {
    // Entries that are not BankTransaction are skipped, and splits appear inside their parent's
    // line. Each line reads "dest<source description amount [memo]" followed by " / account
    // description amount" per split. Sorting makes the comparison independent of enumeration
    // order.
    List<String> lines = new ArrayList<String>();
    for (Enumeration e = book.getTransactionSet().getAllTransactions(); e.hasMoreElements();) {
      Transaction t = (Transaction) e.nextElement();
      if (!(t instanceof BankTransaction)) continue;
      BankTransaction b = (BankTransaction) t;
      String line = name(book, b.getDestAccountId()) + "<" + name(book, b.getSourceAccountId()) + " "
          + b.getDescription() + " " + b.getAmount() + " [" + b.getMemo() + "]";
      for (int i = 0; i < b.getSplitCount(); i++) {
        SplitTransaction s = b.getSplit(i);
        line += " / " + name(book, s.getSourceAccountId()) + " " + s.getDescription() + " " + s.getAmount();
      }
      lines.add(line);
    }
    Collections.sort(lines);
    return lines;
  }

  static String name(RootAccount book, int id) {
    Account a = book.getAccountById(id);
    // Full names tell apart accounts with the same name at different depths. "-" stands for an id
    // that does not resolve.
    return a == null ? "-" : a.getFullAccountName();
  }

  /** Tools > Export as QIF in the given currency. */
  static File export(RootAccount book, String currency) throws Exception {
    // A fresh temp file per call keeps the USD and EUR exports apart. The format choice is left as
    // the window opens it.
    File qif = File.createTempFile("book", ".qif");
    AppDriver.menu(AppDriver.text("export_data..."));
    ExportWindow export = AppDriver.waitFor(ExportWindow.class);
    AppDriver.onEdt(() -> {
      ((JTextField) AppDriver.field(export, "fileNameField")).setText(qif.getPath());
      ((JComboBox) AppDriver.field(export, "currencyTypeChoice"))
          .setSelectedItem(book.getCurrencyTable().getCurrencyType(currency));
      return null;
    });
    AppDriver.press(export, AppDriver.text("ok"));
    AppDriver.waitGone(ExportWindow.class);
    return qif;
  }

  @Test
  public void aBookExportedToQifImportsIntoANewBookUnchanged() throws Exception {
    AppDriver.start();
    RootAccount book = AppDriver.newBook(0);
    Account checking = named(book, "Checking");
    AppDriver.onEdt(() -> {
      // At two decimals, 200000 is 2,000.00. The memo holds a newline so the QIF round trip must
      // keep a multi-line memo.
      book.getTransactionSet().addTransaction(new BankTransaction(-1, named(book, "Salary").getAccountNum(),
          checking.getAccountNum(), "Employer", 200000, 1700000000000L, 1700000000000L, 1700000000000L,
          ' ', ' ', "", null, "first line\nsecond line"));
      // The splits of -3000, -2000 and -1500 add up to the total of -6500. The last split goes to
      // Savings, an account rather than a category.
      BankTransaction market = new BankTransaction(-1, -1, checking.getAccountNum(), "Market", -6500,
          1700100000000L, 1700100000000L, 1700100000000L, ' ', ' ', "101", null, "weekly");
      market.addSplit(new SplitTransaction(-1, named(book, "Groceries").getAccountNum(), "food", -3000,
          1700100000000L, ' ', market));
      market.addSplit(new SplitTransaction(-1, named(named(book, "Auto"), "Fuel").getAccountNum(), "diesel",
          -2000, 1700100000000L, ' ', market));
      market.addSplit(new SplitTransaction(-1, named(book, "Savings").getAccountNum(), "put by",
          -1500, 1700100000000L, ' ', market));
      book.getTransactionSet().addTransaction(market);
      book.getTransactionSet().addTransaction(new BankTransaction(-1, named(book, "Savings").getAccountNum(),
          checking.getAccountNum(), "Saving", -10000, 1700200000000L, 1700200000000L, 1700200000000L,
          ' ', ' ', "", null, ""));
      return null;
    });
    File qif = export(book, "USD");
    // in euros (0.92 a dollar) each split is converted as the total is
    String euros = new String(Files.readAllBytes(export(book, "EUR").toPath()));
    // -65.00 × 0.92 = -59.80 for the total (QIF T line), and the splits (QIF $ lines) become
    // -27.60, -18.40 and -13.80. These add up to exactly -59.80.
    assertTrue(euros, euros.contains("T-59.80\n") && euros.contains("$-27.60\n")
        && euros.contains("$-18.40\n") && euros.contains("$-13.80\n"));

    // a new, empty book to import into
    RootAccount imported = new RootAccount("USD", CurrencyTable.createDefaultTable("USD"));
    AppDriver.onEdt(() -> {
      // The exported book's dirty flags are cleared before the switch, so it counts as having no
      // unsaved changes when it is replaced.
      book.resetDirtyFlags();
      Main.getMainController().setCurrentAccount(imported, null);
      return null;
    });
    AppDriver.menu(AppDriver.text("import_data..."));
    ImportWindow window = AppDriver.waitFor(ImportWindow.class);
    AppDriver.onEdt(() -> {
      ((JTextField) AppDriver.field(window, "fileNameField")).setText(qif.getPath());
      return null;
    });
    AppDriver.press(window, AppDriver.text("ok"));
    AppDriver.waitGone(ImportWindow.class);

    // Equal sorted lines mean account paths, payees, amounts, memos and every split match between
    // the original and the imported book.
    assertEquals(describe(book), describe(imported));
    assertTrue(describe(imported).toString().contains("[first line\nsecond line]"));
    // Auto, which has Fuel beneath it, must come back with the same account type.
    assertEquals(named(book, "Auto").getAccountType(), named(imported, "Auto").getAccountType());
  }

  @Test
  public void theTabDelimitedExportListsCurrenciesAccountsAndTransactions() throws Exception {
    AppDriver.start();
    RootAccount book = AppDriver.newBook(1);
    AppDriver.onEdt(() -> {
      book.getTransactionSet().addTransaction(new BankTransaction(-1, named(book, "Salary").getAccountNum(),
          named(book, "Checking").getAccountNum(), "Employer", 123456, 1700000000000L, 1700000000000L,
          1700000000000L, ' ', ' ', "", null, "pay"));
      return null;
    });
    File text = File.createTempFile("book", ".txt");
    AppDriver.menu(AppDriver.text("export_data..."));
    ExportWindow export = AppDriver.waitFor(ExportWindow.class);
    AppDriver.onEdt(() -> {
      ((JComboBox) AppDriver.field(export, "formatChoice")).setSelectedIndex(1);
      ((JTextField) AppDriver.field(export, "fileNameField")).setText(text.getPath());
      return null;
    });
    AppDriver.press(export, AppDriver.text("ok"));
    AppDriver.waitGone(ExportWindow.class);
    String written = new String(Files.readAllBytes(text.toPath()));
    assertTrue(written, written.contains("USD"));
    assertTrue(written, written.contains("EUR"));
    assertTrue(written, written.contains("Checking"));
    assertTrue(written, written.contains("Groceries"));
    assertTrue(written, written.contains("Employer"));
    // Either grouping is accepted for 123456 written at two decimals.
    assertTrue(written, written.contains("1234.56") || written.contains("1,234.56"));
  }
}
