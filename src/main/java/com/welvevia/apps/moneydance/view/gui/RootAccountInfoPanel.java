/*
 * Shows one labelled text field for the root account's name, filled from the account when the
 * panel is built. setDataFromHashtable and saveDataToHashtable move the field text to and from a
 * table under the "account_name" key, and saveEdits writes it to the account.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.awt.AwtUtil;

import java.awt.GridBagLayout;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class RootAccountInfoPanel extends AccountInfoPanel {

    private RootAccount account;
    private JTextField accountNameField;
    private MoneydanceGUI moneydanceGUI;

    public void setDataFromHashtable(Hashtable table) {
        // A missing key leaves the field as it is, and any stored value is turned into text with
        // String.valueOf.
        if (table.containsKey("account_name")) {
            accountNameField.setText(String.valueOf(table.get("account_name")));
        }
    }

    public void saveDataToHashtable(Hashtable table) {
        table.put("account_name", this.accountNameField.getText());
    }

    public RootAccountInfoPanel(RootAccount acct, MoneydanceGUI mdGUI) {
        account = acct;
        moneydanceGUI = mdGUI;
        setLayout(new GridBagLayout());

        accountNameField = new JTextField(this.account.getAccountName(), 15);
        int row = 0;

        add(new JLabel(this.moneydanceGUI.getResources().getString("account_name") + ": ",
                       JLabel.RIGHT),
            AwtUtil.getConstraints(0, row, 0f, 0f, 1, 1, true, false));
        add(accountNameField,
            AwtUtil.getConstraints(1, row++, 1f, 0f, 1, 1, true, false));

        setSize(getPreferredSize());
    }

    public boolean saveEdits() {
        // Returns true whatever the text is, so an empty name is written to the account as it
        // stands.
        this.account.setAccountName(this.accountNameField.getText());
        return true;
    }

    public void goneAway() {
    }
}
