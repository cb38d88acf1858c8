/*
 * A modal dialog for calibrating check printing. The user sets the font name, font size, the four
 * margins and the X/Y positions of five check fields (date, payee, memo, numeric amount, amount
 * text), and every change is written straight into the user preferences. The constructor builds
 * the controls and a two-part grid layout, centres the dialog on the parent frame and loads saved
 * values. Only after that does it register itself as the listener on every control. Slider moves
 * store their preference key and make the CheckPrinter preview render and repaint. Font choices
 * store their keys, the test button prints sample checks through the same CheckPrinter, and Done
 * disposes the dialog.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.controller.UserPreferences;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.awt.AwtUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * CalibratePrinterWindow: A modal dialog that lets the user configure and test
 * the printer so that the checks print accurately.
 */
public class CalibratePrinterWindow
        extends JDialog
        implements ChangeListener, ActionListener, ItemListener {

    /**
     * Creates a slider over the given inclusive range with minor ticks every 10 units; for
     * example, 0..200 paints 21 tick marks (0, 10, ..., 200). No major spacing or labels are set.
     */
    private static JSlider constructSlider(int min, int max) {
        JSlider newSlider = new JSlider(min, max);
        newSlider.setPaintTicks(true);
        newSlider.setMinorTickSpacing(10);
        return newSlider;
    }

    /**
     * The user preferences. Used to persist the printer calibrations.
     */
    private UserPreferences prefs;

    /**
     * The margin and text location adjustment sliders.
     */
    private JSlider topMarginSlider, bottomMarginSlider, leftMarginSlider, rightMarginSlider;
    /**
     * Each check field has an X and a Y slider. The constructor gives X sliders the range 0..200
     * and Y sliders 0..100, and setFromPreferences loads their stored values.
     */
    private JSlider dateLocXSlider, dateLocYSlider;
    private JSlider payeeLocXSlider, payeeLocYSlider;
    private JSlider memoLocXSlider, memoLocYSlider;
    private JSlider amountNumLocXSlider, amountNumLocYSlider;
    private JSlider amountTextLocXSlider, amountTextLocYSlider;

    /**
     * Name choices come from the toolkit's font list; size choices are the Integers 10 to 39.
     */
    private JComboBox fontNameChoice;
    private JComboBox fontSizeChoice;

    /**
     * This little panel graphically displays the check and where the numbers
     * go. It changes as the user changes the settings.
     */
    private CheckPrinter printerPage;

    /**
     * The test button prints sample checks; the Done button hides and disposes the dialog.
     */
    private JButton printTestButton, doneButton;

    private MoneydanceGUI mdGUI;

    /**
     * Used only to supply the account number for both account fields of the sample transaction
     * printed by printTestPage.
     */
    private Account account;

    /**
     * Show a dialog box that lets the user set the margins and where numbers
     * will be inserted.
     */
    public CalibratePrinterWindow(MoneydanceGUI mdGUI, Account account,
                                  CurrencyType currencyType) {
        // The final true makes the dialog modal, and it is owned by the application's top-level
        // frame.
        super(mdGUI.getTopLevelFrame(), mdGUI.getResources().getString(
                "calibrate_printer_title"), true);

        this.account = account;
        this.mdGUI = mdGUI;
        Toolkit tk = Toolkit.getDefaultToolkit();

        // Kept for setFromPreferences and itemStateChanged; stateChanged fetches the preferences
        // again on each call.
        prefs = Main.getMainController().getPreferences();

        fontNameChoice = new JComboBox(tk.getFontList());
        fontSizeChoice = new JComboBox();
        // Fills sizes 10 through 39 inclusive (30 entries) as Integer objects, so
        // setFromPreferences can select one by passing an equal Integer.
        for (int i = 10; i < 40; i++) {
            fontSizeChoice.addItem(new Integer(i));
        }

        // Setup the printer
        printerPage = new CheckPrinter(mdGUI, currencyType);
        // The preview draws a grid so the user can judge where each field lands.
        printerPage.setDrawGrid(true);

        // Setup the sliders
        topMarginSlider = constructSlider(0, 200);
        bottomMarginSlider = constructSlider(0, 200);
        leftMarginSlider = constructSlider(0, 200);
        rightMarginSlider = constructSlider(0, 200);

        dateLocXSlider = constructSlider(0, 200);
        dateLocYSlider = constructSlider(0, 100);
        payeeLocXSlider = constructSlider(0, 200);
        payeeLocYSlider = constructSlider(0, 100);
        memoLocXSlider = constructSlider(0, 200);
        memoLocYSlider = constructSlider(0, 100);
        amountNumLocXSlider = constructSlider(0, 200);
        amountNumLocYSlider = constructSlider(0, 100);
        amountTextLocXSlider = constructSlider(0, 200);
        amountTextLocYSlider = constructSlider(0, 100);

        printTestButton = new JButton(mdGUI.getResources().getString(
                "print_test_check"));
        doneButton = new JButton(mdGUI.getResources().getString("done"));

        GridBagLayout gbl = new GridBagLayout();
        Container tmp;
        JPanel leftPanel;
        Container panel = new JPanel(gbl);

        // The left panel holds the font row, the preview, and the two buttons, all in columns 1 to
        // 3.
        tmp = leftPanel = new JPanel(gbl);
        tmp.add(new JLabel(mdGUI.getResources().getString("font") + ": ",
                JLabel.RIGHT), AwtUtil.getConstraints(1, 0, 0.0f, 0.0f, 1, 1,
                true, true));
        tmp.add(fontNameChoice, AwtUtil.getConstraints(2, 0, 1.0f, 0.0f, 1, 1,
                true, true));
        tmp.add(fontSizeChoice, AwtUtil.getConstraints(3, 0, 0.0f, 0.0f, 1, 1,
                true, true));

        // Empty labels in columns 0 and 4 both get weightx 1, so they share spare width and keep
        // the middle columns centred.
        tmp.add(new JLabel("   "), AwtUtil.getConstraints(0, 1, 1.0f, 0.0f, 1, 1,
                true, true));
        tmp.add(new JLabel("   "), AwtUtil.getConstraints(4, 1, 1.0f, 0.0f, 1, 1,
                true, true));

        // The preview spans the three middle columns, under the font label, name and size.
        tmp.add(printerPage, AwtUtil.getConstraints(1, 2, 1.0f, 0.0f, 3, 1,
                true, true));
        // Only the test-button row has weighty 1, so extra height goes to that row rather than to
        // the preview or the Done row.
        tmp.add(printTestButton, AwtUtil.getConstraints(1, 3, 1.0f, 1.0f, 3, 1,
                false, false));
        tmp.add(doneButton, AwtUtil.getConstraints(1, 4, 1.0f, 0.0f, 3, 1,
                false, false));

        // The left panel sits in column 0 and spans 20 grid rows, so the label/slider rows placed
        // in columns 1 and 2 run down beside it.
        int left = 0;
        int y = 0;
        panel.add(leftPanel, AwtUtil.getConstraints(left, y, 1f, 1f, 1, 20,
                false, false));

        // Each row puts a right-aligned label at the current y and the slider at the same y; the
        // y++ inside the slider's constraints moves to the next row. Reordering these pairs
        // changes which label sits beside which slider.
        panel.add(new JLabel(mdGUI.getResources().getString("printadj_topmarg"),
                JLabel.RIGHT),
                AwtUtil.getConstraints(left + 1, y, 0f, 0f, 1, 1, true, true));
        panel.add(topMarginSlider, AwtUtil.getConstraints(left + 2, y++, 1f, 0f,
                1, 1, true, true));
        panel.add(new JLabel(mdGUI.getResources().getString("printadj_botmarg"),
                JLabel.RIGHT),
                AwtUtil.getConstraints(left + 1, y, 0f, 0f, 1, 1, true, true));
        panel.add(bottomMarginSlider, AwtUtil.getConstraints(left + 2, y++,
                1f, 0f, 1, 1, true, true));
        panel.add(new JLabel(mdGUI.getResources().getString("printadj_leftmarg"),
                JLabel.RIGHT),
                AwtUtil.getConstraints(left + 1, y, 0f, 0f, 1, 1, true, true));
        panel.add(leftMarginSlider, AwtUtil.getConstraints(left + 2, y++, 1f,
                0f, 1, 1, true, true));
        panel.add(new JLabel(mdGUI.getResources().getString("printadj_rightmarg"),
                JLabel.RIGHT),
                AwtUtil.getConstraints(left + 1, y, 0f, 0f, 1, 1, true, true));
        panel.add(rightMarginSlider, AwtUtil.getConstraints(left + 2, y++, 1f,
                0f, 1, 1, true, true));

        panel.add(new JLabel(mdGUI.getResources().getString("printadj_datelocX"),
                JLabel.RIGHT),
                AwtUtil.getConstraints(left + 1, y, 0f, 0f, 1, 1, true, true));
        panel.add(dateLocXSlider, AwtUtil.getConstraints(left + 2, y++, 1f, 0f,
                1, 1, true, true));
        panel.add(new JLabel(mdGUI.getResources().getString("printadj_datelocY"),
                JLabel.RIGHT),
                AwtUtil.getConstraints(left + 1, y, 0f, 0f, 1, 1, true, true));
        panel.add(dateLocYSlider, AwtUtil.getConstraints(left + 2, y++, 1f, 0f,
                1, 1, true, true));
        panel.add(new JLabel(mdGUI.getResources().getString("printadj_payeelocX"),
                JLabel.RIGHT),
                AwtUtil.getConstraints(left + 1, y, 0f, 0f, 1, 1, true, true));
        panel.add(payeeLocXSlider, AwtUtil.getConstraints(left + 2, y++, 1f, 0f,
                1, 1, true, true));
        panel.add(new JLabel(mdGUI.getResources().getString("printadj_payeelocY"),
                JLabel.RIGHT),
                AwtUtil.getConstraints(left + 1, y, 0f, 0f, 1, 1, true, true));
        panel.add(payeeLocYSlider, AwtUtil.getConstraints(left + 2, y++, 1f, 0f,
                1, 1, true, true));
        panel.add(new JLabel(mdGUI.getResources().getString("printadj_memolocX"),
                JLabel.RIGHT),
                AwtUtil.getConstraints(left + 1, y, 0f, 0f, 1, 1, true, true));
        panel.add(memoLocXSlider, AwtUtil.getConstraints(left + 2, y++, 1f, 0f,
                1, 1, true, true));
        panel.add(new JLabel(mdGUI.getResources().getString("printadj_memolocY"),
                JLabel.RIGHT),
                AwtUtil.getConstraints(left + 1, y, 0f, 0f, 1, 1, true, true));
        panel.add(memoLocYSlider, AwtUtil.getConstraints(left + 2, y++, 1f, 0f,
                1, 1, true, true));
        panel.add(new JLabel(mdGUI.getResources().getString("printadj_amtnumlocX"),
                JLabel.RIGHT),
                AwtUtil.getConstraints(left + 1, y, 0f, 0f, 1, 1, true, true));
        panel.add(amountNumLocXSlider, AwtUtil.getConstraints(left + 2, y++,
                1f, 0f, 1, 1, true, true));
        panel.add(new JLabel(mdGUI.getResources().getString("printadj_amtnumlocY"),
                JLabel.RIGHT),
                AwtUtil.getConstraints(left + 1, y, 0f, 0f, 1, 1, true, true));
        panel.add(amountNumLocYSlider, AwtUtil.getConstraints(left + 2, y++,
                1f, 0f, 1, 1, true, true));
        panel.add(new JLabel(mdGUI.getResources().getString("printadj_amttextlocX"),
                JLabel.RIGHT),
                AwtUtil.getConstraints(left + 1, y, 0f, 0f, 1, 1, true, true));
        panel.add(amountTextLocXSlider, AwtUtil.getConstraints(left + 2, y++,
                1f, 0f, 1, 1, true, true));
        panel.add(new JLabel(mdGUI.getResources().getString("printadj_amttextlocY"),
                JLabel.RIGHT),
                AwtUtil.getConstraints(left + 1, y, 0f, 0f, 1, 1, true, true));
        panel.add(amountTextLocYSlider, AwtUtil.getConstraints(left + 2, y++,
                1f, 0f, 1, 1, true, true));
        // A filler in the row after the 14 slider rows, with weighty 1, so extra vertical space
        // collects below the sliders instead of spreading them apart.
        panel.add(new JLabel(" "), AwtUtil.getConstraints(left + 2, y++, 1f,
                1f, 1, 1, true, true));

        getContentPane().add(panel);
        // pack lays out the components, and the preferred size is then reused both for the size
        // and for the centring maths below.
        pack();
        Dimension dialogSize = this.getPreferredSize();
        setSize(dialogSize);

        // Centres the dialog over the parent frame. For example, a parent at (100, 50) sized
        // 800x600 and a 400x300 dialog give x = 100 + 400 − 200 = 300 and y = 50 + 300 − 150 =
        // 200. Any exception leaves the default location and is printed only when Main.DEBUG is
        // set.
        try {
            Component parent = mdGUI.getTopLevelFrame();
            Dimension sz = parent.getSize();
            Point loc = parent.getLocation();

            this.setLocation(loc.x + sz.width / 2 - dialogSize.width / 2,
                    loc.y + sz.height / 2 - dialogSize.height / 2);
        } catch (Exception e) {
            if (Main.DEBUG) {
                e.printStackTrace(System.err);
            }
        }

        // Loading runs before the listeners are attached, so setting the initial values does not
        // fire stateChanged or itemStateChanged. That avoids writing the just-read values back and
        // re-rendering the preview once per slider.
        setFromPreferences();

        // From here on, every slider, button and combo box reports to this dialog's listener
        // methods, which tell controls apart by comparing the event source.
        topMarginSlider.addChangeListener(this);
        bottomMarginSlider.addChangeListener(this);
        leftMarginSlider.addChangeListener(this);
        rightMarginSlider.addChangeListener(this);
        dateLocXSlider.addChangeListener(this);
        dateLocYSlider.addChangeListener(this);
        payeeLocXSlider.addChangeListener(this);
        payeeLocYSlider.addChangeListener(this);
        memoLocXSlider.addChangeListener(this);
        memoLocYSlider.addChangeListener(this);
        amountNumLocXSlider.addChangeListener(this);
        amountNumLocYSlider.addChangeListener(this);
        amountTextLocXSlider.addChangeListener(this);
        amountTextLocYSlider.addChangeListener(this);
        printTestButton.addActionListener(this);
        doneButton.addActionListener(this);
        fontNameChoice.addItemListener(this);
        fontSizeChoice.addItemListener(this);

    }

    /**
     * Prints the sample transaction on the current settings. If the printer fails to initialize,
     * it returns before building the transaction and without calling end.
     */
    private void printTestPage() {
        int errorled = 3;
        if (!printerPage.initialize(errorled)) return;

        // A throwaway transaction whose payee and memo are localized placeholder strings, with a
        // fixed amount of 1234567 and the current time for all three date fields.
        BankTransaction budgetTxn = new BankTransaction(-1, account.getAccountNum(),
                account.getAccountNum(),
                mdGUI.getResources().getString("txn_payee"),
                1234567, new Date().getTime(), new Date().getTime(),
                new Date().getTime(),
                ' ',
                ' ', "",
                null, mdGUI.getResources().getString("txn_memo"));

        // The same transaction is printed three times between one initialize and one end call.
        for (int i = 0; i < 3; i++) {
            printerPage.printCheck(budgetTxn);
        }
        printerPage.end();
    }

    /**
     * Loads each control from its preference key, falling back to the literal default when the key
     * is unset; for example, an unset bottom margin puts that slider at 50. Keys match those
     * written by stateChanged and itemStateChanged.
     */
    private void setFromPreferences() {
        // The stored size is wrapped in an Integer so it equals one of the combo items; a stored
        // size outside 10–39 matches nothing, and the selection stays where it was.
        fontSizeChoice.setSelectedItem(new Integer(prefs.getIntSetting(
                "print.default_font_size", 11)));
        fontNameChoice.setSelectedItem(prefs.getSetting("print.default_font_name", "Serif"));

        topMarginSlider.setValue(prefs.getIntSetting("print.top-margin", 0));
        bottomMarginSlider.setValue(prefs.getIntSetting("print.bottom-margin",
                50));
        leftMarginSlider.setValue(prefs.getIntSetting("print.left-margin", 0));
        rightMarginSlider.setValue(prefs.getIntSetting("print.right-margin", 0));

        dateLocXSlider.setValue(prefs.getIntSetting("print.dateloc.x", 165));
        dateLocYSlider.setValue(prefs.getIntSetting("print.dateloc.y", 28));
        payeeLocXSlider.setValue(prefs.getIntSetting("print.payeeloc.x", 25));
        payeeLocYSlider.setValue(prefs.getIntSetting("print.payeeloc.y", 42));
        memoLocXSlider.setValue(prefs.getIntSetting("print.memoloc.x", 25));
        memoLocYSlider.setValue(prefs.getIntSetting("print.memoloc.y", 83));
        amountNumLocXSlider.setValue(prefs.getIntSetting("print.amountnumloc.x",
                165));
        amountNumLocYSlider.setValue(prefs.getIntSetting("print.amountnumloc.y",
                42));
        amountTextLocXSlider.setValue(prefs.getIntSetting(
                "print.amounttextloc.x", 10));
        amountTextLocYSlider.setValue(prefs.getIntSetting(
                "print.amounttextloc.y", 51));
    }

    /**
     * The listener for both buttons; a source that is neither button is ignored.
     */
    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        if (source == printTestButton) {
            printTestPage();

        } else if (source == doneButton) {
            // The dialog is hidden and then disposed, which releases its window resources and lets
            // the modal show call return to its caller.
            setVisible(false);
            this.dispose();
        }
    }

    /**
     * Reads the combo box's current selection instead of the event's item. A selection change
     * fires a deselect and a select event, and both store the same value. A null selection stores
     * nothing.
     */
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == fontNameChoice) {
            Object o = fontNameChoice.getSelectedItem();
            if (o == null) return;
            // Both font settings are stored as strings; for example, a size of Integer 12 is saved
            // as "12".
            prefs.setSetting("print.default_font_name", String.valueOf(o));

        } else if (evt.getSource() == fontSizeChoice) {
            Object o = fontSizeChoice.getSelectedItem();
            if (o == null) return;
            prefs.setSetting("print.default_font_size", String.valueOf(o));
        }
    }

    /**
     * A JSlider fires change events continuously while the knob is dragged. Each event stores only
     * the moved slider's value under its key, then re-renders and repaints the preview. The local
     * prefs here hides the field of the same name.
     */
    public void stateChanged(ChangeEvent evt) {
        Object source = evt.getSource();
        UserPreferences prefs = Main.getMainController().getPreferences();

        if (source == topMarginSlider) {
            prefs.setSetting("print.top-margin", topMarginSlider.getValue());
        } else if (source == bottomMarginSlider) {
            prefs.setSetting("print.bottom-margin", bottomMarginSlider.getValue());
        } else if (source == leftMarginSlider) {
            prefs.setSetting("print.left-margin", leftMarginSlider.getValue());
        } else if (source == rightMarginSlider) {
            prefs.setSetting("print.right-margin", rightMarginSlider.getValue());

        } else if (source == dateLocXSlider) {
            prefs.setSetting("print.dateloc.x", dateLocXSlider.getValue());
        } else if (source == dateLocYSlider) {
            prefs.setSetting("print.dateloc.y", dateLocYSlider.getValue());

        } else if (source == payeeLocXSlider) {
            prefs.setSetting("print.payeeloc.x", payeeLocXSlider.getValue());
        } else if (source == payeeLocYSlider) {
            prefs.setSetting("print.payeeloc.y", payeeLocYSlider.getValue());

        } else if (source == memoLocXSlider) {
            prefs.setSetting("print.memoloc.x", memoLocXSlider.getValue());
        } else if (source == memoLocYSlider) {
            prefs.setSetting("print.memoloc.y", memoLocYSlider.getValue());

        } else if (source == amountNumLocXSlider) {
            prefs.setSetting("print.amountnumloc.x", amountNumLocXSlider.getValue());
        } else if (source == amountNumLocYSlider) {
            prefs.setSetting("print.amountnumloc.y", amountNumLocYSlider.getValue());

        } else if (source == amountTextLocXSlider) {
            prefs.setSetting("print.amounttextloc.x", amountTextLocXSlider.getValue());
        } else if (source == amountTextLocYSlider) {
            prefs.setSetting("print.amounttextloc.y", amountTextLocYSlider.getValue());
        }

        // Runs for any change event, even one from a source that matched no branch, so the preview
        // is rebuilt after every slider movement.
        printerPage.render();
        printerPage.repaint();
    }
}
