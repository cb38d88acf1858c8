/*
 * Presents one account's transactions as a Swing list model. The constructor copies from the root
 * account's transaction set each transaction the account contains and the show flags allow,
 * quicksorts them by one of ten orders, and subscribes to that set. Later add, modify and remove
 * events keep the vector sorted: a transaction is inserted at its sorted position, or moved when
 * its neighbours no longer bracket it, and list-model events are fired for the changed rows. Each
 * change ends in recalcBalances, which walks the ordered vector to total four balances and then
 * notifies the AccountInfoListeners. The subscription lasts until disconnect is called.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.AccountUtil;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.model.Transaction;
import com.welvevia.apps.moneydance.model.TransactionListener;
import com.welvevia.apps.moneydance.model.TransactionSet;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractListModel;

public class AccountTransactionSet extends AbstractListModel implements TransactionListener {
  /**
   * Cached Class of BankTransaction. It is loaded by name on the first autoCompleteDescription
   * call and, being static, is shared by every instance.
   */
  private static Class bankTransactionClass = null;
  
  /**
   * Sort-order codes. sortTransactions(int) accepts only values from DATE through CHECKNUM, so a
   * new order must keep its code inside that range or the range check must change with it.
   */
  public static final int DATE = 0;
  public static final int DATE_ENTERED = 1;
  public static final int DESCRIPTION = 2;
  public static final int AMOUNT = 3;
  public static final int STATUS = 4;
  public static final int ACCOUNT = 5;
  public static final int DATE_THEN_STATUS = 6;
  public static final int DATE_THEN_AMOUNT = 7;
  public static final int DATE_THEN_CHECKNUM = 8;
  public static final int CHECKNUM = 9;
  
  /**
   * The current order. Constructors leave it at DATE unless a valid sortBy is passed, and
   * insertSortedTransaction and isTransactionSorted read it on every incremental change.
   */
  private int sortedBy = DATE;
  
  private RootAccount rootAccount;
  /**
   * Number of account, passed to per-transaction getters such as getAmount and getClearedStatus so
   * that they answer for this account's side of each transaction.
   */
  private int accountID;
  private DateFormat shortDateFormat;
  private NumberFormat currencyFormat;
  private ResourceBundle resources;
  private Account account;
  /**
   * The visible transactions in sortedBy order, and also the ListModel rows, so every insert or
   * removal here is paired with a fire call.
   */
  private Vector currentTransactions;
  private Vector accountInfoListeners;
  private Vector tableListeners;
  /**
   * Totals recomputed from scratch by recalcBalances and never adjusted incrementally; they stay
   * zero until the constructor's first recalculation.
   */
  private long balance = 0, clearedBalance = 0, reconcilingBalance = 0, currentBalance = 0;
  private String[] tableColumnNames;
  
  
  private boolean showReconciled = true;
  private boolean showDebits = true;
  private boolean showCredits = true;
  /**
   * Set from the account type in the constructor; when true, recalcBalances negates every amount
   * before summing.
   */
  private boolean isIncomeAccount = false;
  
  /**
   * Unregisters from the root transaction set that the constructor subscribed to; without this
   * call the set keeps delivering add, modify and remove events to this model.
   */
  public void disconnect() {
    rootAccount.getTransactionSet().removeTransactionListener(this);
  }
  
  /**
   * A transaction is shown only if the account contains it and it passes all three filters.
   * Positive amounts count as credits and zero or negative amounts as debits, so a zero amount is
   * hidden when showDebits is false. Cleared status 'X' is the one that showReconciled hides.
   */
  private final boolean isTransactionVisible(Transaction tran) {
    // We default to showing all transactions
    if (!account.containsTransaction(tran, false, true))
      return false;
    if (showCredits == false && tran.getAmount(accountID) > 0)
      return false;
    if (showDebits == false && tran.getAmount(accountID) <= 0)
      return false;
    if (showReconciled == false && tran.getClearedStatus(accountID) == 'X')
      return false;
    return true;
  }
  
  public Enumeration getAllTransactions() {
    return currentTransactions.elements();
  }
    
  /**
   * Re-sorts the whole vector with the static quicksort, then recomputes the balances and notifies
   * info listeners. An out-of-range code returns without changing anything. On an empty list the
   * contents-changed range is 0 to -1.
   */
  public synchronized void sortTransactions(int sortby) {
    if (sortby < DATE || sortby > CHECKNUM)
      return;
    sortedBy = sortby;
    synchronized (this) {
      sortTransactions(currentTransactions, sortedBy, accountID, rootAccount);
      recalcBalances();
    };
    fireContentsChanged(this, 0, currentTransactions.size()-1);
  }
  
  // ListModel size
  public int getSize() {
    return currentTransactions.size();
  }
  
  public long getBalance() {
    return balance;
  }
  
  /**
   * The balance of the transactions dated up to the end of today.
   */
  public long getCurrentBalance() {
    return currentBalance;
  }
  
  public long getClearedBalance() {
    return clearedBalance;
  }
  
  public long getReconcilingBalance() {
    return reconcilingBalance;
  }
  
  public int getTransactionIndex(Transaction tran) {
    return currentTransactions.indexOf(tran);
  }
  
  public String getNextCheckNumber() {
    return account.getNextCheckNumber();
  }
  
  public int getTransactionCount() {
    return currentTransactions.size();
  }
  
  /**
   * Changes go to the root transaction set rather than to this vector. This model itself is only
   * updated if the set delivers the change back through transactionModified.
   */
  public void recordModifiedTransaction(Transaction modifiedTran) {
    rootAccount.getTransactionSet().transactionModified(modifiedTran);
  }
  
  public void recordDeletedTransaction(Transaction tran) {
    rootAccount.getTransactionSet().removeTransaction(tran);
  }
  
  public void addAccountInfoListener(AccountInfoListener s) {
    accountInfoListeners.addElement(s);
  }
  
  public void removeAccountInfoListener(AccountInfoListener s) {
    accountInfoListeners.removeElement(s);
  }
  
  /**
   * Each listener runs inside its own try block, so a Throwable from one listener is swallowed and
   * the remaining listeners are still notified.
   */
  private final void fireInfoUpdated() {
    AccountInfoListener s;
    Enumeration e = accountInfoListeners.elements();
    while (e.hasMoreElements()) {
      try {
        s = (AccountInfoListener) e.nextElement();
        s.accountInfoUpdated(this);
      } catch (Throwable exx) {}
    };
  }
  
  /**
   * Sums every listed transaction in one pass over the current order, passing the running total b
   * to getAmount. Status 'x' counts toward the reconciling balance only; 'X' counts toward both
   * reconciling and cleared; any other status counts only toward balance and currentBalance.
   * Example, assuming getAmount yields +100 'X', -40 'x' and +25 ' ' on a non-income account, all
   * dated before today: balance 85, cleared 100, reconciling 60, current 85.
   */
  public void recalcBalances() {
    long b = 0, cb = 0, btxns = 0, current = 0;
    // End of today is built from the current time with hour, minute and second set to 23:59:59.
    // Milliseconds are left as they are, and the comparison below uses the Calendar's
    // epoch-millisecond value.
    java.util.Calendar endOfToday = java.util.Calendar.getInstance();
    endOfToday.set(java.util.Calendar.HOUR_OF_DAY, 23);
    endOfToday.set(java.util.Calendar.MINUTE, 59);
    endOfToday.set(java.util.Calendar.SECOND, 59);
    
    Transaction tran;
    long thisTxnsAmount;
    char status;
    Enumeration e = currentTransactions.elements();
    while (e.hasMoreElements()) {
      tran = (Transaction) e.nextElement();
      status = tran.getClearedStatus(accountID);
      thisTxnsAmount = tran.getAmount(accountID, b);
      if (isIncomeAccount)
	thisTxnsAmount *= -1;
      if (status == 'x') {
	// not reconciled, but cleared
	btxns += thisTxnsAmount;
      } else if (status == 'X') {
	// reconciled, so is cleared
	btxns += thisTxnsAmount;
	cb += thisTxnsAmount;
      }
      b += thisTxnsAmount;
      if (tran.getDate() <= endOfToday.getTime().getTime())
	current += thisTxnsAmount;
    }
    
    balance = b;
    clearedBalance = cb;
    reconcilingBalance = btxns;
    currentBalance = current;
    
    fireInfoUpdated();
  }
  
  /**
   * Ignores transactions this model does not list. Otherwise the removal fires intervalRemoved and
   * recalculates the balances.
   */
  public synchronized void transactionRemoved(Transaction tran) {
    int index = currentTransactions.indexOf(tran);
    if (index < 0)
      return;
    
    removeTransactionAt(index);
  }
  
  /**
   * Invisible transactions are dropped here, so a new entry that fails a show filter never
   * appears. Index -1 makes insertTransaction place the transaction by sort order. The balances
   * are then recalculated a second time, after the recalculation insertTransaction already does.
   */
  public synchronized void transactionAdded(Transaction tran) {
    if (!isTransactionVisible(tran))
      return;
    
    insertTransaction(tran, -1);
    recalcBalances();
  }
  
  /**
   * There are four cases. Visible and listed: the entry stays in place or moves to its sorted
   * place. Visible but not listed (index -1): it is inserted as new. Not visible but listed: it is
   * removed. Neither visible nor listed: nothing happens. Unlike the add and remove handlers, this
   * method is not synchronized.
   */
  public void transactionModified(Transaction tran) {
    int index = currentTransactions.indexOf(tran);
    if (!isTransactionVisible(tran)) {
      if (index < 0)
	return;
      removeTransactionAt(index);
    } else {
      insertTransaction(tran, index);
      recalcBalances();
    }
  }
  
  /**
   * Walks backwards from the last row and returns the first transaction whose class is exactly
   * BankTransaction and whose description starts with prefix, ignoring case through toUpperCase.
   * The getClass comparison skips subclasses. Returns null if no transaction matches.
   */
  public Transaction autoCompleteDescription(String prefix) {
    int size = currentTransactions.size();
    String upperPrefix = prefix.toUpperCase();
    Transaction tran;
    // Want to scan from the most recent, so do last first
    for (int i = size-1; i >= 0; --i) {
      tran = (Transaction) currentTransactions.elementAt(i);
      if (tran.getClass() != (bankTransactionClass != null ? bankTransactionClass : (bankTransactionClass = loadClass("com.welvevia.apps.moneydance.model.BankTransaction"))))
	continue;
      if (tran.getDescription().toUpperCase().startsWith(upperPrefix))
	return tran;
    };
    return null;
  }
  
  /**
   * For index -1, the transaction is inserted at its sorted position and contents-changed is fired
   * up to size, one past the last row. For an existing index, the entry is left in place if its
   * neighbours still bracket it, so an edit that keeps the order fires no list event for that row.
   * Otherwise the entry is removed and reinserted, which fires interval events.
   */
  private final void insertTransaction(Transaction tran, int index) {
    if (index < 0) {
      // add it
      insertSortedTransaction(tran);
      fireContentsChanged(this, 0, currentTransactions.size());
    } else {
      // replace it
      if (!isTransactionSorted(index, tran)) {
	removeTransactionAt(index);
	insertSortedTransaction(tran);
      }
    };
    
    recalcBalances();
  }
  
  /**
   * Scans backwards and inserts just after the first element that is not greater than tran under
   * sortedBy, or at 0 if every element is greater, so ties land after existing equal entries.
   * Example by DATE with dates 1, 3, 5 and a new date 4: 5 is not earlier but 3 is, so tran goes
   * in at index 2. A transaction later than all the others stops the scan at the first comparison.
   */
  private final synchronized void insertSortedTransaction(Transaction tran) {
    Transaction thisTran;
    
    // Loop thru all items, from most recent to current, and determine where to insert
    for (int i = currentTransactions.size()-1; i >= 0; --i) {
      thisTran = (Transaction) currentTransactions.elementAt(i);
      // DATE breaks equal dates by date entered. Here DESCRIPTION, AMOUNT and STATUS compare their
      // key alone, with no tie-break.
      if (sortedBy == DATE) {
	if (thisTran.getDate() < tran.getDate() ||
	    (thisTran.getDate() == tran.getDate() &&
	     thisTran.getDateEntered() <= tran.getDateEntered())) {
	  insertTransactionAt(tran, i+1);
	  return;
	}
      } else if (sortedBy == DATE_ENTERED) {
	if (thisTran.getDateEntered() <= tran.getDateEntered()) {
	  insertTransactionAt(tran, i+1);
	  return;
	}
      } else if (sortedBy == DESCRIPTION) {
	if (thisTran.getDescription().compareTo(tran.getDescription()) <= 0) {
	  insertTransactionAt(tran, i+1);
	  return;
	}
      } else if (sortedBy == ACCOUNT) {
	String n1, n2;
	// ACCOUNT orders by the full name of the account returned by getAccountId(accountID). An id
	// with no matching account sorts as an empty name, ahead of named ones.
	Account a2 = rootAccount.getAccountById(tran.getAccountId(accountID));
	n2 = a2 != null ? a2.getFullAccountName() : "";
	n1 = getFullAccountName(rootAccount, thisTran.getAccountId(accountID));
	if (n1.compareTo(n2) <= 0) {
	  insertTransactionAt(tran, i+1);
	  return;
	}
	
      } else if (sortedBy == AMOUNT) {
	if (thisTran.getAmount(accountID) <= tran.getAmount(accountID)) {
	  insertTransactionAt(tran, i+1);
	  return;
	}
      } else if (sortedBy == DATE_THEN_AMOUNT) {
	if (thisTran.getDate() < tran.getDate() ||
	    (thisTran.getDate() == tran.getDate() &&
	     thisTran.getAmount(accountID) <= tran.getAmount(accountID))) {
	  insertTransactionAt(tran, i+1);
	  return;
	}
      } else if (sortedBy == DATE_THEN_STATUS) {
	// Within one date, higher status values come first. This matches the descending status order
	// that partitionAscending and isTransactionSorted use for DATE_THEN_STATUS.
	if (thisTran.getDate() < tran.getDate() ||
	    (thisTran.getDate() == tran.getDate() &&
	     thisTran.getClearedStatus(accountID) >= tran.getClearedStatus(accountID))) {
	  insertTransactionAt(tran, i+1);
	  return;
	}
      } else if (sortedBy == STATUS) {
	if (thisTran.getClearedStatus(accountID) <= tran.getClearedStatus(accountID)) {
	  insertTransactionAt(tran, i+1);
	  return;
	}
      } else if (sortedBy == DATE_THEN_CHECKNUM || sortedBy == CHECKNUM) {
	if (compareCheckNumOrder(thisTran, tran, sortedBy) <= 0) {
	  insertTransactionAt(tran, i+1);
	  return;
	}
      }
    };
    insertTransactionAt(tran, 0);
  }
  
  /**
   * Every insertion goes through here, so the list model reports exactly one added row at idx.
   */
  private final void insertTransactionAt(Transaction tran, int idx) {
    currentTransactions.insertElementAt(tran, idx);
    fireIntervalAdded(this, idx, idx);
  }
  
  /**
   * Decides whether t2, held at index, still sits in order. The previous element must not sort
   * after it, and the next element must not sort before it, using the same tie-breaks as
   * partitionAscending. An element at either end checks only its one neighbour, and a one-element
   * list always counts as sorted.
   */
  private final boolean isTransactionSorted(int index, Transaction t2) {
    Transaction t1;
    
    boolean retval = true;	// assume this
    // check the one before us
    if (index > 0) {
      t1 = (Transaction) currentTransactions.elementAt(index-1);
      
      if (sortedBy == DATE_THEN_AMOUNT) {
	if (t1.getDate() > t2.getDate() ||
	    (t1.getDate() == t2.getDate() &&
	     t1.getAmount(accountID) > t2.getAmount(accountID)))
	  retval = false;
	else
	  retval = true;
      } else if (sortedBy == DATE_THEN_STATUS) {
	if (t1.getDate() > t2.getDate() ||
	    (t1.getDate() == t2.getDate() &&
	     t1.getClearedStatus(accountID) < t2.getClearedStatus(accountID)))
	  retval = false;
	else
	  retval = true;
      } else if (sortedBy == DATE) {
	if (t1.getDate() > t2.getDate() ||
	    (t1.getDate() == t2.getDate() &&
	     t1.getDateEntered() > t2.getDateEntered()))
	  retval = false;
	else
	  retval = true;
      } else if (sortedBy == DATE_ENTERED) {
	if (t1.getDateEntered() > t2.getDateEntered() ||
	    (t1.getDateEntered() == t2.getDateEntered() &&
	     t1.getDate() > t2.getDate()))
	  retval = false;
	else
	  retval = true;
      } else if (sortedBy == DESCRIPTION) {
	if (t1.getDescription().compareTo(t2.getDescription()) > 0 ||
	    (t1.getDescription().compareTo(t2.getDescription()) == 0 &&
	     t1.getDateEntered() > t2.getDateEntered()))
	  retval = false;
	else
	  retval = true;
      } else if (sortedBy == ACCOUNT) {
	String n1, n2;
	Account a = rootAccount.getAccountById(t1.getAccountId(accountID));
	n1 = a != null ? a.getFullAccountName() : "";
	a = rootAccount.getAccountById(t2.getAccountId(accountID));
	n2 = a != null ? a.getFullAccountName() : "";
	if (n1.compareTo(n2) > 0 ||
	    (n1.compareTo(n2) == 0 &&
	     t1.getDateEntered() > t2.getDateEntered()))
	  retval = false;
	else
	  retval = true;
      } else if (sortedBy == AMOUNT) {
	if (t1.getAmount(accountID) > t2.getAmount(accountID) ||
	    (t1.getAmount(accountID) == t2.getAmount(accountID) &&
	     t1.getDateEntered() > t2.getDateEntered()))
	  retval = false;
	else
	  retval = true;
      } else if (sortedBy == STATUS) {
	if (t1.getClearedStatus(accountID) > t2.getClearedStatus(accountID) ||
	    (t1.getClearedStatus(accountID) == t2.getClearedStatus(accountID) &&
	     t1.getDateEntered() > t2.getDateEntered()))
	  retval = false;
	else
	  retval = true;
      } else if (sortedBy == DATE_THEN_CHECKNUM || sortedBy == CHECKNUM) {
	retval = compareCheckNumOrder(t1, t2, sortedBy) <= 0;
      }
      // A failing previous neighbour ends the check. When it passes, the result depends only on
      // the next neighbour, if there is one.
      if (retval == false)
	return false;
    };
    
    // check the next one
    if (index < currentTransactions.size()-1) {
      t1 = (Transaction) currentTransactions.elementAt(index+1);
      
      if (sortedBy == DATE_THEN_AMOUNT) {
	if (t1.getDate() < t2.getDate() ||
	    (t1.getDate() == t2.getDate() &&
	     t1.getAmount(accountID) < t2.getAmount(accountID)))
	  retval = false;
	else
	  retval = true;
      } else if (sortedBy == DATE_THEN_STATUS) {
	if (t1.getDate() < t2.getDate() ||
	    (t1.getDate() == t2.getDate() &&
	     t1.getClearedStatus(accountID) > t2.getClearedStatus(accountID)))
	  retval = false;
	else
	  retval = true;
      } else if (sortedBy == DATE) {
	if (t1.getDate() < t2.getDate() ||
	    (t1.getDate() == t2.getDate() &&
	     t1.getDateEntered() < t2.getDateEntered()))
	  retval = false;
	else
	  retval = true;
      } else if (sortedBy == DATE_ENTERED) {
	if (t1.getDateEntered() < t2.getDateEntered() ||
	    (t1.getDateEntered() == t2.getDateEntered() &&
	     t1.getDate() < t2.getDate()))
	  retval = false;
	else
	  retval = true;
      } else if (sortedBy == DESCRIPTION) {
	if (t1.getDescription().compareTo(t2.getDescription()) < 0 ||
	    (t1.getDescription().compareTo(t2.getDescription()) == 0 &&
	     t1.getDateEntered() < t2.getDateEntered()))
	  retval = false;
	else
	  retval = true;
      } else if (sortedBy == ACCOUNT) {
	String n1, n2;
	Account a = rootAccount.getAccountById(t1.getAccountId(accountID));
	n1 = a != null ? a.getFullAccountName() : "";
	a = rootAccount.getAccountById(t2.getAccountId(accountID));
	n2 = a != null ? a.getFullAccountName() : "";
	if (n1.compareTo(n2) < 0 ||
	    (n1.compareTo(n2) == 0 &&
	     t1.getDateEntered() < t2.getDateEntered()))
	  retval = false;
	else
	  retval = true;
      } else if (sortedBy == AMOUNT) {
	if (t1.getAmount(accountID) < t2.getAmount(accountID) ||
	    (t1.getAmount(accountID) == t2.getAmount(accountID) &&
	     t1.getDateEntered() < t2.getDateEntered()))
	  retval = false;
	else
	  retval = true;
      } else if (sortedBy == STATUS) {
	if (t1.getClearedStatus(accountID) < t2.getClearedStatus(accountID) ||
	    (t1.getClearedStatus(accountID) == t2.getClearedStatus(accountID) &&
	     t1.getDateEntered() < t2.getDateEntered()))
	  retval = false;
	else
	  retval = true;
      } else if (sortedBy == DATE_THEN_CHECKNUM || sortedBy == CHECKNUM) {
	retval = compareCheckNumOrder(t1, t2, sortedBy) >= 0;
      }
      return retval;
    };
    return true;
  }
  
  /**
   * List listeners hear of the removed row before info listeners receive the recalculated
   * balances.
   */
  private final void removeTransactionAt(int idx) {
    currentTransactions.removeElementAt(idx);
    fireIntervalRemoved(this, idx, idx);
    recalcBalances();
  }
  
  /**
   * Prints each description in list order to standard error, prefixed with ">>> ".
   */
  private final void dumpTransactions() {
    Transaction t;
    for (int i = 0; i < currentTransactions.size(); ++i) {
      t = (Transaction) currentTransactions.elementAt(i);
      System.err.println(">>> "+t.getDescription());
    }
  }
  
  /**
   * Sorts v in place into ascending order for sortby over its whole range; an empty or one-element
   * vector is left unchanged. Unlike sortTransactions(int), this method has no range check, and
   * any code that no branch names sorts as STATUS.
   */
  public static void sortTransactions(Vector v, int sortby, int accountNum, RootAccount root) {
    quicksortAscending(v, sortby, accountNum, 0, v.size()-1, root);
  }
  
  /**
   * Recurses on low..mid-1 and on mid..high, where mid is the crossing index returned by
   * partitionAscending. A range of fewer than two elements stops the recursion.
   */
  private static final void quicksortAscending(Vector v, int sortby, int acctID, int low, int  
						high, RootAccount rootAccount) {
    if (low < high) {
      int mid = partitionAscending(v, sortby, acctID, low, high, rootAccount);
      quicksortAscending(v, sortby, acctID, low, mid-1, rootAccount);
      quicksortAscending(v, sortby, acctID, mid, high, rootAccount);
    }
  }
  
  private static final String getFullAccountName(RootAccount rootAccount, int accountID) {
    Account a = rootAccount.getAccountById(accountID);
    return a != null ? a.getFullAccountName() : "";
  }
  
  private static final Transaction getTxnAt(Vector v, int n) {
    return ((Transaction) v.elementAt(n));
  }
  
  // The partition function.  Scans from left/right around the middle element
  private static final int partitionAscending(Vector v, int sortby, int acctID, int lowsub, int highsub, RootAccount rootAccount) {
    int low, high, middle;
    Transaction midElem;	// the middle element
    
    // We do this once, and use thruout
    low = lowsub; high = highsub;
    middle = (low + high) / 2;
    midElem = getTxnAt(v, middle);
    
    while (low <= high) {
    leftloop:
      // First, find an elem on the left to swap
      while (true) {
	// Each branch applies the same key and tie-break that isTransactionSorted checks for that
	// order.
	if (sortby == DATE) {
	  if (getTxnAt(v, low).getDate() < midElem.getDate() ||
	      (getTxnAt(v, low).getDate() == midElem.getDate() &&
	       getTxnAt(v, low).getDateEntered() < midElem.getDateEntered()))
	    ++low;
	  else
	    break;
	} else if (sortby == DATE_ENTERED) {
	  if (getTxnAt(v, low).getDateEntered() < midElem.getDateEntered() ||
	      (getTxnAt(v, low).getDateEntered() == midElem.getDateEntered() &&
	       getTxnAt(v, low).getDate() < midElem.getDate()))
	    ++low;
	  else
	    break;
	} else if (sortby == DESCRIPTION) {
	  if (getTxnAt(v, low).getDescription().compareTo(midElem.getDescription()) < 0 ||
	      (getTxnAt(v, low).getDescription().compareTo(midElem.getDescription()) == 0 &&
	       getTxnAt(v, low).getDateEntered() < midElem.getDateEntered()))
	    ++low;
	  else
	    break;
	} else if (sortby == ACCOUNT) {
	  String n2;
	  Account a = rootAccount.getAccountById(midElem.getAccountId(acctID));
	  n2 = a != null ? a.getFullAccountName() : "";
	  if (getFullAccountName(rootAccount, getTxnAt(v, low).getAccountId(acctID)).compareTo(n2) < 0 ||
	      (getFullAccountName(rootAccount, getTxnAt(v, low).getAccountId(acctID)).compareTo(n2) == 0 &&
	       getTxnAt(v, low).getDateEntered() < midElem.getDateEntered()))
	    ++low;
	  else
	    break;
	} else if (sortby == AMOUNT) {
	  if (getTxnAt(v, low).getAmount(acctID) < midElem.getAmount(acctID) ||
	      (getTxnAt(v, low).getAmount(acctID) == midElem.getAmount(acctID) &&
	       getTxnAt(v, low).getDateEntered() < midElem.getDateEntered()))
	    ++low;
	  else
	    break;
	} else if (sortby == DATE_THEN_STATUS) {
	  // For DATE_THEN_STATUS the status test is reversed, so on the same date larger status values
	  // move left.
	  if (getTxnAt(v, low).getDate() < midElem.getDate() ||
	      (getTxnAt(v, low).getDate() == midElem.getDate() &&
	       getTxnAt(v, low).getClearedStatus(acctID) > midElem.getClearedStatus(acctID)))
	    ++low;
	  else
	    break;
	} else if (sortby == DATE_THEN_AMOUNT) {
	  if (getTxnAt(v, low).getDate() < midElem.getDate() ||
	      (getTxnAt(v, low).getDate() == midElem.getDate() &&
	       getTxnAt(v, low).getAmount(acctID) < midElem.getAmount(acctID)))
	    ++low;
	  else
	    break;
	} else if (sortby == DATE_THEN_CHECKNUM || sortby == CHECKNUM) {
	  if (compareCheckNumOrder(getTxnAt(v, low), midElem, sortby) < 0)
	    ++low;
	  else
	    break;
	} else {
	  // STATUS, and any other sort order
	  if (getTxnAt(v, low).getClearedStatus(acctID) < midElem.getClearedStatus(acctID) ||
	      (getTxnAt(v, low).getClearedStatus(acctID) == midElem.getClearedStatus(acctID) &&
	       getTxnAt(v, low).getDateEntered() < midElem.getDateEntered()))
	    ++low;
	  else
	    break;
	}
      }
      
      // Second, find an elem on the right to swap
    rightloop:
      while (true) {
	if (sortby == DATE) {
	  if (getTxnAt(v, high).getDate() > midElem.getDate() ||
	      (getTxnAt(v, high).getDate() == midElem.getDate() &&
	       getTxnAt(v, high).getDateEntered() > midElem.getDateEntered()))
	    --high;
	  else
	    break;
	} else if (sortby == DATE_ENTERED) {
	  if (getTxnAt(v, high).getDateEntered() > midElem.getDateEntered() ||
	      (getTxnAt(v, high).getDateEntered() == midElem.getDateEntered() &&
	       getTxnAt(v, high).getDate() > midElem.getDate()))
	    --high;
	  else
	    break;
	} else if (sortby == DESCRIPTION) {
	  if (getTxnAt(v, high).getDescription().compareTo(midElem.getDescription()) > 0 ||
	      (getTxnAt(v, high).getDescription().compareTo(midElem.getDescription()) == 0 &&
	       getTxnAt(v, high).getDateEntered() > midElem.getDateEntered()))
	    --high;
	  else
	    break;
	} else if (sortby == ACCOUNT) {
	  String n2;
	  Account a = rootAccount.getAccountById(midElem.getAccountId(acctID));
	  n2 = a != null ? a.getFullAccountName() : "";
	  if (getFullAccountName(rootAccount, getTxnAt(v, high).getAccountId(acctID)).compareTo(n2) > 0 ||
	      (getFullAccountName(rootAccount, getTxnAt(v, high).getAccountId(acctID)).compareTo(n2) == 0 &&
	       getTxnAt(v, high).getDateEntered() > midElem.getDateEntered()))
	    --high;
	  else
	    break;
	} else if (sortby == AMOUNT) {
	  if (getTxnAt(v, high).getAmount(acctID) > midElem.getAmount(acctID) ||
	      (getTxnAt(v, high).getAmount(acctID) == midElem.getAmount(acctID) &&
	       getTxnAt(v, high).getDateEntered() > midElem.getDateEntered()))
	    --high;
	  else
	    break;
	} else if (sortby == DATE_THEN_STATUS) {
	  if (getTxnAt(v, high).getDate() > midElem.getDate() ||
	      (getTxnAt(v, high).getDate() == midElem.getDate() &&
	       getTxnAt(v, high).getClearedStatus(acctID) < midElem.getClearedStatus(acctID))) {
	    --high;
	  } else
	    break;
	} else if (sortby == DATE_THEN_AMOUNT) {
	  if (getTxnAt(v, high).getDate() > midElem.getDate() ||
	      (getTxnAt(v, high).getDate() == midElem.getDate() &&
	       getTxnAt(v, high).getAmount(acctID) > midElem.getAmount(acctID)))
	    --high;
	  else
	    break;
	} else if (sortby == DATE_THEN_CHECKNUM || sortby == CHECKNUM) {
	  if (compareCheckNumOrder(getTxnAt(v, high), midElem, sortby) > 0)
	    --high;
	  else
	    break;
	} else {
	  // STATUS, and any other sort order
	  if (getTxnAt(v, high).getClearedStatus(acctID) > midElem.getClearedStatus(acctID) ||
	      (getTxnAt(v, high).getClearedStatus(acctID) == midElem.getClearedStatus(acctID) &&
	       getTxnAt(v, high).getDateEntered() > midElem.getDateEntered()))
	    --high;
	  else
	    break;
	}
      }
      
      if (low <= high) {
	Transaction swap = (Transaction) v.elementAt(low);
	v.setElementAt(v.elementAt(high), low);
	v.setElementAt(swap, high);
	++low;
	--high;
      }
    };
    return low;
  }
  
  /**
   * The order of the check number keys, as AccountUtil sorts by them.
   */
  static final int compareCheckNumOrder(Transaction t1, Transaction t2, int sortby) {
    // DATE_THEN_CHECKNUM uses AccountUtil.compDateCheckNum and every other code uses
    // compCheckNumId. Callers read the result by its sign, as with compareTo.
    return sortby == DATE_THEN_CHECKNUM ? AccountUtil.compDateCheckNum(t1, t2) : AccountUtil.compCheckNumId(t1, t2);
  }
  
  public int getRowCount() {
    return currentTransactions.size();
  }
  
  /**
   * Row lookup goes straight to the vector, so an out-of-range row throws
   * ArrayIndexOutOfBoundsException.
   */
  public Object getElementAt(int row) {
    return (currentTransactions.elementAt(row));
  }
  
  /**
   * A missing class becomes a NoClassDefFoundError carrying the original message, so callers need
   * no checked-exception handling.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  /**
   * Shows reconciled, credit and debit transactions, sorted by DATE.
   */
  public AccountTransactionSet(Account account) {
    this(account, true, true, true);
  }
  
  public AccountTransactionSet(Account account, int sortBy) {
    this(account, true, true, true, sortBy);
  }
  
  /**
   * Builds the model through the four-argument constructor, which already sorts by DATE, and then
   * re-sorts by sortBy. An out-of-range sortBy leaves the DATE order in place.
   */
  public AccountTransactionSet(Account account, boolean showReconciled, boolean showCredits, boolean showDebits, int sortBy) {
    this(account, showReconciled, showCredits, showDebits);
    sortTransactions(sortBy);
  }
  
  /**
   * account, accountID and the show flags are set before the filter loop, because
   * isTransactionVisible reads them. rootAccount must be set before the sort and the ACCOUNT
   * comparisons use it.
   */
  public AccountTransactionSet(Account account, boolean showReconciled, boolean showCredits, boolean showDebits) {
    this.account = account;
    this.accountID = account.getAccountNum();
    this.showDebits = showDebits;
    this.showCredits = showCredits;
    this.showReconciled = showReconciled;
    
    this.rootAccount = account.getRootAccount();
    // account type 5 is an income account
    if (account.getAccountType() == Account.ACCOUNT_TYPE_INCOME)
      isIncomeAccount = true;
    
    // Construction reads the resource bundle and both formatters from the main controller's
    // preferences.
    resources = Main.getMainController().getPreferences().getResources();
    TransactionSet tset = rootAccount.getTransactionSet();
    currentTransactions = new Vector();
    accountInfoListeners = new Vector();
    tableListeners = new Vector();
    Transaction tran;
    Enumeration e = tset.getAllTransactions();
    while (e.hasMoreElements()) {
      tran = (Transaction) e.nextElement();
      if (isTransactionVisible(tran))
	currentTransactions.addElement(tran);
    };
    
    shortDateFormat = Main.getMainController().getPreferences().getShortDateFormatter();
    currencyFormat = Main.getMainController().getPreferences().getCurrencyFormatter();
    // Seven column headings are looked up from the resource bundle; a missing key makes getString
    // throw MissingResourceException.
    tableColumnNames = new String[] {(String)resources.getString("table_column_date"),
				     (String)resources.getString("table_column_checknum"),
				     (String)resources.getString("table_column_description"),
				     (String)resources.getString("table_column_account"),
				     (String)resources.getString("table_column_clearedchar"),
				     (String)resources.getString("table_column_debit"),
				     (String)resources.getString("table_column_credit")};
    // The listener is registered before sorting. The sort runs under this object's lock, which the
    // synchronized transactionAdded and transactionRemoved also take, so those events wait until
    // the sort finishes.
    tset.addTransactionListener(this);
    
    synchronized (this) {
      sortTransactions(this.currentTransactions, this.sortedBy, this.accountID, this.rootAccount);
    }
    recalcBalances();
    
    // We changed all the values
    fireContentsChanged(this, 0, this.currentTransactions.size()-1);
  }
  
}
