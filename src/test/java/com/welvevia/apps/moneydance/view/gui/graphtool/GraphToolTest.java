/*
 * Builds four dated expenses in a new book and opens the graph window from the account header. It
 * then checks the ranked top-expense groups, a one-day account balance series, and a GIF saved
 * through the save dialog. The private rebuild methods are called by reflection on the event
 * thread, so their returned DataSetGroup arrays can be checked directly. The test ends by opening
 * a second graph window and replacing the book, then waits until no GraphTool window remains.
 */
package com.welvevia.apps.moneydance.view.gui.graphtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welvevia.apps.moneydance.AppDriver;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.view.gui.AccountHeaderPanel;
import com.welvevia.apps.moneydance.view.gui.MainFrame;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.junit.Test;

public class GraphToolTest {

  /**
   * Returns the first top-level sub-account whose name matches exactly, or null when none does.
   */
  static Account named(RootAccount book, String name) {
    for (int i = 0; i < book.getSubAccountCount(); i++) {
      if (book.getSubAccount(i).getAccountName().equals(name)) return book.getSubAccount(i);
    }
    return null;
  }

  @Test
  public void aBarGraphIsSavedAsAGifAndTheTopExpensesAreRanked() throws Exception {
    MainFrame frame = AppDriver.start();
    RootAccount book = AppDriver.newBook(0);
    Account checking = named(book, "Checking");
    long now = System.currentTimeMillis();
    AppDriver.onEdt(() -> {
      // In hundredths, Groceries totals 300.00 + 50.00 = 350.00, ahead of Dining at 200.00 and
      // Rent at 100.00, which is the ranking asserted below.
      String[][] spending = {{"Dining", "-20000"}, {"Groceries", "-30000"}, {"Rent", "-10000"}, {"Groceries", "-5000"}};
      for (int i = 0; i < spending.length; i++) {
        // i = 0 is one day ago and i = 3 is four days ago, so every transaction lies before now.
        long date = now - (i + 1) * 86400000L;
        book.getTransactionSet().addTransaction(new BankTransaction(-1, named(book, spending[i][0]).getAccountNum(),
            checking.getAccountNum(), "t", Long.parseLong(spending[i][1]), date, date, date, ' ', ' ', "", null, ""));
      }
      AppDriver.find(frame, AccountHeaderPanel.class).setSelectedAccount(checking);
      return null;
    });
    AppDriver.settle();
    AccountHeaderPanel header = AppDriver.onEdt(() -> AppDriver.find(frame, AccountHeaderPanel.class));
    AppDriver.press(header, AppDriver.text("graph"));
    GraphTool tool = AppDriver.waitFor(GraphTool.class);
    AppDriver.onEdt(() -> {
      ((JComboBox) AppDriver.field(tool, "graphTypeChoice")).setSelectedIndex(0);
      ((JComboBox) AppDriver.field(tool, "lineOrPieChoice")).setSelectedIndex(1);
      ((JComboBox) AppDriver.field(tool, "groupByChoice")).setSelectedIndex(2);
      return null;
    });
    AppDriver.press(tool, AppDriver.text("graph_update"));
    AppDriver.settle();

    Method top = GraphTool.class.getDeclaredMethod("rebuildTopExpenseGraph");
    top.setAccessible(true);
    DataSetGroup[] ranked = AppDriver.onEdt(() -> (DataSetGroup[]) top.invoke(tool));
    assertEquals("Groceries", ranked[0].lineDataSet.getDescription()[0]);
    assertEquals("Dining", ranked[1].lineDataSet.getDescription()[0]);
    assertEquals("Rent", ranked[2].lineDataSet.getDescription()[0]);

    // an account whose one transaction is the only day in range still has that day's balance
    Account savings = named(book, "Savings");
    AppDriver.onEdt(() -> {
      long date = now - 86400000L;
      // 7000 hundredths move from checking into savings one day ago, so savings' only balance in
      // range is 7000.
      book.getTransactionSet().addTransaction(new BankTransaction(-1, checking.getAccountNum(),
          savings.getAccountNum(), "t", 7000, date, date, date, ' ', ' ', "", null, ""));
      ((JComboBox) AppDriver.field(tool, "accountChoice")).setSelectedItem(savings);
      return null;
    });
    Method balances = GraphTool.class.getDeclaredMethod("rebuildAccountBalanceGraph");
    balances.setAccessible(true);
    DataSetGroup[] balance = AppDriver.onEdt(() -> (DataSetGroup[]) balances.invoke(tool));
    assertEquals(1, balance[0].lineDataSet.yvalues.length);
    assertEquals(7000L, balance[0].lineDataSet.yvalues[0]);

    File gif = new File(java.nio.file.Files.createTempDirectory("graphs").toFile(), "graph.gif");
    AppDriver.press(tool, AppDriver.text("graph_save"));
    AppDriver.chooseFile(gif);
    // Waits up to 100 tries of 50 ms, five seconds in all, for the file to be non-empty. A further
    // 300 ms then lets the writer finish before the image is read.
    for (int tries = 0; tries < 100 && gif.length() == 0; tries++) Thread.sleep(50);
    Thread.sleep(300);
    BufferedImage image = ImageIO.read(gif);
    JPanel graphPanel = AppDriver.field(tool, "graphPanel");
    assertEquals(graphPanel.getWidth(), image.getWidth());
    assertTrue(image.getHeight() > graphPanel.getHeight());
    Set<Integer> colours = new HashSet<Integer>();
    // Every third pixel in each direction of the lower half is sampled, and each distinct RGB
    // value counts once in the set.
    for (int y = image.getHeight() / 2; y < image.getHeight(); y += 3) {
      for (int x = 0; x < image.getWidth(); x += 3) colours.add(image.getRGB(x, y));
    }
    // the bars add their colours to the axes' black, blue and white
    assertTrue("the bar graph half has " + colours, colours.size() > 3);

    // a second graph window, and both close with the account panel
    AppDriver.press(header, AppDriver.text("graph"));
    AppDriver.settle();
    AppDriver.onEdt(() -> {
      // The book's dirty flags are cleared before newBook replaces it, and the second graph window
      // must then close along with the first.
      book.resetDirtyFlags();
      return null;
    });
    AppDriver.newBook(1);
    AppDriver.waitGone(GraphTool.class);
  }
}
