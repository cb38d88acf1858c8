/*
 * Swing panel for editing an exchange rate between two currencies: a numeric field sits beside a
 * combo box that picks which way the rate is quoted. Callers pass the pair and rate through
 * setValue and read it back with getValue, which undoes any inversion. Switching the combo box
 * inverts the shown number, so the underlying rate stays the same. Missing or identical currencies
 * lock the field at 1.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.awt.AwtUtil;
import com.welvevia.awt.JRateField;

import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class RateEditor extends JPanel implements ItemListener {
    private CurrencyTable currencyTable;

    /**
     * Null until setValue is called; while either is null, the editor stays locked.
     */
    private CurrencyType currency1 = null;
    private CurrencyType currency2 = null;

    private JRateField rateField;
    private JComboBox rateDirectionChoice;

    private DefaultComboBoxModel choiceModel = new DefaultComboBoxModel();

    private char dec;
    private char altDec;
    /**
     * Index of the direction last seen by itemStateChanged, so a switch inverts the field only
     * once, even though the combo box raises events for both deselecting and selecting.
     */
    private int lastDirection = 0;

    public synchronized void setValue(CurrencyType curr1, CurrencyType curr2, double rate) {
        currency1 = curr1;
        currency2 = curr2;

        // A zero rate is replaced by a tiny positive one, so the reciprocal below cannot divide by
        // zero.
        if (rate == 0.0) rate = 0.000000001;

        // Index 0, or -1 when nothing is selected yet, shows the rate as given; index 1 shows its
        // reciprocal, so 0.8 is shown as 1.25.
        if (rateDirectionChoice.getSelectedIndex() <= 0) {
            rateField.setValue(rate);
        }
        else
            rateField.setValue(1.0 / rate);

        resetDirectionChoice();
        this.validate();
    }

    public synchronized double getValue() {
        if (rateDirectionChoice.getSelectedIndex() == 0)
            return rateField.getValue();
        // Any index other than 0 means the field holds the reciprocal, so it is inverted back.
        return 1.0 / rateField.getValue();
    }

    private void resetDirectionChoice() {
        if ((currency1 == null) || (currency2 == null) || (currency2.getID().equals(currency1.getID()))) {
            rateField.setValue(1.0);
            rateField.setEditable(false);
            rateDirectionChoice.setEnabled(false);
            return;
        }

        rateField.setEditable(true);
        rateDirectionChoice.setEnabled(true);

        // The two entries are replaced in place rather than cleared, which keeps the selected
        // index valid. From [old0, old1], inserting gives [new0, old0, old1], removing index 1
        // gives [new0, old1], and the second pair of steps leaves [new0, new1]; an empty model
        // needs no removals.
        int direction = rateDirectionChoice.getSelectedIndex();
        choiceModel.insertElementAt(currency1.getID() + '/' + currency2.getID(), 0);
        if (choiceModel.getSize() > 2) choiceModel.removeElementAt(1);
        choiceModel.insertElementAt(currency2.getID() + '/' + currency1.getID(), 1);
        if (choiceModel.getSize() > 2) choiceModel.removeElementAt(2);

        if (direction >= 0) {
            rateDirectionChoice.setSelectedIndex(direction);
        } else {
            rateDirectionChoice.setSelectedIndex(0);
        }
    }

    public synchronized void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == rateDirectionChoice) {
            int newDirection = rateDirectionChoice.getSelectedIndex();
            if (newDirection != lastDirection) {
                double value = rateField.getValue();
                // Zero is nudged to a small value so the inversion does not divide by zero.
                if (value == 0) value = 0.00000001;
                rateField.setValue(1 / value);
            }

            lastDirection = newDirection;
        }
    }

    public RateEditor(CurrencyTable currencyTable) {
        super();
        this.currencyTable = currencyTable;
        setLayout(new GridBagLayout());

        dec = Main.getMainController().getPreferences().getDecimalChar();
        // The alternative separator is whichever of comma and period the preference is not.
        altDec = (dec == ',' ? '.' : ',');

        rateField = new JRateField(dec);
        rateDirectionChoice = new JComboBox(choiceModel);
        int row = 0;
        add(rateField, AwtUtil.getConstraints(1, row, 1.0f, 0.0f, 1, 1, true, true));
        add(rateDirectionChoice, AwtUtil.getConstraints(2, row++, 0.0f, 0.0f, 1, 1, true, true));

        rateDirectionChoice.addItemListener(this);

        // Runs with both currencies null, so the editor starts locked until setValue supplies a
        // pair.
        resetDirectionChoice();
    }
}
