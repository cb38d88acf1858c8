/*
 * Shows the account tree of a RootAccount in a scrolling JTree, with a show-all-accounts checkbox
 * below it, and turns mouse actions on the tree into calls on registered
 * AccountSelectionListeners. A plain click on a row marks that account in the cell renderer and
 * fires accountSelected. A popup-trigger press or release opens a menu whose AccountPopupListener
 * sends each item to one of the fire methods. Changes to the checkbox reach stateChanged, which
 * passes the setting into the AccountModel. goneAway detaches the panel from the checkbox before
 * passing goneAway on to the model.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.RootAccount;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

public class COATreePanel extends JPanel implements ChangeListener {

  /**
   * Registered AccountSelectionListeners in the order they were added; the same listener can be
   * added twice and is then notified twice.
   */
  private Vector listeners;
  private RootAccount rootAccount;
  private MoneydanceGUI moneydanceGUI;
  private JTree coaTree;
  private AccountModel treeModel;

  private JPanel controlPanel;
  private JCheckBox showAllAccountsCheckbox;

  /**
   * Draws the highlight for the chosen account, because the tree itself keeps no selection (see
   * the constructor).
   */
  private AccountTreeCellRenderer cellRenderer;

  private TreePath lastPath = null;

  public void goingAway() {
    treeModel.goingAway();
  }

  public void goneAway() {
    // Detaches from the checkbox first, so a later checkbox change can no longer call into the
    // model after its goneAway.
    showAllAccountsCheckbox.removeChangeListener(this);
    treeModel.goneAway();
  }

  public boolean getShowAllAccounts() {
    return showAllAccountsCheckbox.isSelected();
  }

  /**
   * Sets the checkbox, whose change listener applies it to the tree.
   */
  public void setShowAllAccounts(boolean showAll) {
    showAllAccountsCheckbox.setSelected(showAll);
  }

  public void removeAllListeners() {
    listeners.removeAllElements();
  }

  public void addAccountSelectionListener(AccountSelectionListener l) {
    listeners.addElement(l);
  }
  public void removeAccountSelectionListener(AccountSelectionListener l) {
    // If the listener was added more than once, only its first occurrence is removed.
    listeners.removeElement(l);
  }

  private final void fireAccountSelected(Account a) {
    // The renderer is updated and the tree repainted before any listener runs, so the highlight
    // moves even if a listener then throws.
    cellRenderer.setSelectedAccoundID(a.getAccountNum());
    coaTree.repaint();


    Enumeration en = listeners.elements();
    AccountSelectionListener asl = null;
    while (en.hasMoreElements()) {
      // Each listener gets its own try block, so an exception from one is printed to standard
      // error and the remaining listeners are still notified.
      try {
        asl = (AccountSelectionListener)en.nextElement();
        asl.accountSelected(a);
      } catch (Exception e) {
        System.err.println("Exception during listener notification: "+e);
        e.printStackTrace(System.err);
      }
    }
  }

  private final void fireEditAccount(Account a) {
    // Uses the same per-listener loop as fireAccountSelected but leaves the renderer untouched;
    // the create, delete, graph and report methods below follow the same pattern.
    Enumeration en = listeners.elements();
    AccountSelectionListener asl = null;
    while (en.hasMoreElements()) {
      try {
        asl = (AccountSelectionListener)en.nextElement();
        asl.editAccount(a);
      } catch (Exception e) {
        System.err.println("Exception during listener notification: "+e);
        e.printStackTrace(System.err);
      }
    }
  }

  private final void fireCreateAccount(Account a) {
    Enumeration en = listeners.elements();
    AccountSelectionListener asl = null;
    while (en.hasMoreElements()) {
      try {
        asl = (AccountSelectionListener)en.nextElement();
        asl.createAccount(a);
      } catch (Exception e) {
        System.err.println("Exception during listener notification: "+e);
        e.printStackTrace(System.err);
      }
    }
  }

  private final void fireDeleteAccount(Account a) {
    Enumeration en = listeners.elements();
    AccountSelectionListener asl = null;
    while (en.hasMoreElements()) {
      try {
        asl = (AccountSelectionListener)en.nextElement();
        asl.deleteAccount(a);
      } catch (Exception e) {
        System.err.println("Exception during listener notification: "+e);
        e.printStackTrace(System.err);
      }
    }
  }

  private final void fireGraphAccount(Account a) {
    Enumeration en = listeners.elements();
    AccountSelectionListener asl = null;
    while (en.hasMoreElements()) {
      try {
        asl = (AccountSelectionListener)en.nextElement();
        asl.graphAccount(a);
      } catch (Exception e) {
        System.err.println("Exception during listener notification: "+e);
        e.printStackTrace(System.err);
      }
    }
  }

  private final void fireReportOnAccount(Account a) {
    Enumeration en = listeners.elements();
    AccountSelectionListener asl = null;
    while (en.hasMoreElements()) {
      try {
        asl = (AccountSelectionListener)en.nextElement();
        asl.reportOnAccount(a);
      } catch (Exception e) {
        System.err.println("Exception during listener notification: "+e);
        e.printStackTrace(System.err);
      }
    }
  }

  /**
   * Applies the show all accounts setting to the tree model while
   * keeping the current tree selection.
   */
  private final void showAccountsChanged() {
    TreePath currentSelection = coaTree.getSelectionPath();
    // Passes the checkbox's current state, not a toggle, so repeated calls with the same state ask
    // the model for the same setting.
    treeModel.setShowNonRegisterAccounts(showAllAccountsCheckbox.isSelected());
    if (currentSelection != null) {
      coaTree.setSelectionPath(currentSelection);
    }
  }

  /**
   * ChangeListener method.  Reacts to changes of the show all
   * accounts checkbox.
   */
  public void stateChanged(ChangeEvent e) {
    // Button models also fire ChangeEvents on rollover, press and arm, so this can run several
    // times for one click with the setting unchanged.
    if (e.getSource() == showAllAccountsCheckbox) {
      showAccountsChanged();
    }
  }


  /**
   * Shows popup menus for accounts.
   */
  private final void singleRightClickOnAccount(Account a, MouseEvent me) {
    JPopupMenu jpm = new JPopupMenu();
    JMenuItem newAccountMenuItem = new JMenuItem(moneydanceGUI.resources.getString("new..."));
    JMenuItem editAccountMenuItem = new JMenuItem(moneydanceGUI.resources.getString("edit..."));
    JMenuItem deleteAccountMenuItem = null;
    JMenuItem graphAccountMenuItem = null;
    JMenuItem reportAccountMenuItem = null;
    // type 0 is the root account, which only gets new and edit
    if (a.getAccountType() != Account.ACCOUNT_TYPE_ROOT) {
      deleteAccountMenuItem = new JMenuItem(moneydanceGUI.resources.getString("delete..."));
      graphAccountMenuItem = new JMenuItem(moneydanceGUI.resources.getString("graph..."));
      reportAccountMenuItem = new JMenuItem(moneydanceGUI.resources.getString("report..."));
    }
    jpm.add(newAccountMenuItem);
    jpm.add(editAccountMenuItem);
    if (a.getAccountType() != Account.ACCOUNT_TYPE_ROOT) {
      jpm.add(deleteAccountMenuItem);
      jpm.add(graphAccountMenuItem);
      jpm.add(reportAccountMenuItem);
    }
    // Asks for a heavyweight popup window rather than one drawn inside the window's layered pane.
    jpm.setLightWeightPopupEnabled(false);
    // One listener serves every item and tells them apart by event source. For the root account
    // the delete, graph and report items are null, and no event source can match null.
    AccountPopupListener apl = new AccountPopupListener(a, newAccountMenuItem, editAccountMenuItem, deleteAccountMenuItem, graphAccountMenuItem, reportAccountMenuItem);
    editAccountMenuItem.addActionListener(apl);
    newAccountMenuItem.addActionListener(apl);
    if (a.getAccountType() != Account.ACCOUNT_TYPE_ROOT) {
      deleteAccountMenuItem.addActionListener(apl);
      graphAccountMenuItem.addActionListener(apl);
      reportAccountMenuItem.addActionListener(apl);
    }
    jpm.show(me.getComponent(), me.getX(), me.getY());
    // Paints each item and the menu at once, right after show, instead of waiting for the queued
    // repaint.
    newAccountMenuItem.paintImmediately(newAccountMenuItem.getVisibleRect());
    editAccountMenuItem.paintImmediately(editAccountMenuItem.getVisibleRect());
    if (a.getAccountType() != Account.ACCOUNT_TYPE_ROOT) {
      deleteAccountMenuItem.paintImmediately(deleteAccountMenuItem.getVisibleRect());
      graphAccountMenuItem.paintImmediately(graphAccountMenuItem.getVisibleRect());
      reportAccountMenuItem.paintImmediately(reportAccountMenuItem.getVisibleRect());
    }
    jpm.paintImmediately(jpm.getVisibleRect());
  }

  class AccountPopupListener implements ActionListener {

    private Account account;
    private JMenuItem newAccountMenuItem;
    private JMenuItem editAccountMenuItem;
    private JMenuItem deleteAccountMenuItem;
    private JMenuItem graphAccountMenuItem;
    private JMenuItem reportAccountMenuItem;

    public AccountPopupListener(Account a,
				JMenuItem newAccountMenuItem,
                                JMenuItem editAccountMenuItem,
                                JMenuItem deleteAccountMenuItem,
                                JMenuItem graphAccountMenuItem,
                                JMenuItem reportAccountMenuItem) {
      this.account = a;
      this.newAccountMenuItem = newAccountMenuItem;
      this.editAccountMenuItem = editAccountMenuItem;
      this.deleteAccountMenuItem = deleteAccountMenuItem;
      this.graphAccountMenuItem = graphAccountMenuItem;
      this.reportAccountMenuItem = reportAccountMenuItem;
    }
    public void actionPerformed(ActionEvent ae) {
      // At most one branch runs per event, and an event from any other source does nothing.
      if (ae.getSource() == newAccountMenuItem) {
	fireCreateAccount(account);
      } else
      if (ae.getSource() == editAccountMenuItem) {
        fireEditAccount(account);
      } else
      if (ae.getSource() == deleteAccountMenuItem) {
	fireDeleteAccount(account);
      } else
      if (ae.getSource() == graphAccountMenuItem) {
	fireGraphAccount(account);
      } else
      if (ae.getSource() == reportAccountMenuItem) {
        fireReportOnAccount(account);
      }
    }
  }

  public COATreePanel(MoneydanceGUI moneydanceGUI, RootAccount rootAccount) {

    this.moneydanceGUI = moneydanceGUI;
    this.rootAccount = rootAccount;

    setLayout(new BorderLayout());
    listeners = new Vector();

    treeModel = new AccountModel(rootAccount);
    coaTree = new JTree(treeModel);
    // The checkbox starts selected. Its change listener is attached further down, so stateChanged
    // does not pass this first value to the model.
    showAllAccountsCheckbox = new JCheckBox(this.moneydanceGUI.resources.getString("show_all_accounts"), true);
    cellRenderer = new AccountTreeCellRenderer(this.moneydanceGUI);
    coaTree.setCellRenderer(cellRenderer);
    // With a null selection model Swing installs an empty one, so the tree never holds a
    // selection. The renderer's selected account id carries the highlight instead.
    coaTree.setSelectionModel(null);
    JScrollPane jsp = new JScrollPane(coaTree,
                                      JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                      JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    controlPanel = new JPanel(new FlowLayout());
    controlPanel.add(showAllAccountsCheckbox);

    // The string constraints are the values of BorderLayout.CENTER and BorderLayout.SOUTH.
    add(jsp, "Center");
    add(controlPanel, "South");

    showAllAccountsCheckbox.addChangeListener(this);

    MouseAdapter coaTreeMouseListener = new MouseAdapter() {
      // Set to true when a press is a popup trigger; mouseClicked reads it.
      private boolean isPopupTrigger = false;
      public final void mousePressed(MouseEvent me) {
	int selectedRow = coaTree.getRowForLocation(me.getX(), me.getY());
        // getRowForLocation returns -1 when the point is not on a row, for example in the blank
        // area below the last account.
        if (selectedRow < 0) return;
        TreePath selectedPath = coaTree.getPathForLocation(me.getX(), me.getY());
        if (selectedPath == null) return;
        // The cast relies on the AccountModel's nodes being Account objects, so the last path
        // component is the account under the mouse.
        Account selectedAccount = (Account)selectedPath.getLastPathComponent();
        if (me.isPopupTrigger()) {
          isPopupTrigger = true;
          // Only a single-click press opens the menu; a popup-trigger press with a higher click
          // count opens nothing.
          if ((selectedRow != -1) &&
              (me.getClickCount()==1))  {
            singleRightClickOnAccount(selectedAccount, me);
          }
        }
      }
      public final void mouseReleased(MouseEvent me) {
        // Whether the press or the release is the popup trigger depends on the platform, so a
        // triggering release reuses mousePressed to open the menu.
        if (me.isPopupTrigger()) mousePressed(me);
      }
      public final void mouseClicked(MouseEvent me) {
        int selectedRow = coaTree.getRowForLocation(me.getX(), me.getY());
        if (selectedRow < 0) return;
        TreePath selectedPath = coaTree.getPathForLocation(me.getX(), me.getY());
        if (selectedPath == null) return;
        Account selectedAccount = (Account)selectedPath.getLastPathComponent();
        // A click that is itself a popup trigger fires nothing when no earlier press set the flag.
        // Every other click on a row fires accountSelected, since a click always has a count of at
        // least one.
        if (me.isPopupTrigger() && !isPopupTrigger) {
          isPopupTrigger = false;
        } else {
          if (me.getClickCount() >= 1) {
            fireAccountSelected(selectedAccount);
          }
        }
      }
    };
    coaTree.addMouseListener(coaTreeMouseListener);
    coaTree.setSelectionRow(0);
  }
}
