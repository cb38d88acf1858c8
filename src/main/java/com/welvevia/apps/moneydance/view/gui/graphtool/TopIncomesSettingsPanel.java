package com.welvevia.apps.moneydance.view.gui.graphtool;

import com.welvevia.apps.moneydance.controller.UserPreferences;
import com.welvevia.apps.moneydance.view.gui.MoneydanceGUI;
import com.welvevia.awt.AwtUtil;

import java.awt.GridBagLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The panel with controls for choosing how many of the top income accounts
 * to show in a graph.
 */

public class TopIncomesSettingsPanel extends JPanel {
  MoneydanceGUI moneydanceGUI;
  /**
   * Items are the Integers 1 to 10, so getSelectedItem() yields an Integer and getSelectedIndex()
   * is always one less than the chosen count.
   */
  JComboBox topNumChoice;
   
  public void restoreSettings(UserPreferences prefs) {
    topNumChoice.setSelectedItem(new Integer(prefs.getIntSetting("gui.graph_top_incomes_count", 5)));
  }

  public void saveSettings(UserPreferences prefs) {
    prefs.setSetting("gui.graph_top_incomes_count", topNumChoice.getSelectedIndex() + 1);
  }

  /** The panel with controls for choosing the number of top incomes.
   * @param moneydanceGUI The reference to GUI Moneydance.
   */
  public TopIncomesSettingsPanel(MoneydanceGUI moneydanceGUI) {
    super(new GridBagLayout());
    this.moneydanceGUI = moneydanceGUI;
    topNumChoice = new JComboBox(new Integer[] {
      new Integer(1), new Integer(2), new Integer(3), new Integer(4),
      new Integer(5), new Integer(6), new Integer(7), new Integer(8),
      new Integer(9), new Integer(10) });
    // JComboBox matches by equals(), so this fresh Integer finds the list entry; the default is 5,
    // index 4.
    topNumChoice.setSelectedItem(new Integer(5));

    add(new JLabel(this.moneydanceGUI.resources.getString("graph_top_incomes...") + ":   "),
      AwtUtil.getConstraints(0, 0, 0, 0, 1, 1,true, true));
    add(topNumChoice,
      AwtUtil.getConstraints(1, 0, 1, 0, 1, 1, false, false));
    add(new JLabel("   " + this.moneydanceGUI.resources.getString("graph_...incomes")),
      AwtUtil.getConstraints(2, 0, 0, 0, 1, 1,true, true));
  }
}
