package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.awt.AwtUtil;
import com.welvevia.awt.JTextPanel;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
   A dialog pops up asking user what check is the first one that failed to print.
   Used if printing batches of checks -- allows user to correct problems if
   printing a batch of checks fails partway through printing. 
*/
public class LastPrintedCheckWindow extends JDialog implements ActionListener {
  private JButton okButton;
  private JTextField checkNumField;
  private long firstCheckNum;
  private long lastCheckNum;
  private MoneydanceGUI mdGUI;

  /**
     @return true if no failed check number was entered, meaning all checks printed.
  */
  public boolean allChecksPrinted() {
    // Whitespace alone counts as empty, which validateEntry also treats as a valid "all printed"
    // answer.
    return checkNumField.getText().trim().length() <= 0;
  }

  /**
   * Meaningful only when allChecksPrinted() is false and validateEntry has accepted the text; an
   * empty or unparsable entry returns 0.
   */
  public long getFirstErrorCheck() {
    // returns 0 if the entry isn't a valid number
    try {
      return Long.parseLong(checkNumField.getText().trim());
    } catch (Exception e) {
      return 0;
    }
  }

  /**
     Makes sure the user entered nothing or a check number between firstCheckNum and lastCheckNum.
     @return true if user entered legit input, false otherwise.
  */
  private boolean validateEntry() {
    if(checkNumField.getText().trim().length() <= 0) {
      // empty entry: all checks printed
      return true;
    }
    boolean error = false;
    long num;
    try {
      num = Long.parseLong(checkNumField.getText().trim());
      // The bounds are inclusive, so entering firstCheckNum means no check printed and
      // lastCheckNum means only the last one failed.
      if(num < firstCheckNum ||
         num > lastCheckNum) {
        error = true;
      }
    } catch (Exception e) {
      error = true;
      if(Main.DEBUG) {
        e.printStackTrace(System.err);
      }
    }
    if(error) {
      // The error message is assembled from three resource fragments with the range bounds placed
      // between them.
      mdGUI.showErrorMessage
        (mdGUI.getResources().getString("printchk_first_err_error1") +
         firstCheckNum +
         mdGUI.getResources().getString("printchk_first_err_error2") +
         lastCheckNum +
         mdGUI.getResources().getString("printchk_first_err_error3"));
      return false;
    }
    else {
      return true;
    }
  }

  public void actionPerformed(ActionEvent ev) {
    // The dialog hides only when the entry is valid; because it is modal and has no close action,
    // the caller regains control only after a valid answer.
    if(ev.getSource() == okButton && validateEntry()) {
      setVisible(false);
    }
  }

  public LastPrintedCheckWindow(MoneydanceGUI mdGUI,
                                long firstCheckNum, long lastCheckNum) {
    // The final argument makes the dialog modal, so setVisible(true) blocks the caller until OK
    // accepts an entry.
    super(mdGUI.getTopLevelFrame(), mdGUI.getResources().getString("printchk_verify"), true);
    this.firstCheckNum = firstCheckNum;
    this.lastCheckNum = lastCheckNum;
    this.mdGUI = mdGUI;

    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    GridBagLayout gbag = new GridBagLayout();
    JPanel thePanel = new JPanel(gbag);
    getContentPane().add(thePanel);

    okButton = new JButton(mdGUI.getResources().getString("ok"));
    checkNumField = new JTextField("", 8);

    int rowNum = 0;
    // Lay out GUI items 
    thePanel.add(new JTextPanel(mdGUI.getResources().getString("printchk_first_err_text1") +
                                firstCheckNum +
                                mdGUI.getResources().getString("printchk_first_err_text2") +
                                lastCheckNum +
                                mdGUI.getResources().getString("printchk_first_err_text3")),
                 AwtUtil.getConstraints(0, rowNum++, 1, 1, 2, 1, false, 
                                        false));

    // padding between explanation and text box
    thePanel.add(new JLabel(" "), 
                 AwtUtil.getConstraints(0, rowNum++, 1, 1, 2, 1, true, 
                                        true));

    thePanel.add(new JLabel(mdGUI.getResources().getString("printchk_first_err_num") + 
                            ": ", 
                            SwingConstants.LEFT), 
                 AwtUtil.getConstraints(0, rowNum, 0, 1, 1, 1, true, 
                                        true));
    thePanel.add(checkNumField,
                 AwtUtil.getConstraints(1, rowNum++, 1, 1, 1, 1, true, 
                                        false));
    thePanel.add(new JLabel(" "), 
                 AwtUtil.getConstraints(0, rowNum++, 1, 1, 2, 1, true, 
                                        true));
    
    // OK button at bottom
    thePanel.add(okButton, 
                 AwtUtil.getConstraints(0, rowNum++, 1, 1, 2, 1, false, 
                                        false));

    // Listeners
    okButton.addActionListener(this);
    
    // Size the window to fit its contents
    this.pack();
    Dimension pref = this.getPreferredSize();
    // pack() has already sized the window to its contents; this sets the size explicitly to that
    // same preferred size.
    setSize(pref);

    // Center the window over the frame
    try {
      // Centring is best effort: if the frame cannot be obtained or measured, the exception is
      // swallowed and the dialog stays at its default position.
      Frame topFrame = mdGUI.getTopLevelFrame();
      Dimension currSize = topFrame.getSize();
      Point parentLocation = topFrame.getLocation();
      setLocation(parentLocation.x + ( currSize.width/2 - pref.width/2 ),
                  parentLocation.y + ( currSize.height /2 - pref.height/2 ));
    } catch (Exception e) {
      if(Main.DEBUG) {
        e.printStackTrace(System.err);
      }
    }
  }
}
