/*
 * Turns the body of a version-5 data stream, read after FileUtils has checked the header and
 * version int, into a RootAccount holding the whole account tree, its transactions and its
 * reminders. readAccountsFromFile walks the sections in a fixed sequence: currencies, the account
 * tree in depth-first order, a counted transaction list, and a reminder list that may be absent at
 * end of stream. Records have no length prefixes, so each read must match the written layout byte
 * for byte. The single DataInputStream is supplied by the caller, shared by all methods, and left
 * open here.
 */
package com.welvevia.apps.moneydance.model.io;

import com.welvevia.apps.moneydance.controller.StatusMonitor;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.BankAccount;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.BasicReminder;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.model.ExpenseAccount;
import com.welvevia.apps.moneydance.model.IncomeAccount;
import com.welvevia.apps.moneydance.model.InvestmentAccount;
import com.welvevia.apps.moneydance.model.Reminder;
import com.welvevia.apps.moneydance.model.ReminderSet;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.model.SplitTransaction;
import com.welvevia.apps.moneydance.model.Transaction;
import com.welvevia.apps.moneydance.model.TransactionReminder;
import com.welvevia.apps.moneydance.model.TransactionSet;

import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Hashtable;

public class MDV5DataReader implements DataReader {

    /**
     * Chosen by FileUtils when the int after the header equals this value.
     */
    public static final int VERSION = 5;
    private DataInputStream inputStream;
    
    public MDV5DataReader(DataInputStream input) {
        // The stream is expected to sit right after the version number.
        inputStream = input;
    }

    /**
     * @return Read accounts from a file and return the root account.
     *
     * @param statusMonitor to update with progress
     */
    public RootAccount readAccountsFromFile(StatusMonitor statusMonitor) throws Exception {

        // The table must exist before the root is built, because the RootAccount constructor
        // receives it.
        CurrencyTable tempCurrencies = readCurrencies(inputStream);
        // The root record is read with a null parent; a first record whose letter is not 'r' makes
        // the cast throw ClassCastException.
        RootAccount root = (RootAccount) readAccount(null, inputStream, tempCurrencies);
        readTransactions(root, inputStream);
        readReminders(root, inputStream);
        return root;
    }

    private CurrencyTable readCurrencies(DataInputStream input) throws Exception {
        // The count is stored as a long. When it is zero, no base type is set and the table stays
        // as constructed.
        long currencyCount = input.readLong();
        CurrencyTable currencies = new CurrencyTable();
        for(int i = 0; i < currencyCount; i++) {
            String id = input.readUTF();
            String name = input.readUTF();
            double rate = input.readDouble();
            int decimalPlaces = input.readInt();
            String prefix = input.readUTF();
            String suffix = input.readUTF();
            String decimalSeparator = input.readUTF();
            CurrencyType currency = new CurrencyType(id, name, rate, decimalPlaces, prefix, suffix, decimalSeparator);

            // Index 0 becomes the base type; with four records, the other three are added as
            // ordinary currency types.
            if(i == 0) {
                currencies.setBaseType(currency);
            }
            else {
                currencies.addCurrencyType(currency);
            }
        }

        return currencies;
    }

    private Account readAccount(Account parent, DataInputStream input, CurrencyTable tempCurrencies) throws Exception {
        // One UTF-16 char read as two bytes selects which account class is built below.
        char type = input.readChar();
        String accountName = input.readUTF();
        int accountNumber = input.readInt();
        String debtAccountId = input.readUTF();
        // Every account record stores an opening balance at this position, but only bank and
        // investment accounts receive it; other types must still read it to keep the stream
        // aligned.
        long openingBalance = input.readLong();
        int propertyCount = input.readInt();
        // When a tag repeats, Hashtable.put replaces the earlier value, so the last pair read
        // wins.
        Hashtable properties = new Hashtable();
        for(int i = 0; i < propertyCount; i++) {
            String tag = input.readUTF();
            String arg = input.readUTF();
            properties.put(tag, arg);
        }

        Account account = null;

        if(type == 'r') {
            account = new RootAccount(accountName, debtAccountId, tempCurrencies, properties);
        }
        else if(type == 'b') {
            account = new BankAccount(accountName, accountNumber, debtAccountId, properties, null, parent, openingBalance);
        }
        else if(type == 'e') {
            account = new ExpenseAccount(accountName, accountNumber, debtAccountId, properties, null, parent);
        }
        else if(type == 'i') {
            account = new IncomeAccount(accountName, accountNumber, debtAccountId, properties, null, parent);
        }
        else if(type == 'v') {
            account = new InvestmentAccount(accountName, accountNumber, debtAccountId, properties, null, parent, openingBalance);
        }
        else {
            // An unrecognised letter aborts the whole read with this message.
            throw new Exception("Invalid account type: " + type);
        }

        // Child records follow immediately, recursively. A root with one child that itself has one
        // child reads as: root fields, 1, child fields, 1, grandchild fields, 0.
        int childCount = input.readInt();
        for(int i = 0; i < childCount; i++) {
            Account child = readAccount(account, input, tempCurrencies);
            account.addSubAccount(child);
        }
        return account;
    }

