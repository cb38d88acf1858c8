/*
 * Models one node in a tree of accounts, each with a parent link, a lazily created list of
 * children, string parameters, a dirty flag and change listeners. Children are attached through
 * addSubAccount, setParentAccount and ensureHasSubAccount, which call one another; together they
 * give an unnumbered child the next number after the highest in the tree and register it with the
 * RootAccount found by walking up the parents. Removal deregisters the child. Most mutators mark
 * the account dirty and notify its listeners, and isDirty and resetDirtyFlags cover a whole
 * subtree. Accounts are found by colon-separated name paths, and the next check number is read
 * from recent bank transactions.
 */
package com.welvevia.apps.moneydance.model;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.util.StringUtils;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
   A description of an account (a collection of transactions).
   <P>
   Accounts are arranged in an N-ary tree representing
   sub-account relationships.
   <P>
   Changing account currency may only be done when there are no transactions
   currently using the account. This class guarantees this property.
 */

public abstract class Account {

    //
    // Static Context
    //
    public static final int SPLIT_ACCOUNT_ID = -1;
    /**
     * Type codes; sortAccounts orders siblings by these numeric values first, so a bank account
     * (1) sorts before an expense account (4).
     */
    public static final int ACCOUNT_TYPE_ROOT = 0;
    public static final int ACCOUNT_TYPE_BANK = 1;
    public static final int ACCOUNT_TYPE_INVESTMENT = 2;
    public static final int ACCOUNT_TYPE_CREDIT_CARD = 3;
    public static final int ACCOUNT_TYPE_EXPENSE = 4;
    public static final int ACCOUNT_TYPE_INCOME = 5;

    /**
     * toString prepends one copy of these three spaces per level of depth.
     */
    public static final String INDENT_LEVEL = "   ";


    //
    // Instance variables
    //
    private String accountName = null;//name in account level
    /**
     * getNextCheckNumber, setCurrencyType and the sub-account methods identify an account by this
     * number; addSubAccount replaces any value of zero or less.
     */
    private int accountNum = -1;//account id (-1 until assigned)
    private int accountType = ACCOUNT_TYPE_ROOT;//account type
    private Hashtable parameters = null;//parameter name-value mappings
    /**
     * Stays null until the first child is added; the read methods treat null as having no
     * children.
     */
    private Vector subAccounts = null;//sub accounts
    private Vector listeners = null;//listeners receive notification about changes
    private Account parentAccount = null;
    private String currency = null;
    private long startBalance;
    /**
     * Set by most mutators and cleared only by the constructor and resetDirtyFlags; isDirty also
     * checks every descendant.
     */
    private boolean dirty = false;



    //
    // Instance methods
    //

    /**
       Gets all the names of this account:
       For account E in account hierarchy of root-A-B-C-D-E,
       the names are {A,B,C,D,E}
       @return the names
    */
    public String[] getAllAccountNames() {
        // The depth excludes the root, so the root's name is never included.
        String[] names = new String[getDepth()];
        Account current = this;
        // Fills the array from the end while walking upward, so index 0 holds the top-level
        // ancestor and the last index holds this account; for E at depth 5 the loop runs five
        // times.
        for(int i=names.length - 1; i>=0; --i) {
            names[i] = current.getAccountName();
            current = current.getParentAccount();
        }
        return names;
    }

    /**
       @return the full account name of this account in the format
        parentName:accountName or just name if this account is on top-level
    */
    public String getFullAccountName() {
      String name = accountName;
      // A direct child of the root returns its bare name; deeper accounts recurse, giving e.g.
      // "A:B:C" for C under B under A.
      if(getParentAccount().getAccountType() == Account.ACCOUNT_TYPE_ROOT)
          return name;
      else
          return getParentAccount().getFullAccountName() + ':' + name;
    }
    public long getStartBalance() {
        return startBalance;
    }
    public void setStartBalance(final long startBalance) {
        final long oldBalance = this.startBalance;
        this.startBalance = startBalance;
        // Notification and the dirty flag happen only on a real change, so setting the same
        // balance again is silent.
        if(oldBalance != startBalance) {
            this.dirty = true;
            notifyAccountModified(this);
        }
    }
    /**
       The currency of this account.
       <P>
       Setting currency is restricted to before any transactions are using this
       account.
       @return the currency
    */
    public String getCurrencyType() {
        return currency;
    }
    public void setCurrencyType(final String currencyType) {
        // A null or unchanged currency is ignored without error.
        if(currencyType == null || currencyType.equals(currency))

            return;
        // The transaction check runs only once a number has been assigned (accountNum >= 0), so an
        // account not yet added to the tree can always change currency. Unlike the other setters,
        // a change fires no listener notification.
        if(accountNum >= 0
         &&  getRootAccount()
                .getTransactionSet()
                .getTransactionsForAccount(this).size() > 0)
            throw new IllegalStateException(
                "cannot change the currency of non-empty account");
        currency = currencyType;
        dirty = true;
    }

