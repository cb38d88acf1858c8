package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.model.ExpenseAccount;
import com.welvevia.awt.AwtUtil;

import java.awt.GridBagLayout;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** This is a preference panel that shows the details of an account. */
public class ExpenseAccountInfoPanel
  extends AccountInfoPanel
  implements ChangeListener {

    private ExpenseAccount account;
    private JTextField     accountNameField;
    /** Whether or not this is a child account. */
    private JCheckBox      isChildOfCheckbox;
    private AccountPopup   parentAccountChoice;
    private MoneydanceGUI moneydanceGUI;
    private CurrencyModel currencyModel;
    private JComboBox      currencyChoice;
    private CurrencyTable  currencyTable;


    /**
     * Called whenever the isChildOfCheckbox's state changes. */
    private void childCheckboxChanged() {
        if (isChildOfCheckbox.isSelected()) {
            // With no account to pick as a parent the checkbox is switched back off, so the child
            // state is never left selected over an empty popup. Unselecting fires another change
            // event, which comes back here and disables the popup.
            if (parentAccountChoice.getItemCount() <= 0) {
                isChildOfCheckbox.setSelected(false);
            }
            else {
                parentAccountChoice.setEnabled(true);
            }
        }
        else {
            parentAccountChoice.setEnabled(false);
        }
    }

  /** Sets the information stored within the dialog based upon the
    information stored within the hash table. The values set include the
    account name, parent account, currency type and whether or not it's a
    child of another account. */
    public void setDataFromHashtable(Hashtable data) {
        if (data.containsKey("account_name")) {
            accountNameField.setText(String.valueOf(
                data.get("account_name")));
        }

        if (data.containsKey("currency")) {
            currencyChoice.setSelectedItem(data.get("currency"));
        }

        if (data.containsKey("expense_account")) {
            parentAccountChoice.setSelectedAccount(
                (Account)data.get("expense_account"));
        }

        if (data.containsKey("expense_parent_selected")) {
            // A saved "yes" is applied only when the popup has at least one account, the same rule
            // as childCheckboxChanged. Any other stored value clears the checkbox.
            if (parentAccountChoice.getItemCount() > 0) {
                isChildOfCheckbox.setSelected("yes".equals(data
                      .get("expense_parent_selected")));
            }
        }
    }

  /** Store all of the information within the dialog into the hash map
    specified. */
    public void saveDataToHashtable(Hashtable data) {
        data.put("account_name", accountNameField.getText());
        data.put("currency", currencyChoice.getSelectedItem());
        data.put("expense_account",
            parentAccountChoice.getSelectedAccount());
        // Stored as the strings "yes" or "no", which is the form setDataFromHashtable reads back.
        data.put("expense_parent_selected",
            (isChildOfCheckbox.isSelected() ? "yes" : "no"));
    }

  /** Applies the settings in the dialog to the account. Returns true if the
    settings have been applied, otherwise false if the currency could not
    be changed. */
    public boolean saveEdits() {
        // The currency is set first. If it throws, the method returns before the name or parent is
        // touched, so a failed save leaves those unchanged.
        try {
            account.setCurrencyType(
                ((CurrencyType)currencyChoice.getSelectedItem())
                .getID());
        }
        catch (Exception e) {
            moneydanceGUI.showErrorMessage(moneydanceGUI.getResources()
                                           .getString("chg_curr_msg1"));
            return false;
        }

        account.setAccountName(accountNameField.getText());

        if (isChildOfCheckbox.isSelected()) {
            // you have a parent category...
            account.setParentAccount(
                parentAccountChoice.getSelectedAccount());
        }
        else {
            // When unchecked, the account is moved directly under the root account.
            account.setParentAccount(account.getRootAccount());
        }

        // The children of whichever account is now the parent are re-sorted after the move.
        account.getParentAccount().sortAccounts();
        return true;
    }

    public void stateChanged(ChangeEvent e) {
        if (e.getSource() == isChildOfCheckbox) {
            childCheckboxChanged();
        }
    }

  /** Called whenever no other calls will be made to this dialog.  Gives the
    dialog a chance to perform any necessary cleanup. */
    public void goneAway() {
        parentAccountChoice.goneAway();
    }

    public ExpenseAccountInfoPanel(ExpenseAccount account,
                                   MoneydanceGUI moneydanceGUI) {
        super();
        this.account = account;
        this.currencyTable = this.account.getRootAccount()
                             .getCurrencyTable();
        this.moneydanceGUI = moneydanceGUI;
        setLayout(new GridBagLayout());

        accountNameField = new JTextField(this.account.getAccountName(), 15);

        parentAccountChoice = new AccountPopup(account, this.moneydanceGUI);
        parentAccountChoice.setShowAccount(this.account, false);
        // Only account types 0 and 4 are offered as parents. The account itself is hidden so it
        // cannot become its own parent.
        parentAccountChoice.setShowAccountsOfType(0, true);
        parentAccountChoice.setShowAccountsOfType(1, false);
        parentAccountChoice.setShowAccountsOfType(2, false);
        parentAccountChoice.setShowAccountsOfType(4, true);
        parentAccountChoice.setShowAccountsOfType(5, false);
        parentAccountChoice.setShowAccountsOfType(3, false);
        parentAccountChoice.setShowAccount(account, false);


        isChildOfCheckbox = new JCheckBox((this.moneydanceGUI.getResources()
                                          .getString("is_child_of")
                                          + ": "), false);

        currencyModel = new CurrencyModel(currencyTable);
        currencyChoice = new JComboBox(currencyModel);
        currencyModel.setSelectedItem(currencyTable.getCurrencyType(this
                                      .account.getCurrencyType()));

        // The currency can be changed only for an account with a negative account number or one
        // with no transactions. Otherwise the choice is disabled.
        if ( (account.getAccountNum() < 0) || (this.account.getRootAccount()
                                               .getTransactionSet().
                                               getTransactionsForAccount(
                                                   this.account).size()) <= 0) {
            currencyChoice.setEnabled(true);
        }
        else {
            currencyChoice.setEnabled(false); // can't change the currency
        }

        // a parent of type 0 is the root account
        if (account.getParentAccount().getAccountType()
              != 0) {
            // The change listener is registered only at the end of the constructor, so this
            // initial selection does not run childCheckboxChanged.
            isChildOfCheckbox.setSelected(true);
            parentAccountChoice.setSelectedAccount(
                account.getParentAccount());
        }
        else {
            parentAccountChoice.setSelectedAccountIndex(0);
            parentAccountChoice.setEnabled(false);
        }

        // p is the grid row. Each row's right-hand component takes p++, so the next label starts a
        // new row.
        int         p = 0;

        add(new JLabel(this.moneydanceGUI.getResources().getString(
                           "account_name") + ": ", JLabel.RIGHT),
            AwtUtil.getConstraints(0, p, 0, 0, 1, 1, true, false));
        add(accountNameField, AwtUtil.getConstraints(1, p++, 1, 0, 1, 1,
                true, false));

        add(new JLabel(this.moneydanceGUI.getResources().getString(
                           "currency_type") + ": ", JLabel.RIGHT),
            AwtUtil.getConstraints(0, p, 0, 0, 1, 1, true, false));
        add(currencyChoice,
            AwtUtil.getConstraints(1, p++, 1, 0, 1, 1, true, false));

        add(isChildOfCheckbox, AwtUtil.getConstraints(0, p, 0, 0, 1, 1, true,
                false));
        add(parentAccountChoice, AwtUtil.getConstraints(1, p++, 1, 0, 1, 1,
                true, false));

        isChildOfCheckbox.addChangeListener(this);

        setSize(getPreferredSize());
    }
}
