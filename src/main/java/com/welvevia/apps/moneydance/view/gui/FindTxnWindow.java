/*
 * Shows a modal dialog where the user picks a transaction field (payee, memo or check number) and
 * types a value, and turns them into a TxnSearch. getTxnSearch builds the dialog and shows it.
 * Because the dialog is modal, setVisible(true) blocks until OK or Cancel hides it. It then
 * disposes the window and returns the search that actionPerformed stored. OK with blank text beeps
 * and keeps the dialog open, while Cancel leaves the result null.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.awt.AwtUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/*
 * find transactions dialog
 *
 */
public class FindTxnWindow extends JDialog implements ActionListener  {

    private JComboBox          fieldChoice;
    JTextField          valueField;
    private JButton            okButton,cancelButton;
    /**
     * Stays null unless OK is pressed with non-blank text, so a null result means the dialog was
     * cancelled or closed.
     */
    private TxnSearch          search = null;


    public void setVisible(boolean b) {
        if (b)
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    valueField.requestFocus();
                }
            });
        super.setVisible(b);
    }



    public static TxnSearch getTxnSearch(MoneydanceGUI mainGUI) {
        FindTxnWindow find = new FindTxnWindow(mainGUI);
        find.setVisible(true);
        // Runs only after the modal show returns; the search field is still readable after the
        // window is disposed.
        find.dispose();
        return find.getSearch();
    }


    public TxnSearch getSearch() {
        return search;
    }

    // maps the selected field to the search type
    private int getSelectedType() {
        // Maps combo indices to type codes: index 0 (payee) gives 1, index 1 (memo) gives 2 and
        // index 2 (check number) gives 0; default also covers -1 when nothing is selected.
        switch(fieldChoice.getSelectedIndex()) {
            case 1:
                return 2;
            case 2:
                return 0;
            default:
                return 1;
        }
    }

    /**
      * Process any events
      */
    public void actionPerformed(ActionEvent event) {
        if (event.getSource()==okButton) {
            // Trimming makes whitespace-only input count as empty, so "  " becomes "" with length
            // 0 and only beeps.
            String s = valueField.getText().trim();
            if (s.length()<=0) {
                getToolkit().beep();
                return;
            }
            search = new TxnSearch(getSelectedType(), s);
            // Hiding the dialog ends the modal wait in getTxnSearch.
            setVisible(false);
        } else if (event.getSource()==cancelButton) {
            search = null;
            setVisible(false);
        }
    }

    /** Creates the find transactions dialog */
    public FindTxnWindow(MoneydanceGUI mainGUI) {
        // The final true makes the dialog modal, which the blocking flow of getTxnSearch depends
        // on.
        super(mainGUI.getTopLevelFrame(),
              mainGUI.getResources().getString("find_txn"),
              true);

        // create the GUI
        javax.swing.JPanel content = new javax.swing.JPanel(new java.awt.GridBagLayout());

        // define the components
        fieldChoice = new javax.swing.JComboBox();
        fieldChoice.setLightWeightPopupEnabled(false);
        valueField  = new javax.swing.JTextField("", 15);
        okButton    = new javax.swing.JButton(mainGUI.getResources().getString("ok"));
        cancelButton= new javax.swing.JButton(mainGUI.getResources().getString("cancel"));

        fieldChoice.addItem(
                mainGUI.getResources().getString("txn_payee"));
        fieldChoice.addItem(
                mainGUI.getResources().getString("txn_memo"));
        fieldChoice.addItem(
                mainGUI.getResources().getString("txn_checknum"));

        // setup the fields
        content.add(new javax.swing.JLabel(" "), AwtUtil.getConstraints(0, 0, 1.0F, 1.0F, 1, 1, false, false));
        content.add(fieldChoice, AwtUtil.getConstraints(1, 1, 1.0F, 0.0F, 1, 1, true, true));
        content.add(new javax.swing.JLabel(":"), AwtUtil.getConstraints(2, 1, 0.0F, 0.0F, 1, 1, true, true));
        content.add(valueField, AwtUtil.getConstraints(3, 1, 1.0F, 0.0F, 1, 1, true, true));
        content.add(new javax.swing.JLabel(" "), AwtUtil.getConstraints(4, 2, 1.0F, 1.0F, 1, 1, false, false));

        // setup the buttons
        javax.swing.JPanel buttonPanel = new javax.swing.JPanel(new java.awt.GridBagLayout());
        buttonPanel.add(okButton,     AwtUtil.getConstraints(0, 0, 1.0F, 0.0F, 1, 1, false, false));
        buttonPanel.add(cancelButton, AwtUtil.getConstraints(1, 0, 1.0F, 0.0F, 1, 1, false, false));

        // The button panel spans all five grid columns on row 3, below the field row.
        content.add(buttonPanel,AwtUtil.getConstraints(0, 3, 1.0F, 0.0F, 5, 1, true, false));

        // setup the content
        getContentPane().add(content);


        // set the default button
        getRootPane().setDefaultButton(okButton);

        // register for events
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        // size and position the dialog
        try {
            pack();
        } catch (Exception e) {
            // pack failures are ignored
        }
        setSize(getPreferredSize());
        AwtUtil.setWindowPosition(this, mainGUI.getTopLevelFrame());
    }


}