    /**
       @return the account name
    */
    public String getAccountName() {
        return accountName;
    }
    public void setAccountName(String name) {
        accountName = name;
        notifyAccountModified(this);
        dirty = true;
    }
    public int getAccountNum() {
        return accountNum;
    }
    /**
     * Package-private; addSubAccount calls it when handing out a fresh number.
     */
    void setAccountNum(int num) {
        accountNum = num;
        notifyAccountModified(this);
        dirty = true;
    }
    public int getAccountType() {
        return accountType;
    }
    /**
       Get parameter given key.
       @return this parameter associated with key, or null if not mapped
    */
    public String getParameter(String parameterName) {
        // Returns null when no parameter has ever been set, because the table is created lazily.
        if(parameters != null)
            return (String)parameters.get(parameterName);
        else
            return null;
    }

    /**
       Get parameter given key.
       @param parameterName
       @param defaultValue
       @return the parameter or if not set or null, defaultValue
    */
    public String getParameter(String parameterName, String defaultValue) {
        String result = getParameter(parameterName);
        // A parameter that is missing, or whose lookup gives null, is replaced by defaultValue.
        if(result == null)
            return defaultValue;
        else
            return result;
    }

    public synchronized void setParameter(
                               String parameterName,
                               String parameterValue) {
        // The table is created on first write; Hashtable rejects a null name or value with a
        // NullPointerException.
        if(parameters == null)
            parameters = new Hashtable();
        parameters.put(parameterName, parameterValue);
        notifyAccountModified(this);
        dirty = true;
    }

    public int getParameterCount() {
        return parameters == null ? 0 : parameters.size();
    }

    public Enumeration getParameterKeys() {
        // Hands back an empty enumeration rather than null, so callers can always iterate.
        if(parameters == null)
            return (new Hashtable()).keys();
        else
            return parameters.keys();
    }

    /**
       Gets the depth of this account, with root at depth 0.
       <BR>
       Eg root -- A -- B has depth of B 2
       @return the depth
    */
    public int getDepth() {
        int depth = 0;
        Account a = this;
        // Counts steps up the parent chain until an account of root type is reached; the root
        // itself gives 0.
        while(a.getAccountType() != Account.ACCOUNT_TYPE_ROOT) {
            a = a.getParentAccount();
            ++depth;
        }
        return depth;
    }
    public Account[] getPath() {
        Vector accounts = new Vector();
        // Only the root adds itself here; for every other account the loop below stops before the
        // root.
        if(getAccountType() == Account.ACCOUNT_TYPE_ROOT)
            accounts.addElement(this);
        Account current = this;
        // The result runs from this account upward, excluding the root: for B under A under root
        // it is [B, A].
        while(current.getAccountType() != Account.ACCOUNT_TYPE_ROOT) {
            accounts.addElement(current);
            current = current.getParentAccount();
        }
        Account[] result = new Account[accounts.size()];
        for(int i=0; i<result.length; ++i) {
            result[i] = (Account)accounts.elementAt(i);
        }
        return result;
    }

    public int getSubAccountCount() {
        return subAccounts != null ? subAccounts.size() : 0;
    }

    /**
     * Valid indexes run from 0 to getSubAccountCount() - 1.
     */
    public Account getSubAccount(int i) {
        return (Account)subAccounts.elementAt(i);
    }
    public int indexOf(Account account) {
        return subAccounts == null ? -1 : subAccounts.indexOf(account);
    }

    public Enumeration getSubAccounts() {
        return subAccounts == null ? (new Vector()).elements() : subAccounts.elements();
    }

