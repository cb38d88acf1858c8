/*
 * Starts the whole application on a data folder holding a category.tab and two .REG registers in
 * older text formats. It picks USD in the currency window that the upgrade opens, then checks the
 * accounts and transactions built from those files. The same account tree and payees must come
 * back after saving the upgraded book with Save As and reading the file in again through
 * FileUtils. Both checks compare sorted text from describe and payees, so the order of accounts
 * and transactions in the book does not matter.
 */
package com.welvevia.apps.moneydance.model.io;

import static com.welvevia.apps.moneydance.AppDriver.*;
import static org.junit.Assert.assertEquals;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.view.gui.MainFrame;
import com.welvevia.apps.moneydance.view.gui.UpgradeInfoWindow;

import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.TreeSet;

import javax.swing.JList;

import org.junit.Test;

public class AccountUpgraderTest {

  static void write(File file, String text) throws Exception {
    FileWriter out = new FileWriter(file);
    out.write(text);
    out.close();
  }

  /** Each account as "path type: transactions", sorted. */
  static String describe(RootAccount root) {
    // One line per account below root, at every depth. The TreeSet sorts the lines and merges
    // identical ones.
    TreeSet<String> lines = new TreeSet<String>();
    describe(root, root, lines);
    return String.join("\n", lines);
  }

  static void describe(RootAccount root, Account account, TreeSet<String> lines) {
    // Recurses down the tree; root itself adds no line.
    for (int i = 0; i < account.getSubAccountCount(); i++) {
      Account sub = account.getSubAccount(i);
      lines.add(sub.getFullAccountName() + " " + sub.getAccountType() + ": "
          + root.getTransactionSet().getTransactionsForAccount(sub).size());
      describe(root, sub, lines);
    }
  }

  /** Each transaction as "description #check number amount", sorted. */
  static String payees(RootAccount root) {
    TreeSet<String> lines = new TreeSet<String>();
    // Covers every transaction in the book, whatever its account. An empty check number leaves "#"
    // followed directly by the space.
    for (Enumeration e = root.getTransactionSet().getAllTransactions(); e.hasMoreElements();) {
      BankTransaction t = (BankTransaction) e.nextElement();
      lines.add(t.getDescription() + " #" + t.getCheckNumber() + " " + t.getAmount());
    }
    return String.join("\n", lines);
  }

  @Test
  public void anOldInstallIsUpgradedAtStartWithoutDuplicateCategories() throws Exception {
    File dataDir = newHome();
    dataDir.mkdirs();
    // The Checking entries refer to categories 2 and 4 by number, and the expected result files
    // them under Food:Groceries and Salary:Bonus. The Savings entries name Food:Restaurants by
    // path, and Food must be reused rather than created a second time.
    write(new File(dataDir, "category.tab"), "categories\n1\tFood\t\t\t\n2\tFood\tGroceries\t\t\n"
        + "3\tSalary\t\tt\t\n4\tSalary\tBonus\tt\t\n");
    long day = 1793577600000L;
    write(new File(dataDir, "Checking.REG"), "mdv2 4\n"
        + "1\t" + day + "\tSupermarket\t101\t2\t-4567\tX\t\tweekly shop\t\n"
        + "2\t" + day + "\tSupermarket\t102\t2\t-2000\t\t\t\t\n"
        + "3\t" + day + "\tEmployer\t\t4\t50000\t\t\t\t\n"
        + "4\t" + day + "\tEmployer\t\t4\t25000\t\t\t\t\n");
    write(new File(dataDir, "Savings.REG"), "mdv1 2\n"
        + "1\t" + day + "\tDinner\t\tFood:Restaurants\t-3000\t\t\n"
        + "2\t" + day + "\tLunch\t\tFood:Restaurants\t-1500\t\t\n");

    // Main runs on its own thread so the test can drive the windows it opens.
    new Thread(() -> Main.main(new String[0])).start();
    UpgradeInfoWindow currencies = waitFor(UpgradeInfoWindow.class);
    onEdt(() -> {
      JList list = find(currencies, JList.class);
      for (int i = 0; i < list.getModel().getSize(); i++) {
        if (((CurrencyType) list.getModel().getElementAt(i)).getID().equals("USD")) list.setSelectedIndex(i);
      }
      return null;
    });
    press(currencies, Main.getMainController().getResources().getString("ok"));
    waitFor(MainFrame.class);

    // Food appears once, even though both the category file and the Savings path name it.
    // Food:Restaurants exists only because of the Savings entries.
    String expected = "Checking 1: 4\nFood 4: 0\nFood:Groceries 4: 2\nFood:Restaurants 4: 2\n"
        + "Salary 4: 0\nSalary 5: 0\nSalary:Bonus 4: 0\nSalary:Bonus 5: 2\nSavings 1: 2";
    RootAccount root = Main.getMainController().getCurrentAccount();
    assertEquals(expected, describe(root));
    String payees = "Dinner # -3000\nEmployer # 25000\nEmployer # 50000\nLunch # -1500\n"
        + "Supermarket #101 -4567\nSupermarket #102 -2000";
    assertEquals(payees, payees(root));

    File file = new File(home, "upgraded.md");
    menu(text("save_as..."));
    chooseFile(file);
    // Waits up to 100 tries of 50 ms, about five seconds, for the file to appear.
    for (int tries = 0; !file.exists() && tries < 100; tries++) Thread.sleep(50);
    // the save runs on the event thread; it is done once that thread is free
    settle();
    RootAccount reread = FileUtils.readAccountsFromFile(file, Main.getMainController());
    assertEquals(expected, describe(reread));
    assertEquals(payees, payees(reread));
  }
}
