/*
 * Modal dialog that shows a reminder's transaction due on a given event date and offers record,
 * ignore and defer. Record builds a new bank transaction for that date and has the edit panel fill
 * it in. It then checks that the accounts exist, sets exchange rates relative to the destination
 * account's currency, adds the transaction to the transaction set and marks the reminder
 * acknowledged for the date. Ignore only acknowledges the reminder, and defer closes without
 * changing anything. When recordable is false, record and ignore are disabled and also refused in
 * code, and every close path runs dispose, which notifies the edit panel.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.model.Transaction;
import com.welvevia.apps.moneydance.model.TransactionReminder;
import com.welvevia.awt.AwtUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * TxnReminderNotification builds a window that allows the user to
 * automatically record recurring transactions if every field of
 * they are known.
 *
 */
public class TxnReminderNotificationWindow
extends JDialog
implements ActionListener {

  private TransactionReminder reminder;
  private RootAccount rootAccount;
  private MoneydanceGUI moneydanceGUI;
  /**
   * When false, the record and ignore buttons are disabled, and actionPerformed and ignoreReminder
   * also refuse both actions.
   */
  private boolean recordable = false;
  private Date eventDate;

  private JButton recordButton;
  private JButton ignoreButton;
  private JButton deferButton;
  private ReminderTxnEditPanel txnPanel;
  private JPanel detailPanel;

  private final void recordReminder() {
    // prepare all the records.
    Calendar cal = Calendar.getInstance();
    // Today's date at 12:00 is passed as one of the transaction's times; seconds and milliseconds
    // keep the current clock's values. eventDate supplies two of the other times.
    cal.set(Calendar.HOUR_OF_DAY, 12);
    cal.set(Calendar.MINUTE, 0);
    BankTransaction txn = new BankTransaction(-1L, -1, -1, 1.0, "", 0L, eventDate.getTime(), cal.getTime().getTime(), eventDate.getTime(), ' ', ' ', "", null, "");
    // The panel fills the blank transaction. If it rejects the input, nothing is recorded and the
    // dialog stays open.
    if (!txnPanel.saveTransaction(txn)) { return; }
    Account destAcct = rootAccount.getAccountById(txn.getDestAccountId());
    Account sourceAcct = rootAccount.getAccountById(txn.getSourceAccountId());
    // A missing destination account aborts before anything is added. The source account is checked
    // only in the non-split branch, because with splits each split's own source account is used
    // instead.
    if (destAcct == null) {
      moneydanceGUI.showErrorMessage(moneydanceGUI.resources.getString("r_txn_err1"));
      return;
    }
    CurrencyType destCurr = rootAccount.getCurrencyTable().getCurrencyType(destAcct.getCurrencyType());
    // With splits, each split's rate runs from the destination currency to that split's account
    // currency, and any missing split account aborts the whole recording. Without splits, the
    // single rate uses the source account's currency.
    if (txn.getSplitCount() > 0) {
      // update split rates.
      for (int i=0; i<txn.getSplitCount(); i++) {
        Transaction split = txn.getSplit(i);
        Account splitAcct = rootAccount.getAccountById(split.getSourceAccountId());
        if (splitAcct == null) {
          moneydanceGUI.showErrorMessage(moneydanceGUI.resources.getString("r_txn_err2"));
          return;
        }
        CurrencyType splitCurr = rootAccount.getCurrencyTable().getCurrencyType(splitAcct.getCurrencyType());
        split.setRate(rootAccount.getCurrencyTable().getRate(destCurr, splitCurr));
      }
    } else {
      if (sourceAcct == null) {
        moneydanceGUI.showErrorMessage(moneydanceGUI.resources.getString("r_txn_err3"));
        return;
      }
      CurrencyType sourceCurr = rootAccount.getCurrencyTable().getCurrencyType(sourceAcct.getCurrencyType());
      txn.setRate(rootAccount.getCurrencyTable().getRate(destCurr, sourceCurr));
    }
    // The transaction is added only once every rate is set, and the reminder is acknowledged for
    // eventDate only after that, so a failed recording leaves the reminder pending.
    rootAccount.getTransactionSet().addTransaction(txn);
    reminder.setAcknowledged(eventDate);
    rootAccount.getReminderSet().reminderModified(reminder);
    setVisible(false);
    dispose();
  }

  private final void ignoreReminder() {
    // Refuses when the reminder is not recordable, matching the disabled button.
    if (!recordable) { return; }
    reminder.setAcknowledged(eventDate);
    rootAccount.getReminderSet().reminderModified(reminder);
    setVisible(false);
    dispose();
  }

  //
  // ActionListener
  //

  public void actionPerformed(ActionEvent e) {
    // Defer closes without acknowledging, so the reminder stays pending for this event date.
    if (e.getSource() == deferButton) {
      setVisible(false);
      dispose();
    } else if (e.getSource() == recordButton) {
      if (recordable) {
        recordReminder();
      }
    } else if (e.getSource() == ignoreButton) {
      if (recordable) {
        ignoreReminder();
      }
    }
  }


  //
  // Misc Methods
  //

  public void dispose() {
    super.dispose();
    txnPanel.goneAway();
  }


  public TxnReminderNotificationWindow(MoneydanceGUI gui, RootAccount ra, TransactionReminder tr, Date eventDate, boolean recordable) {
    super(gui.getTopLevelFrame(), gui.resources.getString("r_not_win"), true);
    reminder = tr;
    rootAccount = ra;
    moneydanceGUI = gui;
    this.recordable = recordable;
    this.eventDate = eventDate;
    setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
    Container panel = new JPanel(new GridBagLayout());
    Container buttonPanel = new JPanel(new GridBagLayout());
    txnPanel = new ReminderTxnEditPanel(gui, ra);
    recordButton = new JButton(gui.resources.getString("r_t_ack"));
    ignoreButton = new JButton(gui.resources.getString("r_t_ign"));
    deferButton = new JButton(gui.resources.getString("r_t_defer"));
    if (!recordable) {
      recordButton.setEnabled(false);
      ignoreButton.setEnabled(false);
    }
    Component c;
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(panel, BorderLayout.CENTER);
    // The panel is filled from the reminder's own transaction, but recordReminder saves the panel
    // into a new BankTransaction rather than into this one.
    txnPanel.populateFields(tr.getTransaction());
    // set up the transaction panel
    panel.add(txnPanel, AwtUtil.getConstraints(0,0, 1.0f, 1.0f, 1, 1, true, true));
    panel.add(buttonPanel, AwtUtil.getConstraints(0,1, 1.0f, 0.0f, 1, 1, true, true));
    buttonPanel.add(recordButton, AwtUtil.getConstraints(0,0, 0.0f, 0.0f, 1, 1, true, true));
    buttonPanel.add(ignoreButton, AwtUtil.getConstraints(1,0, 0.0f, 0.0f, 1, 1, true, true));
    // A blank label with horizontal weight 1.0 takes the spare width and pushes defer to the
    // right, away from record and ignore.
    buttonPanel.add(new JLabel(" "), AwtUtil.getConstraints(2,0, 1.0f, 0.0f, 1, 1, true, true));
    buttonPanel.add(deferButton, AwtUtil.getConstraints(3,0, 0.0f, 0.0f, 1, 1, true, true));
    deferButton.addActionListener(this);
    ignoreButton.addActionListener(this);
    recordButton.addActionListener(this);
    c = gui.getTopLevelFrame();
    Dimension size = getPreferredSize();
    setSize(size.width+20, size.height+20);
    size = getSize();
    Dimension parentSize = c.getSize();
    Point parentLocation = c.getLocation();
    // Centers the dialog over the top-level frame. For example, a frame at (100,50) sized 800x600
    // and a dialog of 400x300 give the location (100+400-200, 50+300-150) = (300,200).
    setLocation(parentLocation.x + parentSize.width/2 - size.width/2,
                parentLocation.y + parentSize.height/2 - size.height/2);
  }

}

// end of TxnReminderNotificationWindow.java