    /**
       Finds an account by a colon-separated account path.
       @param accountName the name to find the account with
       @return the account, or null if not found
    */
    public Account getAccountByName(String accountName) {
        String name = null, remainder = null;
        int index = -1;
        // Splits at the first colon only; the first segment is then used only when it is the last
        // one, and is otherwise dropped without being compared to this account's name.
        if((index = accountName.indexOf(':')) >= 0) {
            name = accountName.substring(0, index);
            remainder = accountName.substring(index + 1);
        } else {
            name = accountName;
            remainder = "";
        }
        // Tries each child with the rest of the path, depth first, and returns the first hit. For
        // root.getAccountByName(":Bank:Checking"), the root drops the empty segment and passes
        // "Bank:Checking" to every child; Bank drops "Bank" and passes "Checking" on, and the
        // child named Checking matches by name.
        if(remainder.length() > 0) {
            for(int i=0; i<getSubAccountCount(); ++i) {
                Account account = getSubAccount(i).getAccountByName(remainder);
                if(account != null)
                    return account;
            }
            return null;
        } else {
            if(this.accountName.equals(name))
                return this;
            // An empty final name matches only the root, so ":" or "" resolves to the root.
            if(accountType == ACCOUNT_TYPE_ROOT && name.length() == 0)
                return this;
            else
                return null;
        }
    }


    /**
       Get account of input accountType given an account path string
    */
    public Account getAccountByName(
                                    String accountNamePath,
                                    int accountType) {
        String name = null, remainder = null;
        int index = -1;
        // Shortcut for a non-root account whose name equals the whole remaining path and whose
        // type is the one requested.
        if(
            accountNamePath.equals(this.accountName) && this.accountType != Account.ACCOUNT_TYPE_ROOT
         && this.accountType == accountType) 
            {
            return this;
        }
        if(this.accountType == Account.ACCOUNT_TYPE_ROOT) {
            name = "";
            // At the root one leading colon is optional, so ":Bank" and "Bank" are searched the
            // same way.
            if(accountNamePath.startsWith(":")) {
                remainder = accountNamePath.substring(1);
            } else {
                remainder = accountNamePath;
            }
        } else {
            // The first segment names this account and the remainder goes to the children; a path
            // that does not start with this account's name lies below it.
            if((index = accountNamePath.indexOf(':')) >= 0) {
                name = accountNamePath.substring(0, index);
                remainder = accountNamePath.substring(index + 1);
            } else {
                name = accountNamePath;
                remainder = "";
            }
            // When the first segment is not this account's name, the whole path is kept and passed
            // to the children, as the comment above says.
            if(!name.equals(this.accountName)) {
                name = "";
                remainder = accountNamePath;
            }
        }
        // Example: account Bank is searched with "Bank:Checking" and type BANK; name becomes
        // "Bank" and remainder "Checking", the child Checking passes the prefix filter, and its
        // shortcut returns it if its type is BANK.
        if(remainder.length() > 0) {
            Enumeration e = getSubAccounts();
            while(e.hasMoreElements()) {
                Account sub = (Account)e.nextElement();
                // Only the child named by the path's first segment is searched.
                if(!(remainder + ":").startsWith(sub.getAccountName() + ":"))
                    continue;
                Account a = sub.getAccountByName(remainder, accountType);
                if(a != null)
                    return a;
            }
            return null;
        } else {
            // Reached when the path ends on this account: both name and type must match.
            if(this.accountName.equals(name) && this.accountType == accountType)
                return this;
            // The root is returned only for an empty path together with the root type.
            if(this.accountType == Account.ACCOUNT_TYPE_ROOT && name.length() == 0 && accountType == Account.ACCOUNT_TYPE_ROOT)
                return this;
        }
        return null;
    }
    public Account getParentAccount() {
        return parentAccount;
    }
    public void setParentAccount(Account parentAccount) {
        // An unnumbered account (accountNum < 0) passes this test even when the parent is
        // unchanged, so it is detached and re-attached.
        if(this.parentAccount != parentAccount || accountNum < 0) {
            // The old parent drops the child by account number, without deregistering it from the
            // root.
            if(this.parentAccount != null)
                this.parentAccount._removeSubAccount(this);
            this.parentAccount = parentAccount;
            // ensureHasSubAccount may call addSubAccount, which calls back into this method; by
            // then the parent is the same and a number of at least 1 has been given, so the test
            // above fails and the recursion stops.
            this.parentAccount.ensureHasSubAccount(this);
            notifyAccountModified(this);
            this.dirty = true;
        }
    }
    public String getNextCheckNumber() {
        TransactionSet transactionSet = getRootAccount().getTransactionSet();
        Vector recentTransactions = new Vector(); 
        // only consider transactions from the last 90 days
        long date = new Date().getTime() - 7776000000L;
        Enumeration allTransactions = transactionSet.getAllTransactions();
        while(allTransactions.hasMoreElements()) {
            Transaction transaction = (Transaction)allTransactions.nextElement();
            // Only objects of exactly the BankTransaction class are considered; subclasses fail
            // this test.
            if(transaction.getClass() == BankTransaction.class) {
                if(transaction.isInAccountRegister(accountNum)) {
                    BankTransaction bankTransaction = (BankTransaction)transaction;
                    // Check numbers that are not integers after trimming, and transactions dated
                    // on or before the cutoff, are skipped.
                    if( !StringUtils.isInteger(bankTransaction
                                               .getCheckNumber()
                                               .trim())
                        ||
                        bankTransaction.getDate() <= date)
                        continue;
                    recentTransactions.addElement(bankTransaction);
                }
            }
        }
        BankTransaction lastTrans = null;
        if(recentTransactions.size() > 0) {
            // AccountUtil decides the order; the last element only seeds the maximum below.
            AccountUtil.sortTransactions(
                         recentTransactions,
                         0,
                         accountNum,
                         getRootAccount());
            lastTrans = (BankTransaction)recentTransactions.elementAt(recentTransactions.size() - 1);
        } else
            return "1";
        try {
            int max = Integer.parseInt(lastTrans.getCheckNumber().trim());
            // Scans every kept transaction for the largest check number; a number that fails to
            // parse is skipped. For checks 101, 105 and 103 the result is "106".
            for(int i=0; i<recentTransactions.size(); ++i) {
                try {
                    int current = Integer.parseInt(
                                      ((BankTransaction)recentTransactions
                                          .elementAt(i))
                                          .getCheckNumber());
                    if(current > max)
                        max = current;
                } catch(Exception e) {
                }
            }
            return String.valueOf(max + 1);
        } catch(Exception e) {
            // Returns "1" when the seed check number cannot be parsed.
            return "1";
        }
    }

