/*
 * Opens a non-modal dialog for viewing and editing one account. It picks an AccountInfoPanel
 * subclass by the account's exact runtime class and wraps it in a scroll pane between a title
 * label and OK/Cancel buttons. OK asks the panel to saveEdits and closes only if that returns
 * true, while Cancel closes without saving. The constructor does not show the dialog.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.BankAccount;
import com.welvevia.apps.moneydance.model.ExpenseAccount;
import com.welvevia.apps.moneydance.model.IncomeAccount;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.awt.AwtUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class AccountInfoWindow extends JDialog implements ActionListener
{
	private JButton okButton;
	private JButton cancelButton;
	/**
	 * Null when the account's class matches none of the four handled types; the dialog then shows
	 * only the label and buttons.
	 */
	private AccountInfoPanel accountPanel;
	private MoneydanceGUI moneydanceGUI;
	private Account account;
	private boolean wasCancelled = true;
	
	public void actionPerformed(ActionEvent event) {
	    if (event.getSource() == this.okButton) {
	        // A false result from saveEdits keeps the dialog open so the user can correct the
	        // input; with no panel, OK just closes.
	        if (this.accountPanel != null && !this.accountPanel.saveEdits())
	            return;
	        this.setVisible(false);
	        this.dispose();
	    } else if (event.getSource() == this.cancelButton) {
	        this.setVisible(false);
	        this.dispose();
	    }
	}

    public AccountInfoWindow (MoneydanceGUI moneydanceGUI, Account account)
	{
		// The title appends the account's string form to the localized prefix.
		super(moneydanceGUI.getTopLevelFrame(), moneydanceGUI.resources.getString("account_info_title") + account);
		this.moneydanceGUI = moneydanceGUI;
		Component frameParent = moneydanceGUI.getTopLevelFrame(); 
		// The test uses getClass() ==, not instanceof, so an instance of a subclass of
		// BankAccount, for example, matches no branch and gets no panel.
		if ( account.getClass() == BankAccount.class) {
            this.accountPanel = new BankAccountInfoPanel((BankAccount)account, moneydanceGUI);
        } else if ( account.getClass() == ExpenseAccount.class) {
            this.accountPanel = new ExpenseAccountInfoPanel((ExpenseAccount)account, moneydanceGUI);
        } else if ( account.getClass() == IncomeAccount.class) {
            this.accountPanel = new IncomeAccountInfoPanel((IncomeAccount)account, moneydanceGUI);
        } else if ( account.getClass() == RootAccount.class) {
            this.accountPanel = new RootAccountInfoPanel((RootAccount)account, moneydanceGUI);
        } else {
            this.accountPanel = null;
        }
        
        JPanel tmpPanel = new JPanel(new BorderLayout());
        
		this.getContentPane().setLayout(new BorderLayout());
		if (accountPanel != null) {
			tmpPanel.add(new JScrollPane(accountPanel), BorderLayout.CENTER);
		}
		this.okButton = new JButton(moneydanceGUI.resources.getString("ok"));
		this.cancelButton = new JButton(moneydanceGUI.resources.getString("cancel"));
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		buttonPanel.add(this.okButton, AwtUtil.getConstraints(0, 0, 1, 0, 1, 1, false, false));
		buttonPanel.add(this.cancelButton, AwtUtil.getConstraints(1, 0, 1, 0, 1, 1, false, false));
		tmpPanel.add(buttonPanel, BorderLayout.SOUTH);
		tmpPanel.add(new JLabel(moneydanceGUI.resources.getString("account") + ": " + account.getAccountName(), JLabel.CENTER), BorderLayout.NORTH);

		this.getContentPane().add(tmpPanel);
		this.okButton.addActionListener(this);
		this.cancelButton.addActionListener(this);

		// Fixed 430x250 size, then centred on the frame: a frame at (0, 0) sized 1024x768 puts the
		// dialog at (512-215, 384-125) = (297, 259).
		this.setSize(430,250);
		Dimension myDim = this.getSize();
        Dimension frameDim = frameParent.getSize();
        Point framePos = frameParent.getLocation();
        this.setLocation(framePos.x + frameDim.width/2 - myDim.width/2, framePos.y + frameDim.height/2 - myDim.height/2);
	}
}
