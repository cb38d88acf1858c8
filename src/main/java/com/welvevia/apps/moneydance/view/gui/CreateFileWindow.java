/*
 * Shows a modal dialog that builds a new RootAccount from a template chosen in a combo box, using
 * a currency picked from the dialog's own default currency table. The constructor lays out the
 * widgets, keeps the description in step with the chosen template and centers the dialog on the
 * parent frame. Pressing OK runs createNewAccount, which reads a StreamTable resource for the
 * chosen template, creates the root and lets readAccountsFromTable add bank, income and expense
 * sub-accounts recursively. After the modal dialog returns, callers read wasCancelled and
 * getNewAccount.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.BankAccount;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.model.ExpenseAccount;
import com.welvevia.apps.moneydance.model.IncomeAccount;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.awt.AwtUtil;
import com.welvevia.util.StreamTable;
import com.welvevia.util.StreamVector;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/** 
 * Modal dialog window that allows a user to create a new file from one
 * of several predefined templates.
 */ 
public class CreateFileWindow extends JDialog implements 
	ActionListener, ItemListener {
	private JButton okButton;
	private JButton cancelButton;
	private JButton editCurrencyButton;
	private JComboBox fileTypeChoice;
	private JComboBox currencyTypeChoice;
	private JTextArea fileDescriptionArea;
	private CurrencyTable currencyTable;
	private CurrencyModel currencyModel;
	private MoneydanceGUI moneydanceGUI;
	/**
	 * Starts true and is set false only by the OK button; the close box does nothing, so Cancel is
	 * the only other way out.
	 */
	private boolean wasCancelled = true;
	/**
	 * Stays null until OK is pressed, and stays null if reading the template throws before the
	 * root is constructed.
	 */
	private RootAccount newAccount = null;
	private JFrame parentFrame;
	private ResourceBundle resources;

	/**
	 * Set the file description after the selection has changed
	 */	 
	private void fileTypeSelected() {
		int typeIndex = this.fileTypeChoice.getSelectedIndex();

		// getSelectedIndex returns -1 when nothing is selected; returning here avoids looking up a
		// "new_file_desc-1" key.
		if (typeIndex < 0) return;

		// show a description
		String msg = resources.getString(
			"new_file_desc" + typeIndex);
		// The description key is the prefix plus the index, so template 1 shows the text under
		// "new_file_desc1".
		this.fileDescriptionArea.setText(msg);
	}

	/**
	 * @return True if the user cancelled the dialog window
	 */ 
	public boolean wasCancelled() {
		return wasCancelled;
	}

	/**
	 * @return The root account that was constructed
	 */ 
	public RootAccount getNewAccount() {
		return newAccount;
	}

	/**
	 * Create a new account based on the selected index.
	 */
	private void createNewAccount() {
		// get the currency type
		CurrencyType type = (CurrencyType) 
			this.currencyTypeChoice.getSelectedItem();
		// This ID becomes the root's currency and also replaces every "*DEFAULT*" currency in the
		// template.
		String typeID = type.getID();

		int typeIndex = this.fileTypeChoice.getSelectedIndex();
		StreamTable streamTable = new StreamTable();
		try {
			// The resource path itself comes from the bundle key "new_file_contents" plus the
			// template index and is opened relative to this class.
			streamTable.readFrom(
				this.getClass().getResourceAsStream(
				resources.getString("new_file_contents" + typeIndex)));

			// First, get the root Account name
			StreamTable rootTable = (StreamTable) streamTable.get("root");
			newAccount = new RootAccount(typeID, currencyTable);
			newAccount.setAccountName(
				String.valueOf(rootTable.get("acct_name")));

			// Now go through and read all the accounts
			StreamVector accountVector = 
				(StreamVector) rootTable.get("sub_accounts");

			// recursively read from the table into this account
			readAccountsFromTable(newAccount, accountVector, typeID);
		}
		catch (Exception e) {
			// Any failure, such as a missing resource, a bad cast or an invalid entry, ends up
			// here as an error message, and the dialog still closes afterwards.
			moneydanceGUI.showErrorMessage(resources.getString("error") +
				": " + e);
		}
	}

	/**
	 * Each list element must be a StreamTable with acct_name, acct_type and currency_type, plus an
	 * optional sub_accounts list. Each entry becomes a child of acct and its own list is read
	 * depth-first before the next sibling. The first invalid entry throws, and the accounts added
	 * before it stay attached.
	 */
	private void readAccountsFromTable(Account acct, StreamVector list,
		String currencyID) 
		throws Exception {
		// Now go through and read all the accounts
		if (list == null) return;

		Enumeration e = list.elements();
		while (e.hasMoreElements()) {
			StreamTable table = (StreamTable) e.nextElement();

			String name = (String) table.get("acct_name");
			String kind = (String) table.get("acct_type");
			String currencyType = (String) table.get("currency_type");
			Account child = null;

			if (name == null) {
				throw new Exception(
					resources.getString("new_file_inv_acct_name") +
					": " + currencyType);
			}

			// "*DEFAULT*" resolves to the currency chosen in the dialog, not the parent's
			// currency, because the recursion always passes the original currencyID down.
			if (currencyType != null && currencyType.equals("*DEFAULT*")) {
				currencyType = currencyID;
			}

			// After substitution the ID must name a currency in this dialog's table; otherwise the
			// entry is rejected.
			if (currencyType == null || 
				currencyTable.getCurrencyType(currencyType) == null) {
				throw new Exception(
					resources.getString("new_file_inv_curr_type") +
					": " + currencyType);
			}

			// create the subaccount
			if (kind != null && kind.equals("BANK")) {
				// Kinds are matched case-sensitively; only BANK, INCOME and EXPENSE are accepted,
				// and anything else, including a missing acct_type, reaches the final throw.
				child = new BankAccount(name, -1, 
					currencyType, null, null, acct, 0);
			} else if (kind != null && kind.equals("INCOME")) {
				child = new IncomeAccount(name, -1, 
					currencyType, null, null, acct);
			} else if (kind != null && kind.equals("EXPENSE")) {
				child = new ExpenseAccount(name, -1, 
					currencyType, null, null, acct);
			} else {
				throw new Exception(
					resources.getString("new_file_inv_acct_type") +
					": " + kind);
			}

			// The child is attached before its own sub-accounts are read, so the tree grows in the
			// template's order.
			acct.addSubAccount(child);

			// now handle the children
			readAccountsFromTable(child, (StreamVector)
				table.get("sub_accounts"), currencyID);
		}
	}

	/**
	 * Besides closing the window, this removes the currency model from the table's listeners; both
	 * OK and Cancel reach it.
	 */
	public void dispose() {
		super.dispose();
		currencyModel.goneAway();
	}

	// ActionListener interface
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.okButton) {
			this.wasCancelled = false;
			// The account is built before the dialog is hidden, so any error message appears while
			// the dialog is still on screen.
			this.createNewAccount();

			setVisible(false);
			dispose();
		} 
		else if (e.getSource() == this.cancelButton) {
			this.wasCancelled = true;
			setVisible(false);
			dispose();
		}
		else if (e.getSource() == this.editCurrencyButton) {
			EditCurrencyWindow wind = new EditCurrencyWindow(
				this.parentFrame, currencyTable, null, null);
			wind.setVisible(true);

			// Once the editor's setVisible call returns, the model is rebuilt from the table so
			// the combo box lists any added or removed currencies.
			this.currencyModel.resynchronize();
		}
	}

	// ItemListener interface
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == this.fileTypeChoice) {
			this.fileTypeSelected();
		}
	}

	/**
	 * Construct the dialog window
	 */
	public CreateFileWindow(JFrame parent, MoneydanceGUI moneydanceGUI) {
		// The true argument makes the dialog modal, so a caller's setVisible(true) blocks until OK
		// or Cancel disposes it.
		super(parent, moneydanceGUI.getResources().getString(
			"new_file_win_title"), true);
		parentFrame = parent;
		this.moneydanceGUI = moneydanceGUI;
		resources = this.moneydanceGUI.getResources();

		// create a default currency table
		this.currencyTable = CurrencyTable.createDefaultTable(
			resources.getString("default_currency"));

		// The position of each name here is the index used in the "new_file_descN" and
		// "new_file_contentsN" keys.
		String[] dummy =
		{
			resources.getString("new_file_type0"),
			resources.getString("new_file_type1"),
		};

		// Let the user choose among several predefined types
		fileTypeChoice = new JComboBox(dummy);
		// The selection is set before the listener is attached, so no event fires; the description
		// is filled in directly and by fileTypeSelected below.
		fileTypeChoice.setSelectedIndex(0);
		fileTypeChoice.addItemListener(this);

		// Allow the user to edit the list of currencies
		editCurrencyButton = new JButton(resources.getString("edit..."));

		// Description for the current file type
		fileDescriptionArea = new JTextArea(
			resources.getString("new_file_desc0"));
		fileDescriptionArea.setEditable(false);
		fileDescriptionArea.setBackground(this.getBackground());

		// Which currency to use?
		currencyModel = new CurrencyModel(currencyTable);
		currencyTypeChoice = new JComboBox(currencyModel);
		// The table's base currency is preselected in the currency combo box.
		currencyTypeChoice.setSelectedItem(currencyTable.getBaseType());

		// The window's close box is ignored, so only the two buttons dismiss the dialog.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		GridBagLayout layout = new GridBagLayout();

		JPanel outerPanel = new JPanel(new BorderLayout());
		JPanel middlePanel = new JPanel(layout);
		JPanel bottomPanel = new JPanel(layout);

		outerPanel.add(middlePanel, BorderLayout.CENTER);
		outerPanel.add(bottomPanel, BorderLayout.SOUTH);

		this.getContentPane().add(outerPanel, BorderLayout.CENTER);

		okButton = new JButton(resources.getString("ok"));
		cancelButton = new JButton(resources.getString("cancel"));

		int y = 0;

		// File header
		middlePanel.add(new JLabel(resources.getString("new_file_header"),
			SwingConstants.CENTER), AwtUtil.getConstraints(0, y++,
			1, 1, 3, 1, true, true));

		// Currency to use
		middlePanel.add(new JLabel(resources.getString("new_file_currency")
			+ ": ", SwingConstants.RIGHT), AwtUtil.getConstraints(
			0, y, 0, 0, 1, 1, true, true));
		middlePanel.add(this.currencyTypeChoice, AwtUtil.getConstraints(
			1, y, 1, 0, 1, 1, true, true));
		middlePanel.add(editCurrencyButton, AwtUtil.getConstraints(
			2, y++, 0, 0, 1, 1, true, true));

		// Type of file
		middlePanel.add(new JLabel(resources.getString("new_file_type")
			+ ": ", SwingConstants.RIGHT), AwtUtil.getConstraints(
			0, y, 0, 0, 1, 1, true, true));
		middlePanel.add(fileTypeChoice, AwtUtil.getConstraints(
			1, y++, 1, 0, 2, 1, true, true));

		middlePanel.add(new JLabel(""), AwtUtil.getConstraints(
			1, y++, 1, 0, 2, 1, true, true));

		// Description of the file
		middlePanel.add(fileDescriptionArea, AwtUtil.getConstraints(
			1, y++, 1, 0, 2, 1, true, true));

		middlePanel.add(new JLabel(""), AwtUtil.getConstraints(
			0, y++, 1, 1, 3, 1, true, true));

		bottomPanel.add(okButton, AwtUtil.getConstraints(
			0, 0, 1, 0, 1, 1, false, false));
		bottomPanel.add(cancelButton, AwtUtil.getConstraints(
			1, 0, 1, 0, 1, 1, false, false));

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		editCurrencyButton.addActionListener(this);

		fileTypeSelected();

		// Size the dialog window
		setSize(530, 300);

		// Find the center of the app window
		Dimension dlgCenter = this.getSize();
		// The dialog is centered on the parent; for example, a parent at (100, 50) sized 800x600
		// with this 530x300 dialog gives x = 100 + 400 - 265 = 235 and y = 50 + 300 - 150 = 200.
		Dimension center = parent.getSize();
		Point loc = parent.getLocation();
		setLocation(loc.x + center.width / 2 - dlgCenter.width / 2,
			loc.y + center.height / 2 - dlgCenter.height / 2);
	}
}
