/*
 * Adds a currency "XYZ" at rate 2.5 with two decimals through the Edit Currencies and New Currency
 * windows. It then uses the Translate Currencies window to convert in both directions, first with
 * the book's original base and again after XYZ is made the base. Both rounds must give the same
 * numbers, and whichever currency is the base must have a raw rate of 1.0.
 */
package com.welvevia.apps.moneydance.view.gui;

import static org.junit.Assert.assertEquals;

import com.welvevia.apps.moneydance.AppDriver;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.awt.JCurrencyField;
import com.welvevia.awt.JRateField;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Test;

public class CurrencyTest {

  /**
   * Everything runs on the event thread. The two choices and the amount are reached through fields
   * looked up by name with AppDriver.field. The result is the destination field's value in the
   * currency's smallest unit.
   */
  static long translate(TranslateCurrencyWindow window, CurrencyType from, CurrencyType to, String amount)
      throws Exception {
    return AppDriver.onEdt(() -> {
      ((JComboBox) AppDriver.field(window, "fromCurrencyChoice")).setSelectedItem(from);
      ((JComboBox) AppDriver.field(window, "destCurrencyChoice")).setSelectedItem(to);
      ((JCurrencyField) AppDriver.field(window, "fromCurrencyField")).setText(amount);
      // The conversion is set off by calling the key listener directly with a null event rather
      // than by typing.
      window.keyReleased(null);
      return ((JCurrencyField) AppDriver.field(window, "destCurrencyField")).getValue();
    });
  }

  @Test
  public void aNewCurrencyTranslatesAtItsRateBothWays() throws Exception {
    AppDriver.start();
    RootAccount book = AppDriver.newBook(1);
    CurrencyTable table = book.getCurrencyTable();

    AppDriver.menu(AppDriver.text("edit_currencies..."));
    EditCurrencyWindow edit = AppDriver.waitFor(EditCurrencyWindow.class);
    AppDriver.press(edit, AppDriver.text("new..."));
    NewCurrencyWindow create = AppDriver.waitFor(NewCurrencyWindow.class);
    AppDriver.onEdt(() -> {
      ((JTextField) AppDriver.field(create, "idField")).setText("XYZ");
      ((JTextField) AppDriver.field(create, "nameField")).setText("Test Crown");
      ((JRateField) AppDriver.field(create, "rateField")).setText("2.5");
      ((JComboBox) AppDriver.field(create, "numDecimalChoice")).setSelectedItem(Integer.valueOf(2));
      return null;
    });
    AppDriver.press(create, AppDriver.text("ok"));
    AppDriver.waitGone(NewCurrencyWindow.class);
    AppDriver.press(edit, AppDriver.text("ok"));
    AppDriver.waitGone(EditCurrencyWindow.class);

    CurrencyType base = table.getBaseType();
    CurrencyType xyz = table.getCurrencyType("XYZ");
    assertEquals("Test Crown", xyz.getName());

    AppDriver.menu(AppDriver.text("translate_currencies..."));
    TranslateCurrencyWindow translate = AppDriver.waitFor(TranslateCurrencyWindow.class);
    // Taking both currencies at two decimals, 100 in the base at 2.5 is 250.00 XYZ, read as 25000.
    // Back the other way, 250 XYZ is 100.00, read as 10000.
    assertEquals(25000, translate(translate, base, xyz, "100"));
    assertEquals(10000, translate(translate, xyz, base, "250"));
    assertEquals(1.0, base.getRawRate(), 0);
    // and the same with the new currency as the base
    AppDriver.onEdt(() -> {
      // After XYZ becomes the base, the same pair must convert to the same values and XYZ's raw
      // rate must read 1.0, so the rates are expressed relative to the new base.
      table.setBaseType(xyz);
      return null;
    });
    assertEquals(10000, translate(translate, xyz, base, "250"));
    assertEquals(25000, translate(translate, base, xyz, "100"));
    assertEquals(1.0, xyz.getRawRate(), 0);
    // OK closes the translate window so it does not stay open after the test.
    AppDriver.press(translate, AppDriver.text("ok"));
  }
}
