/*
 * Shows a modal dialog that lists the reminders of the root account's reminder set through a
 * ReminderListModel. It has buttons to add a basic or transaction reminder, edit or delete the
 * selected one, and close. Every button goes through actionPerformed to a private handler, and a
 * double click in the list also opens the selected reminder for editing. Adding or editing opens a
 * separate info window; deleting asks for confirmation and removes the reminder from the set
 * directly. The close box is disabled, so Done is the way out, and any dispose also tells the list
 * model it is going away.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.BasicReminder;
import com.welvevia.apps.moneydance.model.Reminder;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.model.TransactionReminder;
import com.welvevia.awt.AwtUtil;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class EditRemindersWindow extends JDialog implements ActionListener {

  private MoneydanceGUI moneydanceGUI;

  private ResourceBundle resources;

  private RootAccount rootAccount;

  private JList reminderList;

  private JButton addBasicReminderButton, delReminderButton, doneButton,
      addTxnReminderButton, editReminderButton;

  private ReminderListModel reminderListModel;

  /**
   * Overridden so every disposal, not only the Done path, reaches the list model's goneAway after
   * the window itself is released.
   */
  public void dispose() {
    super.dispose();
    goneAway();
  }

  private void goneAway() {
    reminderListModel.goneAway();
  }

  /**
   * Hiding comes before disposing, and dispose in turn triggers goneAway on the list model.
   */
  private void doneButtonPressed() {
    setVisible(false);
    dispose();
  }

  /**
   * Builds a basic reminder with the localized default name and hands it to
   * BasicReminderInfoWindow with the reminder set. Nothing here adds it to the set itself.
   */
  private void addBasicReminder() {
    Calendar cal = Calendar.getInstance();
    // Only the hour and minute are set, so the start is today at noon and seconds and milliseconds
    // keep their current values; at 09:47:31 it becomes 12:00:31.
    cal.set(Calendar.HOUR_OF_DAY, 12);
    cal.set(Calendar.MINUTE, 0);

    BasicReminder newReminder = new BasicReminder(-1, resources
        .getString("r_new_b"), cal.getTime().getTime(), 0, -1, null,
        0, null, 0,
        false, "");

    BasicReminderInfoWindow ri = new BasicReminderInfoWindow(moneydanceGUI,
        newReminder, rootAccount.getReminderSet());
    ri.setVisible(true);
  }

  /**
   * Starts the same way at noon today, but wraps an empty BankTransaction. The info window gets
   * the whole root account rather than just the reminder set.
   */
  private void addTxnReminder() {

    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.HOUR_OF_DAY, 12);
    cal.set(Calendar.MINUTE, 0);

    BankTransaction txn = new BankTransaction(-1, -1, -1, 1.0, "", 0, 0, 0, 0,
        ' ', ' ', "", null, "");

    TransactionReminder newReminder = new TransactionReminder(-1, resources
        .getString("r_new_t"), cal.getTime().getTime(), 0, -1, null,
        0, null, 0,
        false, txn);

    TxnReminderInfoWindow ri = new TxnReminderInfoWindow(moneydanceGUI,
        newReminder, rootAccount);
    ri.setVisible(true);

  }

  /**
   * Chooses the info window by the runtime type of the selected reminder. No selection, or a
   * reminder of neither type, only beeps.
   */
  private void editReminder() {
    Reminder r = (Reminder) reminderList.getSelectedValue();
    if ( r == null ) {
      try {
        // Any exception from the beep is swallowed, so a failed beep cannot break the handler.
        getToolkit().beep();
      } catch ( Exception e ) {        
      }
    } else if (r instanceof TransactionReminder) {
      TransactionReminder tr = (TransactionReminder) r;
      TxnReminderInfoWindow ri = new TxnReminderInfoWindow(moneydanceGUI, tr, rootAccount);
      ri.setVisible(true);
    } else if (r instanceof BasicReminder) {
      BasicReminder br = (BasicReminder) r;
      BasicReminderInfoWindow ri = new BasicReminderInfoWindow(moneydanceGUI,
          br, rootAccount.getReminderSet());
      ri.setVisible(true);
    } else {
      try {
        getToolkit().beep();
      } catch ( Exception e ) {        
      }
    }
  }

  /**
   * Beeps when nothing is selected. Otherwise it removes the reminder only if the user confirms.
   */
  private void delReminder() {
    Reminder r = (Reminder) reminderList.getSelectedValue();
    if ( r == null ) {
      try {
        getToolkit().beep();
      } catch ( Exception e ) {        
      }
    } else {
      String title = moneydanceGUI.getResources().getString("generic_confirm");
      String msg = moneydanceGUI.getResources().getString(
          "confirm_delete_reminder")
          + " " + r;
      if (moneydanceGUI.askQuestion(title, msg)) {
        rootAccount.getReminderSet().removeReminder(r);
      }
    }
  }

  public void actionPerformed(ActionEvent ae) {
    if (ae.getSource() == doneButton) {
      doneButtonPressed();
    } else if (ae.getSource() == addBasicReminderButton) {
      addBasicReminder();
    } else if (ae.getSource() == addTxnReminderButton) {
      addTxnReminder();
    } else if (ae.getSource() == delReminderButton) {
      delReminder();
    } else if (ae.getSource() == editReminderButton) {
      editReminder();
    } else if (ae.getSource() == reminderList) {
      editReminder();
    }
  }

  public EditRemindersWindow(JFrame parent, RootAccount rootAccount,
      MoneydanceGUI moneydanceGUI) {
    super(parent, Main.getMainController().getPreferences().getResources()
        .getString("edit_reminders_win_title"), true);
    this.rootAccount = rootAccount;
    this.moneydanceGUI = moneydanceGUI;

    resources = Main.getMainController().getPreferences().getResources();

    JPanel mainPanel = new JPanel(new GridBagLayout());
    Container cp = getContentPane();
    cp.add(mainPanel);

    // The close box does nothing, so the window closes through Done, which disposes it and lets
    // the list model go away.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

    // The list shows the live reminder set through this model, so removals made through the set
    // reach the list without extra calls here.
    reminderListModel = new ReminderListModel(rootAccount.getReminderSet());
    reminderList = new JList(reminderListModel);
    addBasicReminderButton = new JButton(resources.getString("r_add_basic"));
    addTxnReminderButton = new JButton(resources.getString("r_add_txn"));
    delReminderButton = new JButton(resources.getString("r_remove"));
    editReminderButton = new JButton(resources.getString("r_edit"));
    doneButton = new JButton(resources.getString("done"));

    int row = 0;
    JPanel buttonPanel = new JPanel(new GridBagLayout());
    JPanel reminderListPanel = new JPanel(new GridBagLayout());

    mainPanel.add(reminderListPanel, AwtUtil.getConstraints(0, 0, 1, 1, 1, 1,
        true, true));

    mainPanel.add(buttonPanel, AwtUtil.getConstraints(0, 1, 1, 0, 1, 1, true,
        true));

    reminderListPanel.add(new JScrollPane(reminderList), AwtUtil
        .getConstraints(0, 0, 1, 1, 1, 10, true, true));

    // Buttons stack in column 1 beside the list, one row each, with row advanced after every add.
    // The blank labels separate the add, edit/remove and done groups.
    int col = 1;
    row = 0;
    reminderListPanel.add(this.addBasicReminderButton, AwtUtil.getConstraints(col,
        row++, 0, 0, 1, 1, true, true));
    reminderListPanel.add(this.addTxnReminderButton, AwtUtil.getConstraints(col,
        row++, 0, 0, 1, 1, true, true));
    reminderListPanel.add(new JLabel(" "), AwtUtil.getConstraints(col, row++, 0, 1, 1,
        1, false, false));
    reminderListPanel.add(this.editReminderButton, AwtUtil.getConstraints(col, row++,
        0, 0, 1, 1, true, false));
    reminderListPanel.add(this.delReminderButton, AwtUtil.getConstraints(col, row++,
        0, 0, 1, 1, true, false));
    reminderListPanel.add(new JLabel(" "), AwtUtil.getConstraints(col, row++, 0, 1, 1,
        1, false, false));
    reminderListPanel.add(this.doneButton, AwtUtil.getConstraints(col, row++, 0, 0, 1,
        1, true, false));

    doneButton.addActionListener(this);
    addBasicReminderButton.addActionListener(this);
    addTxnReminderButton.addActionListener(this);
    delReminderButton.addActionListener(this);
    editReminderButton.addActionListener(this);
    // A double click on the list does the same as pressing Edit.
    reminderList.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (2 == e.getClickCount()) {
          editReminder();
        }
      }
    });

    Dimension size = getPreferredSize();
    // The size is padded by 60 pixels in width and 40 in height, and the padded size is used for
    // centring below.
    size = new Dimension(size.width + 60, size.height + 40);
    setSize(size);

    Dimension screenSize = getToolkit().getScreenSize();

    setLocation(screenSize.width / 2 - size.width / 2,
        screenSize.height / 2 - size.height / 2);
  }
}
