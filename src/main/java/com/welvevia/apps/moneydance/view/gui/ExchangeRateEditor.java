/*
 * Provides a panel for entering the exchange rate between a fixed primary currency and a settable
 * other currency. A combo box picks which way the rate is quoted, and when a TransactionEditor is
 * given, a label shows the transaction amount converted into the other currency.
 * setOtherCurrencyType rebuilds the two direction entries and refreshes. refresh also runs after
 * each key release while the field is editable, and after a direction change, which inverts the
 * shown rate. getValue and setValue always work in the index-0 direction. When a currency is
 * missing or both share an ID, the rate is fixed at 1 and the controls are disabled.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.awt.AwtUtil;
import com.welvevia.awt.JRateField;
import com.welvevia.util.StringUtils;

import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ExchangeRateEditor extends JPanel implements ItemListener, KeyListener {

  private CurrencyTable currencyTable;

  private MoneydanceGUI moneydanceGUI;

  private TransactionEditor editor;

  private JComboBox rateDirectionChoice;

  private JRateField rateField;

  private JLabel otherAmountLabel;

  private CurrencyType primaryCurrency = null;

  private CurrencyType otherCurrency = null;

  private DefaultComboBoxModel choiceModel = new DefaultComboBoxModel();

  /**
   * Holds the index itemStateChanged last saw, so the rate is inverted only when the selection
   * really moves.
   */
  private int lastDirection = 0;

  private char decimalChar, groupingChar;

  public void setOtherCurrencyType(CurrencyType ct) {
    rateField.getText();
    otherCurrency = ct;
    resetDirectionChoice();
    refresh();

  }

  public void setEnabled(boolean enable) {
    rateField.setEditable(enable);
    rateDirectionChoice.setEnabled(enable);
  }

  public void setDecimalCharacter(char c) {
    rateField.setDecimalCharacter(c);
  }

  /**
   * Converts to the index-0 direction: with index 1 selected and the field showing 4.0, the result
   * is 0.25.
   */
  public double getValue() {
    if (rateDirectionChoice.getSelectedIndex() > 0) {
      return 1.0 / rateField.getValue();
    } else {
      return rateField.getValue();
    }
  }

  /**
   * The converse of getValue; refresh then updates the converted-amount label.
   */
  public void setValue(double d) {
    if (rateDirectionChoice.getSelectedIndex() > 0) {
      rateField.setValue(1.0 / d);
    } else {
      rateField.setValue(d);
    }
    refresh();
  }

  /**
   * Invoked when a key has been pressed.
   */
  public void keyPressed(KeyEvent e) {

  }

  /**
   * Invoked when a key has been released.
   */
  public void keyReleased(KeyEvent e) {
    // Recomputes the converted amount after each keystroke, but only while the field accepts
    // input.
    if (rateField.isEditable()) {
      refresh();
    }
  }

  /**
   * Invoked when a key has been typed.
   */
  public void keyTyped(KeyEvent e) {

  }

  /**
   * Keeps the model at exactly two entries. The new primary/other pair goes in at 0 and the stale
   * entry pushed to 1 is removed; then other/primary goes in at 1 and the stale entry pushed to 2
   * is removed. Starting from [P/A, A/P] and switching to B gives [P/B, B/P].
   */
  private void resetDirectionChoice() {
    if (otherCurrency == null || primaryCurrency == null
        || otherCurrency.getID().equals(primaryCurrency.getID())) {
      rateField.setValue(1.0);
      rateField.setEditable(false);
      rateDirectionChoice.setEnabled(false);
      otherAmountLabel.setText("");
    } else {
      // The index is read before the rebuild so the same direction stays selected; with no
      // selection (-1) it falls back to 0.
      int dir = rateDirectionChoice.getSelectedIndex();
      choiceModel.insertElementAt(primaryCurrency.getID() + "/"
          + otherCurrency.getID(), 0);
      if (choiceModel.getSize() > 2) {
        choiceModel.removeElementAt(1);
      }
      choiceModel.insertElementAt(otherCurrency.getID() + "/"
          + primaryCurrency.getID(), 1);
      if (choiceModel.getSize() > 2) {
        choiceModel.removeElementAt(2);
      }
      if (dir >= 0) {
        rateDirectionChoice.setSelectedIndex(dir);
      } else {
        rateDirectionChoice.setSelectedIndex(0);
      }
    }
  }

  public void refresh() {
    if (otherCurrency == null || primaryCurrency == null
        || otherCurrency.getID().equals(primaryCurrency.getID())) {
      rateField.setValue(1.0);
      rateField.setEditable(false);
      rateDirectionChoice.setEnabled(false);
      otherAmountLabel.setText("");
    } else {
      double rate = rateField.getValue();
      // A zero rate is replaced by a tiny value so that 1.0 / rate below does not divide by zero.
      if (rate == 0.0) {
        rate = 0.000000001;
      }

      int dir = rateDirectionChoice.getSelectedIndex();

      // Only indices 0 and 1 exist, so any other index (no selection) disables the controls.
      if (dir < 0 || dir > 1) {
        setEnabled(false);
      } else {
        setEnabled(true);
      }

      double valueRate;
      // Direction 1 passes the entered rate straight on; direction 0 passes its reciprocal.
      if (dir == 1) {
        valueRate = CurrencyType.getXRelativeRate(otherCurrency,
            primaryCurrency, rate);
      } else {
        valueRate = CurrencyType.getXRelativeRate(otherCurrency,
            primaryCurrency, 1.0 / rate);
      }

      // without an editor there is no amount to convert
      if (editor != null) {
        // The transaction amount is negated, scaled by the rate and rounded to a whole long: an
        // amount of -1500 at a rate of 2.0 gives 3000. Only its absolute value is formatted below,
        // so the label never shows a sign.
        long amt = Math.round(-editor.getTransactionAmount() * valueRate);

        StringBuffer sb = new StringBuffer();
        sb.append(" => ");
        sb.append(otherCurrency.getPrefix() + " ");
        sb.append(StringUtils.formatCurrency(Math.abs(amt), true,
            decimalChar, groupingChar, otherCurrency.getDecimalPlaces()));
        sb.append(" " + otherCurrency.getSuffix());
        // Trimming drops the leading space of " => " and, when the suffix is empty, the trailing
        // space, before the currency ID is added in parentheses.
        String text = sb.toString().trim();
        sb = new StringBuffer();
        sb.append(text);
        sb.append(" (");
        sb.append(otherCurrency.getID());
        sb.append(')');
        otherAmountLabel.setText(sb.toString());
      }
      // Revalidates because the label text may have changed width.
      validate();
      rateField.repaint();

    }
  }

  /**
   * On a real change of direction, the shown rate is replaced by its reciprocal, so 4.0 becomes
   * 0.25. A zero rate is first replaced by a tiny value to avoid dividing by zero.
   */
  public void itemStateChanged(ItemEvent e) {
    if (e.getSource() == rateDirectionChoice) {
      int d = rateDirectionChoice.getSelectedIndex();
      if (d != lastDirection) {
        double curRate = rateField.getValue();
        if (curRate == 0.0) {
          curRate = 0.00000001;
        }
        rateField.setValue(1.0 / curRate);
        refresh();
      }
      lastDirection = d;
    }
  }

  public ExchangeRateEditor(final MoneydanceGUI mgui, CurrencyTable ct,
      CurrencyType primary, TransactionEditor editor) {
    currencyTable = ct;
    this.moneydanceGUI = mgui;
    primaryCurrency = primary;
    this.editor = editor;
    this.setLayout(new GridBagLayout());
    decimalChar = Main.getMainController().getPreferences().getDecimalChar();
    // The grouping character is the opposite of the decimal one: a ',' decimal gets '.' grouping,
    // and any other decimal gets ','.
    if (decimalChar == ',') {
      groupingChar = '.';
    } else {
      groupingChar = ',';
    }
    rateField = new JRateField(decimalChar);
    rateDirectionChoice = new JComboBox(choiceModel);
    otherAmountLabel = new JLabel("     ", SwingConstants.RIGHT);
    Font f = otherAmountLabel.getFont();
    otherAmountLabel.setFont(new Font(f.getName(), Font.ITALIC, f.getSize()));

    int row = 0;

    add(new JLabel(this.moneydanceGUI.getResources().getString("txn_rate")
        + ":  ", SwingConstants.RIGHT), AwtUtil.getConstraints(0, row, 0, 0, 1, 1,
        true, true));

    add(rateField, AwtUtil.getConstraints(1, row, 1, 0, 1, 1, true, true));
    add(rateDirectionChoice, AwtUtil.getConstraints(2, row++, 0, 0, 1, 1, true, true));

    // The converted-amount row exists only with an editor, matching refresh, which sets the amount
    // text only when one is present.
    if (editor != null) {
      add(otherAmountLabel, AwtUtil.getConstraints(0, row++, 1, 1, 3, 1, true, true));
    }
    rateDirectionChoice.addItemListener(this);
    rateField.addKeyListener(this);

  }

}
