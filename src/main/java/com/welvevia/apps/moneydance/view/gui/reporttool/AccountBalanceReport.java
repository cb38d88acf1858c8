/*
 * Builds a two-column balance report. generateReport totals each account's start balance plus its
 * transactions up to an end date. It then walks the account tree from the root, emitting one row
 * per listed account. Each listed account with subaccounts is followed by a subtotal row, and the
 * root ends with a total row. Amounts are converted into the requested currency while rows are
 * built. The rows, headers and second title are held in fields read by the Report accessors, so
 * generateReport must run before getRow or getRowCount.
 */
package com.welvevia.apps.moneydance.view.gui.reporttool;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.model.Transaction;
import com.welvevia.apps.moneydance.view.gui.MoneydanceGUI;
import com.welvevia.util.StringUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AccountBalanceReport extends Report {
    private MoneydanceGUI mdGUI;
    private RootAccount rootAccount;
    private CurrencyTable currencyTable;
    private String[] headers;
    /**
     * Created only by generateReport, so getRow and getRowCount need a generated report first;
     * each run replaces the previous rows.
     */
    private Vector rows;
    private char dec, com;
    private DateFormat dateFormat;
    private CurrencyType currencyType;
    private int numDecimals;
    private String currencyPrefix, currencySuffix;
    private String title2 = ""; // initialize to a non-null value
    
    public String getTitle1() {
        return mdGUI.getResources().getString("report_balances");
    }

    public String getTitle2() {
        return title2;
    }
    
    public RecordRow getRow(int index) {
        return (RecordRow)rows.elementAt(index);
    }
    
    public int getRowCount() {
        return rows.size();
    }
    
    public String getColumnName(int columnIndex) {
        return headers[columnIndex];
    }
    
    public int getColumnCount() {
        return headers.length;
    }
    
    /**
     * Account names get weight 20 and every other column 5, so with the two columns here names get
     * four times the weight of amounts.
     */
    public int getColumnWeight(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return 20;
            default:
                return 5;
        }
    }
    
    
    /**
     * Accumulates balances per account id: the first time an id appears, its entry starts at the
     * account's start balance, then every transaction dated on or before endDate adds its amount
     * for that account. For example, start balance 100 with transactions of +50 and -20 ends at
     * 130.
     */
    public void generateReport(long endDate, CurrencyType currencyType, boolean includeNonRegisterAccts) {
        title2 = mdGUI.getResources().getString("as_of") + ": " + dateFormat.format(new Date(endDate));
        numDecimals = currencyType.getDecimalPlaces();
        currencyPrefix = currencyType.getPrefix();
        currencySuffix = currencyType.getSuffix();
        Hashtable ht = new Hashtable();
        rows = new Vector();
        Enumeration at = rootAccount.getTransactionSet().getAllTransactions();
        while (at.hasMoreElements()) {
            Transaction t = (Transaction)at.nextElement();
            if (t.getDate() > endDate) continue;
            int destID = t.getDestAccountId();
            int srcID = t.getSourceAccountId();
            Account dest = rootAccount.getAccountById(destID);
            Account src = rootAccount.getAccountById(srcID);
            Integer intDest = new Integer(destID);
            AccountData acctData = (AccountData)ht.get(intDest);
            if (acctData == null) {
                acctData = new AccountData();
                // Negative ids start at zero; the start balance is only read for ids of 0 or
                // above.
                if (destID >= 0) acctData.amount = dest.getStartBalance();
                acctData.account = dest;
                ht.put(intDest, acctData);
            }
            // Each transaction updates both its destination and its source entry, each with the
            // amount the transaction gives for that id.
            acctData.amount += t.getAmount(destID);
            Integer intSrc = new Integer(srcID);
            acctData = (AccountData)ht.get(intSrc);
            if (acctData == null) {
                acctData = new AccountData();
                if (srcID >= 0) acctData.amount = src.getStartBalance();
                acctData.account = src;
                ht.put(intSrc, acctData);
            }
            acctData.amount += t.getAmount(srcID);
        }
        // Entries in ht are still in each account's own currency; the tree walk converts them as
        // it builds rows.
        addSubAccounts(rootAccount, ht, currencyType, includeNonRegisterAccts);
    }
    
    /**
     * Returns the sum, in targetType, of every listed descendant of acct, not including acct's own
     * balance, which its caller adds. Each listed subaccount gets its row before its own
     * subaccounts' rows, giving a depth-first tree with subtotals after children. A filtered-out
     * subaccount is skipped along with its whole subtree.
     */
    private long addSubAccounts(Account acct, Hashtable ht, CurrencyType targetType, boolean includeNonRegisterAccts) {
        // The lock on each account on the path from the root is held while its subaccounts are
        // walked.
        synchronized (acct) {
            boolean found = false;
            long subtotal = 0;
            for (int i = 0; i < acct.getSubAccountCount(); i++) {
                // Set for any subaccount, even one filtered out below, so an account whose
                // subaccounts are all filtered still gets a subtotal row of zero.
                found = true;
                Account subAcct = acct.getSubAccount(i);
                if (includeNonRegisterAccts || subAcct.isRegisterAccount()) {
                    // Accounts with no transactions up to the end date have no entry and fall back
                    // to their start balance.
                    AccountData acctData = (AccountData)ht.get(new Integer(subAcct.getAccountNum()));
                    if (acctData == null) {
                        acctData = new AccountData();
                        acctData.account = subAcct;
                        acctData.amount = subAcct.getStartBalance();
                    }
                    CurrencyType thisSubAcctCurrencyType = currencyTable.getCurrencyType(acctData.account.getCurrencyType());
                    // Overwrites the stored amount with its converted value; ht is rebuilt on each
                    // generateReport, so each entry is converted once.
                    acctData.amount = currencyTable.convertValue(acctData.amount, thisSubAcctCurrencyType, targetType);
                    subtotal += acctData.amount;
                    rows.addElement(getAccountRow(acctData));
                    // The recursive result is already in targetType, so it is added directly.
                    subtotal += addSubAccounts(subAcct, ht, targetType, includeNonRegisterAccts);
                }
            }
            if (found) {
                // The root's closing row is the grand total of all listed accounts; other accounts
                // are labelled with their full account name.
                String totalMsg;
                // account type 0 is the root account
                if (acct.getAccountType() == Account.ACCOUNT_TYPE_ROOT) {
                    totalMsg = mdGUI.getResources().getString("report_total");
                } else {
                    totalMsg = mdGUI.getResources().getString("report_subtotal_for") + ": " + acct.getFullAccountName();
                }
                rows.addElement(getSubtotalRow(totalMsg, subtotal));
            }
            return subtotal;
        }
    }

    private RecordRow getAccountRow(AccountData acctData) {
        RecordRow row = new RecordRow(new String[2], new byte[2], new byte[2], new byte[2], new byte[2]);
        row.labels[0] = acctData.account.getIndentedAccountName();
        row.labels[1] = StringUtils.formatCurrency(acctData.amount, true, dec, com, numDecimals);
        row.align[0] = 1;
        row.align[1] = 2;
        row.color[0] = 1;
        // Negative balances get color code 2 and all others 1.
        row.color[1] = (acctData.amount < 0? (byte) 2 : (byte) 1);
        row.style[0] = 1;
        row.style[1] = 1;
        return row;
    }

    private RecordRow getSubtotalRow(String label, long subtotal) {
        RecordRow row = new RecordRow(new String[2], new byte[2], new byte[2], new byte[2], new byte[2]);
        row.labels[0] = label;
        row.labels[1] = StringUtils.formatCurrency(subtotal, true, dec, com, numDecimals);
        row.align[0] = 1;
        row.align[1] = 2;
        row.color[0] = 1;
        row.color[1] = (subtotal < 0? (byte) 2 : (byte) 1);
        row.style[0] = 2;
        row.style[1] = 2;
        // Marks the amount cell as a total; account rows leave this at 0.
        row.total[1] = 1;
        return row;
    }

    public AccountBalanceReport(MoneydanceGUI mdGUI, RootAccount rootAccount) {
        this.mdGUI = mdGUI;
        this.rootAccount = rootAccount;
        this.currencyTable = rootAccount.getCurrencyTable();
        dec = Main.getMainController().getPreferences().getDecimalChar();
        // Example: a decimal character of '.' gives ',' for grouping, and ',' gives '.'; any other
        // decimal character also gets ','.
        com = (dec == ',' ? '.' : ',');
        dateFormat = Main.getMainController().getPreferences().getShortDateFormatter();
        headers = new String[] {mdGUI.getResources().getString("table_column_account"), mdGUI.getResources().getString("table_column_amount")};
    }
    
    /**
     * Pairs an account with its running balance while a report is built.
     */
    class AccountData {
        Account account;
        long amount = 0;
    }
}
