package com.welvevia.apps.moneydance.model.io;

import com.welvevia.apps.moneydance.model.Account;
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
 * writes the currencies, accounts and transactions to a tab delimited file.
 */
public class TabDelDataWriter {
    private RootAccount rootAccount;
    private CurrencyTable currencyTable;
    private File file;

    /**
     * This table is indexed directly by getAccountType(), so only type codes 0 to 5 can be
     * written. Any other code throws ArrayIndexOutOfBoundsException.
     */
    private final String[] accountTypes = {"ROOT", "BANK", "INVESTMENT", "CREDIT CARD", "EXPENSE", "INCOME"};

    private DateFormat shortDateFormat, longDateFormat;

    /**
     * writes all of the entries to the supplied output stream.
     *
     * @throws Exception like IOException
     */
    public void writeAllAccounts() throws Exception {
        FileWriter writer = new FileWriter(file);

        writeCurrencyHeader(writer);
        CurrencyType baseCurrency = currencyTable.getBaseType();
        // The base currency is always written first, with its rate relative to itself. The
        // identity check below keeps it from being written a second time.
        writeCurrencyLine(writer, baseCurrency, baseCurrency);
        for (Enumeration it = currencyTable.getAllValues(); it.hasMoreElements();) {
            CurrencyType currency = (CurrencyType)it.nextElement();
            if (currency == baseCurrency) {
                continue;
            }
            writeCurrencyLine(writer, currency, baseCurrency);
        }

        // A blank line separates the currency, account and transaction sections.
        writer.write("\n");
        writeAccountHeader(writer);
        writeAccount(rootAccount, writer);

        writer.write("\n");
        writeTransactionHeader(writer);
        for (Enumeration it = rootAccount.getTransactionSet().getAllTransactions(); it.hasMoreElements();) {
            Transaction tx = (Transaction)it.nextElement();
            // Split transactions are skipped here because writeTransaction writes them as
            // continuation rows under their parent.
            if (tx instanceof SplitTransaction) {
                // split transactions are written along with their parent transaction
            } else {
                // Every transaction that is not a split is assumed to be a BankTransaction; any
                // other type fails this cast.
                writeTransaction(writer, (BankTransaction)tx);
            }
        }

        writer.close();
    }

    /**
     * writes the header for the section of the file that contains the
     * currency information.
     */
    private void writeCurrencyHeader(Writer writer) throws Exception {
        writeField(writer, "#Currency ID");
        writeField(writer, "Currency Name");
        writeField(writer, "Rate");
        writeField(writer, "Decimal Places");
        writeField(writer, "Ticker Symbol");
        writeField(writer, "Prefix");
        writeField(writer, "Suffix");
        writer.write("\n");
    }

    /**
     * writes the header for the section of the file that contains the
     * account information.
     */
    private void writeAccountHeader(Writer writer) throws Exception {
        writeField(writer, "#Account#");
        writeField(writer, "Parent Account#");
        writeField(writer, "Account Name");
        writeField(writer, "Account Type");
        writeField(writer, "Currency");
        writeField(writer, "Start Balance");
        writer.write("\n");
    }

    /**
     * writes the header for the section of the file that contains the
     * transation information.
     */
    private void writeTransactionHeader(Writer writer) throws Exception {
        // The "#" prefix marks the header row. It is written without a trailing tab so it joins
        // the first field name, which keeps the columns aligned with the data rows.
        writer.write("#");
        writeField(writer, "Date");
        writeField(writer, "Tax Date");
        writeField(writer, "Date Entered");
        writeField(writer, "Check Number");
        writeField(writer, "Memo");
        writeField(writer, "Credit Status");
        writeField(writer, "Credit Account");
        writeField(writer, "Split Count");
        writeField(writer, "Payee/Description");
        writeField(writer, "Amount");
        writeField(writer, "Rate");
        writeField(writer, "Debit Account");
        writeField(writer, "Debit Status");
        writer.write("\n");
    }

    /**
     * writes the information about the given currency type.
     *
     * @param writer       where to write the data.
     * @param currency     what will be written.
     * @param baseCurrency all currencies are compared to this one when writing the rate.
     * @see #writeCurrencyHeader
     */
    private void writeCurrencyLine(Writer writer, CurrencyType currency, CurrencyType baseCurrency) throws Exception {
        writeField(writer, currency.getID());
        writeField(writer, currency.getName());
        writeField(writer, currency.getXRelativeRate(baseCurrency));
        writeField(writer, currency.getDecimalPlaces());
        writeField(writer, currency.getTickerSymbol());
        writeField(writer, currency.getPrefix());
        writeField(writer, currency.getSuffix());
        writer.write("\n");
    }

    /**
     * writes the information about the given account and all other child
     * accounts to the given output stream.
     *
     * @param account what will be written.
     * @param writer  where to write the data.
     * @see #writeAccountHeader
     */
    private void writeAccount(Account account, FileWriter writer) throws Exception {

        writeAccountLine(account, writer);

        for (int i = 0; i < account.getSubAccountCount(); i++) {
            Account tmpAccount = account.getSubAccount(i);
            writeAccount(tmpAccount, writer);
        }
    }

    /**
     * writes a field with an encoded time stamp plus a tab character.
     *
     * @param writer     where to write the data.
     * @param time       when the event occured.
     * @param isDateTime indicates if the date and time will be written or just the date.
     */
    private void writeField(Writer writer, long time, boolean isDateTime) throws Exception {
        if (isDateTime) {
            // Every field ends with a tab, so each line has a trailing tab before its newline.
            writer.write(StringUtils.encode(longDateFormat.format(new Date(time))) + '\t');
        } else {
            writer.write(StringUtils.encode(shortDateFormat.format(new Date(time))) + '\t');
        }
    }

