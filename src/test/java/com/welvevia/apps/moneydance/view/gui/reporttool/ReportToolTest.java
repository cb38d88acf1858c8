/*
 * Adds two months of salary and grocery transactions, then builds three report types in turn from
 * the report window reached through the account header. Each report is set up on its settings
 * panel and refreshed with the update button. It is then read back through rows, which flattens
 * the viewer's Report into lines of '|'-ended labels. Finally a column is moved in the report
 * table and the report is saved as HTML through the save dialog, polling until the file's closing
 * tag is written.
 */
package com.welvevia.apps.moneydance.view.gui.reporttool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welvevia.apps.moneydance.AppDriver;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.view.gui.AccountHeaderPanel;
import com.welvevia.apps.moneydance.view.gui.MainFrame;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.junit.Test;

public class ReportToolTest {

  /**
   * Months are zero-based as in GregorianCalendar, so day(1, 3) is the third day of the second
   * month of the fixed year, at noon local time.
   */
  static long day(int month, int day) {
    return new GregorianCalendar(2025, month, day, 12, 0).getTimeInMillis();
  }

  static Account named(RootAccount book, String name) {
    for (int i = 0; i < book.getSubAccountCount(); i++) {
      if (book.getSubAccount(i).getAccountName().equals(name)) return book.getSubAccount(i);
    }
    return null;
  }

  /** The report's rows, each as its labels joined with '|'. */
  static String rows(ReportTool tool) throws Exception {
    Report report = AppDriver.field(AppDriver.field(tool, "reportViewer"), "report");
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < report.getRowCount(); i++) {
      RecordRow row = report.getRow(i);
      // Each label is trimmed and followed by '|', so a subtotal row with empty leading columns
      // appears as "|||||900.00|".
      for (int c = 0; c < report.getColumnCount(); c++) s.append(row.getLabel(c).trim()).append('|');
      s.append('\n');
    }
    return s.toString();
  }

  @Test
  public void eachReportCarriesTheRightAmountsAndSubtotalsAndIsSavedAsHtml() throws Exception {
    MainFrame frame = AppDriver.start();
    RootAccount book = AppDriver.newBook(1);
    Account checking = named(book, "Checking"), salary = named(book, "Salary"), food = named(book, "Groceries");
    AppDriver.onEdt(() -> {
      // In hundredths: 1,000.00 of salary on the 5th of each month, and groceries of 100.00 in the
      // first month and 50.00 in the second.
      long[][] txns = {{salary.getAccountNum(), 100000, day(0, 5)}, {food.getAccountNum(), -10000, day(0, 20)},
          {food.getAccountNum(), -5000, day(1, 3)}, {salary.getAccountNum(), 100000, day(1, 5)}};
      for (long[] t : txns) {
        book.getTransactionSet().addTransaction(new BankTransaction(-1, (int) t[0], checking.getAccountNum(),
            "t", t[1], t[2], t[2], t[2], ' ', ' ', "", null, ""));
      }
      return null;
    });
    AccountHeaderPanel header = AppDriver.onEdt(() -> AppDriver.find(frame, AccountHeaderPanel.class));
    AppDriver.press(header, AppDriver.text("report"));
    ReportTool tool = AppDriver.waitFor(ReportTool.class);
    JPanel[] panels = AppDriver.field(tool, "settingsPanels");
    JComboBox type = AppDriver.field(tool, "reportTypeChoice");

    // transactions of Checking, subtotalled by month
    AppDriver.onEdt(() -> {
      // Each report type index is paired with the settings panel at the same index, so type 0 uses
      // panels[0] and type 2 uses panels[2].
      TransactionsSettingsPanel p = (TransactionsSettingsPanel) panels[0];
      type.setSelectedIndex(0);
      p.accountChoice.setSelectedAccount(checking);
      p.startDateField.setDate(new java.util.Date(day(0, 1)));
      p.endDateField.setDate(new java.util.Date(day(1, 27)));
      p.subtotalByChoice.setSelectedIndex(3);
      return null;
    });
    AppDriver.press(tool, AppDriver.text("report_update"));
    AppDriver.settle();
    String transactions = rows(tool);
    // The running balance goes 1,000.00, 900.00, 850.00, 1,850.00. The first month's subtotal is
    // 1,000.00 - 100.00 = 900.00, and the second's is -50.00 + 1,000.00 = 950.00.
    assertTrue(transactions, transactions.contains("|1,000.00|1,000.00|"));
    assertTrue(transactions, transactions.contains("|-100.00|900.00|"));
    assertTrue(transactions, transactions.contains("|||||900.00|"));
    assertTrue(transactions, transactions.contains("|1,000.00|1,850.00|"));
    assertTrue(transactions, transactions.contains("|||||950.00|"));

    // balances today
    AppDriver.onEdt(() -> {
      type.setSelectedIndex(1);
      return null;
    });
    AppDriver.press(tool, AppDriver.text("report_update"));
    AppDriver.settle();
    String balances = rows(tool);
    // With no other transactions in the book, checking and the total both hold 1,850.00.
    assertTrue(balances, balances.contains("Checking|1,850.00|"));
    assertTrue(balances, balances.contains(AppDriver.text("report_total") + "|1,850.00|"));

    // income and expenses over the two months
    AppDriver.onEdt(() -> {
      IncomeExpenseSettingsPanel p = (IncomeExpenseSettingsPanel) panels[2];
      type.setSelectedIndex(2);
      p.startDateField.setDate(new java.util.Date(day(0, 1)));
      p.endDateField.setDate(new java.util.Date(day(1, 27)));
      return null;
    });
    AppDriver.press(tool, AppDriver.text("report_update"));
    AppDriver.settle();
    String incomeExpense = rows(tool);
    // Income is 2 × 1,000.00 and expenses are 100.00 + 50.00, so the net total is 2,000.00 -
    // 150.00 = 1,850.00.
    assertTrue(incomeExpense, incomeExpense.contains("Salary|$ 2,000.00|"));
    assertTrue(incomeExpense, incomeExpense.contains("Groceries|$ 150.00|"));
    assertTrue(incomeExpense, incomeExpense.contains(AppDriver.text("report_ie_total") + "|$ 1,850.00|"));

    // saved as HTML through the save dialog, with the amount column dragged before the names
    ReportViewer viewer = AppDriver.field(tool, "reportViewer");
    AppDriver.onEdt(() -> {
      ((JTable) AppDriver.field(viewer, "reportTable")).moveColumn(0, 1);
      return null;
    });
    File html = File.createTempFile("report", ".html");
    AppDriver.press(tool, AppDriver.text("report_save"));
    AppDriver.chooseFile(html);
    String saved = "";
    // Rereads the file every 50 ms, for up to five seconds, until it holds the closing HTML tag.
    for (int tries = 0; tries < 100 && !saved.contains("</HTML>"); tries++) {
      Thread.sleep(50);
      saved = new String(Files.readAllBytes(html.toPath()));
    }
    assertTrue(saved, saved.contains("Groceries"));
    assertTrue(saved, saved.contains("1,850.00"));
    assertTrue(saved, saved.contains("</TABLE>"));
    assertTrue(saved, saved.indexOf("2,000.00") < saved.indexOf("Salary"));
  }
}
