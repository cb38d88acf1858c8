/*
 * Main account view: an AccountHeaderPanel across the top and a detail panel below that is
 * replaced each time the header reports a selected account. accountSelected picks the detail panel
 * by the account's exact runtime class: root, bank or investment, or default. Shutdown takes two
 * calls in order: goingAway offers to save unsaved data and forwards goingAway to the detail and
 * header panels, then goneAway closes open graph and report windows and forwards goneAway. The
 * panel also opens the windows for editing and creating accounts, deletes accounts after checks,
 * tracks graph and report tools until they are done, and stores the shown account's number in the
 * preferences.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.model.Transaction;
import com.welvevia.apps.moneydance.model.TransactionSet;
import com.welvevia.apps.moneydance.view.gui.graphtool.GraphTool;
import com.welvevia.apps.moneydance.view.gui.reporttool.ReportTool;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class AccountPanel
    extends JPanel
    implements AccountSelectionListener, InterfacePanel {
    private JSplitPane splitPane;

    private COATreePanel coaPanel;

    private JPanel mainPanel;

    private AccountHeaderPanel headerPanel;

    /**
     * The panel shown below the header; null until the constructor's first accountSelected call.
     */
    private AccountDetailInterface detailPanel;

    private RootAccount rootAccount;

    /**
     * Graph and report windows still open; grapherIsDone and reporterIsDone take them out, and
     * goneAway closes the rest.
     */
    private Vector graphers;

    private Vector reporters;

    private MoneydanceGUI moneydanceGUI;

    /**
     * Selecting the account already shown returns early, so its panel is not rebuilt.
     */
    public void accountSelected(Account account) {
        if(detailPanel != null) {
            if(detailPanel.getAccount() == account) {
                return;
            }
        }
        // The old panel gets goingAway before it is removed and goneAway after, before a new panel
        // takes its place.
        if(detailPanel != null) {
            detailPanel.goingAway();
        }
        mainPanel.removeAll();
        if(detailPanel != null) {
            detailPanel.goneAway();
        }
        // Compares exact classes, so a subclass of these account classes gets the default panel.
        // The Class objects are looked up by name once and cached in static fields.
        if(account.getClass() == (rootAccountClass != null ?
                                  rootAccountClass :
                                  (rootAccountClass = classForName(
                                      "com.welvevia.apps.moneydance.model.RootAccount")))) {
            RootAccountDetailPanel rootDetailPanel = new RootAccountDetailPanel(
                moneydanceGUI, (RootAccount) account,
                headerPanel);
            detailPanel = rootDetailPanel;
            mainPanel.add(rootDetailPanel, BorderLayout.CENTER);
            mainPanel.validate();
        }
        else if(account.getClass() == (bankAccountClass != null ?
                                       bankAccountClass :
                                       (bankAccountClass = classForName(
                                           "com.welvevia.apps.moneydance.model.BankAccount")))
                || account.getClass() == (investmentAccountClass != null ?
                                          investmentAccountClass :
                                          (investmentAccountClass = classForName(
                                              "com.welvevia.apps.moneydance.model.InvestmentAccount")))) {
            BankAccountDetailPanel bankDetailPanel = new BankAccountDetailPanel(
                moneydanceGUI, account);
            detailPanel = bankDetailPanel;
            mainPanel.add(bankDetailPanel, BorderLayout.CENTER);
            mainPanel.validate();
        }
        else {
            DefaultAccountDetailPanel defaultDetailPanel = new DefaultAccountDetailPanel(
                moneydanceGUI, account);
            detailPanel = defaultDetailPanel;
            mainPanel.add(defaultDetailPanel, BorderLayout.CENTER);
            mainPanel.validate();
        }
        // Requests a collection after the old panel has been dropped.
        System.gc();
    }

    public void editAccount(Account account) {
        if(account == null) {
            return;
        }
        AccountInfoWindow window = new AccountInfoWindow(moneydanceGUI, account);
        window.setVisible(true);
    }

    public void createAccount(Account parentAccount) {
        CreateAccountWindow window = new CreateAccountWindow(moneydanceGUI.
            getTopLevelFrame(),
            parentAccount,
            moneydanceGUI);
        window.setVisible(true);
    }

    /**
     * The root account is refused, and so is any account for which containsTransaction reports a
     * transaction; only then is the user asked to confirm.
     */
    public void deleteAccount(Account account) {
        if(account.getAccountType() == Account.ACCOUNT_TYPE_ROOT) {
            JOptionPane.showMessageDialog(this,
                                          moneydanceGUI.resources.getString(
                                              "cant_delete_root_acct"),
                                          moneydanceGUI.resources.getString(
                "error"),
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }
        TransactionSet transactionSet;
        transactionSet = account.getRootAccount().getTransactionSet();
        boolean b = true;
        Transaction transaction;
        account.getAccountNum();
        Enumeration e = transactionSet.getAllTransactions();
        // The scan stops at the first transaction found.
        while(e.hasMoreElements()) {
            transaction = (Transaction) e.nextElement();
            if(account.containsTransaction(transaction, true, false)) {
                b = false;
                break;
            }
        }
        // The shown panel stays until the user has confirmed the delete.
        if(b) {
            int i = JOptionPane.showConfirmDialog(this,
                moneydanceGUI.resources.getString("confirm_delete_acct") +
                account.getAccountName(),
                moneydanceGUI.resources.getString("generic_confirm"),
                JOptionPane.YES_NO_OPTION);
            if(i == JOptionPane.YES_OPTION) {
                if(detailPanel != null) {
                    if(detailPanel.getAccount() == account) {
                        // zero out detail panel
                        detailPanel.goingAway();
                        mainPanel.removeAll();
                        detailPanel.goneAway();
                    }
                }
                // select another account
                headerPanel.selectPreviousAccount();
                // The header has already moved to the previous account; if it has none, the root
                // is shown. The account is removed from its parent only after the new panel is
                // shown.
                Account account2 = headerPanel.getSelectedAccount();
                if(account2 != null) {
                    accountSelected(account2);
                }
                else {
                    accountSelected(account.getRootAccount());
                }
                Account account3 = account.getParentAccount();
                //remove the Accnt
                account3.removeSubAccount(account, true);
            }
        }
        else {
            JOptionPane.showMessageDialog(this,
                                          moneydanceGUI.resources.getString(
                                              "cant_delete_nonempty_acct"),
                                          moneydanceGUI.resources.getString(
                "error"),
                                          JOptionPane.ERROR_MESSAGE);
        }
    }

    public void graphAccount(Account account) {
        // With no sub-accounts under the root an error is shown instead of opening a tool.
        if(rootAccount.getSubAccountCount() <= 0) {
            moneydanceGUI.showErrorMessage(moneydanceGUI.resources.getString(
                "nothing_to_graph"));
            return;
        }
        // The tool stays in graphers until grapherIsDone removes, hides and disposes of it.
        GraphTool graphTool = new GraphTool(moneydanceGUI, account, this);
        graphers.addElement(graphTool);
        graphTool.setVisible(true);
    }

    public void grapherIsDone(GraphTool graphTool) {
        graphers.removeElement(graphTool);
        graphTool.setVisible(false);
        graphTool.dispose();
    }

    public void reportOnAccount(Account account) {
        if(rootAccount.getSubAccountCount() <= 0) {
            moneydanceGUI.showErrorMessage(moneydanceGUI.resources.getString(
                "nothing_to_report"));
            return;
        }
        ReportTool reportTool = new ReportTool(moneydanceGUI, account, this);
        reporters.addElement(reportTool);
        reportTool.setVisible(true);
    }

    public void reporterIsDone(ReportTool reportTool) {
        reporters.removeElement(reportTool);
        reportTool.setVisible(false);
        reportTool.dispose();
    }

    /**
     * First of the two shutdown calls; the save question comes before any child panel is told it
     * is going away.
     */
    public void goingAway() {
        // ask if we should save data
        if(rootAccount.isUnsavedData() && moneydanceGUI.askQuestion(
            moneydanceGUI.resources.getString("save_changes"),
            moneydanceGUI.resources.getString("save_changes_question"))) {
            moneydanceGUI.saveCurrentAccount();
        }
        if(detailPanel != null) {
            detailPanel.goingAway();
        }
        if(headerPanel != null) {
            headerPanel.goingAway();
        }
    }

    public void goneAway() {
        // close open graphers and reporters
        // copies, as each window done is taken out of the Vector
        Enumeration e = ((Vector) graphers.clone()).elements();
        while(e.hasMoreElements()) {
            grapherIsDone( (GraphTool) e.nextElement());
        }
        Enumeration e2 = ((Vector) reporters.clone()).elements();
        while(e2.hasMoreElements()) {
            reporterIsDone( (ReportTool) e2.nextElement());
        }
        if(detailPanel != null) {
            detailPanel.goneAway();
        }
        if(headerPanel != null) {
            headerPanel.goneAway();
        }
    }

    public RootAccount getRootAccount() {
        return rootAccount;
    }

    public MoneydanceGUI getMoneydanceGUI() {
        return moneydanceGUI;
    }

    /**
     * Assumes each detail panel is a JPanel, as every panel built in accountSelected is.
     */
    public JPanel getDetailPanel() {
        return (JPanel) detailPanel;
    }

    /**
     * Keeps the account shown, so the next start shows it again.
     */
    public void saveWorkspace() {
        if(detailPanel != null) {
            Main.getMainController().getPreferences().setSetting("gui.selected_account",
                detailPanel.getAccount().getAccountNum());
        }
    }

    /**
     * A missing setting gives -1, and the header selection changes only when an account is found
     * for the stored number.
     */
    public void loadWorkspace() {
        Account account = rootAccount.getAccountById(
            Main.getMainController().getPreferences().getIntSetting("gui.selected_account", -1));
        if(account != null) {
            headerPanel.setSelectedAccount(account);
        }
    }

    private static Class rootAccountClass;

    private static Class bankAccountClass;

    private static Class investmentAccountClass;

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so the caching
     * expressions in accountSelected need no try block.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
     * Sorts the accounts before the header is built, and registers as the header's selection
     * listener before selecting the root, so the root's panel is shown first.
     */
    public AccountPanel(MoneydanceGUI moneydanceGUI,
                        RootAccount rootAccount) {
        this.moneydanceGUI = moneydanceGUI;
        this.rootAccount = rootAccount;
        setLayout(new BorderLayout());
        graphers = new Vector();
        reporters = new Vector();
        // presort accounts
        rootAccount.sortAccounts();
        // create the panels
        headerPanel = new AccountHeaderPanel(this.moneydanceGUI, rootAccount);
        headerPanel.addAccountSelectionListener(this);
        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        add(headerPanel, BorderLayout.NORTH);
        add(mainPanel, BorderLayout.CENTER);
        // make an initial selection
        accountSelected(rootAccount);
    }
}
