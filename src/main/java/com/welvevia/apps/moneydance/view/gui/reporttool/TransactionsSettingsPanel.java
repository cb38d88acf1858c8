/*
 * Swing panel where the user picks the account, subtotal mode and date range for the transaction
 * report, and which keeps those choices in UserPreferences. The constructor lays out the controls
 * and defaults the range to 1 January of the current year through now. restoreSettings then
 * overrides these from saved values, and saveSettings writes the current ones back under the same
 * gui.txn_report_ keys.
 */
package com.welvevia.apps.moneydance.view.gui.reporttool;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.controller.UserPreferences;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.view.gui.AccountPopup;
import com.welvevia.apps.moneydance.view.gui.MoneydanceGUI;
import com.welvevia.awt.AwtUtil;
import com.welvevia.awt.JDateField;

import java.awt.GridBagLayout;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class TransactionsSettingsPanel extends JPanel {
  private MoneydanceGUI moneydanceGUI;
  AccountPopup        accountChoice;
  JDateField             startDateField;
  JDateField             endDateField;
  JComboBox              subtotalByChoice;
  private DateFormat       dateFormat;

  private RootAccount rootAccount;

  public void restoreSettings(UserPreferences prefs, Account currentAccount) {
    long time = prefs.getLongSetting("gui.txn_report_start_date", 0);
    long time2 = prefs.getLongSetting("gui.txn_report_end_date", 0);
    // Saved dates are used only as a pair; if either was never stored (0), both fields keep the
    // constructor defaults.
    if(time2 > 0 && time > 0) {
      startDateField.setDate(new Date(time));
      endDateField.setDate(new Date(time2));
    }

    try {
      // Any exception, such as one from a saved index outside the six items, is swallowed and
      // leaves the current selection.
      subtotalByChoice.setSelectedIndex(prefs.getIntSetting("gui.txn_report_subtotal_by", 0));
    }
    catch(Exception ex) {
    }

    // account type 0 is the root account
    if(currentAccount.getAccountType() == Account.ACCOUNT_TYPE_ROOT) {
      // For a root current account, the first popup entry is selected and then replaced by the
      // saved account if its id still resolves; otherwise the account the panel was opened from is
      // selected.
      accountChoice.setSelectedIndex(0);
      int acctId = prefs.getIntSetting("gui.txn_report_account", -1);
      if(acctId >= 0) {
        Account test = rootAccount.getAccountById(acctId);
        if(test != null) {
          accountChoice.setSelectedAccount(test);
        }
      }
    }
    else {
      accountChoice.setSelectedItem(currentAccount);
    }
  }

  public void saveSettings(UserPreferences prefs) {
    // Dates are stored as epoch milliseconds, the form restoreSettings reads back.
    prefs.setSetting("gui.txn_report_start_date", startDateField.getDate().getTime());
    prefs.setSetting("gui.txn_report_end_date", endDateField.getDate().getTime());
    prefs.setSetting("gui.txn_report_subtotal_by", subtotalByChoice.getSelectedIndex());
    Account acct = accountChoice.getSelectedAccount();
    // With no account selected, the previously saved account id is kept.
    if(acct != null) {
      prefs.setSetting("gui.txn_report_account", acct.getAccountNum());
    }
  }

  public void goneAway() {
    accountChoice.goneAway();
  }

  /**
   * Creates a new instance of TransactionsSettingsPanel
   */
  public TransactionsSettingsPanel(MoneydanceGUI md, RootAccount ra, Account currentAccount)
  {
    super(new GridBagLayout());

    this.moneydanceGUI = md;
    this.rootAccount = ra;

    dateFormat = Main.getMainController().getPreferences().getShortDateFormatter();

    accountChoice = new AccountPopup(moneydanceGUI, ra);
    // Accounts of type 0 are hidden from the popup, so a root current account falls back to the
    // first entry.
    accountChoice.setShowAccountsOfType(0, false);
    if(currentAccount.getAccountType() == Account.ACCOUNT_TYPE_ROOT) {
      accountChoice.setSelectedAccountIndex(0);
    }
    else {
      accountChoice.setSelectedAccount(currentAccount);
    }

    // The item order fixes the index saved as the subtotal setting and matches the codes
    // subtotalTransactions reads: 0 none, 1 day, 2 week, 3 month, 4 year, 5 by account.
    subtotalByChoice = new JComboBox();
    subtotalByChoice.addItem(moneydanceGUI.getResources().getString("report_subtotalby_none"));
    subtotalByChoice.addItem(moneydanceGUI.getResources().getString("report_subtotalby_day"));
    subtotalByChoice.addItem(moneydanceGUI.getResources().getString("report_subtotalby_week"));
    subtotalByChoice.addItem(moneydanceGUI.getResources().getString("report_subtotalby_month"));
    subtotalByChoice.addItem(moneydanceGUI.getResources().getString("report_subtotalby_year"));
    subtotalByChoice.addItem(moneydanceGUI.getResources().getString("report_subtotalby_account"));

    Calendar cal = Calendar.getInstance();

    startDateField = new JDateField(dateFormat);
    endDateField = new JDateField(dateFormat);


    // The end date takes the current moment; the same Calendar is then moved to January (month 0)
    // day 1, keeping the time of day, for the start date.
    endDateField.setDate(cal.getTime());
    cal.set(Calendar.MONTH,0);
    cal.set(Calendar.DAY_OF_MONTH,1);
    startDateField.setDate(cal.getTime());

    add(new JLabel(moneydanceGUI.getResources().getString("report_account") + ": ", SwingConstants.RIGHT), AwtUtil.getConstraints(0, 0, 0, 0, 1,1,true,false));
    add(accountChoice,AwtUtil.getConstraints(1,0,1,0,1,1,false,false));
    add(subtotalByChoice,AwtUtil.getConstraints(0,1,1,0,2,1,true,false));

    // The post-increments give the label and field pairs x,y values (2,0) and (3,0), then (2,1)
    // and (3,1).
    int x = 2, y = 0;
    add(new JLabel(moneydanceGUI.getResources().getString("report_begindate") + ": ", SwingConstants.RIGHT), AwtUtil.getConstraints(x++,y,0,0,1,1,true,true));
    add(startDateField, AwtUtil.getConstraints(x--,y++,1,0,1,1,true,false));

    add(new JLabel(moneydanceGUI.getResources().getString("report_enddate") + ": ", SwingConstants.RIGHT), AwtUtil.getConstraints(x++,y,0,0,1,1,true,true));
    add(endDateField, AwtUtil.getConstraints(x++,y++,1,0,1,1,true,false));
  }

}
