/*
 * Modal dialog for editing a transaction reminder: the constructor lays out a description field, a
 * schedule panel, a transaction edit panel and OK/Cancel buttons, then loads the reminder's
 * current values through setFields. OK first asks the transaction panel to save into the
 * reminder's transaction and stops if that fails; it then copies the schedule and description
 * back, closes the dialog and notifies the reminder set. Cancel closes without writing anything.
 * Both paths end in dispose, which also tells the transaction panel it has gone away.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.model.ReminderSet;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.model.TransactionReminder;
import com.welvevia.awt.AwtUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

/**
 * TxnReminderInfoWindow shows a dialog in which a reminder object may
 * be edited.
 *
 */
public class TxnReminderInfoWindow extends JDialog implements ActionListener {

  private TransactionReminder reminder;
  private ReminderSet reminderSet;
  private RootAccount rootAccount;

  private ScheduleInfoPanel scheduleInfoPanel;
  private ReminderTxnEditPanel txnPanel;
  private JTextField descField;
  private JButton okButton;
  private JButton cancelButton;

  /**
   * Pushes the reminder's schedule, description and transaction into the form; it runs at the end
   * of the constructor, after every panel and field exists, so calling it earlier would hit null
   * fields.
   */
  private final void setFields() {
    scheduleInfoPanel.setScheduleData(reminder);
    descField.setText(reminder.getDescription());
    txnPanel.populateFields(reminder.getTransaction());
  }

  private final void okButtonPressed() {
    // If the transaction panel rejects its input, the dialog stays open and the schedule and
    // description on the reminder are left as they were.
    if (!txnPanel.saveTransaction(reminder.getTransaction())) { return; }
    scheduleInfoPanel.getScheduleData(reminder);
    reminder.setDescription(descField.getText());
    setVisible(false);
    dispose();
    // The reminder set is notified only after all three parts have been written back and the
    // dialog has been closed.
    reminderSet.reminderModified(reminder);
  }

  private final void cancelButtonPressed() {
    setVisible(false);
    dispose();
  }

  /**
   * Both OK and Cancel reach this override, so the transaction panel's goneAway runs whenever the
   * dialog is dismissed through its buttons.
   */
  public void dispose() {
    super.dispose();
    txnPanel.goneAway();
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == okButton) {
      okButtonPressed();
    } else if (e.getSource() == cancelButton) {
      cancelButtonPressed();
    }
  }


  public TxnReminderInfoWindow(MoneydanceGUI gui, TransactionReminder r, RootAccount ra) {
    super(gui.getTopLevelFrame(), gui.resources.getString("r_txn_editwin"), true);
    reminder = r;
    rootAccount = ra;
    reminderSet = rootAccount.getReminderSet();
    // The title-bar close control does nothing, so the dialog can only be closed through OK or
    // Cancel.
    setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
    getContentPane().setLayout(new BorderLayout());
    Container panel = new JPanel(new GridBagLayout());
    Container buttonPanel = new JPanel(new GridBagLayout());
    scheduleInfoPanel = new ScheduleInfoPanel(gui);
    txnPanel = new ReminderTxnEditPanel(gui, ra);
    txnPanel.setBorder(new EtchedBorder());
    descField = new JTextField();
    okButton = new JButton(gui.resources.getString("ok"));
    cancelButton = new JButton(gui.resources.getString("cancel"));
    // y counts grid rows: 0 is the description, 1 the schedule, 2 an empty label with vertical
    // weight 1.0 that takes any extra height, 3 the transaction panel and 4 the buttons.
    int y = 0;
    panel.add(new JLabel(gui.resources.getString("r_desc")+": ", SwingConstants.LEFT), AwtUtil.getConstraints(0,y, 0.0f, 0.0f, 1, 1, true, true));
    panel.add(descField, AwtUtil.getConstraints(1,y++, 1.0f, 0.0f, 1, 1, true, true));
    panel.add(scheduleInfoPanel, AwtUtil.getConstraints(0,y++, 1.0f, 0.0f, 2, 1, true, true));
    panel.add(new JLabel(""), AwtUtil.getConstraints(0,y++, 1.0f, 1.0f, 2, 1, true, true));
    panel.add(txnPanel, AwtUtil.getConstraints(0,y++, 1.0f, 0.0f, 2, 1, true, true));
    panel.add(buttonPanel, AwtUtil.getConstraints(0,y++, 1.0f, 0.0f, 2, 1, true, true));
    buttonPanel.add(okButton, AwtUtil.getConstraints(0, 0, 1.0f, 0.0f, 1, 1, false, false));
    buttonPanel.add(cancelButton, AwtUtil.getConstraints(1, 0, 1.0f, 0.0f, 1, 1, false, false));
    getContentPane().add(panel, BorderLayout.CENTER);
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    setFields();
    Dimension size = getPreferredSize();
    // Adds 40 pixels to each dimension of the preferred size so the content is not packed tight
    // against the border.
    setSize(size.width+40, size.height+40);
  }

}

// end of TxnReminderInfoWindow.java