    public RootAccount getRootAccount() {
        Account account = this;
        while(account != null
                 &&  account.getClass() != RootAccount.class) {
            account = account.getParentAccount();
        }
        return (RootAccount)account;
    }

   /**
      @return the account name, indented by its depth
   */
   public String toString() {
      int depth = getDepth();
      // The root, at depth 0, is shown without indent; an account at depth 2 gets six spaces
      // before its name.
      if(depth <= 0) {
          return this.accountName;
      } else {
          StringBuffer indent = new StringBuffer();
          for(int i=0; i<depth; ++i) {
              indent.append(Account.INDENT_LEVEL);
          }
          return indent.toString() + this.accountName;
      }
   }

   /**
      @return the account name, indented by its depth
   */
   public String getIndentedAccountName() {
      return toString();
   }

   /**
      @return the dictionary's name for the account type
   */
   public static String getAccountTypeName(int accountType) {
      // The resource key is "acct_type" followed by the numeric code, e.g. "acct_type1" for a bank
      // account.
      return Main.getMainController().getPreferences().getResources()
         .getString("acct_type" + accountType);
   }

    /**
       @return true iff this account type has a register
     */
    public boolean isRegisterAccount() {
        return
         accountType == Account.ACCOUNT_TYPE_BANK
         || accountType == Account.ACCOUNT_TYPE_CREDIT_CARD
         || accountType == Account.ACCOUNT_TYPE_INVESTMENT;
    }
    protected void resetDirtyFlags() {
        // Clears this flag, then recurses into every child so the whole subtree reads clean.
        dirty = false;
        Enumeration e = getSubAccounts();
        while(e.hasMoreElements()) {
            ((Account)e.nextElement()).resetDirtyFlags();
        }
    }
    public boolean isDirty() {
        // Returns true as soon as this account or any descendant is dirty, searching depth first.
        if(dirty)
            return true;
        if(subAccounts != null) {
            for(Enumeration e = subAccounts.elements(); e.hasMoreElements();) {
                if(((Account)e.nextElement()).isDirty())
                    return true;
            }
            return false;
        } else
            return false;
    }
    /**
     * Low-level removal used by setParentAccount: it drops the first child with the same account
     * number, with no deregistration, notification or dirty flag.
     */
    protected synchronized void _removeSubAccount(Account subAccount) {
        if(subAccounts == null)
            return ;
        for(int i=0; i<subAccounts.size(); ++i) {
            Account sub = (Account)subAccounts.elementAt(i);
            if(sub.getAccountNum() == subAccount.getAccountNum()) {
                subAccounts.removeElement(sub);
                break;
            }
        }
    }
    /**
       Removes the sub-account with the same account number and deregisters
       it from the root account.

       @param subAccount the account to remove
       @param removeChildren remove children of the account to remove?
    */
    public synchronized void removeSubAccount(
                                              Account subAccount,
                                              boolean removeChildren) {
        // Children are matched by account number, not by identity.
        if(subAccounts == null)
            return;
        for(int i=0; i<subAccounts.size(); ++i) {
            Account sub = (Account)subAccounts.elementAt(i);
            if(sub.getAccountNum() == subAccount.getAccountNum()) {
                // With removeChildren the descendants are removed and deregistered first, depth
                // first, before this child.
                if(removeChildren)
                    sub.removeAllSubAccounts();
                subAccounts.removeElement(sub);
                getRootAccount().deregisterAccount(sub);
                break;
            }
        }
        // Both this account's listeners and the root's are notified, even when no child matched.
        notifyAccountModified(this);
        getRootAccount().notifyAccountModified(this);
    }

