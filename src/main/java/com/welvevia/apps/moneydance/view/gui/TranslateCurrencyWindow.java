/*
 * Shows a modal dialog that converts an amount typed in one currency into another currency using a
 * CurrencyTable. Two combo boxes, each backed by its own CurrencyModel, pick the source and
 * destination currencies, and two JCurrencyField widgets hold the amounts; the destination field
 * is read-only. Key releases in the source field and selection changes in either combo box all
 * funnel into computeValue, which rewrites the converted amount. The OK button hides and disposes
 * the dialog, then calls goneAway on both models.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.awt.AwtUtil;
import com.welvevia.awt.JCurrencyField;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TranslateCurrencyWindow extends JDialog implements ActionListener, KeyListener, ItemListener
{
    private JComboBox fromCurrencyChoice;
    private JCurrencyField fromCurrencyField;
    private CurrencyModel fromCurrencyModel;
    private JComboBox destCurrencyChoice;
    private JCurrencyField destCurrencyField;
    private CurrencyModel destCurrencyModel;

    private JButton okButton;
    private MoneydanceGUI moneydanceGUI;
    private CurrencyTable currencyTable;

    /**
     * Reads both combo selections and updates each field's currency type only when it differs. It
     * then passes the source field's long value through currencyTable.convertValue and writes the
     * result into the destination field.
     */
    private final void computeValue()
    {
        CurrencyType destCurrencyType = (CurrencyType) destCurrencyChoice.getSelectedItem();
        if (destCurrencyType != destCurrencyField.getCurrencyType())
        {
            destCurrencyField.setCurrencyType(destCurrencyType);
        }

        CurrencyType fromCurrencyType = (CurrencyType) fromCurrencyChoice.getSelectedItem();
        if (fromCurrencyType != fromCurrencyField.getCurrencyType())
        {
            fromCurrencyField.setCurrencyType(fromCurrencyType);
        }

        long value = fromCurrencyField.getValue();
        destCurrencyField.setValue(currencyTable.convertValue(value, fromCurrencyType, destCurrencyType));
    }

    /**
     * Both models are created in the constructor, so the goneAway calls rely on construction
     * having finished.
     */
    private final void okButtonPressed()
    {
        setVisible(false);
        dispose();

        // Clean up...
        fromCurrencyModel.goneAway();
        destCurrencyModel.goneAway();
    }

    public void itemStateChanged(ItemEvent e)
    {
        computeValue();
    }

    public void keyPressed(KeyEvent e)
    {
    }

    /**
     * Recomputes on key release rather than key press, so the keystroke has already reached the
     * source field when its value is read.
     */
    public void keyReleased(KeyEvent e)
    {
        computeValue();
    }

    public void keyTyped(KeyEvent e)
    {
    }

    /**
     * Only the OK button registers this listener, but the source check keeps any other source from
     * closing the dialog.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == okButton)
        {
            okButtonPressed();
        }
    }

    public TranslateCurrencyWindow(JFrame owner, CurrencyTable currencyTable, MoneydanceGUI moneydanceGUI)
    {
        // The final argument makes the dialog modal, so it blocks input to the owner frame while
        // it is shown.
        super(owner, moneydanceGUI.resources.getString("translate_currency_win_title"), true);

        this.currencyTable = currencyTable;
        this.moneydanceGUI = moneydanceGUI;

        char decimalChar = Main.getMainController().getPreferences().getDecimalChar();
        // The grouping separator is the opposite of the preferred decimal character. A ',' decimal
        // gives '.' grouping, and any other decimal character gives ','.
        int groupChar = (decimalChar == ',') ? '.' : ',';

        JPanel content = new JPanel(new GridBagLayout());
        getContentPane().add(content);

        fromCurrencyModel = new CurrencyModel(currencyTable);
        fromCurrencyChoice = new JComboBox(fromCurrencyModel);
        // Both combo boxes start on the table's base type, so the first conversion is from the
        // base type to itself. No item listener is attached yet, so these selections do not call
        // computeValue.
        fromCurrencyChoice.setSelectedItem(currencyTable.getBaseType());
        fromCurrencyField = new JCurrencyField((CurrencyType) fromCurrencyChoice.getSelectedItem(), decimalChar, (char) groupChar);

        destCurrencyModel = new CurrencyModel(currencyTable);
        destCurrencyChoice = new JComboBox(destCurrencyModel);
        destCurrencyChoice.setSelectedItem(currencyTable.getBaseType());
        destCurrencyField = new JCurrencyField((CurrencyType) fromCurrencyChoice.getSelectedItem(), decimalChar, (char) groupChar);
        destCurrencyField.setEditable(false);

        okButton = new JButton(this.moneydanceGUI.resources.getString("ok"));

        content.add(fromCurrencyField, AwtUtil.getConstraints(0, 1, 1.0f, 0.0f, 1, 1, true, true));
        content.add(fromCurrencyChoice, AwtUtil.getConstraints(0, 2, 1.0f, 0.0f, 1, 1, true, false));
        content.add(new JLabel(" = "), AwtUtil.getConstraints(1, 1, 0.0f, 0.0f, 1, 2, true, true));
        content.add(destCurrencyField, AwtUtil.getConstraints(2, 1, 1.0f, 0.0f, 1, 1, true, true));
        content.add(destCurrencyChoice, AwtUtil.getConstraints(2, 2, 1.0f, 0.0f, 1, 1, true, false));
        content.add(new JLabel(""), AwtUtil.getConstraints(0, 3, 0.0f, 1.0f, 1, 1, true, true));
        content.add(okButton, AwtUtil.getConstraints(0, 5, 1.0f, 0.0f, 10, 1, false, false));

        Dimension dim = getPreferredSize();
        // Pads the preferred size and centres the dialog on screen. For example, a preferred size
        // of 300x100 becomes 320x300, and on a 1920x1080 screen the location is (800, 390).
        setSize(dim.width + 20, dim.height + 200);
        Dimension currentsize = getSize();
        Dimension screenSize = getToolkit().getScreenSize();
        setLocation(screenSize.width / 2 - currentsize.width / 2, screenSize.height / 2 - currentsize.height / 2);

        // Listeners are attached last, after every field and combo box exists, so computeValue
        // never runs against a null component.
        fromCurrencyField.addKeyListener(this);
        fromCurrencyChoice.addItemListener(this);
        destCurrencyChoice.addItemListener(this);
        okButton.addActionListener(this);
    }
}
