/*
 * Modal notice that shows a reminder's memo with an acknowledge button and a defer button. Defer
 * just closes the dialog. Acknowledge works only when the window was built with rec true: it marks
 * the reminder acknowledged for the given event date, reports the change to the root account's
 * reminder set, and closes. The dialog centers itself over the GUI's top-level frame.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.model.BasicReminder;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.awt.AwtUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * BasicReminderNotificationWindow is a popup window that notifies
 * the user of a reminder
 */

public class BasicReminderNotificationWindow extends JDialog implements ActionListener {
    private BasicReminder reminder;
    private RootAccount rootAccount;
    private MoneydanceGUI moneydanceGUI;
    /**
     * Set from the constructor's rec argument; it disables the acknowledge button and also guards
     * actionPerformed.
     */
    private boolean recordable = false;
    /**
     * The date stored as the acknowledgement when the user accepts.
     */
    private Date eventDate;
    private JButton ackButton, deferButton;
    private JTextArea memoField;
    private JPanel detailPanel;

  
    


    /**
     * Marks the reminder before reporting it, so the reminder set sees the new acknowledged date.
     */
    private final void recordReminder() {
	reminder.setAcknowledged(eventDate);
	rootAccount.getReminderSet().reminderModified(reminder);
	setVisible(false);
	dispose();
    }

    
    
    public void actionPerformed(ActionEvent evt) {
	if(evt.getSource() == deferButton) {
	    setVisible(false);
	    dispose();
	} else if (evt.getSource() == ackButton) {
	    // Checked again here even though the button is already disabled when rec is false.
	    if(recordable) {
		recordReminder();
	    }
	}
    }




    public BasicReminderNotificationWindow(final MoneydanceGUI md, final RootAccount root,
					   final BasicReminder rem, 
					   final Date evd, final boolean rec) {
	super(md.getTopLevelFrame(), md.resources.getString("r_not_win"), true);
	reminder = rem;
	rootAccount = root;
	moneydanceGUI = md;
	recordable = rec;
	eventDate = evd;

	// Lay out the larger windows
	final JPanel mainPanel = new JPanel(new GridBagLayout());
	final JPanel buttonPanel = new JPanel(new GridBagLayout());

	


	// create the components of the window
	memoField = new JTextArea(5, 45);
	ackButton = new JButton(md.resources.getString("r_b_ack"));
	deferButton = new JButton(md.resources.getString("r_b_defer"));

	if(!rec) {
	    ackButton.setEnabled(false);
	}

	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(mainPanel, BorderLayout.CENTER);

	// Read-only, because this window only displays the memo.
	memoField.setEditable(false);
	memoField.setText(reminder.getMemo());
	mainPanel.add(memoField, AwtUtil.getConstraints(0, 0, 1, 1, 1, 1, true, true));
	mainPanel.add(buttonPanel, AwtUtil.getConstraints(0, 1, 1, 0, 1, 1, true, true));

	buttonPanel.add(ackButton, AwtUtil.getConstraints(0, 0, 0, 0, 1, 1, true, true));
	// A blank label in column 2 separates the buttons in columns 0 and 3.
	buttonPanel.add(new JLabel(" "), AwtUtil.getConstraints(2, 0, 1, 0, 1, 1, true, true));
	buttonPanel.add(deferButton, AwtUtil.getConstraints(3, 0, 0, 0, 1, 1, true, true));

	ackButton.addActionListener(this);
	deferButton.addActionListener(this);

	Component topFrame = md.getTopLevelFrame();
	Dimension d = this.getPreferredSize();
	setSize(d.width + 20, d.height + 20);

	Dimension mySize = this.getSize();
	Dimension theirSize = topFrame.getSize();
	Point theirLocation = topFrame.getLocation();
	// Centers the dialog over the frame: frame origin plus half the frame size minus half the
	// dialog size. For example, a 600-wide frame at x 100 and a 300-wide dialog give 100 + 300 -
	// 150 = 250.
	setLocation(theirLocation.x + theirSize.width / 2 - mySize.width / 2,
		    theirLocation.y + theirSize.height / 2 - mySize.height / 2);
    }
}