    void removeAllSubAccounts() {
        // Always removes element 0 with removeChildren set, so the loop ends once the recursive
        // removals have emptied the list.
        while(subAccounts != null && subAccounts.size() > 0) {
            removeSubAccount((Account)subAccounts.elementAt(0), true);
        }
    }

    public synchronized void addSubAccount(Account subAccount) {
        if(subAccounts == null)
            subAccounts = new Vector();
        // The root is looked up before the duplicate check and is used for numbering and
        // registration.
        RootAccount root = getRootAccount();
        // Duplicates are detected by Vector.contains, which uses equals, so adding the same object
        // twice does nothing.
        if(subAccounts.contains(subAccount))
            return ;
        if(subAccount.getAccountNum() <= 0) {
            // A new number is one more than the highest in the whole tree: with a highest of 7 the
            // child gets 8; when only an unnumbered root (-1) exists, the sum 0 is raised to 1.
            int highest = root.getHighestAccountNum() + 1;
            if(highest < 1)
                highest = 1;
            subAccount.setAccountNum(highest);
        }
        root.registerAccount(subAccount);
        // The child is put in the list before setParentAccount runs, so its call to
        // ensureHasSubAccount finds it and does not add it twice.
        subAccounts.addElement(subAccount);
        subAccount.setParentAccount(this);
        getRootAccount().notifyAccountModified(this);
        dirty = true;
    }
    /**
     * Membership here is by account number, unlike the equals check in addSubAccount.
     */
    public synchronized void ensureHasSubAccount(Account subAccount) {
        if(subAccounts == null) {
            addSubAccount(subAccount);
        } else {
            boolean found = false;
            for(Enumeration e=subAccounts.elements();
                 e.hasMoreElements();)
                if(((Account)e.nextElement()).getAccountNum() == subAccount.getAccountNum()) {
                    found = true;
                    break;
                }
            if(!found)
                addSubAccount(subAccount);
        }
        // Registration with the root always runs, whether or not the child was already present.
        getRootAccount().registerAccount(subAccount);
    }

    public synchronized int getHighestAccountNum() {
        // Gives the largest account number in this subtree, this account included, by recursing
        // through every child.
        int highest = accountNum;
        if(subAccounts != null)
            for(Enumeration e=subAccounts.elements(); e.hasMoreElements();) {
                Account account = (Account)e.nextElement();
                int val = account.getHighestAccountNum();
                if(val > highest)
                    highest = val;
            }
        return highest;
    }
    public void addAccountListener(AccountListener accountListener) {
        if(listeners == null)
            listeners = new Vector();
        listeners.addElement(accountListener);
    }
    public void removeAccountListener(AccountListener accountListener) {
        if(listeners == null)
            return ;
        else
            listeners.removeElement(accountListener);
    }
    private void notifyAccountModified() {
        notifyAccountModified(this);
    }

