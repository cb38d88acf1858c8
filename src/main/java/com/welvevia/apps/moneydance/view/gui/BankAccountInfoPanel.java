/*
 * Lets a user view and edit a bank account's name, number, bank name, currency and parent account,
 * then write those edits back into the account. The constructor fills text fields and two combo
 * boxes from the account and lays them out in a two-column grid. A change listener on the checkbox
 * enables or disables the parent choice. setDataFromHashtable and saveDataToHashtable copy widget
 * values to and from a Hashtable under fixed string keys, so both must use the same keys.
 * saveEdits pushes the widget values into the account, and goneAway releases the two combo models.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.BankAccount;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.awt.AwtUtil;

import java.awt.GridBagLayout;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * BankAccountInfoPanel encapsulates the UI widgets and logic for
 * displaying and editing information about a bank account.
 */
public class BankAccountInfoPanel extends AccountInfoPanel
	implements ChangeListener {

    /**
     * The account being edited: the constructor reads its current values into the widgets, and
     * saveEdits writes straight back into it.
     */
    private BankAccount account;

    // UI widgets.
    private JTextField accountNameField;
    private JTextField accountNumberField;
    private JTextField accountBankNameField;
    private JCheckBox isChildOfCheckbox;
    private JComboBox parentAccountChoice;
    private JComboBox currencyChoice;

    // The models behind the comboboxes
    private AccountListModel accountChoiceModel;
    private CurrencyModel currencyModel;

    private MoneydanceGUI moneydanceGUI;
    private CurrencyTable currencyTable;


    /**
     * Keeps the checkbox and the parent combo consistent. Checking the box while the account list
     * is empty undoes the check, so the box stays checked only when there is a parent to pick.
     * Otherwise the combo is enabled exactly while the box is checked.
     */
    private final void childCheckboxChanged() {
	// If the checkbox is selected, check to see if there are accounts
	// to display. If there are none, then go unselect the checkbox.
	if (isChildOfCheckbox.isSelected()) {
	    int numAccounts = accountChoiceModel.getSize();
	    if (numAccounts <= 0) {
		// Unselecting fires another ChangeEvent, which re-enters this method through stateChanged
		// and takes the else branch, disabling the combo.
		isChildOfCheckbox.setSelected(false);
	    } else {
		parentAccountChoice.setEnabled(true);
	    }
	} else {
	    // checkbox not selected, disable the parent account choice
	    parentAccountChoice.setEnabled(false);
	}
    }


    /**
     * Restores widget state from a table written by saveDataToHashtable. Each key is optional, and
     * an absent key leaves its widget as it was. Text fields take String.valueOf of the stored
     * object.
     */
    public void setDataFromHashtable(Hashtable ht) {
	if (ht.containsKey("account_name")) {
	    accountNameField.setText(String.valueOf(ht.get("account_name")));
	}
	if (ht.containsKey("account_num")) {
	    accountNumberField.setText(String.valueOf(ht.get("account_num")));
	}
	if (ht.containsKey("bank_name")) {
	    accountBankNameField.setText(String.valueOf(ht.get("bank_name")));
	}
	if (ht.containsKey("currency")) {
	    currencyChoice.setSelectedItem(ht.get("currency"));
	}
	if (ht.containsKey("bank_account")) {
	    parentAccountChoice.setSelectedItem(ht.get("bank_account"));
	}
	// The checkbox is restored only when the parent combo has items, the same rule
	// childCheckboxChanged enforces. Any stored value other than "yes" unchecks it.
	if (ht.containsKey("bank_parent_selected")
	    && parentAccountChoice.getItemCount() > 0) {
	    isChildOfCheckbox.setSelected("yes".equals(ht.get("bank_parent_selected")));
	}
    }


    /**
     * Writes the keys setDataFromHashtable reads, with the checkbox stored as "yes" or "no". Both
     * combos need a selected item, because Hashtable.put throws NullPointerException on a null
     * value.
     */
    public void saveDataToHashtable(Hashtable ht) {
	ht.put("account_name", accountNameField.getText());
	ht.put("account_num", accountNumberField.getText());
	ht.put("bank_name", accountBankNameField.getText());
	ht.put("currency", currencyChoice.getSelectedItem());
	ht.put("bank_account", parentAccountChoice.getSelectedItem());
	ht.put("bank_parent_selected", (isChildOfCheckbox.isSelected()?"yes":"no"));
    }


    /**
     * Copies widget values into the account and always returns true. Currency is written only for
     * a new account, one with a negative account number, which matches the constructor disabling
     * the currency combo for existing accounts.
     */
    public boolean saveEdits() {
	if (account.getAccountNum() < 0) {
	    // This account is new, so it can have an arbitrary
	    // currency type.
	    account.setCurrencyType(((CurrencyType)currencyChoice.getSelectedItem()).getID());
	}
	
	// Account name.
	account.setAccountName(accountNameField.getText());
	
	// Bank name and account number
	account.setBankAccountNumber(accountNumberField.getText());
	account.setBankName(accountBankNameField.getText());
	
	// parent account.
	if (isChildOfCheckbox.isSelected()) {
	    account.setParentAccount((Account)parentAccountChoice.getSelectedItem());
	} else {
	    // Unchecking the box moves the account under the root account rather than keeping its old
	    // parent.
	    account.setParentAccount(account.getRootAccount());
	}

	// Runs on whichever parent was set just above, either the chosen account or the root.
	account.getParentAccount().sortAccounts();
	return true;
    }

    /**
     * Forwards goneAway to both combo models, which the constructor creates for this panel alone;
     * call it when the panel is discarded.
     */
    public void goneAway() {
	accountChoiceModel.goneAway();
	currencyModel.goneAway();
    }



    /**
     * The listener is registered only on the checkbox, so other sources are ignored.
     */
    public void stateChanged(ChangeEvent evt) {
	if (evt.getSource() == isChildOfCheckbox) {
	    this.childCheckboxChanged();
	}
    }


  


    
    /**
     * The account must have a root account, because both the currency table and the parent list
     * come from it. Label text is looked up in moneydanceGUI.resources.
     */
    public BankAccountInfoPanel(BankAccount account, MoneydanceGUI moneydanceGUI) {
	super();
	
	this.moneydanceGUI = moneydanceGUI;
	this.account = account;
	this.currencyTable = this.account.getRootAccount().getCurrencyTable();
	this.setLayout(new GridBagLayout());
	
	accountNameField = new JTextField(this.account.getAccountName(), 15);
	accountNumberField = new JTextField(this.account.getBankAccountNumber(), 15);
	accountBankNameField = new JTextField(this.account.getBankName(), 15);

	// set up the parent account choice.
	accountChoiceModel = new AccountListModel(account.getRootAccount(), false);
	// The account being edited is kept out of its own parent list. Only account types 0 and 1 are
	// listed, and the other types are hidden.
	accountChoiceModel.setShowAccount(this.account, false);
	accountChoiceModel.setShowAccountsOfType(0, true);
	accountChoiceModel.setShowAccountsOfType(1, true);
	accountChoiceModel.setShowAccountsOfType(2, false);
	accountChoiceModel.setShowAccountsOfType(4, false);
	accountChoiceModel.setShowAccountsOfType(5, false);
	accountChoiceModel.setShowAccountsOfType(3, false);
	
	parentAccountChoice = new JComboBox(accountChoiceModel);
	isChildOfCheckbox = new JCheckBox(this.moneydanceGUI.resources.getString("is_child_of") + ": ", false);


	// Get currency types.
	currencyModel = new CurrencyModel(currencyTable);
	currencyChoice = new JComboBox(currencyModel);
	
	// Preselects the account's current currency by looking up its ID in the root's currency table.
	currencyModel.setSelectedItem(currencyTable.getCurrencyType(this.account.getCurrencyType()));
	// Existing accounts, those with a non-negative number, keep their currency, which is why
	// saveEdits writes currency only when the number is negative.
	if (account.getAccountNum() >= 0) {
	    // can't change the currency type on an account that
	    // already exists.
	    currencyChoice.setEnabled(false);
	}
	
	// If the parent is not the root account,
	// enable the 'is child of' field & the parent account choice.
	if (account.getParentAccount().getAccountType() != Account.ACCOUNT_TYPE_ROOT) {
	    // The listener is not yet attached, so childCheckboxChanged does not run here and the
	    // combo keeps its default enabled state.
	    isChildOfCheckbox.setSelected(true);
	    parentAccountChoice.setSelectedItem(account.getParentAccount());
	} else {
	    // otherwise set the parent account choice to some valid value.
	    if (accountChoiceModel.getSize() > 0) {
		// Selecting index 0 gives saveDataToHashtable, and any later check of the box, a non-null
		// parent. With an empty list nothing is selected.
		parentAccountChoice.setSelectedIndex(0);
	    }
	    parentAccountChoice.setEnabled(false);
	}
	
	// y counts grid rows. Each label goes in column 0 and its widget in column 1, and y advances
	// only after the widget so each pair shares a row.
	int y = 0;
	add(new JLabel(this.moneydanceGUI.resources.getString("account_name") + ": ", SwingConstants.RIGHT), AwtUtil.getConstraints(0, y, 0, 0, 1, 1, true, false));
	add(accountNameField, AwtUtil.getConstraints(1, y++, 1, 0, 1, 1, true, false));
	
	add(new JLabel(this.moneydanceGUI.resources.getString("bank_name") + ": ", SwingConstants.RIGHT), AwtUtil.getConstraints(0, y, 0, 0, 1, 1, true, false));
	add(accountBankNameField, AwtUtil.getConstraints(1, y++, 1, 0, 1, 1, true, false));
	
	add(new JLabel(this.moneydanceGUI.resources.getString("account_number") + ": ", SwingConstants.RIGHT), AwtUtil.getConstraints(0, y, 0, 0, 1, 1, true, false));
	add(accountNumberField, AwtUtil.getConstraints(1, y++, 1, 0, 1, 1, true, false));
	
	add(new JLabel(this.moneydanceGUI.resources.getString("currency_type") + ": ", SwingConstants.RIGHT), AwtUtil.getConstraints(0, y, 0, 0, 1, 1, true, false));
	add(currencyChoice, AwtUtil.getConstraints(1, y++, 1, 0, 1, 1, true, false));
	
	add(isChildOfCheckbox, AwtUtil.getConstraints(0, y, 0, 0, 1, 1, true, false));
	add(parentAccountChoice, AwtUtil.getConstraints(1, y++, 1, 0, 1, 1, true, false));
	
	// Attached last so the setSelected calls above do not trigger childCheckboxChanged during
	// setup.
	isChildOfCheckbox.addChangeListener(this);
	
	setSize(getPreferredSize());
    }
}
