package com.welvevia.apps.moneydance.model.io;

import com.welvevia.apps.moneydance.controller.StatusMonitor;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.BasicReminder;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.model.Reminder;
import com.welvevia.apps.moneydance.model.ReminderSet;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.model.SplitTransaction;
import com.welvevia.apps.moneydance.model.Transaction;
import com.welvevia.apps.moneydance.model.TransactionReminder;
import com.welvevia.apps.moneydance.model.TransactionSet;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;

public class MDV5DataWriter implements DataWriter {
    public static final int VERSION = 5;
    
	/** where to write to */
	private File accountFile;
	
	/** write out all account information to specified file */
	public void writeAccountsToFile(RootAccount rootAcct, StatusMonitor statusMonitor) throws Exception {
		// Every field below is positional with no delimiters, so the write order must match the
		// reader field for field; reordering or adding a field breaks older files.
		DataOutputStream out = new DataOutputStream(new FileOutputStream(accountFile));

		// write out magic string and version number
		out.writeUTF("MoNeYdAnCe DaTaStReAm");
		// The magic string and version let a reader reject other files and choose this format
		// before reading anything else.
		out.writeInt(VERSION);

		statusMonitor.setStatus("Writing account info...");

        // get sync lock before writing out 
		synchronized (rootAcct) {
			// write out currency table
			writeCurrencies(rootAcct, out);

			// write out root account, which will recursively dump all subaccounts
			writeAccount(rootAcct, out);

			statusMonitor.setStatus("Writing transaction info...");
			// write out all transactions
			writeTransactions(rootAcct, out);
			
			statusMonitor.setStatus("Writing reminders");
			// write out all reminders
			writeReminders(rootAcct, out);
		}

		// close output file
		out.close();
	}

	/** write out all the currencies defined in the currency table */
	private void writeCurrencies(RootAccount rootAcct, DataOutputStream out) throws Exception {
		CurrencyTable ct = rootAcct.getCurrencyTable();
        // get lock on stuff we modify
		synchronized (ct) {
			//first, write out number of currencies
			long numCurrencies = ct.getCurrencyCount();
			out.writeLong(numCurrencies);

			// then write out base currency
			long count = 0; // verify we write out the same number as claimed
			CurrencyType baseType = ct.getBaseType();
			writeCurrency(baseType, out);
			count++;

			// now write out the rest
			Enumeration iterator = ct.getAllValues();
			while (iterator.hasMoreElements()) {
				CurrencyType currType = (CurrencyType) iterator.nextElement();

				// skip the base currency, it was already written above
				if (!currType.getID().equals(baseType.getID()))
					writeCurrency(currType, out);

				// The count rises for every enumerated entry, including the base currency that was
				// skipped for writing.
				count++;
			}

			// pad with dummy currencies if fewer were written than the count claims
			while (count < numCurrencies) {
				// just write some dummy info
				CurrencyType junkCurrency = new CurrencyType("???", "???", 1.0,
						0, "", "", "");
				writeCurrency(junkCurrency, out);
				count++;
			}
		}
	}

	/** write the info for a single currency */
	private void writeCurrency(CurrencyType type, DataOutputStream out) throws Exception {
		// writeUTF throws on a null string and on text longer than 65535 encoded bytes, so every
		// string getter here must return a value within that limit.
		out.writeUTF(type.getID());
		out.writeUTF(type.getName());
		out.writeDouble(type.getRawRate());
		out.writeInt(type.getDecimalPlaces());
		out.writeUTF(type.getPrefix());
		out.writeUTF(type.getSuffix());
		out.writeUTF(type.getTickerSymbol());
	}

	/** write account data out *including* all subaccounts recursively */
	private void writeAccount(Account acct, DataOutputStream out) throws Exception {
        // get lock on stuff we be editin'
		synchronized (acct) {
			// first write out type of account
			if (acct.getAccountType() == Account.ACCOUNT_TYPE_ROOT)
				out.writeChar('r');
			else if (acct.getAccountType() == Account.ACCOUNT_TYPE_EXPENSE)
				out.writeChar('e');
			else if (acct.getAccountType() == Account.ACCOUNT_TYPE_INCOME)
				out.writeChar('i');
			else if (acct.getAccountType() == Account.ACCOUNT_TYPE_CREDIT_CARD)
				out.writeChar('c');
			else if (acct.getAccountType() == Account.ACCOUNT_TYPE_BANK)
				out.writeChar('b');
			else if (acct.getAccountType() == Account.ACCOUNT_TYPE_INVESTMENT)
				out.writeChar('v');
			else {
				// Unknown types are still written as '?' so the record layout stays intact and the
				// rest of the file can be read.
				System.err.println("Got unidentified account: " + acct
						+ " acct type=" + acct.getAccountType());
				out.writeChar('?');
			}

			// write out name
			out.writeUTF(acct.getAccountName());

			// then write out account number
			out.writeInt(acct.getAccountNum());

			// write out type of currency used for this account
			out.writeUTF(acct.getCurrencyType());

			// write out starting balance
			out.writeLong(acct.getStartBalance());

			// then write out all the parameters we defined
			int numParams = acct.getParameterCount();
			// Counts always precede their items so the reader knows how many entries follow.
			out.writeInt(numParams);
			int paramCount = 0;
			Enumeration iter = acct.getParameterKeys();
			while (iter.hasMoreElements()) {
				String param = (String) iter.nextElement();
				out.writeUTF(param);
				out.writeUTF(acct.getParameter(param));
				paramCount++;
			}

			// pad with empty parameters if fewer were written than the count claims
			while (paramCount < numParams) {
				out.writeUTF("");
				out.writeUTF("");
				paramCount++;
			}

			// then write out subaccounts
			int numSubAccounts = acct.getSubAccountCount();
			// Subaccounts are written depth-first, each followed by its own subtree, so nesting is
			// recovered from the counts alone.
			out.writeInt(numSubAccounts);
			for (int i = 0; i < numSubAccounts; i++)
				writeAccount(acct.getSubAccount(i), out);
		}

	}

