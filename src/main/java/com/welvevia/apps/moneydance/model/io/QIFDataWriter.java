package com.welvevia.apps.moneydance.model.io;

import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.BankAccount;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.model.SplitTransaction;
import com.welvevia.apps.moneydance.model.Transaction;
import com.welvevia.util.StringUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

/**
 * writes all of the data in the account table to a QIF file.
 */
public class QIFDataWriter {
    /**
     * reference to the root account.  root account aggregates all of the
     * other accounts.
     */
    private RootAccount rootAccount;

    /**
     * file where the data will be stored.
     */
    private File qifFile;

    private CurrencyType currency = null;
    private CurrencyTable currencyTable = null;


    private DateFormat shortDateFormat, longDateFormat;

    /**
     * does that actual writing to the file.
     *
     * @throws Exception like IOException
     */
    public void writeAllAccounts() throws Exception {
        FileWriter writer = new FileWriter(qifFile);
        writer.write("!Type:Class" + "\n");
        writer.write("N" + rootAccount.getAccountName() + "\n");
        writer.write("D" + rootAccount.getAccountName() + "\n");
        writer.write("^" + "\n");
        writer.write("!Type:Cat" + "\n");
        for (int i = 0; i < rootAccount.getSubAccountCount(); i++) {
            Account acct = rootAccount.getSubAccount(i);
            if (!acct.isRegisterAccount()) {
                writeAccountInfo(writer, acct, false, true);
            }
        }
        // Between this line and the Clear line, each "!Account" record only lists the account and
        // is not followed by a transaction block.
        writer.write("!Option:AutoSwitch" + "\n");
        for (int i = 0; i < rootAccount.getSubAccountCount(); i++) {
            Account acct = rootAccount.getSubAccount(i);
            if (acct.isRegisterAccount()) {
                writeAccountInfo(writer, acct, false, false);
            }
        }
        // From here on each "!Account" record is followed by its own "!Type:" block of
        // transactions, so traverse is true.
        writer.write("!Clear:AutoSwitch" + "\n");
        for (int i = 0; i < rootAccount.getSubAccountCount(); i++) {
            Account acct = rootAccount.getSubAccount(i);
            if (acct.isRegisterAccount()) {
                writeAccountInfo(writer, acct, true, false);
            }
        }
        // The writer is only closed when every write succeeds; an exception thrown earlier leaves
        // the file open.
        writer.close();
    }

    /**
     * writes one account, with its subaccounts, as writeAllAccounts writes each.
     *
     * @throws Exception like IOException
     */
    public void writeAccount(Account account) throws Exception {
        FileWriter writer = new FileWriter(qifFile);
        if (!account.isRegisterAccount()) {
            writer.write("!Type:Cat" + "\n");
        }
        writeAccountInfo(writer, account, account.isRegisterAccount(), !account.isRegisterAccount());
        writer.close();
    }

    /**
     * writes the given account and all of its subaccounts to the qif file.
     *
     * @param writer     where to write the data
     * @param account    what to write
     * @param traverse   if true, also writes the transactions of each account
     * @param isCategory if true, the account is written as a category
     * @throws Exception like IOException
     */
    private void writeAccountInfo(Writer writer, Account account, boolean traverse, boolean isCategory) throws Exception {

        // Categories share the single "!Type:Cat" header written by the caller, so only real
        // accounts get their own "!Account" marker.
        if (!isCategory) {
            writer.write("!Account" + "\n");

        }
        writer.write("N" + account.getFullAccountName() + "\n");
        if (account instanceof BankAccount) {

            writer.write("D" + ((BankAccount)account).getBankName() + "\n");

        }else{
            writer.write("D" + account.getFullAccountName() + "\n");
        }

        String type = "";
        // The account types map to QIF type names here. A credit card account, and any other
        // type, falls to the default and is exported as Bank.
        switch (account.getAccountType()) {

            case Account.ACCOUNT_TYPE_BANK:
                type = "Bank";
                writer.write("TBank" + "\n");
                break;

            case Account.ACCOUNT_TYPE_INVESTMENT:
                type = "Invst";
                writer.write("TInvst" + "\n");
                break;

            case Account.ACCOUNT_TYPE_EXPENSE:
                type = "Expense";
                writer.write("E" + "\n");
                break;

            case Account.ACCOUNT_TYPE_INCOME:
                type = "Income";
                writer.write("I" + "\n");
                break;
            // The type string is reused in the "!Type:" header below, so it must match whichever T
            // line is written for the account.
            default:
                writer.write("TBank" + "\n");
                type = "Bank";
                break;
        }

        writer.write("^" + "\n");

        if (traverse) {

            //write each transaction that is related to this account
            int acctNum = account.getAccountNum();
            writer.write("!Type:" + type + "\n");
            // A nonzero start balance becomes a synthetic opening transaction dated at epoch 0, so
            // it sorts before every real transaction. It is converted to the export currency in
            // the same way as the other amounts.
            if(account.getStartBalance() != 0){
                writer.write("D" + shortDateFormat.format(new Date(0)) + "\n");
                CurrencyType originalCurrency = currencyTable.getCurrencyType(account.getCurrencyType());
                writer.write("T" + StringUtils.formatCurrency(currencyTable.convertValue(account.getStartBalance(), originalCurrency, currency),false, '.',',',currency.getDecimalPlaces()) + "\n");
                writer.write("CX" + "\n");
                writer.write("N" + "\n");
                writer.write("POpening Balance" + "\n");
                writer.write("M" + "\n");
                writer.write("L[Start Balance]" + "\n");
                writer.write("^" + "\n");
            }
            // Every transaction in the whole set is scanned once per account, so export time grows
            // with accounts times transactions.
            for (Enumeration it = rootAccount.getTransactionSet().getAllTransactions();
                 it.hasMoreElements();) {

                Transaction tx = (Transaction)it.nextElement();
                // Only transactions that touch this account are written. Whether splits count is
                // decided by the containsTransaction flags.
                if (!account.containsTransaction(tx, false, true)) {
                    continue;
                }

                if (tx instanceof BankTransaction) {

                    writeBankTransaction(writer, (BankTransaction)tx, account);
                } else if (tx instanceof SplitTransaction) {
                    writeBankTransaction(writer, (SplitTransaction)tx, account);

                } else {
                    // Unknown transaction types are reported and skipped instead of aborting the
                    // export.
                    System.err.println("unknown transaction type: " + tx.getClass());
                }
            }
        }

        //recursively write each sub account
        for (int i = 0; i < account.getSubAccountCount(); i++) {

            Account tmpAccount = account.getSubAccount(i);
            writeAccountInfo(writer, tmpAccount, traverse, isCategory);
        }
    }

