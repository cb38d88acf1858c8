/*
 * Shows a modal dialog that holds a CurrencyInfoPanel for the given currency table and root
 * account, closed with a single OK button. The constructor lays out the panel above the button,
 * pads the dialog beyond its preferred size and centres it on the screen. Pressing OK tells the
 * panel it is going away, then has the currency table fire its modified notice, then hides the
 * dialog.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.awt.AwtUtil;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class EditCurrencyWindow extends JDialog implements ActionListener {

  private ResourceBundle resources;

  private CurrencyInfoPanel currencyPanel;

  private JButton okButton;

  private CurrencyTable currencyTable;

  /**
   * The panel is told first, so whatever it does on going away has happened before the table
   * announces the change. The dialog is only hidden here, not disposed.
   */
  private void okButtonPressed() {
    currencyPanel.goingAway();
    currencyTable.fireCurrencyTableModified();
    setVisible(false);
  }

  private MoneydanceGUI moneydanceGUI;

  public void actionPerformed(ActionEvent ae) {
    if (ae.getSource() == okButton) {
      okButtonPressed();
    }
  }

  public EditCurrencyWindow(JFrame parent, CurrencyTable currencyTable,
      RootAccount rootAccount, MoneydanceGUI moneydanceGUI) {
    super(parent, Main.getMainController().getPreferences().getResources()
        .getString("edit_currency_win_title"), true);
    this.moneydanceGUI = moneydanceGUI;
    this.currencyTable = currencyTable;

    resources = Main.getMainController().getPreferences().getResources();

    JPanel mainPanel = new JPanel(new GridBagLayout());
    Container cp = getContentPane();
    cp.add(mainPanel);

    currencyPanel = new CurrencyInfoPanel(currencyTable, rootAccount,
        this.moneydanceGUI);
    okButton = new JButton(resources.getString("ok"));

    mainPanel.add(currencyPanel, AwtUtil.getConstraints(0, 1, 1, 1, 1, 1, true,
        true));
    mainPanel.add(okButton, AwtUtil.getConstraints(0, 2, 1, 0, 1, 1, false,
        false));

    okButton.addActionListener(this);

    Dimension size = getPreferredSize();
    // The dialog gets 20 pixels of extra width and 40 of extra height beyond what the layout asks
    // for.
    setSize(size.width + 20, size.height + 40);

    Dimension mySize = getSize();
    Dimension screenSize = getToolkit().getScreenSize();

    // Centres the dialog on the screen: on a 1280-pixel-wide screen a 400-pixel-wide dialog gets x
    // = 640 - 200 = 440.
    setLocation(screenSize.width / 2 - mySize.width / 2,
        screenSize.height / 2 - mySize.height / 2);

  }

}
