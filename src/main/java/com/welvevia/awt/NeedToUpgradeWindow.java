/*
 * Modal upgrade notice: the constructor stacks two version labels, the upgrade text, an optional
 * new-features list and an OK button in one GridBagLayout column, sizes the dialog to its
 * preferred size and centers it on the parent. Showing it beeps twice, and OK or the close box
 * hides and disposes it.
 */
package com.welvevia.awt;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

/**
	* A class that provides a window notifying the user that they need to upgrade.
	*/
public class NeedToUpgradeWindow extends JDialog implements ActionListener {
  JButton okButton;

  /**
   * Because the dialog is modal, super.setVisible(true) blocks until it is hidden, so the two
   * beeps, 100 ms apart, play before it appears.
   */
  public void setVisible(boolean visible) {
    if (visible) {
      getToolkit().beep();
      try {
        Thread.currentThread().sleep(100);
      } catch (Exception ex) {
      }
      getToolkit().beep();
    }
    super.setVisible(visible);
  }

  /**
   * Closing from the title bar hides and disposes the dialog, and the event is then still passed
   * to the superclass so other window handling runs.
   */
  public void processEvent(AWTEvent event) {
    if (event.getID() == WindowEvent.WINDOW_CLOSING) {
      setVisible(false);
      dispose();
    }
    super.processEvent(event);
  }

  public void actionPerformed(ActionEvent event) {
    if (event.getSource() == okButton) {
      setVisible(false);
      dispose();
    }
  }

  public NeedToUpgradeWindow(Frame parent, String upgradeInfo, String currentVersion, String newVersion, String[] newFeatures) {
    super(parent, "Upgrade Alert!", true);
    JComponent component;

    addNotify();

    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    getContentPane().setLayout(layout);
    this.setBackground(java.awt.Color.white);

    // One constraints object is reused for every row: setConstraints stores a copy, so bumping
    // gridy afterward moves only later components.
    constraints.gridy = 0;
    constraints.gridx = 0;
    constraints.anchor = GridBagConstraints.CENTER;
    constraints.weightx = 1.0;

    component = new JLabel("You are running version: " + currentVersion, JLabel.LEFT);
    component.setForeground(Color.red);
    layout.setConstraints(component, constraints);
    getContentPane().add(component);

    constraints.gridy++;
    component = new JLabel("The latest version is " + newVersion, JLabel.LEFT);
    component.setForeground(Color.red);
    layout.setConstraints(component, constraints);
    getContentPane().add(component);

    constraints.gridy++;
    // weighty stays 1.0 for every later row, the OK button included, so those rows also share
    // extra vertical space.
    constraints.weighty = 1.0;
    constraints.weightx = 1.0;
    constraints.fill = GridBagConstraints.BOTH;
    JTextComponent textArea = new JTextArea(5, 50);
    textArea.setText(upgradeInfo);
    layout.setConstraints(textArea, constraints);
    getContentPane().add(textArea);

    // newFeatures must be non-null; an empty array leaves out both the heading and the list.
    if (newFeatures.length > 0) {
      constraints.gridy++;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      component = new JLabel("New Features Include: ", JLabel.CENTER);
      try {
        component.setFont(new Font("Serif", Font.BOLD, 14));
      } catch (Exception exception) {
        // ignore errors setting font...the default one will work just fine
      }
      layout.setConstraints(component, constraints);
      getContentPane().add(component);

      for (int index = 0; index < newFeatures.length; index++) {
        constraints.gridy++;
        component = new JLabel("--> " + newFeatures[index], JLabel.LEFT);
        layout.setConstraints(component, constraints);
        getContentPane().add(component);
      }
    }

    constraints.gridy++;
    okButton = new JButton("OK");
    layout.setConstraints(okButton, constraints);
    getContentPane().add(okButton);
    okButton.addActionListener(this);

    // Lets processEvent receive window events, WINDOW_CLOSING included, without a WindowListener
    // being registered.
    this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);

    setSize(getPreferredSize());


    // center window in the parent frame
    try {
      Point parentLoc = parent.getLocation();
      Dimension parentSize = parent.getSize();
      // Dimension holds an x/y pair here. Example: parent at (100, 50) sized 800x600 gives center
      // (500, 350), and a 400x300 dialog then goes to (300, 200); a null parent ends in the catch,
      // keeping the default location.
      Dimension parentCenter = new Dimension(parentLoc.x + parentSize.width / 2,
              parentLoc.y + parentSize.height / 2);
      Dimension windowSize = getSize();
      setLocation(parentCenter.width - windowSize.width / 2, parentCenter.height - windowSize.height / 2);
    } catch (Exception exception) {
      // ignore errors centering window...the default location will work just fine
    }
  }
}