    /**
     * writes a bank transaction to the qif file.
     *
     * @param writer  where to write the data
     * @param tx      the transaction that will be written
     * @param account the account that this belongs to
     * @throws Exception like IOException
     */
    private void writeBankTransaction(Writer writer, BankTransaction tx, Account account) throws Exception {
        CurrencyType originalCurrency = currencyTable.getCurrencyType(account.getCurrencyType());
        // Dates are formatted in the default time zone with MM/dd/yyyy. For example, 0 becomes
        // 01/01/1970 in UTC or 12/31/1969 in western zones.
        writer.write("D" + shortDateFormat.format(new Date(tx.getDate())) + "\n");
        // The total is converted from the account's own currency to the export currency and
        // printed with the export currency's decimal places.
        writer.write("T" + StringUtils.formatCurrency(currencyTable.convertValue(tx.getAmount(account.getAccountNum()), originalCurrency, currency),false, '.',',',currency.getDecimalPlaces()) + "\n");
        writer.write("C" + tx.getClearedStatus(account.getAccountNum()) + "\n");
        writer.write("N" + tx.getCheckNumber() + "\n");
        writer.write("P" + tx.getDescription() + "\n");
        writer.write("M" + StringUtils.encode(tx.getMemo()) + "\n");
        int destAccountId = tx.getAccountId(account.getAccountNum());
        // A negative destination id marks a split parent, so one S/E/$ group is written per split
        // instead of a single L line.
        if (destAccountId < 0) {
            for(int i=0;i<tx.getSplitCount();i++){
                Transaction splitTx = tx.getSplit(i);
                Account splitAcct = rootAccount.getAccountById(splitTx.getSourceAccountId());
                String fullAcctName1 = splitAcct.getFullAccountName();
                if(splitAcct.isRegisterAccount()){
                    // Square brackets tell QIF readers this is a transfer to another account
                    // rather than a category.
                    fullAcctName1 = "[" + fullAcctName1 + "]";
                }
                writer.write("S" + fullAcctName1 + "\n");
                writer.write("E" + splitTx.getDescription() + "\n");
                writer.write("$" + StringUtils.formatCurrency(currencyTable.convertValue(splitTx.getAmount(), originalCurrency, currency), false, '.',',',currency.getDecimalPlaces()) + "\n");
            }
        } else {
            Account destAccount = rootAccount.getAccountById(destAccountId);
            String fullAcctName = destAccount.getFullAccountName();
            if(destAccount.isRegisterAccount()){
                fullAcctName = "[" + fullAcctName + "]";
            }
            writer.write("L" + fullAcctName + "\n");
        }
        writer.write("^" + "\n");
    }

    /**
     * writes a split transaction to the qif file.
     *
     * @param writer  where to write the data
     * @param tx      the transaction that will be written
     * @param account the account that this belongs to
     * @throws Exception like IOException
     */
    private void writeBankTransaction(Writer writer, SplitTransaction tx, Account account) throws Exception {
        CurrencyType originalCurrency = currencyTable.getCurrencyType(account.getCurrencyType());
        writer.write("D" + shortDateFormat.format(new Date(tx.getDate())) + "\n");
        writer.write("T" + StringUtils.formatCurrency(currencyTable.convertValue(tx.getAmount(account.getAccountNum()), originalCurrency, currency),false, '.',',',currency.getDecimalPlaces()) + "\n");
        writer.write("C" + tx.getClearedStatus(account.getAccountNum()) + "\n");
        writer.write("P" + tx.getDescription() + "\n");
        // A split's other side is its parent's destination account.
        int destAccountId = tx.getAccountId(account.getAccountNum());
        // Negative ids mean there is no destination, so no L line is written and the entry has no
        // category.
        if (destAccountId >= 0) {
            Account destAccount = rootAccount.getAccountById(destAccountId);
            String fullAcctName = destAccount.getFullAccountName();
            if(destAccount.isRegisterAccount()){
                fullAcctName = "[" + fullAcctName + "]";
            }
            writer.write("L" + fullAcctName + "\n");
        }
        writer.write("^" + "\n");
    }

    /**
     * sets up the file handle so it can be written to later.
     *
     * @param theAccount  where to start traversing the tree when
     *                    searching for accounts.
     * @param theFile     where to write the data.
     * @param theCurrency the currency that amounts are converted to.
     */
    public QIFDataWriter(RootAccount theAccount, File theFile, CurrencyType theCurrency) {
        qifFile = theFile;
        rootAccount = theAccount;
        currency = theCurrency;
        currencyTable = rootAccount.getCurrencyTable();

        shortDateFormat = new SimpleDateFormat("MM/dd/yyyy");
        // This format is not used by this class; only the short date format appears in the output.
        longDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss:SSS");
    }
}
