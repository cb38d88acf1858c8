/*
 * Serializes a root account and everything under it into a binary file as one fixed-order stream:
 * a header string and format version, then currencies, the account tree, the transaction set and
 * the reminder set. Each collection is preceded by a count, so a reader must consume fields in
 * exactly the order written here. The status monitor gets a progress message before the sections
 * are written. Each section is written while holding the lock of the model object it reads, nested
 * inside the root account's lock.
 */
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

public class MDV4DataWriter implements DataWriter {
  /**
   * Written right after the header string so a reader can pick the matching layout.
   */
  private static final int VERSION = 4;
  private File accountFile;
  
  /**
   * Only stores the target; the file is not opened until writeAccountsToFile runs.
   */
  public MDV4DataWriter(File f) {
    this.accountFile = f;
  }
  
  public void writeAccountsToFile(RootAccount root_account, StatusMonitor sr) throws Exception {
    // FileOutputStream creates the file or truncates an existing one, so the previous contents are
    // gone once this line runs.
    DataOutputStream dos = new DataOutputStream(new FileOutputStream(accountFile));
    dos.writeUTF("MoNeYdAnCe DaTaStReAm");
    dos.writeInt(VERSION);
    sr.setStatus("Writing account info...");
    // Holding the root account's lock across all four sections keeps the tree from changing
    // between them; the helper methods take further locks on the tables, accounts and reminders
    // they walk.
    synchronized(root_account) {
      writeCurrencies(root_account, dos);
      writeAccount(root_account, dos);
      
      sr.setStatus("Writing transaction info...");
      writeTransactions(root_account, dos);
      sr.setStatus("Writing reminders");
      writeReminders(root_account, dos);
    }
    dos.close();
  }
  
  private final void writeCurrencies(RootAccount root_account, DataOutputStream dos) throws Exception {
    CurrencyTable ctbl = root_account.getCurrencyTable();
    synchronized(ctbl) {
      // The count goes out before any record because the reader uses it to know how many currency
      // records follow.
      long scount = ctbl.getCurrencyCount();
      dos.writeLong(scount);
      long icount = 0;
      
      /** ensure that the BaseType appears first, otherwise we don't know how to process currencies we encounter first next time through the file */
      CurrencyType base_type = ctbl.getBaseType();
      // Written before the enumeration so the base currency is always the first record after the
      // count.
      writeCurrency(base_type, dos);
      icount++;
      Enumeration en = ctbl.getAllValues();
      while (en.hasMoreElements()) {
        CurrencyType curr = (CurrencyType)en.nextElement();
        /** don't want to write the base type twice */
        if (!curr.getID().equals(base_type.getID()))
          writeCurrency(curr, dos);
        icount++;
      }
      /** pad with placeholder currencies up to the count written above */
      while (icount++ < scount) {
        // Placeholder record with rate 1.0, zero decimal places and empty prefix, suffix and
        // ticker, so the stream still holds as many records as the count says.
        CurrencyType curr = new CurrencyType("???", "???", 1.0, 0, "", "", "");
        writeCurrency(curr, dos);
      }
    }
  }
  
  /**
   * Seven fields per currency in fixed order; writeUTF throws on a null string or on one longer
   * than 65535 encoded bytes, which aborts the whole file write.
   */
  private final void writeCurrency(CurrencyType curr, DataOutputStream dos) throws Exception {
    dos.writeUTF(curr.getID());
    dos.writeUTF(curr.getName());
    dos.writeDouble(curr.getRawRate());
    dos.writeInt(curr.getDecimalPlaces());
    dos.writeUTF(curr.getPrefix());
    dos.writeUTF(curr.getSuffix());
    dos.writeUTF(curr.getTickerSymbol());
  }
  
  /**
   * Writes accounts in pre-order: the account's own record, then its subaccount count, then each
   * subaccount recursively, so the reader rebuilds the tree from counts alone.
   */
  private final void writeAccount(Account acct, DataOutputStream dos) throws Exception {
    synchronized(acct) {
      /** one-character type code per account type */
      if (acct.getAccountType() == Account.ACCOUNT_TYPE_ROOT)
        dos.writeChar('r');
      else if (acct.getAccountType() == Account.ACCOUNT_TYPE_EXPENSE) 
        dos.writeChar('e');
      else if (acct.getAccountType() == Account.ACCOUNT_TYPE_INCOME) 
        dos.writeChar('i');
      else if (acct.getAccountType() == Account.ACCOUNT_TYPE_CREDIT_CARD) 
        dos.writeChar('c');
      else if (acct.getAccountType() == Account.ACCOUNT_TYPE_BANK) 
        dos.writeChar('b');
      else if (acct.getAccountType() == Account.ACCOUNT_TYPE_INVESTMENT) 
        dos.writeChar('v');
      else {
        System.err.println("Got unidentified account: " + acct + " acct type=" + acct.getAccountType());
        // Unknown types still get a one-character code so the fields that follow stay aligned.
        dos.writeChar('?');
      }
      dos.writeUTF(acct.getAccountName());
      dos.writeInt(acct.getAccountNum());
      // The account's currency is stored as its id string, matching the ids written in the
      // currency section.
      dos.writeUTF(acct.getCurrencyType());
      // Example: a count of 3 with only 2 keys enumerated writes two real pairs and then one pair
      // of empty strings from the loop below.
      int param_count = acct.getParameterCount();
      dos.writeInt(param_count);
      int pcntr = 0;
      Enumeration en = acct.getParameterKeys();
      while (en.hasMoreElements()) {
        String nxt_key = (String)en.nextElement();
        dos.writeUTF(nxt_key);
        dos.writeUTF(acct.getParameter(nxt_key));
        pcntr++;
      }
      for (; pcntr < param_count; pcntr++) {
        /** pad with empty pairs if fewer parameters were written than the count above */
        dos.writeUTF("");
        dos.writeUTF("");
      }
      int subacct_count = acct.getSubAccountCount();
      dos.writeInt(subacct_count);
      for (int i = 0; i < subacct_count; i++) {
        Account subacct = acct.getSubAccount(i);
        writeAccount(subacct, dos);
      }
    }
  }
  
