/*
 * A dialog for creating a new bank, income or expense account under a given parent account.
 * Choosing a type in the combo box swaps in that type's info panel, built around a fresh account
 * object that uses the base currency. Values entered so far carry across swaps through a shared
 * Hashtable: the old panel saves into it and the new panel loads from it. OK asks the current
 * panel to save its edits and then closes the dialog, while Cancel only closes it.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.BankAccount;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.ExpenseAccount;
import com.welvevia.apps.moneydance.model.IncomeAccount;
import com.welvevia.awt.AwtUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CreateAccountWindow
        extends JDialog
        implements ActionListener, ItemListener {

    private JButton okButton;
    private JButton cancelButton;
    private JComboBox accountTypeChoice;
    private Account defaultParentAccount;
    private CurrencyTable currencyTable;
    private AccountInfoPanel accountPanel;
    /**
     * Starts at -1, which matches no combo index, so the first selection always builds a panel.
     */
    private int currentAccountType = -1;
    /**
     * Holds the field values entered so far so they survive switching between account types.
     */
    private Hashtable accountData;
    private JPanel containerPanel;
    private MoneydanceGUI moneydanceGUI;
    private boolean wasCancelled = true;

    private void accountTypeSelected() {
        int sel = accountTypeChoice.getSelectedIndex();
        // The method returns without changes when nothing is selected or the selected type is
        // unchanged.
        if (sel < 0) return;
        if (sel == currentAccountType) return;

        containerPanel.removeAll();

        // save changes on the account panel
        if (accountPanel != null) {
            // The panel's values are saved before it is discarded so the next panel can pick them
            // up.
            accountPanel.saveDataToHashtable(accountData);
            accountPanel.goneAway();
        }

        accountPanel = null;
        // The indices follow the order in which the constructor adds the type names: 0 bank, 1
        // income, 2 expense.
        if (sel == 0) {
            // A new bank account gets the root account as its parent, while income and expense
            // accounts get the parent passed to the constructor.
            accountPanel =
                    new BankAccountInfoPanel(new BankAccount(moneydanceGUI.getResources().getString("new_account_name"),
                            -1,
                            currencyTable.getBaseType().getID(),
                            null,
                            null,
                            defaultParentAccount.getRootAccount(),
                            0L),
                            moneydanceGUI);
            containerPanel.add(accountPanel, BorderLayout.CENTER);
        } else if (sel == 1) {
            accountPanel =
                    new IncomeAccountInfoPanel(new IncomeAccount(moneydanceGUI.getResources().getString("new_account_name"),
                            -1,
                            currencyTable.getBaseType().getID(),
                            null,
                            null,
                            defaultParentAccount),
                            moneydanceGUI);

            containerPanel.add(accountPanel, BorderLayout.CENTER);
        } else if (sel == 2) {
            accountPanel =
                    new ExpenseAccountInfoPanel(new ExpenseAccount(moneydanceGUI.getResources().getString("new_account_name"),
                            -1,
                            currencyTable.getBaseType().getID(),
                            null,
                            null,
                            defaultParentAccount),
                            moneydanceGUI);

            containerPanel.add(accountPanel, BorderLayout.CENTER);
        } else {
            containerPanel.add(new JLabel("????????"), BorderLayout.CENTER);

        }
        // The new panel is loaded with the values carried over from the previous type.
        accountPanel.setDataFromHashtable(accountData);
        // The dialog is revalidated after replacing the center component so the new panel is laid
        // out.
        validate();
        containerPanel.validate();
    }

    /**
     * Both buttons call goneAway on the panel and then hide and dispose the dialog; only OK calls
     * saveEdits.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == okButton) {
            if (accountPanel != null) {
                accountPanel.saveEdits();
                accountPanel.goneAway();
            }
            setVisible(false);
            dispose();
        } else if (evt.getSource() == cancelButton) {
            accountPanel.goneAway();
            setVisible(false);
            dispose();
        }
    }

    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == accountTypeChoice) {
            accountTypeSelected();
        }
    }

    public CreateAccountWindow(JFrame parentGuiFrame_,
            Account parentAccount_,
            MoneydanceGUI moneydanceGUI_) {

        super(parentGuiFrame_, "Create Account");

        // The currency table is taken from the parent's root account, and its base currency is
        // used for every new account.
        currencyTable = parentAccount_.getRootAccount().getCurrencyTable();
        moneydanceGUI = moneydanceGUI_;
        defaultParentAccount = parentAccount_;

        accountData = new Hashtable<>();

        containerPanel = new JPanel(new BorderLayout());
        Container accountTypePanel = new JPanel(new FlowLayout());
        Container extraButtonsPanel = new JPanel(new BorderLayout());
        Container buttonPanel = new JPanel(new GridBagLayout());

        // Layout: the type selector is at the top, the account panel in the center, and the OK and
        // Cancel buttons at the bottom.
        extraButtonsPanel.add(accountTypePanel, BorderLayout.NORTH);
        extraButtonsPanel.add(containerPanel, BorderLayout.CENTER);
        extraButtonsPanel.add(buttonPanel, BorderLayout.SOUTH);

        getContentPane().add(extraButtonsPanel, BorderLayout.CENTER);

        okButton = new JButton(moneydanceGUI.getResources().getString("ok"));
        cancelButton = new JButton(moneydanceGUI.getResources().getString("cancel"));

        accountTypeChoice = new JComboBox();
        accountTypeChoice.addItem(moneydanceGUI.getResources().getString("account_type_bank"));
        accountTypeChoice.addItem(moneydanceGUI.getResources().getString("account_type_income"));
        accountTypeChoice.addItem(moneydanceGUI.getResources().getString("account_type_expense"));

        accountTypePanel.add(new JLabel(moneydanceGUI.getResources().getString("account_type") +
                ": "));
        accountTypePanel.add(accountTypeChoice);

        buttonPanel.add(okButton,
                AwtUtil.getConstraints(0,
                        0,
                        1.0f,
                        0,
                        1,
                        1,
                        false,
                        false));
        buttonPanel.add(cancelButton,
                AwtUtil.getConstraints(1,
                        0,
                        1.0f,
                        0,
                        1,
                        1,
                        false,
                        false));


        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        // The item listener is attached only afterwards, so this direct call is what builds the
        // first panel.
        accountTypeChoice.setSelectedIndex(0);
        accountTypeSelected();
        accountTypeChoice.addItemListener(this);


        setSize(430, 300);
        Dimension size = getSize();
        Dimension parentSize = parentGuiFrame_.getSize();
        Point location = parentGuiFrame_.getLocation();
        // Centers the dialog on its parent; e.g. a parent at (100,50) of size 800x600 gives x =
        // 100+400-215 = 285 and y = 50+300-150 = 200.
        setLocation(location.x + (parentSize.width / 2) - (size.width / 2),
                location.y +
                (parentSize.height / 2) -
                (size.height / 2));
    }
}
