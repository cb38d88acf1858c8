/*
 * Edits an income account's name, currency and optional parent account. The constructor fills the
 * controls from the account and registers a change listener on the is-child checkbox, which
 * enables the parent popup only while the box is checked and parents exist. setDataFromHashtable
 * and saveDataToHashtable carry the control state through a table under fixed keys, while
 * saveEdits writes the controls back to the account.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.model.IncomeAccount;
import com.welvevia.awt.AwtUtil;

import java.awt.GridBagLayout;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class IncomeAccountInfoPanel extends AccountInfoPanel implements ChangeListener {
    private IncomeAccount account;
	private JTextField accountNameField;
	private AccountPopup parentAccountChoice;
	private JCheckBox isChildOfCheckbox;
	private MoneydanceGUI moneydanceGUI;
	private JComboBox currencyChoice;
	private CurrencyTable currencyTable;
	private CurrencyModel currencyModel;
	
	/**
	 *  Handle 'isChildOfCheckbox' change event.
	 */
	private void childCheckboxChanged() {
		// Checking the box with an empty popup is undone at once; the uncheck raises another
		// change event that lands in the else branch and disables the popup.
		if(isChildOfCheckbox.isSelected()) {
			if(parentAccountChoice.getItemCount()<=0) // No possible parents to select
				isChildOfCheckbox.setSelected(false);
			else
				parentAccountChoice.setEnabled(true);
			}
		else
			parentAccountChoice.setEnabled(false);
	}

	/**
	 * Only keys present in the table are applied; the parent flag is applied only when there are
	 * parents to pick, and any value other than "yes" unchecks the box.
	 */
	public void setDataFromHashtable(Hashtable ht) {
		if(ht.containsKey("account_name")) accountNameField.setText(String.valueOf(ht.get("account_name")));
		if(ht.containsKey("currency")) currencyChoice.setSelectedItem(ht.get("currency"));
		if(ht.containsKey("income_account")) parentAccountChoice.setSelectedAccount((Account) ht.get("income_account"));
		if(ht.containsKey("income_parent_selected") && parentAccountChoice.getItemCount()>0) isChildOfCheckbox.setSelected("yes".equals(ht.get("income_parent_selected")));
		}

	public void saveDataToHashtable(Hashtable ht) {
		ht.put("account_name", accountNameField.getText());
		ht.put("currency", currencyChoice.getSelectedItem());
		ht.put("income_account", parentAccountChoice.getSelectedAccount());
		// Stored as "yes" or "no" so that setDataFromHashtable can read it back with its "yes"
		// test.
		ht.put("income_parent_selected", isChildOfCheckbox.isSelected()?"yes":"no");
		}

	public boolean saveEdits() {
		// The currency is set first, so a rejected change returns false before the name or the
		// parent is touched.
		try {
			account.setCurrencyType(((CurrencyType) currencyChoice.getSelectedItem()).getID());
			}
		catch(Exception e) {
			moneydanceGUI.showErrorMessage(moneydanceGUI.getResources().getString("chg_curr_msg1"));
			return false;
			}
		account.setAccountName(accountNameField.getText());
		// When unchecked, the account is placed directly under its root.
		if(isChildOfCheckbox.isSelected())
			account.setParentAccount(parentAccountChoice.getSelectedAccount());
		else
			account.setParentAccount(account.getRootAccount());
		// Runs after both name and parent are set, on whichever account is now the parent.
		account.getParentAccount().sortAccounts();
		return true;
	}

	/**
	 *  Handle 'isChildOfCheckbox' change event.
	 */
	public void stateChanged(ChangeEvent e) {
		if(e.getSource()==isChildOfCheckbox)
			childCheckboxChanged();
		}

	public void goneAway() { parentAccountChoice.goneAway(); }

	public IncomeAccountInfoPanel(IncomeAccount account, MoneydanceGUI moneydanceGUI) {
		this.account = account;
		this.currencyTable = this.account.getRootAccount().getCurrencyTable();
		this.moneydanceGUI = moneydanceGUI;
		setLayout(new GridBagLayout());
		accountNameField = new JTextField(this.account.getAccountName(), 15);
		parentAccountChoice = new AccountPopup(this.account, this.moneydanceGUI);
		parentAccountChoice.setShowAccount(this.account, false);
		// Type codes 0 and 5 are offered as parents and 1 to 4 are hidden; the account itself is
		// excluded so it cannot become its own parent.
		parentAccountChoice.setShowAccountsOfType(0, true);
		parentAccountChoice.setShowAccountsOfType(1, false);
		parentAccountChoice.setShowAccountsOfType(2, false);
		parentAccountChoice.setShowAccountsOfType(4, false);
		parentAccountChoice.setShowAccountsOfType(5, true);
		parentAccountChoice.setShowAccountsOfType(3, false);
		parentAccountChoice.setShowAccount(account, false);
		isChildOfCheckbox = new JCheckBox(moneydanceGUI.getResources().getString("is_child_of")+": ", false);
		currencyModel = new CurrencyModel(currencyTable);
		currencyChoice = new JComboBox(currencyModel);
		currencyModel.setSelectedItem(currencyTable.getCurrencyType(this.account.getCurrencyType()));
		// The currency may only be changed for an account with a negative number or one that has
		// no transactions yet.
		if(account.getAccountNum()<0 || this.account.getRootAccount().getTransactionSet().getTransactionsForAccount(this.account).size()<=0)
			currencyChoice.setEnabled(true);
		else
			currencyChoice.setEnabled(false);
		// An account sitting directly under the root starts unchecked, with the first popup entry
		// preselected and the popup disabled.
		if(account.getParentAccount().getAccountType()!=Account.ACCOUNT_TYPE_ROOT) {
			isChildOfCheckbox.setSelected(true);
			parentAccountChoice.setSelectedAccount(account.getParentAccount());
			}
		else {
			parentAccountChoice.setSelectedAccountIndex(0);
			parentAccountChoice.setEnabled(false);
			}
		int y=0;
		add(new JLabel(moneydanceGUI.getResources().getString("account_name")+": ", JLabel.RIGHT), AwtUtil.getConstraints(0, y, 0.0F, 0.0F, 1, 1, true, false));
		add(accountNameField, AwtUtil.getConstraints(1, y++, 1.0F, 0.0F, 1, 1, true, false));
		add(new JLabel(moneydanceGUI.getResources().getString("currency_type")+": ", JLabel.RIGHT), AwtUtil.getConstraints(0, y, 0.0F, 0.0F, 1, 1, true, false));
		add(currencyChoice, AwtUtil.getConstraints(1, y++, 1.0F, 0.0F, 1, 1, true, false));
		add(isChildOfCheckbox, AwtUtil.getConstraints(0, y, 0.0F, 0.0F, 1, 1, true, false));
		add(parentAccountChoice, AwtUtil.getConstraints(1, y++, 1.0F, 0.0F, 1, 1, true, false));
		isChildOfCheckbox.addChangeListener(this);
		setSize(getPreferredSize());
	}

}