    private void readReminders(RootAccount root, DataInputStream input) throws Exception {
        //if we reach the end of the file, then
        //there must be no reminders to read in

        long numReminders = 0;
        // Reaching end of stream here is taken to mean no reminders, and numReminders stays 0; an
        // end of stream part-way through a reminder is not caught.
        try {
            numReminders = input.readLong();
        }
        catch(EOFException e) {
            //no more data to read, ignore
        }

        ReminderSet reminderSet = root.getReminderSet();
        for(long i = 0; i < numReminders; i++) {
            Reminder r = readReminder(input);
            reminderSet.addReminder(r);
        }
    }

    private Reminder readReminder(DataInputStream input) throws Exception {

        // Both reminder kinds share the leading fields through the boolean; type 0 ends in an
        // embedded transaction and type 1 in a text string.
        int type = input.readInt();
        long id = input.readLong();
        String name = input.readUTF();
        long nextDueDate = input.readLong();
        long matchDate = input.readLong();
        long startDate = input.readLong();
        // Counts precede array elements; zero yields an empty array, and a negative count throws
        // NegativeArraySizeException.
        int[] recurrence = new int[input.readInt()];
        for(int i = 0; i < recurrence.length; i++) {
            recurrence[i] = input.readInt();
        }

        int occurrences = input.readInt();

        int[] lastIntervalInput = new int[input.readInt()];
        for(int i = 0; i < lastIntervalInput.length; i++) {
            lastIntervalInput[i] = input.readInt();
        }

        int occurancesSoFar = input.readInt();
        boolean onlyRemindOnceAmonth = input.readBoolean();
        if(type == 0) {
            // The embedded record begins with its own transaction type; a type of 1 yields null,
            // which the cast passes, leaving the reminder without a transaction.
            BankTransaction tempTran = (BankTransaction)readTransaction(input);
            return new TransactionReminder(id,
                                           name,
                                           nextDueDate,
                                           matchDate,
                                           startDate,
                                           recurrence,
                                           occurrences,
                                           lastIntervalInput,
                                           occurancesSoFar,
                                           onlyRemindOnceAmonth,
                                           tempTran);
        }
        else if(type == 1) {
            String text = input.readUTF();
            return new BasicReminder(id,
                                     name,
                                     nextDueDate,
                                     matchDate,
                                     startDate,
                                     recurrence,
                                     occurrences,
                                     lastIntervalInput,
                                     occurancesSoFar,
                                     onlyRemindOnceAmonth,
                                     text);
        }
        else {
            // Any reminder type other than 0 or 1 ends the read.
            throw new Exception("Invalid reminder type: " + type);
        }
    }

    private void readTransactions(RootAccount root, DataInputStream input) throws Exception {
        long transactionCount = input.readLong();
        TransactionSet transactions = root.getTransactionSet();
        for(long i = 0; i < transactionCount; i++) {
            Transaction transaction = readTransaction(input);

            // Null results stand for type-1 entries and are skipped, so the set can end up smaller
            // than transactionCount.
            if(transaction != null) {
                transactions.addTransaction(transaction);
            }
        }
    }

    private Transaction readTransaction(DataInputStream input) throws Exception {

        // Type 1 consumes no further bytes, so its stored entry must consist of the type int alone
        // for the next entry to line up.
        int type = input.readInt();
        if(type == 0) {
            return readBankTransaction(input);
        }
        else if(type == 1) {
            //type 1 transactions are not read, just return null
            return null;
        }
        else {
            throw new Exception("Invalid transaction type: " + type);
        }
    }

    private BankTransaction readBankTransaction(DataInputStream input) throws Exception {
        // Reads follow the stored field order, which differs from the constructor's parameter
        // order; see the rate below.
        long id = input.readLong();
        int sourceAccountId = input.readInt();
        int destAccountId = input.readInt();
        String description = input.readUTF();
        char destClearedStatus = input.readChar();
        char sourceClearedStatus = input.readChar();
        long amount = input.readLong();
        long date = input.readLong();
        long dateEntered = input.readLong();
        long taxableDate = input.readLong();
        String checkNumber = input.readUTF();
        String memo = input.readUTF();
        // The rate is stored last in the record even though the constructor takes it fourth.
        double rate = input.readDouble();
        // The parameter after checkNumber gets null because the record carries no value for it.
        BankTransaction transaction = new BankTransaction(id,
                                                          sourceAccountId,
                                                          destAccountId,
                                                          rate,
                                                          description,
                                                          amount,
                                                          date,
                                                          dateEntered,
                                                          taxableDate,
                                                          destClearedStatus,
                                                          sourceClearedStatus,
                                                          checkNumber, null,
                                                          memo);
        // Splits are stored right after their transaction, each with a fixed six-field layout.
        int splitCount = input.readInt();
        for(int i = 0; i < splitCount; i++) {
            readSplit(input, transaction);
        }

        return transaction;
    }

    private void readSplit(DataInputStream input, BankTransaction parent) throws Exception {
        long id = input.readLong();
        int sourceAccountId = input.readInt();
        double rate = input.readDouble();
        String description = input.readUTF();
        long amount = input.readLong();
        char sourceClearedStatus = input.readChar();

        // The split takes its date from the parent transaction, since none is stored, and holds
        // the parent as back-reference before being added to it.
        parent.addSplit(new SplitTransaction(id, sourceAccountId, rate, description, amount, parent.getDate(), sourceClearedStatus, parent));
    }
}
