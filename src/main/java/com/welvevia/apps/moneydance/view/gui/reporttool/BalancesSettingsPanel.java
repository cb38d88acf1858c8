/*
 * Builds the balances report options: an as-of date field set to today, a currency combo box over
 * the data set's currency table, and a show-all-accounts check box. restoreSettings and
 * saveSettings copy the currency ID and the check box state between these controls and user
 * preferences. The date is neither saved nor restored. The constructor must run before either
 * method, since both read the fields it creates.
 */
package com.welvevia.apps.moneydance.view.gui.reporttool;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.controller.UserPreferences;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.view.gui.CurrencyModel;
import com.welvevia.apps.moneydance.view.gui.MoneydanceGUI;
import com.welvevia.awt.AwtUtil;
import com.welvevia.awt.JDateField;

import java.awt.GridBagLayout;
import java.text.DateFormat;
import java.util.Calendar;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The panel with controls for specifying what kind of information to include in
 * the balances report.
 */
public class BalancesSettingsPanel extends JPanel {
  MoneydanceGUI moneydanceGUI;
  JDateField endDateField;
  JComboBox currencyChoice;
  JCheckBox showAllAcountsCheckBox;
  /**
   * Formatter taken from the main controller's preferences at construction; endDateField parses
   * and displays dates with it.
   */
  private DateFormat dateFormat;
  private RootAccount rootAccount;
  private CurrencyModel currencyModel;

  public void restoreSettings(UserPreferences prefs) {
    // The stored ID defaults to an empty string; when the table yields no type for it, the null
    // check below leaves the constructor's base-currency selection in place.
    CurrencyType currencyType = rootAccount.getCurrencyTable().getCurrencyType(
      prefs.getSetting("gui.balance_report_currency", ""));
    if (currencyType != null) {
      currencyModel.setSelectedItem(currencyType);
    }
    // Only the exact string "y" checks the box; a missing setting falls back to "n", and any other
    // value also leaves it unchecked.
    showAllAcountsCheckBox.setSelected(
      prefs.getSetting("gui.balance_report_show_all", "n").equals("y"));
  }

  public void saveSettings(UserPreferences prefs) {
    // With no selection nothing is written, so a previously saved currency ID survives.
    CurrencyType currencyType = (CurrencyType)currencyChoice.getSelectedItem();
    if (currencyType != null) {
      prefs.setSetting("gui.balance_report_currency", currencyType.getID());
    }
    prefs.setSetting("gui.balance_report_show_all", showAllAcountsCheckBox.isSelected() ? "y" : "n");
  }

  /** The panel with controls for specifying options for the balances report.
   * @param moneydanceGUI The reference to GUI Moneydance.
   * @param rootAccount The root account of the data set.
   * @param account The account currently selected in the parent window.
   */
  public BalancesSettingsPanel(MoneydanceGUI moneydanceGUI, RootAccount rootAccount,
                               Account account) {
    super(new GridBagLayout());
    this.moneydanceGUI = moneydanceGUI;
    this.rootAccount = rootAccount;
    dateFormat = Main.getMainController().getPreferences().getShortDateFormatter();
    
    Calendar calendar = Calendar.getInstance();
    this.endDateField = new JDateField(dateFormat);
    this.endDateField.setDate(calendar.getTime());

    CurrencyTable currencyTable = rootAccount.getCurrencyTable();
    currencyModel = new CurrencyModel(currencyTable);
    currencyChoice = new JComboBox(currencyModel);
    // The base currency is the default until restoreSettings finds a stored currency type.
    currencyModel.setSelectedItem(currencyTable.getBaseType());
    
    showAllAcountsCheckBox =
      new JCheckBox(this.moneydanceGUI.resources.getString("report_show_all_accts"),
                    false);
    add(new JLabel(this.moneydanceGUI.resources.getString("report_asofdate") + ": ",
                   JLabel.RIGHT),
        AwtUtil.getConstraints(0, 0, 0, 0, 1, 1,true, true));
    add(this.endDateField,
        AwtUtil.getConstraints(1, 0, 1, 0, 1, 1, true, false));

    add(new JLabel(this.moneydanceGUI.resources.getString("currency") + ": ",
                   JLabel.RIGHT),
        AwtUtil.getConstraints(2, 0, 0, 0, 1, 1,true, true));
    add(currencyChoice,
        AwtUtil.getConstraints(3, 0, 1, 0, 1, 1, true, false));
    add(showAllAcountsCheckBox,
        AwtUtil.getConstraints(0, 1, 1, 0, 4, 1, true, false));
  }
}
