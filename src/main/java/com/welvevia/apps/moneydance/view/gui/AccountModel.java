/*
 * Exposes the root account's tree to a Swing tree view as a TreeModel, optionally limited to
 * register accounts. getChild, getChildCount, getIndexOfChild and isLeaf apply the same filter to
 * the live sub-accounts, so child positions are counted among viewable siblings only. Toggling the
 * filter, or any account change reported by the root, fires a structure change for the whole tree
 * from the root's path. The constructor sorts the accounts and subscribes to the root; goneAway
 * unsubscribes.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.AccountListener;
import com.welvevia.apps.moneydance.model.RootAccount;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class AccountModel
    implements TreeModel, AccountListener {

    public void goingAway() {
    }

    public void goneAway() {
        rootAccount.removeAccountListener(this);
    }

    /**
     * When true every account is shown; when false only accounts whose isRegisterAccount is true.
     * getRoot returns the root whatever the setting.
     */
    private boolean showNonRegisterAccounts = true;

    public void setShowNonRegisterAccounts(boolean b) {
        if(b != showNonRegisterAccounts) {
            showNonRegisterAccounts = b;
            fireTreeStructureChanged(new TreeModelEvent(this,
                rootAccount.getPath()));
        }
    }

    private RootAccount rootAccount;

    private Vector treeModelListeners;

    private Vector listModelListeners;

    private Vector accountList;

    public void addTreeModelListener(TreeModelListener treeModelListener) {
        treeModelListeners.addElement(treeModelListener);
    }

    public void removeTreeModelListener(TreeModelListener treeModelListener) {
        treeModelListeners.removeElement(treeModelListener);
    }

    /**
     * Counts viewable children until the i-th one. Example with the filter on: children A
     * (register), B (not register), C (register) give getChild(parent, 1) = C. Returns null when i
     * is beyond the viewable children.
     */
    public Object getChild(Object obj,
                           int i) {
        Account account = (Account) obj;
        int counter = 0;
        int size = account.getSubAccountCount();
        Account child;
        for(int j = 0; j < size; j++) {
            child = account.getSubAccount(j);
            if(accountIsViewable(child)) {
                if(i == counter) {
                    return child;
                }
                counter++;
            }
        }
        return null;
    }

    /**
     * The filter tests each child alone, but a hidden account's subtree is never reached by the
     * tree, so it disappears with it.
     */
    private final boolean accountIsViewable(Account account) {
        if(showNonRegisterAccounts) {
            return true;
        }
        return account.isRegisterAccount();
    }

    public int getChildCount(Object obj) {
        Account account = (Account) obj;
        // need to count viewable children
        int size = account.getSubAccountCount();
        int count = 0;
        for(int i = 0; i < size; i++) {
            if(accountIsViewable(account.getSubAccount(i))) {
                count++;
            }
        }
        return count;
    }

    /**
     * The index counts viewable siblings before the match; -1 when the child is hidden or is not a
     * direct sub-account of the parent.
     */
    public int getIndexOfChild(Object obj,
                               Object obj1) {
        int i = 0;
        Account account = (Account) obj;
        if(!accountIsViewable((Account) obj1)) {
            return -1;
        }
        int count = 0;
        Account child;
        for(; i < account.getSubAccountCount(); i++) {
            child = account.getSubAccount(i);
            if(obj1 == child) {
                return count;
            }
            else {
                if(accountIsViewable(child)) {
                    count++;
                }
            }
        }
        return -1;
    }

    public Object getRoot() {
        return rootAccount;
    }

    /**
     * A branch whose sub-accounts are all hidden is shown as a leaf.
     */
    public boolean isLeaf(Object obj) {
        Account account = (Account) obj;
        Enumeration e = account.getSubAccounts();
        Account subAccount = null;
        while(e.hasMoreElements()) {
            subAccount = (Account) e.nextElement();
            if(accountIsViewable(subAccount)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Edits made in the tree view are ignored.
     */
    public void valueForPathChanged(TreePath treepath, Object obj) {
    }

    /**
     * The whole tree is reported changed from the root's path, whichever account changed.
     */
    public void accountModified(Account account) {
        fireTreeStructureChanged(new TreeModelEvent(this,
            account.getRootAccount().getPath()));
    }

    /**
     * A listener that throws is logged and the remaining listeners are still notified.
     */
    private final void fireTreeStructureChanged(TreeModelEvent treeModelEvent) {
        Enumeration e = treeModelListeners.elements();
        while(e.hasMoreElements()) {
            try {
                ((TreeModelListener) e.nextElement()).treeStructureChanged(
                    treeModelEvent);
            }
            catch(Exception ex) {
                System.err.println("" + ex);
                ex.printStackTrace(System.err);
            }
        }
    }

    public AccountModel(RootAccount rootAccount) {
        this.rootAccount = rootAccount;
        // sort everything in preparation of using GUI
        rootAccount.sortAccounts();
        accountList = new Vector();
        listModelListeners = new Vector();
        treeModelListeners = new Vector();
        rootAccount.addAccountListener(this);
    }
}
