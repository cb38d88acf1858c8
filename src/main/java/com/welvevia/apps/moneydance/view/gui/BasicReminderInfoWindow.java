/*
 * Modal dialog that edits a reminder's description, memo and schedule in place. The constructor
 * builds and lays out the widgets, then fills them from the reminder through setFields. OK copies
 * the values back into the same reminder, closes the dialog and then notifies the reminder set.
 * Cancel closes without writing anything, so the reminder changes only when OK is pressed.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.model.BasicReminder;
import com.welvevia.apps.moneydance.model.ReminderSet;
import com.welvevia.awt.AwtUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * BasicReminderInfoWindow is a popup window for editing
 * a basic reminder.
 */

public class BasicReminderInfoWindow extends JDialog implements ActionListener {
    private BasicReminder reminder;
    private ReminderSet reminderSet;
    private ScheduleInfoPanel scheduleInfoPanel;
    private JTextField descField;
    private JTextArea memoField;
    private JButton okButton, cancelButton;


    /**
     * Fills the widgets from the reminder; scheduleInfoPanel reads the schedule fields from it
     * directly.
     */
    private final void setFields() {
	scheduleInfoPanel.setScheduleData(reminder);
	descField.setText(reminder.getDescription());
	memoField.setText(reminder.getMemo());
    }

    /**
     * Mirrors setFields in reverse and writes into the same reminder. reminderModified runs after
     * dispose, once every field has been set.
     */
    private final void okButtonPressed() {
	scheduleInfoPanel.getScheduleData(reminder);
	reminder.setDescription(descField.getText());
	reminder.setMemo(memoField.getText());
	setVisible(false);
	dispose();
	reminderSet.reminderModified(reminder);
    }

    /**
     * Leaves the reminder untouched, since fields are copied back only in okButtonPressed.
     */
    private final void cancelButtonPressed() {
	setVisible(false);
	dispose();
    }


    /**
     * Registered only on the two buttons; events from any other source are ignored.
     */
    public void actionPerformed(ActionEvent evt) {
	if (evt.getSource() == okButton) {
	    okButtonPressed();
	} else if (evt.getSource() == cancelButton) {
	    cancelButtonPressed();
	}
    }



    public BasicReminderInfoWindow(final MoneydanceGUI gui, BasicReminder rem, ReminderSet remset) {
	// The dialog is modal over the GUI's top-level frame, so setVisible(true) blocks until OK or
	// Cancel closes it.
	super(gui.getTopLevelFrame(), gui.resources.getString("r_gen_editwin"), true);
	reminder = rem;
	reminderSet = remset;



	// Lay out the larger windows
	getContentPane().setLayout(new BorderLayout());

	final JPanel mainPanel = new JPanel(new GridBagLayout());
	final JPanel buttonPanel = new JPanel(new GridBagLayout());

	// Create the components of the window
	scheduleInfoPanel = new ScheduleInfoPanel(gui);
	descField = new JTextField();
	memoField = new JTextArea(5, 40);
	okButton = new JButton(gui.resources.getString("ok"));
	cancelButton = new JButton(gui.resources.getString("cancel"));

	mainPanel.add(new JLabel(gui.resources.getString("r_desc") + ": ", SwingConstants.LEFT), AwtUtil.getConstraints(0, 0, 0, 0, 1, 1, true, true));
	mainPanel.add(descField, AwtUtil.getConstraints(1, 0, 1, 0, 1, 1, true, true));

	mainPanel.add(new JLabel(gui.resources.getString("r_memo") + ": ", SwingConstants.LEFT), AwtUtil.getConstraints(0, 1, 0, 0, 1, 1, true, true));
	// The memo sits in row 2 under its label, inside a scroll pane so text beyond the 5-row,
	// 40-column area can scroll.
	mainPanel.add(new JScrollPane(memoField), AwtUtil.getConstraints(0, 2, 1, 1, 2, 1, true, true));

	mainPanel.add(scheduleInfoPanel, AwtUtil.getConstraints(0, 3, 1, 0, 2, 1, true, true));
	
	mainPanel.add(buttonPanel, AwtUtil.getConstraints(0, 4, 1, 0, 2, 1, true, true));


	buttonPanel.add(okButton, AwtUtil.getConstraints(0, 0, 1, 0, 1, 1, false, false));
	buttonPanel.add(cancelButton, AwtUtil.getConstraints(1, 0, 1, 0, 1, 1, false, false));

	getContentPane().add(mainPanel, BorderLayout.CENTER);


	// Now add our event listeners
	okButton.addActionListener(this);
	cancelButton.addActionListener(this);
	// Called only after every widget exists, because setFields writes into each of them.
	setFields();
	

	Dimension d = this.getPreferredSize();
	// Adds 40 pixels to each dimension of the preferred size as padding.
	setSize(d.width + 40, d.height + 40);
    }
}