	/** write out all reminders */
	private void writeReminders(RootAccount rootAcct, DataOutputStream out) throws Exception {
		ReminderSet reminderSet = rootAcct.getReminderSet();

		// get lock on stuff we muck with
		synchronized (reminderSet) {
			// The reminder count must match the number of reminders enumerated, since no padding
			// is done here.
			out.writeLong(reminderSet.getReminderCount());
			
			for (Enumeration e = reminderSet.getAllReminders(); e.hasMoreElements();)
				writeReminder((Reminder) e.nextElement(), out);

		}
	}

	/** write out a reminder... handles both transaction and basic reminders */
	private void writeReminder(Reminder reminder, DataOutputStream out) throws Exception {
		// get sync lock on what can be altered...
		synchronized (reminder) {
			int reminderType = reminder.getReminderType();
			out.writeInt(reminderType);

			out.writeLong(reminder.getId());
			out.writeUTF(reminder.getDescription());
			out.writeLong(reminder.getInitialDate());
			out.writeLong(reminder.getDateAcknowledged());
			out.writeLong(reminder.getLastDate());

			// these arrays may be null, so write null ones as empty
			
			// write out number of days
			int[] repeatWeeklyDays = reminder.getRepeatWeeklyDays();
			// A null array is written as length 0, so a reader cannot tell null from empty.
			if (repeatWeeklyDays == null)
				repeatWeeklyDays = new int[0];

			// Each array is written as its length followed by one int per element, e.g. {2, 4}
			// becomes 2, 2, 4.
			out.writeInt(repeatWeeklyDays.length);
			for (int i = 0; i < repeatWeeklyDays.length; i++)
				out.writeInt(repeatWeeklyDays[i]);

			out.writeInt(reminder.getRepeatWeeklyModifier());

			// write out number of days
			int[] repeatMonthly = reminder.getRepeatMonthly();
			if (repeatMonthly == null)
				repeatMonthly = new int[0];
			
			out.writeInt(repeatMonthly.length);
			for (int i = 0; i < repeatMonthly.length; i++)
				out.writeInt(repeatMonthly[i]);

			out.writeInt(reminder.getRepeatDaily());
			out.writeBoolean(reminder.getRepeatYearly());

			// write out the subclass-specific stuff
			if (reminderType == 1) {
				out.writeUTF(((BasicReminder) reminder).getMemo());
			} else if (reminderType == 0) {
				// write out transaction associated with this reminder
				TransactionReminder tranReminder = (TransactionReminder) reminder;
				Transaction t = tranReminder.getTransaction();
				writeTransaction(t, out);
			} else
				throw new Exception("Invalid reminder type: " + reminderType);
		}
	}

	/** write out the set of all transactions */
	private void writeTransactions(RootAccount rootAcct, DataOutputStream out) throws Exception {
		// get sync lock
		TransactionSet tranList = rootAcct.getTransactionSet();
		synchronized (tranList) {
			// As with reminders, the transaction count is trusted to match the enumeration with no
			// padding.
			out.writeLong(tranList.getTransactionCount());

			for (Enumeration iter = tranList.getAllTransactions(); iter
					.hasMoreElements();) {
				writeTransaction((Transaction) iter.nextElement(), out);
			}
		}
	}

	/** writes out a single transaction */
	private void writeTransaction(Transaction t, DataOutputStream out) throws Exception {
		if (t instanceof BankTransaction) {
			// Tag 0 is followed by the full bank transaction body; tag 1 is written alone with no
			// body, so a reader must not expect further fields after it.
			out.writeInt(0);
			writeBankTransaction((BankTransaction) t, out);
		} else
			out.writeInt(1);
	}

	/** writes out a single bank transaction */
	private void writeBankTransaction(BankTransaction t, DataOutputStream out) throws Exception {
		// first, write out the id of the transaction
		out.writeLong(t.getId());

		// next, write out the source and dest account ids
		out.writeInt(t.getSourceAccountId());
		out.writeInt(t.getDestAccountId());

		// next, write out the description
		out.writeUTF(t.getDescription());

		// next, write out clearing data
		out.writeChar(t.getDestClearedStatus());
		out.writeChar(t.getSourceClearedStatus());

		// next, write out the amount of the transaction
		out.writeLong(t.getAmount());

		// next, write out dates
		out.writeLong(t.getDate());
		out.writeLong(t.getDateEntered());
		out.writeLong(t.getTaxableDate());

		// next, write out misc. params
		out.writeUTF(t.getCheckNumber());
		out.writeUTF(t.getMemo());

		// next, write out rate
		out.writeDouble(t.getRate());

		// finally, write out splits, if any
		synchronized (t) {
			// The count and the splits are read under the transaction's lock so the number written
			// matches the splits that follow.
			int numSplits = t.getSplitCount();
			out.writeInt(numSplits);
			for (int i = 0; i < numSplits; i++)
				writeSplitTransaction(t.getSplit(i), out);
		}
	}

	/** write out a single split for a bank transaction */
	private void writeSplitTransaction(SplitTransaction s, DataOutputStream out) throws Exception {
		out.writeLong(s.getId());
		out.writeInt(s.getSourceAccountId());
		out.writeDouble(s.getRate());
		out.writeUTF(s.getDescription());
		out.writeLong(s.getAmount());
		out.writeChar(s.getSourceClearedStatus());
	}

    public MDV5DataWriter(File accountFile) {
        this.accountFile = accountFile;
    }
}
