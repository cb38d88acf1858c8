/*
 * Builds a one-row header with an account chooser and new, edit, delete, graph and report buttons,
 * and passes user choices on to registered AccountSelectionListener objects. The chooser is a
 * JComboBox over an AccountListModel built from the root account. Selection changes that the model
 * reports reach itemStateChanged, and button presses reach actionPerformed. Both read the
 * currently selected Account and hand it to one of the fire methods, which walk the shared
 * listeners Vector in registration order. goingAway and goneAway are only forwarded to the list
 * model, so the owner must call them for the model to hear of them.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.awt.AwtUtil;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AccountHeaderPanel extends JPanel implements ActionListener, ItemListener
{
	/**
	 * Supplies localized label and button text through its resources field and is handed to the
	 * list cell renderer.
	 */
	private MoneydanceGUI moneydanceGUI = null;
	/**
	 * Backing model of the chooser, and the only event source that itemStateChanged acts on.
	 */
	private AccountListModel accountModel = null;
	private JComboBox accountChoice = null;
	private JButton newAccountButton = null;
	private JButton editAccountButton = null;
	private JButton deleteAccountButton = null;
	private JButton graphAccountButton = null;
	private JButton reportAccountButton = null;
	/**
	 * Registered AccountSelectionListener objects, notified in the order they were added; a
	 * listener added twice is notified twice.
	 */
	private Vector listeners = null;

	private RootAccount rootAccount = null;
	
	/**
	 * Selects anAccount in the chooser; listeners hear of it only if the list model reports the
	 * change to its item listeners.
	 */
	public void setSelectedAccount (Account anAccount) 
	{
	    this.accountChoice.setSelectedItem(anAccount);
		accountChoice.repaint();
	}
	
	public Account getSelectedAccount ()
	{
		// Returns null when nothing is selected, as JComboBox.getSelectedItem does.
		return (Account)(this.accountChoice.getSelectedItem());
	}
	
	public void selectPreviousAccount ()
	{
		// With the first account selected, 0 - 1 is clamped back to 0, so nothing moves; with no
		// selection (-1) the result -2 is clamped to 0 and the first entry is chosen.
		int prevIndex = this.accountChoice.getSelectedIndex()-1;
		if (prevIndex < 0)
		    prevIndex = 0;
		this.accountChoice.setSelectedIndex(prevIndex);
	}
	
	public void goingAway () 
	{
		// Forwarded straight to the list model; the panel holds nothing else that needs releasing.
		this.accountModel.goingAway();
	}
	public void goneAway () 
	{
		this.accountModel.goneAway();
	}

	public AccountHeaderPanel (MoneydanceGUI moneydanceGUI, RootAccount rootAccount) 
	{
		super();
		this.moneydanceGUI = moneydanceGUI;
		this.rootAccount = rootAccount;
		this.setLayout(new GridBagLayout());
        this.listeners = new Vector();
		int marginSize = 0;
		int edgeSize = 2;
		// The model must list at least one account, because setSelectedIndex(0) at the end of the
		// constructor throws IllegalArgumentException on an empty model.
		this.accountModel = new AccountListModel(rootAccount);
		this.accountModel.setShowAccountsOfType(0, true);
		this.accountChoice = new JComboBox(this.accountModel);
		this.accountChoice.setBackground(Color.black);
		this.accountChoice.setForeground(Color.cyan);
		// Type-ahead is delegated to AccountKeySelectionManager, which repaints this chooser
		// whenever it picks an entry.
		this.accountChoice.setKeySelectionManager(new AccountKeySelectionManager(this.accountChoice));
		// The renderer draws list entries light grey on black, matching the panel's dark scheme.
		AccountTreeCellRenderer accountListRenderer = new AccountTreeCellRenderer(this.moneydanceGUI);
		accountListRenderer.setRealBackground(Color.black);
		accountListRenderer.setRealForeground(Color.lightGray);
		this.accountChoice.setRenderer(accountListRenderer);
		// Up to 16 accounts show in the open drop-down before it scrolls.
		this.accountChoice.setMaximumRowCount(16);

		this.newAccountButton = new JButton(this.moneydanceGUI.resources.getString("new"));
		this.newAccountButton.setForeground(Color.cyan);
		this.newAccountButton.setBackground(Color.black);
		// Every button gets the same colours and Insets(0, 2, 0, 2): 2 pixels left and right and
		// none top and bottom, which keeps the row compact.
		this.newAccountButton.setMargin(new Insets(marginSize, edgeSize, 0, edgeSize));
		this.editAccountButton = new JButton(this.moneydanceGUI.resources.getString("edit"));
		this.editAccountButton.setForeground(Color.cyan);
		this.editAccountButton.setBackground(Color.black);
		this.editAccountButton.setMargin(new Insets(marginSize, edgeSize, 0, edgeSize));
		this.deleteAccountButton = new JButton(this.moneydanceGUI.resources.getString("delete"));
		this.deleteAccountButton.setForeground(Color.cyan);
		this.deleteAccountButton.setBackground(Color.black);
        this.deleteAccountButton.setMargin(new Insets(marginSize, edgeSize, 0, edgeSize));
        this.graphAccountButton = new JButton(this.moneydanceGUI.resources.getString("graph"));
        this.graphAccountButton.setForeground(Color.cyan);
        this.graphAccountButton.setBackground(Color.black);
        this.graphAccountButton.setMargin(new Insets(marginSize, edgeSize, 0, edgeSize));
        this.reportAccountButton = new JButton(this.moneydanceGUI.resources.getString("report"));
        this.reportAccountButton.setForeground(Color.cyan);
        this.reportAccountButton.setBackground(Color.black);
        this.reportAccountButton.setMargin(new Insets(marginSize, edgeSize, 0, edgeSize));
        
        // column is post-incremented on each add, placing the label, chooser, blank spacer and
        // five buttons in columns 0 through 7 of row 0.
        int column = 0;
		JComponent label = new JLabel(this.moneydanceGUI.resources.getString("account") + ": ", JLabel.RIGHT);
		label.setForeground(Color.cyan);
		this.add(label, AwtUtil.getConstraints(column++, 0, 0, 0, 1, 1, true, true));
		this.add(this.accountChoice, AwtUtil.getConstraints(column++, 0, 0, 0, 1, 1, true, true));
		this.add(new JLabel(""), AwtUtil.getConstraints(column++, 0, 1, 0, 1, 1, true, true));
		this.add(this.newAccountButton, AwtUtil.getConstraints(column++, 0, 0, 0, 1, 1, true, true));
		this.add(this.editAccountButton, AwtUtil.getConstraints(column++, 0, 0, 0, 1, 1, true, true));
		this.add(this.deleteAccountButton, AwtUtil.getConstraints(column++, 0, 0, 0, 1, 1, true, true));
		this.add(this.graphAccountButton, AwtUtil.getConstraints(column++, 0, 0, 0, 1, 1, true, true));
		this.add(this.reportAccountButton, AwtUtil.getConstraints(column++, 0, 0, 0, 1, 1, true, true));
		this.setBackground(Color.black);
		this.setForeground(Color.cyan);
		
		// The panel is the single action listener for all five buttons, and actionPerformed tells
		// them apart by event source.
		this.newAccountButton.addActionListener(this);
		this.editAccountButton.addActionListener(this);
		this.deleteAccountButton.addActionListener(this);
		this.graphAccountButton.addActionListener(this);
		this.reportAccountButton.addActionListener(this);
        // The panel subscribes to the model only after index 0 is selected, so any item event from
        // that initial selection is not handled here.
        this.accountChoice.setSelectedIndex(0);
        this.accountModel.addItemListener(this);
	}

    /**
     * Vector.addElement does not check for duplicates.
     */
    public void addAccountSelectionListener (AccountSelectionListener listener)
    {
        this.listeners.addElement(listener);
    }
    
    public void removeAccountSelectionListener (AccountSelectionListener listener)
    {
        // removeElement drops only the first matching occurrence and ignores a listener that was
        // never added.
        this.listeners.removeElement(listener);
    }
    
    /**
     * Each listener call has its own try block, so an exception from one listener is printed to
     * standard error and the remaining listeners are still notified.
     */
    private final void fireAccountSelected (Account selectedAccount) 
    {
	    Enumeration listenerEnum = this.listeners.elements();
	    while (listenerEnum.hasMoreElements()) {
	        AccountSelectionListener listener = (AccountSelectionListener)listenerEnum.nextElement();
	        try {
	            listener.accountSelected(selectedAccount);
	        } catch (Exception exception) {
	            System.err.println("Exception during listener notification: " + exception);
	            exception.printStackTrace(System.err);
	        }
	    }
    }
    
	/**
	 * Same per-listener isolation as fireAccountSelected, calling editAccount.
	 */
	private final void fireEditAccount (Account aSelectedAccount) 
	{
	    Enumeration listenerEnum = this.listeners.elements();
	    while (listenerEnum.hasMoreElements()) {
	        AccountSelectionListener listener = (AccountSelectionListener)listenerEnum.nextElement();
	        try {
	            listener.editAccount(aSelectedAccount);
	        } catch (Exception exception) {
	            System.err.println("Exception during listener notification: " + exception);
	            exception.printStackTrace(System.err);
	        }
	    }
	}
	
    /**
     * Same per-listener isolation as fireAccountSelected, calling createAccount with the current
     * selection.
     */
    private final void fireCreateAccount (Account aSelectedAccount) 
    {
	    Enumeration listenerEnum = this.listeners.elements();
	    while (listenerEnum.hasMoreElements()) {
	        AccountSelectionListener listener = (AccountSelectionListener)listenerEnum.nextElement();
	        try {
	            listener.createAccount(aSelectedAccount);
	        } catch (Exception exception) {
	            System.err.println("Exception during listener notification: " + exception);
	            exception.printStackTrace(System.err);
	        }
	    }
    }
	
	/**
	 * Same per-listener isolation as fireAccountSelected, calling deleteAccount.
	 */
	private final void fireDeleteAccount (Account aSelectedAccount) 
	{
	    Enumeration listenerEnum = this.listeners.elements();
	    while (listenerEnum.hasMoreElements()) {
	        AccountSelectionListener listener = (AccountSelectionListener)listenerEnum.nextElement();
	        try {
	            listener.deleteAccount(aSelectedAccount);
	        } catch (Exception exception) {
	            System.err.println("Exception during listener notification: " + exception);
	            exception.printStackTrace(System.err);
	        }
	    }
	}
	
    /**
     * Same per-listener isolation as fireAccountSelected, calling graphAccount.
     */
    private final void fireGraphAccount (Account aSelectedAccount) 
    {
	    Enumeration listenerEnum = this.listeners.elements();
	    while (listenerEnum.hasMoreElements()) {
	        AccountSelectionListener listener = (AccountSelectionListener)listenerEnum.nextElement();
	        try {
	            listener.graphAccount(aSelectedAccount);
	        } catch (Exception exception) {
	            System.err.println("Exception during listener notification: " + exception);
	            exception.printStackTrace(System.err);
	        }
	    }
    }
 
    /**
     * Same per-listener isolation as fireAccountSelected, calling reportOnAccount.
     */
    private final void fireReportOnAccount (Account aSelectedAccount) 
    {
	    Enumeration listenerEnum = this.listeners.elements();
	    while (listenerEnum.hasMoreElements()) {
	        AccountSelectionListener listener = (AccountSelectionListener)listenerEnum.nextElement();
	        try {
	            listener.reportOnAccount(aSelectedAccount);
	        } catch (Exception exception) {
	            System.err.println("Exception during listener notification: " + exception);
	            exception.printStackTrace(System.err);
	        }
	    }
    }
   
    /**
     * Every branch passes the chooser's current selection, which is null when nothing is selected,
     * so listeners must accept a null account.
     */
    public void actionPerformed (ActionEvent event)
    {
        if (event.getSource() == this.accountChoice) {
            this.fireAccountSelected((Account)this.accountChoice.getSelectedItem());
        } else if (event.getSource() == this.newAccountButton) {
	        this.fireCreateAccount((Account)this.accountChoice.getSelectedItem());
		} else if (event.getSource() == this.editAccountButton) {
		    this.fireEditAccount((Account)this.accountChoice.getSelectedItem());
		} else if (event.getSource() == this.deleteAccountButton) {
		    this.fireDeleteAccount((Account)this.accountChoice.getSelectedItem());
		    this.deleteAccountButton.repaint();
		} else if (event.getSource() == this.graphAccountButton) {
		    this.fireGraphAccount((Account)this.accountChoice.getSelectedItem());
		} else if (event.getSource() == this.reportAccountButton) {
		    this.fireReportOnAccount((Account)this.accountChoice.getSelectedItem());
		}
    }
    
    public void itemStateChanged (ItemEvent event)
    {
        // Only events from this panel's own list model are relayed, and the account is read from
        // the combo box rather than from the event.
        if (event.getSource() == this.accountModel) {
            this.fireAccountSelected((Account)this.accountChoice.getSelectedItem());
        }
    }
}
