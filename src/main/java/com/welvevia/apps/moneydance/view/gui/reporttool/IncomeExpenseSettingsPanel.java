/*
 * Panel of two date fields, start then end, that fills them with January 1 of this year up to now
 * and lets the report tool save them to and restore them from the user preferences as
 * milliseconds. restoreSettings writes into the fields the constructor creates, so it must follow
 * construction.
 */
package com.welvevia.apps.moneydance.view.gui.reporttool;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.controller.UserPreferences;
import com.welvevia.apps.moneydance.view.gui.MoneydanceGUI;
import com.welvevia.awt.AwtUtil;
import com.welvevia.awt.JDateField;

import java.awt.GridBagLayout;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The date range of the income and expenses report.
 */
public class IncomeExpenseSettingsPanel extends JPanel {
  JDateField startDateField;
  JDateField endDateField;

  public void restoreSettings(UserPreferences prefs) {
    long time = prefs.getLongSetting("gui.ie_report_start_date", 0);
    long time2 = prefs.getLongSetting("gui.ie_report_end_date", 0);
    // 0 is the default for a setting never saved; unless both dates were stored, the fields keep
    // the range the constructor set.
    if(time2 > 0 && time > 0) {
      startDateField.setDate(new Date(time));
      endDateField.setDate(new Date(time2));
    }
  }

  public void saveSettings(UserPreferences prefs) {
    prefs.setSetting("gui.ie_report_start_date", startDateField.getDate().getTime());
    prefs.setSetting("gui.ie_report_end_date", endDateField.getDate().getTime());
  }

  public IncomeExpenseSettingsPanel(MoneydanceGUI moneydanceGUI) {
    super(new GridBagLayout());
    DateFormat dateFormat = Main.getMainController().getPreferences().getShortDateFormatter();
    startDateField = new JDateField(dateFormat);
    endDateField = new JDateField(dateFormat);

    // From January 1 of the current year up to now.
    Calendar cal = Calendar.getInstance();
    endDateField.setDate(cal.getTime());
    // Only month and day change, so the start keeps the current time of day: run at 15:30 on June
    // 10, it is January 1 at 15:30.
    cal.set(Calendar.MONTH, 0);
    cal.set(Calendar.DAY_OF_MONTH, 1);
    startDateField.setDate(cal.getTime());

    // Labels and fields share one row, in columns 0 to 3.
    add(new JLabel(moneydanceGUI.getResources().getString("report_begindate") + ": ", SwingConstants.RIGHT),
        AwtUtil.getConstraints(0, 0, 0, 0, 1, 1, true, true));
    add(startDateField, AwtUtil.getConstraints(1, 0, 1, 0, 1, 1, true, false));
    add(new JLabel(moneydanceGUI.getResources().getString("report_enddate") + ": ", SwingConstants.RIGHT),
        AwtUtil.getConstraints(2, 0, 0, 0, 1, 1, true, true));
    add(endDateField, AwtUtil.getConstraints(3, 0, 1, 0, 1, 1, true, false));
  }
}
