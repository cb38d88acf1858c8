/*
 * Builds an income and expense report over a date range. generateReport sums each account's
 * transaction amounts within the range, then runs computeTotalAmount over the whole account tree
 * twice, once for income and once for expense accounts. Each pass appends indented account rows,
 * plus OTHER and TOTAL rows where subaccounts contribute, and returns a total converted to the
 * base currency. Income is shown with its sign flipped, and the grand total is income minus
 * expense. Rows live in one Vector created by the constructor and cleared at the start of each
 * run.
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

public class IncomeExpenseReport extends Report {
    private MoneydanceGUI mdGUI;
    private RootAccount rootAccount;
    private CurrencyTable currencyTable;
    private String[] headerNames;
    private Vector rows;
    private char dec, com;
    /**
     * Localized suffixes appended to account names, for total rows and for a parent's own amount
     * when it also has subaccount rows.
     */
    private String TOTAL, OTHER;
    /**
     * Range of the last generateReport; both stay 0 until then, which getTitle2 treats as no
     * range.
     */
    private long beginDate, endDate;

    /**
     * Account names get weight 10 and each of the two amount columns 6.
     */
    public int getColumnWeight(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return 10;
            default:
                return 6;
        }
    }    
    
    public String getTitle1() {
        return mdGUI.getResources().getString("report_income_expenses");
    }

    public String getTitle2() {
        if (beginDate <= 0 || endDate <= 0) {
            // don't fail on this - just give an empty title and let the title1 shine through
            return "";
        } else {
            DateFormat dateFormat = Main.getMainController().getPreferences().getShortDateFormatter();
            return dateFormat.format(new Date(beginDate)) + " - " + dateFormat.format(new Date(endDate));
        }
    }
    
    public String getColumnName(int columnIndex) {
        // Out-of-range indexes give an empty name instead of an exception.
        if (columnIndex < 0 || headerNames == null || columnIndex >= headerNames.length) {
            return "";
        } else {
            return headerNames[columnIndex];
        }
    }
    
    public String[] getColumnNames() {
        return headerNames;
    }
    
    public int getColumnCount() {
        return headerNames.length;
    }
    
    public RecordRow getRow(int index) {
        return (RecordRow)rows.elementAt(index);
    }
    
    public int getRowCount() {
        return rows.size();
    }
    
    /**
     * No start balances are used: each account's entry starts at zero and gathers only
     * transactions dated from begDate through eDate, both inclusive.
     */
    public void generateReport(long begDate, long eDate) {
        beginDate = begDate;
        endDate = eDate;
        // Clearing first keeps a second run from appending to the rows of the previous one.
        rows.removeAllElements();
        Hashtable ht = new Hashtable();
        Transaction t;
        Enumeration at = rootAccount.getTransactionSet().getAllTransactions();
        while (at.hasMoreElements()) {
            t = (Transaction)at.nextElement();
            long tDate = t.getDate();
            if (tDate < begDate || tDate > eDate) continue;
            int srcID = t.getSourceAccountId();
            // Only ids above zero are accumulated; ids of 0 or below are ignored.
            if (srcID > 0) {
                Integer intSrc = new Integer(srcID);
                IEAccountData acctData = (IEAccountData)ht.get(intSrc);
                if (acctData == null) {
                    acctData = new IEAccountData();
                    ht.put(intSrc, acctData);
                    acctData.account = rootAccount.getAccountById(srcID);
                    acctData.amount = 0;
                }
                acctData.amount += t.getAmount(srcID);
            }
            int destID = t.getDestAccountId();
            if (destID > 0) {
                Integer intDest = new Integer(destID);
                IEAccountData acctData = (IEAccountData)ht.get(intDest);
                if (acctData == null) {
                    acctData = new IEAccountData();
                    ht.put(intDest, acctData);
                    acctData.account = rootAccount.getAccountById(destID);
                    acctData.amount = 0;
                }
                acctData.amount += t.getAmount(destID);
            }
        }
        // Both section totals come back converted into this base currency, so they can be
        // combined.
        CurrencyType currencyType = currencyTable.getBaseType();
        
        // income (account type 5)
        String incomeTitle = mdGUI.getResources().getString("acct_type5S");
        rows.addElement(getAcctTypeHeaderRow(incomeTitle));
        rows.addElement(RecordRow.BLANK_ROW);
        // Income is stored with the opposite sign to what is shown, so its total is negated for
        // display; a stored -1000 shows as 1000.
        long income = computeTotalAmount(rootAccount, currencyType, ht, 5);
        // Prefix, amount and suffix are joined with spaces and trimmed, so an empty prefix or
        // suffix leaves no stray space at either end.
        String incomeStr = currencyType.getPrefix() + ' ' + StringUtils.formatCurrency(-income, true, dec, com, currencyType.getDecimalPlaces()) + ' ' + currencyType.getSuffix();
        incomeStr = incomeStr.trim();
        rows.addElement(getAcctTypeTotalRow(incomeTitle + TOTAL, incomeStr));
        rows.addElement(RecordRow.BLANK_ROW);

        // expense (account type 4)
        String expenseTitle = mdGUI.getResources().getString("acct_type4S");
        rows.addElement(getAcctTypeHeaderRow(expenseTitle));
        rows.addElement(RecordRow.BLANK_ROW);
        long expense = computeTotalAmount(rootAccount, currencyTable.getBaseType(), ht, 4);
        String expenseStr = currencyType.getPrefix() + ' ' + StringUtils.formatCurrency(expense, true, dec, com, currencyType.getDecimalPlaces()) + ' ' + currencyType.getSuffix();
        expenseStr = expenseStr.trim();
        rows.addElement(getAcctTypeTotalRow(expenseTitle + TOTAL, expenseStr));
        // The grand total below is shown income minus expense: a stored income of -1000 and
        // expense of 400 give -(-1000) - 400 = 600.
        rows.addElement(RecordRow.BLANK_ROW);

        // total income/expense
        String totalStr = currencyType.getPrefix() + ' ' + StringUtils.formatCurrency(-income - expense, true, dec, com, currencyType.getDecimalPlaces()) + ' ' + currencyType.getSuffix();
        totalStr = totalStr.trim();
        rows.addElement(RecordRow.BLANK_ROW);
        rows.addElement(getGrandTotalRow(totalStr));
    }
    
    private RecordRow getGrandTotalRow(String totalStr) {
        // Three cells like the section rows, with the label and the grand total in the first two;
        // the third stays empty.
        RecordRow row = new RecordRow(new String[3], new byte[3], new byte[3], new byte[3], new byte[3]);
        row.labels[0] = mdGUI.getResources().getString("report_ie_total");
        row.labels[1] = totalStr;
        row.align[0] = 1;
        row.align[1] = 2;
        row.align[1] = 2;
        row.style[0] = 2;
        row.style[1] = 2;
        row.style[1] = 2;
        row.total[1] = 1;
        return row;
    }
    private RecordRow getAcctTypeTotalRow(String header, String subTotal) {
        CurrencyType currencyType = currencyTable.getBaseType();
        // Keeps the header's bold cells and alignment, puts the total in the middle column and
        // marks it as a total.
        RecordRow row = getAcctTypeHeaderRow(header); // re-use the header row layout
        row.labels[1] = subTotal;
        row.total[1] = 1;
        return row;
    }
    
    private RecordRow getAcctTypeHeaderRow(String header) {
        CurrencyType currencyType = currencyTable.getBaseType();
        RecordRow row = new RecordRow(new String[3], new byte[3], new byte[3], new byte[3], new byte[3]);
        row.labels[0] = header;
        row.style[0] = 2;
        row.style[1] = 2;
        row.style[2] = 2;
        row.align[0] = 1;
        row.align[1] = 2;
        row.align[2] = 2;
        return row;
    }

    /**
     * Used for an account's TOTAL row, which puts the combined amount in the third column, apart
     * from the single-account amounts in the middle one.
     */
    private RecordRow getAccountSubtotalRow(String header, String subTotal1, String subTotal2) {
        RecordRow row = new RecordRow(new String[3], new byte[3], new byte[3], new byte[3], new byte[3]);
        row.labels[0] = header;
        row.labels[1] = subTotal1;
        row.labels[2] = subTotal2;
        row.align[0] = 1;
        row.align[1] = 2;
        row.align[2] = 2;
        row.color[0] = 1;
        row.color[1] = 1;
        row.color[2] = 1;
        row.style[0] = 2;
        row.style[1] = 2;
        row.style[2] = 2;
        row.total[1] = 1;
        return row;
    }
    
    private RecordRow getAccountRow(String header, String entry) {
        // The fifth array is null, so no cell of this row is marked as a total.
        RecordRow row = new RecordRow(new String[3], new byte[3], new byte[3], new byte[3], null);
        row.labels[0] = header;
        row.labels[1] = entry;
        row.align[0] = 1;
        row.align[1] = 2;
        row.align[2] = 2;
        return row;
    }
    
    /**
     * Appends the rows for acct's subtree and returns acct's own amount plus all descendant
     * totals, converted into targetType. Only accounts whose type equals acctType contribute their
     * own amount, but accounts of other types are still walked so matching descendants are found.
     */
    private long computeTotalAmount(Account acct, CurrencyType targetType, Hashtable ht, int acctType) {
        String prefix;
        int acctNum = acct.getAccountNum();
        int thisAcctType = acct.getAccountType();
        IEAccountData acctData = (IEAccountData)ht.get(new Integer(acctNum));
        CurrencyType currencyType = currencyTable.getCurrencyType(acct.getCurrencyType());
        
        // Accounts with no transactions in the range have no entry and count as zero.
        if (acctData == null) {
            acctData = new IEAccountData();
            acctData.account = acct;
            acctData.amount = 0;
        }
        
        long amount = 0;
        if (thisAcctType == acctType) {
            amount = acctData.amount;
        }
        // A zero own amount suppresses both the account's single row and its OTHER row.
        boolean noSubTotalFlag = (amount == 0);
        // get total for this acct
            prefix = "";
            int sign = 1;
            // The sign only changes displayed strings; the returned amount keeps its stored sign.
            if (acctType == 5) {
                // income amounts are displayed with the opposite sign
                sign = -1;
            }
        String amountStr = currencyType.getPrefix() + ' ' + StringUtils.formatCurrency(amount * sign, true, dec, com, currencyType.getDecimalPlaces()) + currencyType.getSuffix();
        amountStr = amountStr.trim();
        // Built now but added only once the subaccounts have run, since where it goes depends on
        // whether they produced rows.
        RecordRow acctSubtotalRow = getAccountRow(prefix + "   " + acct.getIndentedAccountName(), amountStr);
        
        // get total for sub-accts
            int currNumRows = rows.size();
            // Subaccount totals come back converted into this account's currency, which is passed
            // down as their targetType, before being summed.
            for (int i=0; i<acct.getSubAccountCount(); i++) {
                long subTotal = computeTotalAmount(acct.getSubAccount(i), currencyType, ht, acctType);
                amount += subTotal;
            }
        // account type 0 is the root account
        if (thisAcctType != 0) {
            // The row count taken before the recursion is compared here; any growth means a
            // descendant produced rows, and that count marks where this account's heading goes
            // ahead of them.
            boolean subordinatesAdded = (rows.size() != currNumRows);
            // True when this account's own type is the one being reported.
            boolean rowsAdded = (acctType == thisAcctType);

            amountStr = (currencyType.getPrefix() + ' ' + StringUtils.formatCurrency(amount * sign, true, dec, com, currencyType.getDecimalPlaces()) + ' ' + currencyType.getSuffix()).trim();
            // With descendant rows the account becomes a group: a plain name row is inserted
            // before them, an OTHER row with its own amount follows them if nonzero, and a TOTAL
            // row closes the group. Example: expense account Auto with 30 and subaccount Fuel with
            // 70 yields Auto, Fuel 70, Auto OTHER 30, Auto TOTAL 100.
            if (subordinatesAdded) {
                if (!noSubTotalFlag && rowsAdded) {
                    rows.addElement(getAccountRow(prefix + "   " + acct.getIndentedAccountName() + OTHER, acctSubtotalRow.labels[1]));
                }
                // add a 'plain' row (no total) first
                rows.insertElementAt(getAccountRow(prefix + "   " + acct.getIndentedAccountName(), ""), currNumRows);
                // now add a 'total' row
                    // this is a simple addition to the rows Vector - no costly insert() is necessary
                    rows.addElement(getAccountSubtotalRow(prefix + "   " + acct.getIndentedAccountName() + TOTAL, "", amountStr));
            } else {
                // Without descendant rows, a matching account with a nonzero amount gets one row;
                // the saved count equals the current size here, so the insert appends.
                if (rowsAdded && !noSubTotalFlag) {
                    rows.insertElementAt(acctSubtotalRow, currNumRows);
                }
            }
        }
        // Converted last so the caller can add it to amounts already in its own currency; for the
        // root, generateReport passes the base currency.
        amount = currencyTable.convertValue(amount, currencyType, targetType);
        return amount;
    }
    
    
    public IncomeExpenseReport(MoneydanceGUI mdGUI, RootAccount rootAccount) {
        this.mdGUI = mdGUI;
        this.rootAccount = rootAccount;
        this.currencyTable = rootAccount.getCurrencyTable();
        TOTAL = mdGUI.getResources().getString("report_total_suffix");
        OTHER = mdGUI.getResources().getString("report_other_suffix");
        dec = Main.getMainController().getPreferences().getDecimalChar();
        com = (dec == ',' ? '.' : ',');
        rows = new Vector();
        headerNames = new String[] {mdGUI.getResources().getString("table_column_account"), "", ""};
    }
    
    /**
     * Running total of one account's in-range transaction amounts, kept per account id.
     */
    class IEAccountData {
        Account account = null;
        long amount = 0;
    }
}
