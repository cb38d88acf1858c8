/*
 * Drives the account header panel of the main window. The first test creates "Visa" through the
 * New button and CreateAccountWindow and checks it shows in the header's combo and survives a save
 * and read of the book. It then presses Delete twice, answering No and then Yes; the account must
 * stay after No and be gone from both the combo and the book after Yes. The second test adds a
 * deposit, finds the home-page link showing its balance, clicks it and expects the register panel
 * to show that account.
 */
package com.welvevia.apps.moneydance.view.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvevia.apps.moneydance.AppDriver;
import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.model.io.FileUtils;
import com.welvevia.awt.JLinkLabel;

import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Test;

public class AccountPanelTest {

  /**
   * Linear search of the combo's items by account name. Each item is cast to Account, and null
   * comes back when none match.
   */
  static Account named(JComboBox combo, String name) {
    for (int i = 0; i < combo.getItemCount(); i++) {
      Account a = (Account) combo.getItemAt(i);
      if (a.getAccountName().equals(name)) return a;
    }
    return null;
  }

  @Test
  public void anAccountIsCreatedFromTheHeaderAndDeletedOnlyWhenConfirmed() throws Exception {
    MainFrame frame = AppDriver.start();
    RootAccount book = AppDriver.newBook(1);
    // The header is looked up on the event thread because it walks the live Swing component tree.
    AccountHeaderPanel header = AppDriver.onEdt(() -> AppDriver.find(frame, AccountHeaderPanel.class));
    JComboBox combo = AppDriver.find(header, JComboBox.class);

    AppDriver.press(header, AppDriver.text("new"));
    CreateAccountWindow create = AppDriver.waitFor(CreateAccountWindow.class);
    String newName = AppDriver.text("new_account_name");
    AppDriver.onEdt(() -> {
      // The name field is found by its default text, the resource string for "new_account_name",
      // and that text is replaced.
      AppDriver.find(create, JTextField.class, f -> f.getText().equals(newName)).setText("Visa");
      return null;
    });
    AppDriver.press(create, AppDriver.text("ok"));
    AppDriver.waitGone(CreateAccountWindow.class);
    AppDriver.settle();
    Account visa = AppDriver.onEdt(() -> named(combo, "Visa"));
    assertNotNull(visa);
    File file = File.createTempFile("accounts", ".md");
    // Writing and reading the book through FileUtils shows the account reached the model, not only
    // the combo. The main controller serves as the status monitor.
    FileUtils.writeAccountsToFile(book, file, Main.getMainController());
    assertNotNull(FileUtils.readAccountsFromFile(file, Main.getMainController()).getAccountById(visa.getAccountNum()));

    String confirm = AppDriver.text("generic_confirm");
    // The delete flow runs twice with the same steps and differs only in the button pressed. "No"
    // comes first so the account still exists for the "Yes" round.
    for (String answer : new String[] {"No", "Yes"}) {
      AppDriver.onEdt(() -> {
        // Visa is selected again in each round so that Delete acts on it and not on whatever the
        // header shows after the previous answer.
        header.setSelectedAccount(visa);
        return null;
      });
      AppDriver.settle();
      AppDriver.press(header, AppDriver.text("delete"));
      JDialog question = AppDriver.waitFor(JDialog.class, d -> d.getTitle().equals(confirm));
      AppDriver.press(question, answer);
      AppDriver.waitGone(JDialog.class);
      AppDriver.settle();
      if (answer.equals("No")) {
        assertNotNull(AppDriver.onEdt(() -> named(combo, "Visa")));
        // After No, the detail panel must still be on screen.
        assertTrue(AppDriver.onEdt(() -> AppDriver.find(frame, BankAccountDetailPanel.class)).isShowing());
      }
    }
    assertNull(AppDriver.onEdt(() -> named(combo, "Visa")));
    // Yes removes the account from the book as well as from the combo.
    assertNull(book.getAccountById(visa.getAccountNum()));
  }

  @Test
  public void theHomePageShowsBalancesAndItsLinksSelectTheAccount() throws Exception {
    MainFrame frame = AppDriver.start();
    RootAccount book = AppDriver.newBook(1);
    Account checking = book.getSubAccount(0);
    AppDriver.onEdt(() -> {
      // At two decimal places the amount 123456 is displayed as "1,234.56", the text the link is
      // searched for below.
      book.getTransactionSet().addTransaction(new BankTransaction(-1, book.getSubAccount(1).getAccountNum(),
          checking.getAccountNum(), "pay", 123456, 1000L, 1000L, 1000L, ' ', ' ', "", null, ""));
      return null;
    });
    AppDriver.settle();
    JLinkLabel balance = AppDriver.onEdt(() -> AppDriver.find(frame, JLinkLabel.class,
        l -> l.getText().contains("1,234.56")));
    assertNotNull(balance);
    AppDriver.onEdt(() -> {
      // The arguments are when 0, modifiers 0, position (1,1) and click count 1. The event is
      // dispatched straight to the label on the event thread, as a real click would be delivered.
      balance.dispatchEvent(new MouseEvent(balance, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
      return null;
    });
    AppDriver.settle();
    BankAccountDetailPanel register = AppDriver.onEdt(() -> AppDriver.find(frame, BankAccountDetailPanel.class));
    // Clicking the balance link must leave the register showing the checking account.
    assertEquals(checking, register.getAccount());
  }
}
