/*
 * Covers Save As, Save and Open on the File menu. For books from templates 0 and 1 it compares a
 * listing of account paths and balances before saving and after opening the file again. A second
 * test opens a plain text file, which must bring up an error dialog and leave the current book in
 * place.
 */
package com.welvevia.apps.moneydance.view.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welvevia.apps.moneydance.AppDriver;
import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.RootAccount;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Enumeration;

import javax.swing.JDialog;

import org.junit.Test;

public class FileMenuTest {

  /** Each account's name path with its balance. */
  static String describe(Account account) {
    // Walks the tree depth first. Each subaccount adds "full name=balance;" followed by its own
    // subaccounts, e.g. "Checking=-12345;".
    StringBuilder s = new StringBuilder();
    for (Enumeration e = account.getSubAccounts(); e.hasMoreElements();) {
      Account sub = (Account) e.nextElement();
      long balance = 0;
      for (Object t : sub.getRootAccount().getTransactionSet().getTransactionsForAccount(sub)) {
        // Each transaction's amount is taken as seen from this account's number, so the two sides
        // of a transfer are summed with their own signs.
        balance += ((com.welvevia.apps.moneydance.model.Transaction) t).getAmount(sub.getAccountNum());
      }
      s.append(sub.getFullAccountName()).append('=').append(balance).append(';').append(describe(sub));
    }
    return s.toString();
  }

  @Test
  public void aBookFromEachTemplateIsSavedAndOpenedAgain() throws Exception {
    AppDriver.start();
    Main main = Main.getMainController();
    // Type 0 and type 1 are the two templates tried, and each must give more than three top-level
    // accounts.
    for (int type = 0; type < 2; type++) {
      RootAccount book = AppDriver.newBook(type);
      assertTrue(book.getSubAccountCount() > 3);
      Account checking = book.getSubAccount(0);
      Account other = book.getSubAccount(book.getSubAccountCount() - 1);
      File file = new File(Files.createTempDirectory("books").toFile(), "book" + type);
      AppDriver.menu(AppDriver.text("save_as..."));
      AppDriver.chooseFile(file);
      // Save As writes the chosen name with ".md" appended. The loop waits up to five seconds for
      // that file to have content.
      File saved = new File(file.getPath() + ".md");
      for (int tries = 0; tries < 100 && saved.length() == 0; tries++) Thread.sleep(50);
      AppDriver.settle();
      // The frame title must end with the saved path, showing the book is now tied to that file.
      assertTrue(AppDriver.waitFor(MainFrame.class).getTitle().endsWith(saved.getPath()));
      // Save now writes to that file without asking
      long length = saved.length();
      book.getTransactionSet().addTransaction(new BankTransaction(-1, other.getAccountNum(),
          checking.getAccountNum(), "rent", -12345, 1000L, 1000L, 1000L, ' ', ' ', "", null, ""));
      AppDriver.menu(AppDriver.text("save"));
      // Waits up to five seconds for the length to change, the sign that the new rent transaction
      // was written.
      for (int tries = 0; tries < 100 && saved.length() == length; tries++) Thread.sleep(50);
      AppDriver.menu(AppDriver.text("open..."));
      AppDriver.chooseFile(saved);
      // Opening replaces the current root, so this waits until getCurrentAccount returns a
      // different object.
      for (int tries = 0; tries < 100 && main.getCurrentAccount() == book; tries++) Thread.sleep(50);
      RootAccount opened = main.getCurrentAccount();
      assertTrue(opened != book);
      // Equal listings mean names, nesting and balances survived. The "=-12345;" entry shows the
      // transaction added before Save was included.
      assertEquals(describe(book), describe(opened));
      assertTrue(describe(opened).contains("=-12345;"));
    }
  }

  @Test
  public void openingAFileThatIsNoBookReportsAnErrorAndKeepsTheBook() throws Exception {
    AppDriver.start();
    RootAccount book = AppDriver.newBook(1);
    File notABook = File.createTempFile("notes", ".md");
    FileWriter writer = new FileWriter(notABook);
    writer.write("just some text");
    writer.close();
    // openAccountFile is called via AppDriver.later rather than directly, and the test thread then
    // waits for the dialog titled with the "error" text.
    AppDriver.later(() -> Main.getMainController().openAccountFile(notABook));
    String title = AppDriver.text("error");
    JDialog error = AppDriver.waitFor(JDialog.class, d -> d.getTitle().equals(title));
    AppDriver.press(error, "OK");
    AppDriver.waitGone(JDialog.class);
    // The same book object must still be current after the failed open.
    assertSame(book, Main.getMainController().getCurrentAccount());
  }
}
