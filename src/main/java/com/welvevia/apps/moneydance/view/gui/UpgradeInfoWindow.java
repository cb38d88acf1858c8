/*
 * Modal dialog with no owner that asks the user to pick a base currency from a currency table. The
 * caller reads getSelectedCurrencyType after the modal dialog returns. Pressing OK with nothing
 * selected beeps and keeps the dialog open. Otherwise the currency panel is told it is going away,
 * the choice is stored and the dialog closes. There is no cancel button, and closing the window
 * through its title bar keeps the selection null.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.awt.AwtUtil;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * UpgradeInfoWindow lets the user specify a base currency to use.
 *
 */
public class UpgradeInfoWindow
extends JDialog
implements ActionListener {

  private CurrencyInfoPanel currencyPanel;
  private ResourceBundle resources;
  private JButton okButton;
  /**
   * Stays null unless OK is pressed with a currency selected; closing the window another way
   * leaves it null.
   */
  private CurrencyType selectedCurrencyType = null;

  public CurrencyType getSelectedCurrencyType() {
    return selectedCurrencyType;
  }

  private final void okButtonPressed() {
    CurrencyType ct = currencyPanel.getSelectedCurrency();
    // An empty selection only beeps, so the dialog cannot be confirmed without a currency.
    if (ct == null) { getToolkit().beep(); return; }
    currencyPanel.goingAway();
    selectedCurrencyType = ct;
    setVisible(false);
    dispose();
  }

  //
  // ActionListener
  //

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == okButton) {
      okButtonPressed();
    }
  }


  public UpgradeInfoWindow(CurrencyTable currTable) {
    // The owner is null, so the dialog is centered on the screen below rather than on an
    // application frame. Its title and labels come from the main controller's resources.
    super((Frame) null, Main.getMainController().getResources().getString("upgrade_win_title"), true);
    resources = Main.getMainController().getResources();
    Container panel = new JPanel(new GridBagLayout());
    getContentPane().add(panel);
    currencyPanel = new CurrencyInfoPanel(currTable, null, null);
    okButton = new JButton(resources.getString("ok"));
    panel.add(new JLabel(resources.getString("select_currency_type"), SwingConstants.CENTER), AwtUtil.getConstraints(0,0, 1.0f, 0.0f, 1, 1, true, true));
    panel.add(currencyPanel, AwtUtil.getConstraints(0,1, 1.0f, 1.0f, 1, 1, true, true));
    panel.add(okButton, AwtUtil.getConstraints(0,2, 1.0f, 0.0f, 1, 1, false, false));
    okButton.addActionListener(this);
    Dimension size = getPreferredSize();
    setSize(size.width+20, size.height+40);
    size = getSize();
    Dimension screenSize = getToolkit().getScreenSize();
    // Centers the dialog on the screen. For example, a 1280x1024 screen and a 300x200 dialog give
    // the location (640-150, 512-100) = (490,412).
    setLocation(screenSize.width/2 - size.width/2, screenSize.height/2 - size.height/2);
  }

}

// end of UpgradeInfoWindow.java