  private final void writeReminders(RootAccount root_account, DataOutputStream dos) throws Exception {
    ReminderSet rset = root_account.getReminderSet();
    synchronized(rset) {
      // The count is written first and then one record per enumerated reminder.
      dos.writeLong(rset.getReminderCount());
      Enumeration e = rset.getAllReminders();
      while (e.hasMoreElements())
        writeReminder((Reminder)e.nextElement(), dos);
    }
  }
  
  private final void writeReminder(Reminder r, DataOutputStream dos) throws Exception {
    synchronized(r) {
      int rem_type = r.getReminderType();
      // The type goes first so the reader knows which tail, transaction or memo, ends this record.
      dos.writeInt(rem_type);
      dos.writeLong(r.getId());
      dos.writeUTF(r.getDescription());
      dos.writeLong(r.getInitialDate());
      dos.writeLong(r.getDateAcknowledged());
      dos.writeLong(r.getLastDate());

      int[] daysInWeek = r.getRepeatWeeklyDays();
      // A null array is written as length 0, so the reader always finds a length field here.
      if (daysInWeek == null) daysInWeek = new int[0];
      dos.writeInt(daysInWeek.length);
      for(int i=0; i < daysInWeek.length; i++) dos.writeInt(daysInWeek[i]);

      int modifier = r.getRepeatWeeklyModifier();
      dos.writeInt(modifier);

      int[] daysInMonth = r.getRepeatMonthly();
      if (daysInMonth == null) daysInMonth = new int[0];
      dos.writeInt(daysInMonth.length);
      for(int i=0; i < daysInMonth.length; i++) dos.writeInt(daysInMonth[i]);

      int numDays = r.getRepeatDaily();
      dos.writeInt(numDays);

      boolean yearly = r.getRepeatYearly();
      dos.writeBoolean(yearly);

      /** 0 = transaction reminder, 1 = basic reminder */
      if (rem_type == 0) 
        writeTransaction(((TransactionReminder)r).getTransaction(), dos);
      else if (rem_type == 1)
        dos.writeUTF(((BasicReminder)r).getMemo());
      else {
        // Any other type aborts the write; the exception propagates out of writeAccountsToFile.
        throw new Exception("Invalid reminder type: " + rem_type);
      }
    } 
  }
  
  private final void writeTransactions(RootAccount root_account, DataOutputStream dos) throws Exception {
    TransactionSet tran_set = root_account.getTransactionSet();
    synchronized(tran_set) {
      // Each transaction in the set is written through writeTransaction, the same path used for
      // transaction reminders.
      dos.writeLong(tran_set.getTransactionCount());
      Enumeration e = tran_set.getAllTransactions();
      while (e.hasMoreElements())
        writeTransaction((Transaction)e.nextElement(), dos);
    }
  }
  
  private final void writeTransaction(Transaction tran, DataOutputStream dos) throws Exception {
    /** 0 = bank transaction, 1 = anything else */
    if (tran instanceof BankTransaction) {
      // A bank transaction is the marker 0 followed by its full field list.
      dos.writeInt(0);
      writeBankTransaction((BankTransaction)tran, dos);
    } else
      dos.writeInt(1);
  }
  
  private final void writeBankTransaction(BankTransaction btr, DataOutputStream dos) throws Exception {
    // Field order: id, source and destination account ids, description, destination then source
    // cleared status, amount, three dates, check number, memo, rate, then splits.
    dos.writeLong(btr.getId());

      dos.writeInt(btr.getSourceAccountId());
      dos.writeInt(btr.getDestAccountId());
      dos.writeUTF(btr.getDescription());
      dos.writeChar(btr.getDestClearedStatus());
      dos.writeChar(btr.getSourceClearedStatus());
    dos.writeLong(btr.getAmount());
    dos.writeLong(btr.getDate());
    dos.writeLong(btr.getDateEntered());
    dos.writeLong(btr.getTaxableDate());
    dos.writeUTF(btr.getCheckNumber());
    
    dos.writeUTF(btr.getMemo());
    dos.writeDouble(btr.getRate());
    // Locking the transaction keeps the split count and the splits read in the loop consistent.
    synchronized(btr) {
      int num_splits = btr.getSplitCount();
      dos.writeInt(num_splits);
      for (int i = 0; i < num_splits; i++)
        writeSplitTransaction(btr.getSplit(i), dos);
    }
  }
  
  /**
   * Each split writes id, source account id, rate, description, amount and source cleared status,
   * in that order.
   */
  private final void writeSplitTransaction(SplitTransaction str, DataOutputStream dos) throws Exception {
      dos.writeLong(str.getId());
      dos.writeInt(str.getSourceAccountId());
      dos.writeDouble(str.getRate());
      dos.writeUTF(str.getDescription());
      dos.writeLong(str.getAmount());
      dos.writeChar(str.getSourceClearedStatus());
  }
}
