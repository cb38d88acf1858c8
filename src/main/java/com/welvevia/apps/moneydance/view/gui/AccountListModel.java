/*
 * Flattens the root account's tree into a filtered list for a combo box and tracks one selected
 * account. rebuildList walks the root and then its sub-accounts depth first, keeping only accounts
 * whose type is switched on in viewAccountTypes and that are not in dontShowAccounts; a hidden
 * account takes its whole subtree with it. The visibility setters and the accountModified callback
 * from the root rebuild the list and fire a contents change. setSelectedItem notifies item
 * listeners, while the other selection setters only fire a contents change. The constructor
 * subscribes to the root account and goneAway unsubscribes, so goneAway must be called once the
 * model is no longer used.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.AccountListener;
import com.welvevia.apps.moneydance.model.RootAccount;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class AccountListModel
    extends AbstractListModel
    implements ComboBoxModel, AccountListener, ItemSelectable {

    private RootAccount rootAccount;
    /**
     * ItemListeners that fireItemEvent notifies when setSelectedItem changes the selection.
     */
    private Vector listSelectionListeners;
    /**
     * The viewable accounts in depth-first order; every index taken or returned by this model
     * refers to positions in this Vector.
     */
    private Vector accountList;
    private Account selectedItem = null;
    /**
     * Indexed directly by account type, so every account type must lie in 0 to 5 for
     * isAccountViewable to work.
     */
    private boolean[] viewAccountTypes;
    /**
     * Accounts hidden one by one; it can hold the same account several times, since each
     * setShowAccount(account, false) call appends again.
     */
    private Vector dontShowAccounts;


    public void goingAway() {
    }

    /**
     * After this, changes under the root no longer reach accountModified, so the list stops being
     * rebuilt.
     */
    public void goneAway() {
        rootAccount.removeAccountListener(this);
    }


    public void clearDontShowAccounts() {
        dontShowAccounts.removeAllElements();
        rebuildList();
    }

    public void setShowAccount(Account account,
                               boolean b) {
        if(account == null) {
            return;
        }
        if(b) {
            // show account
            if(dontShowAccounts.contains(account)) {
                // removeElement drops only the first occurrence, so the loop runs until every
                // duplicate added by repeated hide calls is gone.
                while(dontShowAccounts.removeElement(account)) { }
            }
        }
        else {
            // don't show account
            dontShowAccounts.addElement(account);
        }
        rebuildList();
    }


    /**
     * A type outside the array is ignored, and the list is rebuilt only when the flag really
     * changes.
     */
    public void setShowAccountsOfType(int type, boolean b) {
        if(type < viewAccountTypes.length && type >= 0) {
            if(viewAccountTypes[type] != b) {
                viewAccountTypes[type] = b;
                rebuildList();
            }
        }
    }

    public void accountModified(Account account) {
        rebuildList();
    }

    final boolean isAccountViewable(Account account) {
        if(!viewAccountTypes[account.getAccountType()]) {
            return false;
        }
        if(dontShowAccounts.contains(account)) {
            return false;
        }
        return true;
    }

    /**
     * Synchronized like getElementAt and getSize, so a reader never sees the list half cleared.
     */
    private final synchronized void rebuildList() {
        accountList.removeAllElements();
        if(isAccountViewable(rootAccount)) {
            accountList.addElement(rootAccount);
        }
        int size = rootAccount.getSubAccountCount();
        Account account;
        for(int i = 0; i < size; i++) {
            account = rootAccount.getSubAccount(i);
            // Only viewable children are passed on, and addAccountToList checks again at every
            // level, so the children of a hidden account never appear even when they are viewable
            // themselves.
            if(isAccountViewable(account)) {
                addAccountToList(account);
            }
        }
        // A still viewable selection is kept; otherwise it falls back to the first list entry, or
        // null when the list is empty. For example, hiding the selected account with
        // setShowAccount(account, false) moves the selection to entry 0.
        if(selectedItem != null && !isAccountViewable(selectedItem)) {
            // first viewable item
            selectedItem = null;
            if(accountList.size() > 0) {
                selectedItem = (Account) accountList.elementAt(0);
            }
        }
        // With an empty list the range is 0 to -1.
        fireContentsChanged(this, 0, accountList.size() - 1);
    }

    /**
     * The account is added before its children, giving pre-order: each parent directly followed by
     * its viewable subtree in sub-account order.
     */
    private final void addAccountToList(Account account) {
        accountList.addElement(account);
        int size = account.getSubAccountCount();
        Account subAccount;
        for(int i = 0; i < size; i++) {
            subAccount = account.getSubAccount(i);
            if(isAccountViewable(subAccount)) {
                addAccountToList(subAccount);
            }
        }
    }

    public synchronized Object getElementAt(int index) {
        return accountList.elementAt(index);
    }

    // return number of viewable accounts
    public synchronized int getSize() {
        return accountList.size();
    }

    public void addItemListener(ItemListener itemListener) {
        listSelectionListeners.addElement(itemListener);
    }

    public void removeItemListener(ItemListener itemListener) {
        listSelectionListeners.removeElement(itemListener);
    }

    /**
     * Per ItemSelectable, a one-element array holding the selection, or an empty array when
     * nothing is selected.
     */
    public Object[] getSelectedObjects() {
        if(selectedItem != null) {
            Object[] returnArray = new Object[1];
            returnArray[0] = selectedItem;
            return returnArray;
        }
        Object[] returnArray = new Object[0];
        return returnArray;
    }

    /**
     * One event is built lazily once a listener exists and is shared by all listeners; a listener
     * that throws is logged and the rest are still called.
     */
    private final void fireItemEvent(Account account) {
        ItemEvent itemEvent = null;
        Enumeration e = listSelectionListeners.elements();
        while(e.hasMoreElements()) {
            if(itemEvent == null) {
                itemEvent = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
                                          account,
                                          ItemEvent.SELECTED);
            }
            try {
                ((ItemListener) e.nextElement()).itemStateChanged(itemEvent);
            }
            catch(Exception ex) {
                System.err.println("Got exception dispatching " + "event: " +
                                   ex);
                ex.printStackTrace(System.err);
            }
        }
    }

    public Object getSelectedItem() {
        return selectedItem;
    }

    /**
     * Sets the selection without checking the list and without firing an item event; the combo
     * box learns of it through a contents change.
     */
    public void setSelectedAccount(Account account) {
        selectedItem = account;
        fireContentsChanged(this, -1, -1);
    }

    /**
     * An out-of-range index clears the selection. No item event is fired; the combo box learns of
     * it through a contents change.
     */
    public void setSelectedAccountIndex(int index) {
        if(accountList.size() > index && index >= 0) {
            selectedItem = (Account) accountList.elementAt(index);
        }
        else {
            selectedItem = null;
        }
        fireContentsChanged(this, -1, -1);
    }

    public void setSelectedItem(Object obj) {
        // An editable combo box hands over the name typed in its editor.
        if(obj instanceof String && matchAccountName((String) obj) != null) {
            obj = matchAccountName((String) obj);
        }
        // Passing the current selection again changes nothing and fires no event.
        if(obj != selectedItem) {
            // An account outside the list, for example a hidden one, is replaced by the first
            // viewable entry; null clears the selection. The item event carries the resulting
            // selection, which may be null.
            if(obj != null && !accountList.contains(obj)) {
                // set selected to first viewable account
                if(accountList.size() > 0) {
                    selectedItem = (Account) accountList.elementAt(0);
                }
                else {
                    selectedItem = null;
                }
            }
            else {
                selectedItem = (Account) obj;
            }
            fireItemEvent(selectedItem);
        }
    }

    /**
     * The account the list is shown for; it is not offered in its own list.
     */
    public void setContainerAccount(Account account) {
        setShowAccount(account, false);
    }

    /**
     * Selects the first viewable account, or nothing when the list is empty.
     */
    public void selectDefaultAccount() {
        setSelectedAccountIndex(0);
    }

    /**
     * The viewable account at the index, or null outside the list.
     */
    public synchronized Account getAccountAt(int index) {
        if(index < 0 || index >= accountList.size()) {
            return null;
        }
        return (Account) accountList.elementAt(index);
    }

    /**
     * The first viewable account whose full name, or else whose own name,
     * starts with the given text, ignoring case; null when there is none.
     */
    public synchronized Account matchAccountName(String text) {
        // The full-name pass covers the whole list before any own-name match is tried, so a later
        // full-name match wins over an earlier own-name match.
        String start = text.toLowerCase();
        for(int i = 0; i < accountList.size(); i++) {
            Account account = (Account) accountList.elementAt(i);
            if(account.getFullAccountName().toLowerCase().startsWith(start)) {
                return account;
            }
        }
        for(int i = 0; i < accountList.size(); i++) {
            Account account = (Account) accountList.elementAt(i);
            if(account.getAccountName().toLowerCase().startsWith(start)) {
                return account;
            }
        }
        return null;
    }

    public AccountListModel(RootAccount rootAccount) {
        this(rootAccount, false);
    }

    /**
     * With sort set, the root's tree is sorted before the first build, so the list order follows
     * the sorted sub-account order.
     */
    public AccountListModel(RootAccount rootAccount, boolean sort) {
        this.rootAccount = rootAccount;
        // sort everything in preparation of using GUI
        if(sort) {
            rootAccount.sortAccounts();
        }
        accountList = new Vector();
        dontShowAccounts = new Vector();
        listSelectionListeners = new Vector();
        // Subscribing here makes later account changes rebuild the list until goneAway
        // unsubscribes.
        rootAccount.addAccountListener(this);
        // indexed by account type; the root account type (0) is hidden
        viewAccountTypes = new boolean[6];
        viewAccountTypes[1] = true;
        viewAccountTypes[4] = true;
        viewAccountTypes[5] = true;
        viewAccountTypes[0] = false;
        viewAccountTypes[2] = true;
        viewAccountTypes[3] = true;
        // rebuildList leaves a null selection untouched, so the first entry is chosen explicitly
        // afterwards.
        rebuildList();
        if(accountList.size() > 0) {
            selectedItem = (Account) accountList.elementAt(0);
        }
    }
}
