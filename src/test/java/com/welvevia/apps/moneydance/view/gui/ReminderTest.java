/*
 * Creates a monthly transaction reminder through the reminder windows, records it from its link on
 * the main frame, and checks both the register and the reminder afterwards. The default time zone
 * is set first so that the local hour is 15. The first due date is placed ten days back on a day
 * from 1 to 28, so the reminder is already due when its link is clicked. After acknowledgement the
 * test checks the recorded transaction and walks forward from the acknowledged date to the next
 * occurrence. It then writes and rereads the book to compare the stored reminder.
 */
package com.welvevia.apps.moneydance.view.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welvevia.apps.moneydance.AppDriver;
import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.Reminder;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.model.TransactionReminder;
import com.welvevia.apps.moneydance.model.io.FileUtils;
import com.welvevia.awt.JCurrencyField;
import com.welvevia.awt.JLinkLabel;

import java.awt.event.MouseEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Test;

public class ReminderTest {

  @Test
  public void aDueMonthlyReminderIsRecordedIntoTheRegisterAndMovesOnAMonth() throws Exception {
    // a time zone where it is now 15:00 to 15:59, so a new reminder is made in the afternoon
    int hours = (int) ((15 - System.currentTimeMillis() / 3600000 % 24 + 35) % 24 - 11);
    // With the UTC hour at 10, (15 - 10 + 35) % 24 - 11 gives 5, so the offset is +5 hours and the
    // local hour is 15. Adding 35 keeps the left operand of % positive, and subtracting 11 keeps
    // the offset between -11 and +12 hours.
    TimeZone.setDefault(new SimpleTimeZone(hours * 3600000, "afternoon"));
    MainFrame frame = AppDriver.start();
    RootAccount book = AppDriver.newBook(1);
    Account checking = book.getSubAccount(0);
    // Starts as the checking account itself and is replaced by the sub-account named Household
    // when the book has one.
    Account household = book.getAccountById(checking.getAccountNum());
    for (int i = 0; i < book.getSubAccountCount(); i++) {
      if (book.getSubAccount(i).getAccountName().equals("Household")) household = book.getSubAccount(i);
    }
    final Account category = household;
    // first due ten days ago, on a day that every month has
    Calendar due = Calendar.getInstance();
    due.add(Calendar.DATE, -10);
    // A day from 29 to 31 is moved back three days, so 31 becomes 28 and 29 becomes 26.
    if (due.get(Calendar.DAY_OF_MONTH) > 28) due.add(Calendar.DATE, -3);
    int day = due.get(Calendar.DAY_OF_MONTH);

    AppDriver.menu(AppDriver.text("reminders..."));
    EditRemindersWindow list = AppDriver.waitFor(EditRemindersWindow.class);
    AppDriver.press(list, AppDriver.text("r_add_txn"));
    TxnReminderInfoWindow edit = AppDriver.waitFor(TxnReminderInfoWindow.class);
    AppDriver.onEdt(() -> {
      ((JTextField) AppDriver.field(edit, "descField")).setText("Rent");
      ScheduleInfoPanel schedule = AppDriver.field(edit, "scheduleInfoPanel");
      // a new reminder starts today
      assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date()),
          ((JTextField) AppDriver.field(schedule, "firstDayField")).getText());
      ((JTextField) AppDriver.field(schedule, "firstDayField")).setText(
          new SimpleDateFormat("MM/dd/yyyy").format(due.getTime()));
      ((JCheckBox) AppDriver.field(schedule, "m" + day + "Checkbox")).setSelected(true);
      ReminderTxnEditPanel txn = AppDriver.field(edit, "txnPanel");
      ((JTextField) AppDriver.field(txn, "descriptionField")).setText("Landlord");
      ((JCurrencyField) AppDriver.field(txn, "debitAmountField")).setText("500");
      ((JComboBox) AppDriver.field(txn, "secondaryAcctChoice")).setSelectedItem(category);
      return null;
    });
    // the split editor opens and cancels without changing the reminder
    AppDriver.press(edit, AppDriver.text("split_txn"));
    AppDriver.press(AppDriver.waitFor(SplitEditor.class), AppDriver.text("cancel"));
    AppDriver.waitGone(SplitEditor.class);
    AppDriver.press(edit, AppDriver.text("ok"));
    AppDriver.waitGone(TxnReminderInfoWindow.class);
    AppDriver.press(list, AppDriver.text("done"));
    AppDriver.waitGone(EditRemindersWindow.class);
    AppDriver.settle();

    JLinkLabel link = AppDriver.onEdt(() -> AppDriver.find(frame, JLinkLabel.class, l -> l.getText().contains("Rent")));
    // The label is clicked by dispatching a MOUSE_CLICKED event to it, and the notification window
    // this opens is awaited next.
    AppDriver.later(() -> link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
    TxnReminderNotificationWindow notice = AppDriver.waitFor(TxnReminderNotificationWindow.class);
    AppDriver.press(notice, AppDriver.text("r_t_ack"));
    AppDriver.waitGone(TxnReminderNotificationWindow.class);

    BankTransaction recorded = (BankTransaction) book.getTransactionSet().getTransactionsForAccount(checking).elementAt(0);
    assertEquals("Landlord", recorded.getDescription());
    assertEquals(-50000, recorded.getAmount(checking.getAccountNum()));
    assertEquals(category.getAccountNum(), recorded.getSourceAccountId());
    // Only the day of the year is compared, so the recorded date may carry any time of day.
    assertEquals(due.get(Calendar.DAY_OF_YEAR), dayOf(recorded.getDate()).get(Calendar.DAY_OF_YEAR));

    TransactionReminder reminder = (TransactionReminder) book.getReminderSet().getAllReminders().nextElement();
    Calendar next = Calendar.getInstance();
    next.setTimeInMillis(reminder.getDateAcknowledged());
    // Steps one day at a time from the acknowledged date until the reminder occurs, so next lands
    // on the first occurrence after that date. With the due day on the 20th, it lands on the 20th
    // of the following month, one month after due.
    do next.add(Calendar.DATE, 1); while (!reminder.occursOnDate(next));
    due.add(Calendar.MONTH, 1);
    assertEquals(due.get(Calendar.DAY_OF_YEAR), next.get(Calendar.DAY_OF_YEAR));
    // Nothing before now is still owed, because the one past due date has been recorded and the
    // next one falls in the future.
    assertTrue(reminder.getPastDueDates(Calendar.getInstance()).isEmpty());

    File file = File.createTempFile("reminders", ".md");
    FileUtils.writeAccountsToFile(book, file, Main.getMainController());
    Reminder read = (Reminder) FileUtils.readAccountsFromFile(file, Main.getMainController())
        .getReminderSet().getAllReminders().nextElement();
    assertEquals("Rent", read.getDescription());
    assertEquals(reminder.getDateAcknowledged(), read.getDateAcknowledged());
    assertEquals(day, read.getRepeatMonthly()[0]);
    assertEquals("Landlord", ((TransactionReminder) read).getTransaction().getDescription());
  }

  /**
   * Wraps a millisecond time in a Calendar in the default time zone, which here is the one set at
   * the start of the test.
   */
  static Calendar dayOf(long time) {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(time);
    return c;
  }
}