    /**
     * writes a field with an encoded integer data type plus a tab character
     *
     * @param writer what will write the data.
     * @param value  the field value that will be written.
     */
    private void writeField(Writer writer, int value) throws Exception {

        writer.write(StringUtils.encode(String.valueOf(value)) + '\t');
    }

    /**
     * writes a field with an encoded double data type plus a tab character
     *
     * @param writer what will write the data.
     * @param value  the field value that will be written.
     */
    private void writeField(Writer writer, double value) throws Exception {

        writer.write(StringUtils.encode(String.valueOf(value)) + '\t');
    }

    /**
     * writes a field with an encoded object plus a tab character.
     * the object is converted to a string.
     *
     * @param writer what will write the data.
     * @param value  the field value that will be written.
     */
    private void writeField(Writer writer, Object value) throws Exception {

        writer.write(StringUtils.encode(String.valueOf(value)) + '\t');
    }

    /**
     * writes a field with an encoded character plus a tab character.
     * all characters are converted to strings.
     *
     * @param writer what will write the data.
     * @param value  the field value that will be written.
     */
    private void writeField(Writer writer, char value) throws Exception {

        writer.write(StringUtils.encode(String.valueOf(value)) + '\t');
    }

    /**
     * writes all the information about the given account to the same line
     * in the output stream. this line is tab delimited.
     *
     * @param account what will be written.
     * @param writer  where to write the data.
     */
    private void writeAccountLine(Account account, Writer writer) throws Exception {

        writeField(writer, account.getAccountNum());
        // The root has no parent and is written with parent number -1. Every other account is
        // assumed to have a non-null parent.
        if (account != rootAccount) {
            writeField(writer, account.getParentAccount().getAccountNum());
        } else {
            // This call resolves to the int overload, so it is written as "-1".
            writeField(writer, -1);
        }
        writeField(writer, account.getAccountName());
        writeField(writer, accountTypes[account.getAccountType()]);
        writeField(writer, account.getCurrencyType());
        CurrencyType type = currencyTable.getCurrencyType(account.getCurrencyType());
        // The start balance is written unconverted, in the account's own currency and with that
        // currency's decimal places.
        writeField(writer, StringUtils.formatCurrency(account.getStartBalance(), false, '.', ',', type.getDecimalPlaces()));
        writer.write("\n");
    }

    /**
     * writes a transaction to the output stream.  this is tab delimmitted.
     *
     * @param writer what will be written to.
     * @param tx     the transaction that will be written.
     */
    private void writeTransaction(Writer writer, BankTransaction tx) throws Exception {
        writeField(writer, tx.getDate(), false);
        writeField(writer, tx.getTaxableDate(), false);
        writeField(writer, tx.getDateEntered(), false);
        writeField(writer, tx.getCheckNumber());
        writeField(writer, tx.getMemo());
        writeField(writer, tx.getDestClearedStatus());
        writeField(writer, tx.getDestAccountId());
        writeField(writer, tx.getSplitCount());
        writeField(writer, tx.getDescription());

        // The amount is formatted with the destination account's currency. That currency is also
        // the reference currency for the rates written below.
        Account account = rootAccount.getAccountById(tx.getDestAccountId());
        CurrencyType currency = currencyTable.getCurrencyType(account.getCurrencyType());
        writeField(writer, StringUtils.formatCurrency(tx.getAmount(), false, '.', ',', currency.getDecimalPlaces()));
        // When there are splits, the parent row ends after Amount. Each split then gets its own
        // row with nine "-" placeholders, so its Amount, Rate, Debit Account and Debit Status line
        // up under the header columns.
        if (tx.getSplitCount() > 0) {
            writer.write("\n");
            for (int i = 0; i < tx.getSplitCount(); i++) {
                Transaction splitTx = tx.getSplit(i);
                account = rootAccount.getAccountById(splitTx.getSourceAccountId());
                CurrencyType splitTxCurrency = currencyTable.getCurrencyType(account.getCurrencyType());
                writeField(writer, "-");
                writeField(writer, "-");
                writeField(writer, "-");
                writeField(writer, "-");
                writeField(writer, "-");
                writeField(writer, "-");
                writeField(writer, "-");
                writeField(writer, "-");
                writeField(writer, "-");
                // Split amounts use the parent's destination currency decimal places, not the
                // split account's own.
                writeField(writer, StringUtils.formatCurrency(splitTx.getAmount(), false, '.', ',', currency.getDecimalPlaces()));
                writeField(writer, currencyTable.getRate(currency, splitTxCurrency));
                writeField(writer, account.getAccountNum());
                writeField(writer, splitTx.getSourceClearedStatus());
                writer.write("\n");
            }
        } else {
            // With no splits, Rate, Debit Account and Debit Status continue on the parent row,
            // taken from the source account.
            account = rootAccount.getAccountById(tx.getSourceAccountId());

            CurrencyType accountCurrency = currencyTable.getCurrencyType(account.getCurrencyType());
            writeField(writer, currencyTable.getRate(currency, accountCurrency));
            writeField(writer, account.getAccountNum());
            writeField(writer, tx.getSourceClearedStatus());
            writer.write("\n");
        }
    }

    /**
     * sets up the file handle so it can be written to later.
     *
     * @param theAccount where to start traversing the tree when
     *                   searching for accounts.
     * @param theFile    where to write the data.
     */
    public TabDelDataWriter(RootAccount theAccount, File theFile) {
        file = theFile;
        rootAccount = theAccount;
        currencyTable = rootAccount.getCurrencyTable();

        shortDateFormat = new SimpleDateFormat("MM/dd/yyyy");
        // The long format keeps time down to milliseconds and is only used when isDateTime is
        // true. Every call in this class passes false.
        longDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss:SSS");
    }
}
