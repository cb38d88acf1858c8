/*
 * A dialog that collects an export format, a target file path and, for QIF, a currency, then asks
 * the main controller to write every account under the given root account to that file. The
 * constructor builds the form, registers this object as listener on the OK, Cancel and choose-file
 * buttons and on the format combo, sizes the dialog and centers it over the parent frame. Changing
 * the format turns the currency combo on only for the first entry, which is QIF. OK checks the
 * file name, runs the export and reports any exception; Cancel just closes the dialog.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.awt.AwtUtil;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Special-purpose dialog which exports data into QIF or Tab-delimited
  formats. */
public class ExportWindow
  extends JDialog
  implements ActionListener, ItemListener {
    private JButton        okButton;
    private JButton        cancelButton;
    /** Choice specifying which format to export the data into. */
    private JComboBox      formatChoice;
    /** Currency type to export the data in. */
    private JComboBox      currencyTypeChoice;
    /** Name of the file to export to. */
    private JTextField     fileNameField;
    /** Button to choose the file with. */
    private JButton        chooseFileButton;
    private CurrencyTable  currencyTable;
    private MoneydanceGUI moneydanceGUI;
    /** Stores the root account of the accounts being exported. */
    private RootAccount    rootAccount;
    /** The parent JFrame. */
    private JFrame         parentFrame;

    /** Called whenever the format is updated. */
    private void formatUpdated() {
        // Index 0 is the QIF entry, given the order the constructor builds the combo. Only the QIF
        // export takes a currency, so choosing tab-delimited disables the currency combo.
        int i = formatChoice.getSelectedIndex();
        currencyTypeChoice.setEnabled(i == 0);
    }

    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == formatChoice) {
            formatUpdated();
        }
    }

    /** Called when the Choose File button is pressed. */
    protected void chooseFileButtonPressed() {
        // An AWT FileDialog is modal, so setVisible below blocks until the user picks a file or
        // cancels.
        FileDialog fd = new FileDialog(parentFrame, moneydanceGUI
                                       .getResources()
                                       .getString("choose_exp_file_title"),
                                       FileDialog.SAVE);
        fd.setVisible(true);

        String fileName = fd.getFile();
        String directory = fd.getDirectory();

        // A cancelled dialog gives null here, and the field keeps whatever it held before.
        if ( (fileName == null) || (directory == null)) {
            return;
        }

        // The joined path only fills the text field; the user can still edit it before pressing
        // OK.
        fileNameField.setText(directory + fileName);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            // Trimming makes a whitespace-only name count as empty. The early return keeps the
            // dialog open so the user can supply a name.
            if (fileNameField.getText().trim().length() <= 0) {
                moneydanceGUI.showInfoMessage(moneydanceGUI
                                              .getResources()
                                              .getString(
                                                  "qif_err_nofilename"));
                return;
            }

            try {
                File f = new File(fileNameField.getText().trim());

                // With no root account there is nothing to export, so the dialog closes without a
                // message.
                if (rootAccount == null) {
                    this.setVisible(false);
                    this.dispose();
                    return;
                }

                Main mainController = Main.getMainController();
                
                // Format index 0 is QIF and passes the chosen currency; any other index is
                // tab-delimited and takes no currency.
                if (formatChoice.getSelectedIndex() == 0) {
                    mainController.exportAllAccountsIntoQIF(
                            rootAccount, f, (CurrencyType) currencyTypeChoice
                            .getSelectedItem());
                }
                else {
                    mainController.exportAllAccountsIntoTD(
                            rootAccount, f);
                }
            }
            catch (Exception ex) {
                // Any exception from the export is shown to the user with its message, and its
                // stack trace goes to stderr. Execution then falls through, so the dialog closes
                // on failure too and the user must reopen it to retry.
                moneydanceGUI.showErrorMessage(
                    moneydanceGUI.getResources().getString("qif_export_error")
                    + ": " + ex.getMessage());
                System.err.println("Export error: " + ex);
                ex.printStackTrace(System.err);
            }

            // close the window.
            this.setVisible(false);
            // Reached after both a successful and a failed export.
            this.dispose();
        }
        else if (e.getSource() == cancelButton) {
            this.setVisible(false);
            this.dispose();
        }
        else if (e.getSource() == chooseFileButton) {
            chooseFileButtonPressed();
        }
    }

    public ExportWindow(JFrame parent, RootAccount rootAccount,
                        MoneydanceGUI moneydanceGUI) {
        // The window title uses the same resource key as the heading label added further down.
        super(parent, moneydanceGUI.getResources().getString("export_qif_header"));
        this.moneydanceGUI = moneydanceGUI;
        this.rootAccount = rootAccount;
        this.parentFrame = parent;
        currencyTable = rootAccount.getCurrencyTable();
        Container contentPane = new JPanel(new GridBagLayout());
        getContentPane().add(contentPane);

        formatChoice = new JComboBox(new String[] {
            moneydanceGUI.getResources().getString("format_qif"),
            moneydanceGUI.getResources().getString("format_tabdel")});

        okButton = new JButton(this.moneydanceGUI.getResources()
                               .getString("ok"));
        cancelButton = new JButton(this.moneydanceGUI.getResources()
                                   .getString("cancel"));
        chooseFileButton = new JButton(this.moneydanceGUI.getResources()
                                       .getString("choose_file"));
        fileNameField = new JTextField(25);
        currencyTypeChoice = new JComboBox(new CurrencyModel(currencyTable));
        // The currency combo starts on the table's base currency.
        currencyTypeChoice.setSelectedItem(currencyTable.getBaseType());

        // setup the panel that contains the buttons...
        JPanel buttonPanel = new JPanel(new GridBagLayout());

        // Row counter for the grid. It is post-incremented only on the last cell of a row, so
        // cells that share a row use the same value.
        int i = 0;
        contentPane.add(new JLabel("  "), AwtUtil.getConstraints(0, i++,
                1, 1, 3, 1, true, true));
        contentPane.add(new JLabel(moneydanceGUI.getResources()
                                   .getString("export_qif_header"),
                                   JLabel.CENTER),
                        AwtUtil.getConstraints(0, i++, 1, 0, 3, 1, true,
                true));
        contentPane.add(new JLabel("  "), AwtUtil.getConstraints(0, i++,
                1, 1, 3, 1, true, true));

        contentPane.add(new JLabel(
            this.moneydanceGUI.getResources().getString("export_format") +
            ": ", JLabel.RIGHT), AwtUtil.getConstraints(0, i, 0, 0, 1, 1,
                true, true));
        contentPane.add(formatChoice, AwtUtil.getConstraints(1, i++, 1, 0,
                2, 1, true, true));

        contentPane.add(new JLabel(this.moneydanceGUI.getResources()
                                   .getString("to_file") + ": ", JLabel.RIGHT),
                        AwtUtil.getConstraints(0, i, 0, 0, 1, 1, true, true));
        // The file field and the choose-file button share a row, so only the button's constraints
        // advance the counter.
        contentPane.add(fileNameField, AwtUtil.getConstraints(1, i, 1, 0,
                1, 1, true, true));
        contentPane.add(chooseFileButton,
                        AwtUtil.getConstraints(2, i++, 0, 0, 1, 1, true, true));

        contentPane.add(new JLabel(this.moneydanceGUI.getResources().getString(
                           "currency_type") + ": ", JLabel.RIGHT),
                        AwtUtil.getConstraints(0, i, 0, 0, 1, 1, true, true));
        contentPane.add(currencyTypeChoice, AwtUtil.getConstraints(1, i++,
                1, 0, 2, 1, true, true));

        contentPane.add(new JLabel("  "), AwtUtil.getConstraints(0, i++,
                1, 1, 3, 1, true, true));

        // add the button panel...
        contentPane.add(buttonPanel, AwtUtil.getConstraints(0, i++, 1, 0,
                3, 1, true, true));
        buttonPanel.add(okButton,
                        AwtUtil.getConstraints(0, 0, 1, 0, 1, 1, false, false));
        buttonPanel.add(cancelButton,
                        AwtUtil.getConstraints(1, 0, 1, 0, 1, 1, false, false));

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        formatChoice.addItemListener(this);
        // Called once here so the currency combo's enabled state matches the default format (index
        // 0, QIF) before the user changes anything.
        formatUpdated();

        Dimension d = this.getPreferredSize();
        // Adds 20 pixels to each preferred dimension as padding. The size is read back so the
        // centering below uses the size actually set.
        this.setSize(d.width + 20, d.height + 20);
        d = this.getSize();

        // center the dialog over the parent frame
        Dimension parentSize = parent.getSize();
        Point parentLocation = parent.getLocation();
        // Centers the dialog on the parent. For example, a parent at x=100 with width 800 and a
        // dialog 300 wide gives 100 + 400 - 150 = 350.
        this.setLocation(parentLocation.x + parentSize.width / 2 - d.width / 2,
                         parentLocation.y + parentSize.height / 2 - d.height / 2);

        // This listener is registered last, but actionPerformed routes events by their source, so
        // the order of registration does not affect behaviour.
        chooseFileButton.addActionListener(this);
    }
}
