/*
 * Checks that Resources.convertNumberToText spells amounts in words with the cents as a fraction.
 * It also prints two "{Print}" transactions from the register and expects them to be numbered 200
 * and 201 from the account's next_check_to_print, which then moves on to 202.
 */
package com.welvevia.apps.moneydance.view.gui;

import static org.junit.Assert.assertEquals;

import com.welvevia.apps.moneydance.AppDriver;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.view.Resources;

import javax.swing.AbstractButton;
import javax.swing.JDialog;

import org.junit.Test;

public class PrintChecksTest {

  @Test
  public void amountsAreWrittenInWords() {
    Resources words = new Resources();
    // With 2 decimals, 123456 splits into 1234 and 56, giving "... and 56/100". With 0 decimals no
    // fraction is added, so 2000015 reads "Two Million Fifteen". Zero is spelled "Zero and
    // 00/100".
    assertEquals("One Thousand Two Hundred Thirty-Four and 56/100", words.convertNumberToText(123456, 2));
    assertEquals("Seven Hundred and 00/100", words.convertNumberToText(70000, 2));
    assertEquals("Zero and 00/100", words.convertNumberToText(0, 2));
    assertEquals("Two Million Fifteen", words.convertNumberToText(2000015, 0));
  }

  @Test
  public void twoPrintedChecksTakeTheNextNumbers() throws Exception {
    MainFrame frame = AppDriver.start();
    RootAccount book = AppDriver.newBook(1);
    Account checking = book.getSubAccount(0);
    int other = book.getSubAccount(1).getAccountNum();
    BankTransaction[] checks = new BankTransaction[2];
    AppDriver.onEdt(() -> {
      // The starting number is stored as a string parameter on the account.
      checking.setParameter("next_check_to_print", "200");
      for (int i = 0; i < 2; i++) {
        // The amounts are -1000 and -2000 and the dates differ by one, so the two checks have a
        // fixed order. The "{Print}" check number is what gets replaced by a real number.
        checks[i] = new BankTransaction(-1, other, checking.getAccountNum(), "Payee " + i, -1000 * (i + 1),
            1000L + i, 1000L + i, 1000L + i, ' ', ' ', "{Print}", null, "");
        book.getTransactionSet().addTransaction(checks[i]);
      }
      // Selecting checking in the header brings up its register, which holds the Print Checks
      // button.
      AppDriver.find(frame, AccountHeaderPanel.class).setSelectedAccount(checking);
      return null;
    });
    AppDriver.settle();
    BankAccountDetailPanel register = AppDriver.onEdt(() -> AppDriver.find(frame, BankAccountDetailPanel.class));
    AppDriver.press(register, AppDriver.text("print_checks"));
    PrintChecksWindow window = AppDriver.waitFor(PrintChecksWindow.class);
    AppDriver.press(window, AppDriver.text("print_all_checks"));
    // the print dialog, answered with its Print button
    JDialog printDialog = AppDriver.waitFor(JDialog.class, d -> !(d instanceof PrintChecksWindow)
        && AppDriver.find(d, AbstractButton.class, b -> "Print".equals(b.getText())) != null);
    AppDriver.press(printDialog, "Print");
    // The numbers are checked only after this window is confirmed with OK and has closed.
    LastPrintedCheckWindow printed = AppDriver.waitFor(LastPrintedCheckWindow.class);
    AppDriver.press(printed, AppDriver.text("ok"));
    AppDriver.waitGone(LastPrintedCheckWindow.class);

    assertEquals("200", checks[0].getCheckNumber());
    assertEquals("201", checks[1].getCheckNumber());
    // Two checks starting at 200 leave 202 as the next number.
    assertEquals("202", checking.getParameter("next_check_to_print"));
  }
}