    /**
     * An exception thrown by one listener is caught and dropped, so the remaining listeners are
     * still called.
     */
    protected void notifyAccountModified(Account account) {
        if(listeners == null)
            return;
        for(Enumeration e = listeners.elements(); e.hasMoreElements();) {
            try {
                ((AccountListener)e.nextElement()).accountModified(account);
            } catch(Exception e2) {
            }
        }
    }

    public synchronized void sortAccounts() {
        if(subAccounts == null || subAccounts.size() <= 0)

            return;
        // The result orders children by account type code, then by name, comparing strings with
        // compareTo.
        quicksortAscending(0, subAccounts.size() - 1);
        notifyAccountModified();
    }
    public boolean containsTransaction(
                                       Transaction transaction,
                                       boolean deep,
                                       boolean registeredOnly) {
        // registeredOnly tests whether the transaction appears in this account's register;
        // otherwise any effect on the account counts.
        if(registeredOnly) {
            if(transaction.isInAccountRegister(accountNum))
                return true;
        } else {
            if(transaction.affectsAccount(accountNum))
                return true;
        }
        // With deep set, every descendant is tested too, and the first hit returns true.
        if(deep) {
            for(Enumeration e = getSubAccounts(); e.hasMoreElements();) {
                if(((Account)e.nextElement()).containsTransaction(
                                                  transaction,
                                                  deep,
                                                  registeredOnly))
                    return true;
            }
            return false;
        } else
            return false;
    }
    /**
     * The split point is inclusive on the right: after partitioning, the indexes up to index - 1
     * and from index upward are sorted separately.
     */
    private void quicksortAscending(int lo, int hi) {
        if(lo < hi) {
            int index = partitionAscending(lo, hi);
            quicksortAscending(lo, index - 1);
            quicksortAscending(index, hi);
        }
    }

    private int partitionAscending(int lo, int hi) {
        int low = lo;
        int high = hi;
        // The pivot is the middle element, compared by type first and then by name.
        Account pivot = (Account)subAccounts.elementAt((low + high) / 2);
        while(low <= high) {
            while(((Account)subAccounts.elementAt(low)).getAccountType() < pivot.getAccountType()
                       || ((Account)subAccounts.elementAt(low)).getAccountType() == pivot.getAccountType()
                                &&  ((Account)subAccounts.elementAt(low)).getAccountName()
                                     .compareTo(pivot.getAccountName()) < 0)
                                     
                ++low;
            while(((Account)subAccounts.elementAt(high)).getAccountType() > pivot.getAccountType()
                       || ((Account)subAccounts.elementAt(high)).getAccountType() == pivot.getAccountType()
                                &&  ((Account)subAccounts.elementAt(high)).getAccountName()
                                     .compareTo(pivot.getAccountName()) > 0)
                
                --high;
            // Swaps an out-of-place pair and moves both indexes inward. Example: [B type 4, A type
            // 1] with pivot B: neither scan moves, the pair is swapped to [A, B], low ends at 1
            // and high at 0, and 1 is returned.
            if(low <= high) {
                Account temp = (Account)subAccounts.elementAt(low);
                subAccounts.setElementAt(subAccounts.elementAt(high), low);
                subAccounts.setElementAt(temp, high);
                ++low;
                --high;
            }
        }
        return low;
    }

    //
    // Object Context
    //

    public Account(
            String accountName,
            int accountNum,
            int accountType,
            String currency,
            Hashtable parameters,
            Vector subAccounts,
            Account parentAccount,
            long startBalance) {
        this.accountName = accountName;
        this.accountNum = accountNum;
        this.accountType = accountType;
        // The parameter table is kept as given, not copied.
        this.parameters = parameters;
        this.currency = currency;
        this.parentAccount = parentAccount;
        this.startBalance = startBalance;
        // The given children go through addSubAccount, so they get numbers and are registered with
        // the root reached through parentAccount; the given Vector itself is not kept.
        if(subAccounts != null) {
            for(Enumeration e = subAccounts.elements(); e.hasMoreElements();) {
                addSubAccount((Account)e.nextElement());
            }
        }
        // Clears the flag that addSubAccount set on this account, so a freshly built account
        // starts clean; flags set on the children stay as they are.
        this.dirty = false;
    }

}
