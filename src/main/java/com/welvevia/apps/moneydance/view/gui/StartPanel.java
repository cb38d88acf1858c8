/*
 * Shows a welcome panel over a banner image, with one button to create a new file and one to open
 * an existing file, each with an explanatory text beside it. The constructor lays out the
 * components and registers the panel as listener on both buttons and on the shared user
 * preferences. It then calls preferencesUpdated to fill in the localized texts. Button clicks are
 * forwarded to the GUI's newFile or openFile, and goneAway removes the preferences listener that
 * the constructor added.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.controller.PreferencesListener;
import com.welvevia.apps.moneydance.controller.UserPreferences;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.awt.AwtUtil;
import com.welvevia.awt.JImagePanel;
import com.welvevia.awt.JTextPanel;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

public class StartPanel extends JImagePanel implements PreferencesListener,ActionListener,InterfacePanel {

  private MoneydanceGUI mdGUI;
  private UserPreferences prefs;
  private JButton newFileButton;
  private JTextPanel newFileExplanation;
  private JButton openFileButton;
  private JTextPanel openFileExplanation;


  /**
   * Matches the event source by identity against the two buttons, so events from any other source
   * are ignored.
   */
  public void actionPerformed(ActionEvent event) {
    if (event.getSource() == newFileButton)
      mdGUI.newFile();
    else if (event.getSource() == openFileButton)
      mdGUI.openFile();
  }

  /**
   * Reloads all four texts from the GUI's resource bundle, so a change in preferences (such as the
   * language) relabels the panel. validate then re-lays it out, since the new texts may change the
   * component sizes.
   */
  public void preferencesUpdated() {
    openFileButton.setText(mdGUI.getResources().getString("open_file"));
    newFileButton.setText(mdGUI.getResources().getString("create_new_file"));

    newFileExplanation.setText(mdGUI.getResources().getString("create_new_file_expl"));
    openFileExplanation.setText(mdGUI.getResources().getString("open_file_expl"));

    this.validate();
  }

  public void goingAway() { }
  /**
   * Undoes the registration made in the constructor, so the preferences stop calling back into a
   * panel that is no longer shown.
   */
  public void goneAway() {
    prefs.removeListener(this);
  }
  public void saveWorkspace() { }
  public void loadWorkspace() { } 
  /**
   * The start panel holds no account data, so callers get null.
   */
  public RootAccount getRootAccount() { return null; }

  public StartPanel(MoneydanceGUI gui) {
    super("/com/welvevia/apps/moneydance/images/banner1.gif");

    this.mdGUI = gui;
    this.prefs = Main.getMainController().getPreferences();

    GridBagLayout bag = new GridBagLayout();
    this.setOpaque(true);
    this.setBackground(Color.white);
    this.setLayout(new GridBagLayout());

    // The buttons and explanations start with a single space as a placeholder; preferencesUpdated
    // sets their real text at the end of the constructor.
    newFileButton = new JButton(" ");
    newFileExplanation = new JTextPanel(" ");

    openFileButton = new JButton(" ");
    openFileExplanation = new JTextPanel(" ");

    // Blank labels take up the grid cells around and between the two button rows.
    this.add(new JLabel(" "), AwtUtil.getConstraints(0,0,1,1,1,1,false,false));

    this.add(newFileButton, AwtUtil.getConstraints(1,1,0,0,1,1,true,false));
    this.add(newFileExplanation, AwtUtil.getConstraints(2,1,1,0,1,1,true,false));

    this.add(new JLabel(" "), AwtUtil.getConstraints(1,2,0,0,1,1,false,false));

    this.add(openFileButton, AwtUtil.getConstraints(1,3,0,0,1,1,true,false));
    this.add(openFileExplanation, AwtUtil.getConstraints(2,3,1,0,1,1,true,false));

    this.add(new JLabel(" "), AwtUtil.getConstraints(3,4,1,1,1,1,false,false));

    newFileButton.addActionListener(this);
    openFileButton.addActionListener(this);
    // Registering first and then calling preferencesUpdated means the initial texts and any later
    // changes go through the same method.
    prefs.addListener(this);
    preferencesUpdated();
  }
}
