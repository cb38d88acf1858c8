/*
 * Shows a dialog that gathers the settings for a QIF import: a target (a new account or one picked
 * from the account list), a file, a date format code and a currency, plus match-transactions and
 * accounts-only flags. The constructor either wraps the given root account or builds a fresh one
 * with a default currency table, then lays out the controls and registers this object as listener
 * on the buttons and radio buttons. Pressing OK hands the settings to the main controller's import
 * methods while screen refresh is suspended. OK and Cancel both hide and dispose the dialog, and
 * dispose in turn calls goneAway on the account list model.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.awt.AwtUtil;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 *  A window to help the user import QIF files into MoneyDance.
 */
public class ImportWindow extends JDialog implements ActionListener, ItemListener {
	/**
	 * Shared by every instance, so the next file chooser opens in the folder the user last picked;
	 * it stays null until a file has been chosen once.
	 */
	private static String lastDirectory = null;
	
	private JButton okButton, cancelButton;
	private JFrame parentFrame;
	private RootAccount rootAccount;
	private CurrencyTable currencyTable;
	private MoneydanceGUI moneydanceGUI;
	private CurrencyModel currencyModel;
	private JComboBox currencyTypeChoice;
	private JComboBox existingAccountChoice;
	/**
	 * Supplies the accounts shown in the existing-account combo box; goneAway forwards to it when
	 * the dialog is disposed.
	 */
	private AccountListModel accountModel;
	private JRadioButton newAccountBox, existingAccountBox;
	private JComboBox dateFormatChoice;
	private JTextField fileNameField;
	private JButton chooseFileButton;
	private JCheckBox matchTxnsCheckbox, accountsOnlyCheckbox;
	/** Indicates whether or not the 'root account' is a valid account or just a dummy */
	private boolean isNewAccountSet = false;
	/** Date format codes, in the same order as the entries of the date format choice */
	private byte[] formatChoices = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };

	/** Button handler for 'Choose File' button */
	protected void chooseFileButtonPressed() {
		// A load dialog is modal, so setVisible below blocks until the user picks a file or
		// cancels.
		FileDialog d = new FileDialog(parentFrame, moneydanceGUI.getResources().getString("choose_qif_file_title"),
			FileDialog.LOAD);
		if(lastDirectory!=null)
			d.setDirectory(lastDirectory);
		d.setVisible(true);
		String filename = d.getFile(), directory = d.getDirectory();
		// On cancel both the text field and lastDirectory keep their old values.
		if(filename==null || directory==null) // Cancelled
			return;
		fileNameField.setText(directory+filename);
		lastDirectory = directory;
	}

	private void setNewExistingSelection() {
		// The combo box and the match-transactions checkbox only apply to an existing target, so
		// their enabled state follows the existing-account radio button.
		if(existingAccountBox.isSelected()) {
			existingAccountChoice.setEnabled(true);
			matchTxnsCheckbox.setEnabled(true);
			}
		else {
			existingAccountChoice.setEnabled(false);
			matchTxnsCheckbox.setEnabled(false);
			}
	}

	/**
	 * Both radio buttons report here; one switch in the shared ButtonGroup fires events for both,
	 * and each call simply recomputes the enabled state.
	 */
	public void itemStateChanged(ItemEvent event) {
		if(event.getSource()==newAccountBox || event.getSource()==existingAccountBox)
			setNewExistingSelection();
	}

	/**
	 * Closing through OK or Cancel ends here, and goneAway runs after the window resources are
	 * released so the account model is released too.
	 */
	public void dispose() {
		super.dispose();
		goneAway();
	}

	public void goneAway() {
		accountModel.goneAway();
	}

    /** Button handler. */
	public void actionPerformed(ActionEvent event) {
		if(event.getSource()==okButton) {
			try {
				// Refresh stays suspended for the whole import; the finally block turns it back on
				// for every path, including the early return for an unreadable file and any
				// exception.
				moneydanceGUI.setSuspendRefresh(true);
				// The combo entries line up with formatChoices, so index i gives code i: picking
				// DD/MM/YY (index 4) sends code 4, and no selection (-1) falls back to code 0, the
				// automatic entry.
				int importFormatIndex = dateFormatChoice.getSelectedIndex();
				if(importFormatIndex<0 || importFormatIndex>=formatChoices.length)
					importFormatIndex = 0;
				byte format = formatChoices[importFormatIndex];
				File f = new File(fileNameField.getText().trim());
				// Returning here skips the setVisible and dispose calls below, so the dialog stays
				// open for the user to correct the path; the finally block still runs first.
				if(!f.exists() || !f.canRead()) {
					moneydanceGUI.showErrorMessage(moneydanceGUI.getResources().getString("unable_to_read_file")+": "+fileNameField.getText());
					return;
					}
				// Only a root built by the constructor is made the current account, and this is
				// done before either import call.
				if(isNewAccountSet)
					Main.getMainController().setCurrentAccount(rootAccount, null);
				// The existing-account branch can only be chosen when the list had entries, since
				// the constructor disables that radio button otherwise.
				if(existingAccountBox.isSelected())
					Main.getMainController().importQIFIntoAccount(rootAccount, f, format, (CurrencyType) currencyTypeChoice.getSelectedItem(), 
						(Account) existingAccountChoice.getSelectedItem(), matchTxnsCheckbox.isSelected(),
						accountsOnlyCheckbox.isSelected());
				else
					Main.getMainController().importQIFIntoNewAccount(rootAccount, f, format, (CurrencyType) currencyTypeChoice.getSelectedItem(), 
						accountsOnlyCheckbox.isSelected());
				}
			catch(Exception e) {
				// Failures are reported to the user instead of being thrown, and the dialog still
				// closes below.
				moneydanceGUI.showErrorMessage(moneydanceGUI.getResources().getString("qif_import_error")+": "+e);
				if(Main.DEBUG) {
					System.err.println("QIF Import error: "+e);
					e.printStackTrace(System.err);
					}
				}
			finally {
				moneydanceGUI.setSuspendRefresh(false);
				// Signals a change on the root after every attempt, whether it succeeded, failed
				// or returned early.
				rootAccount.accountModified(rootAccount);
				}
			setVisible(false);
			dispose();
			}
		else if(event.getSource()==cancelButton) {
			setVisible(false);
			dispose();
			}
		else if(event.getSource()==chooseFileButton) {
			chooseFileButtonPressed();
			}
	}

	/**
	 *  If the account is null, then a "default" new account will be created
	 *  with the default currency table.
	 */
	public ImportWindow(JFrame parentFrame, RootAccount account, MoneydanceGUI moneydanceGUI) {
		// The title uses the same resource key as the heading label inside the dialog.
		super(parentFrame, moneydanceGUI.getResources().getString("import_qif_header"));
		this.moneydanceGUI = moneydanceGUI;
		this.parentFrame = parentFrame;
		
		// The fresh root takes the base type of the default table as its currency, and the flag
		// makes OK later set it as the current account.
		if(account==null) {
			CurrencyTable defaultTable = CurrencyTable.createDefaultTable(this.moneydanceGUI.getResources().getString("default_currency"));
			account = new RootAccount(defaultTable.getBaseType().getID(), defaultTable);
			isNewAccountSet = true;
			}
		
		this.rootAccount = account;
		this.currencyTable = rootAccount.getCurrencyTable();
		
		// The close box does nothing; in this class only the OK and Cancel handlers close the
		// dialog.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		GridBagLayout gridbag = new GridBagLayout();
		JPanel mainPanel = new JPanel(gridbag);
        getContentPane().add(mainPanel);
		accountModel = new AccountListModel(account);
		// Account type codes 1, 2 and 3 are listed as possible targets; 0, 4 and 5 are hidden.
		accountModel.setShowAccountsOfType(1, true);
		accountModel.setShowAccountsOfType(3, true);
		accountModel.setShowAccountsOfType(2, true);
		accountModel.setShowAccountsOfType(4, false);
		accountModel.setShowAccountsOfType(5, false);
		accountModel.setShowAccountsOfType(0, false);
		existingAccountChoice = new JComboBox(accountModel);
		// JComboBox throws for index 0 when its model is empty, so the exception is swallowed and
		// the combo simply has no selection.
		try { existingAccountChoice.setSelectedIndex(0); } catch(Exception e) { }
		String[] dateFormatStrings = { moneydanceGUI.getResources().getString("qif_datefmt_auto"), "MM/DD/YY", "MM.DD.YY", "MM-DD-YY", "DD/MM/YY", "DD.MM.YY",
			"DD-MM-YY", "YY/MM/DD", "YY.MM.DD", "YY-MM-DD" };
		dateFormatChoice = new JComboBox(dateFormatStrings);
		newAccountBox = new JRadioButton(moneydanceGUI.getResources().getString("new_account")+": ", true);
		existingAccountBox = new JRadioButton(moneydanceGUI.getResources().getString("existing_account")+": ");
		// With no listed accounts, the new-account choice, selected by default, is the only one
		// available.
		if(accountModel.getSize()<=0)
			existingAccountBox.setEnabled(false);
		ButtonGroup bg = new ButtonGroup();
		bg.add(newAccountBox);
		bg.add(existingAccountBox);
		okButton = new JButton(moneydanceGUI.getResources().getString("ok"));
		cancelButton = new JButton(moneydanceGUI.getResources().getString("cancel"));
		chooseFileButton = new JButton(moneydanceGUI.getResources().getString("choose_file"));
		fileNameField = new JTextField(25);
		currencyModel = new CurrencyModel(currencyTable);
		currencyTypeChoice = new JComboBox(currencyModel);
		// Defaults to the base currency of the root's table.
		currencyTypeChoice.setSelectedItem(currencyTable.getBaseType());
		matchTxnsCheckbox = new JCheckBox(moneydanceGUI.getResources().getString("match_txns"), true);
		accountsOnlyCheckbox = new JCheckBox(moneydanceGUI.getResources().getString("import_accts_only"), false);
		int y=0;
		
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		
		// y counts grid rows and is advanced only by the last component placed on a row, so a
		// label and its field share the same y.
		mainPanel.add(new JLabel("  "), AwtUtil.getConstraints(0, y++, 1.0F, 1.0F, 3, 1, true, true));
		mainPanel.add(new JLabel(moneydanceGUI.getResources().getString("import_qif_header")+": ", JLabel.CENTER),
			AwtUtil.getConstraints(0, y++, 1.0F, 0.0F, 3, 1, true, true));
		mainPanel.add(new JLabel("  "), AwtUtil.getConstraints(0, y++, 1.0F, 1.0F, 3, 1, true, true));
		// This label does not advance y, so it starts on the row of the new-account button.
		mainPanel.add(new JLabel(moneydanceGUI.getResources().getString("import_into_acct")+": ", JLabel.RIGHT),
			AwtUtil.getConstraints(0, y, 0.0F, 0.0F, 1, 2, true, true));
		mainPanel.add(newAccountBox, AwtUtil.getConstraints(1, y++, 1.0F, 0.0F, 2, 1, true, true));
		// Puts the existing-account button and its combo box together in one cell of the outer
		// grid.
		JPanel panelTemp = new JPanel(gridbag);
		panelTemp.add(existingAccountBox, AwtUtil.getConstraints(0, 0, 0.0F, 1.0F, 1, 1, true, false));
		panelTemp.add(existingAccountChoice, AwtUtil.getConstraints(1, 0, 1.0F, 1.0F, 1, 1, true, false));
		mainPanel.add(panelTemp, AwtUtil.getConstraints(1, y++, 1.0F, 0.0F, 2, 1, true, true));
		mainPanel.add(matchTxnsCheckbox, AwtUtil.getConstraints(1, y++, 1.0F, 0.0F, 2, 1, true, true));
		mainPanel.add(accountsOnlyCheckbox, AwtUtil.getConstraints(1, y++, 1.0F, 0.0F, 2, 1, true, true));
		mainPanel.add(new JLabel(moneydanceGUI.getResources().getString("from_file")+": ", JLabel.RIGHT),
			AwtUtil.getConstraints(0, y, 0.0F, 0.0F, 1, 1, true, true));
		mainPanel.add(fileNameField, AwtUtil.getConstraints(1, y, 1.0F, 0.0F, 1, 1, true, true));
		mainPanel.add(chooseFileButton, AwtUtil.getConstraints(2, y++, 0.0F, 0.0F, 1, 1, true, true));
		mainPanel.add(new JLabel(moneydanceGUI.getResources().getString("qif_datefmt")+": ", JLabel.RIGHT),
			AwtUtil.getConstraints(0, y, 0.0F, 0.0F, 1, 1, true, true));
		mainPanel.add(dateFormatChoice, AwtUtil.getConstraints(1, y++, 1.0F, 0.0F, 2, 1, true, true));
		mainPanel.add(new JLabel(moneydanceGUI.getResources().getString("currency_type")+": ", JLabel.RIGHT),
			AwtUtil.getConstraints(0, y, 0.0F, 0.0F, 1, 1, true, true));
		mainPanel.add(currencyTypeChoice, AwtUtil.getConstraints(1, y++, 1.0F, 0.0F, 2, 1, true, true));
		mainPanel.add(new JLabel("  "), AwtUtil.getConstraints(0, y++, 1.0F, 1.0F, 3, 1, true, true));
		mainPanel.add(buttonPanel, AwtUtil.getConstraints(0, y++, 1.0F, 0.0F, 3, 1, true, true));
		
		int x=0;
		buttonPanel.add(okButton, AwtUtil.getConstraints(x++, 0, 1.0F, 0.0F, 1, 1, false, false));
		buttonPanel.add(cancelButton, AwtUtil.getConstraints(x++, 0, 1.0F, 0.0F, 1, 1, false, false));
		
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		
		// Pads the preferred size by 20 pixels each way, then centres on the parent: a parent at x
		// 100 with width 800 and a 300-wide dialog gives x = 100 + 400 - 150 = 350.
		Dimension d = getPreferredSize();		
		setSize(d.width+20, d.height+20);
		Dimension b = this.getSize();
		Dimension f = parentFrame.getSize();
		Point loc = parentFrame.getLocation();
		this.setLocation(loc.x+f.width/2-b.width/2, loc.y+f.height/2-b.height/2);
		chooseFileButton.addActionListener(this);
		newAccountBox.addItemListener(this);
		existingAccountBox.addItemListener(this);
		// Sets the initial enabled state; with the new-account button selected, the account combo
		// and the match checkbox start disabled.
		setNewExistingSelection();
	}

}
