/*
 * The first test ticks the full-account-path box in the Preferences window and presses OK. It then
 * reads the config file back to find "y" and checks that a listener added to the controller's
 * preferences was called. The second test changes locale settings on a standalone UserPreferences.
 * It expects French text for "file", a bundle of a different class for fr, br, uk and it with no
 * key answering "???", and English text again for "de".
 */
package com.welvevia.apps.moneydance.view.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.welvevia.apps.moneydance.AppDriver;
import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.controller.UserPreferences;

import java.io.File;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;

import org.junit.Test;

public class PreferencesWindowTest {

  @Test
  public void okWritesTheSettingToTheFileAndTellsTheListeners() throws Exception {
    AppDriver.start();
    final boolean[] told = new boolean[1];
    // The flag lives in an array because a lambda can capture only effectively final locals.
    Main.getMainController().getPreferences().addListener(() -> told[0] = true);

    AppDriver.menu(AppDriver.text("preferences..."));
    PreferencesWindow window = AppDriver.waitFor(PreferencesWindow.class);
    String label = AppDriver.text("show_full_account_path");
    AppDriver.onEdt(() -> {
      AppDriver.find(window, JCheckBox.class, c -> c.getText().equals(label)).setSelected(true);
      return null;
    });
    AppDriver.press(window, AppDriver.text("ok"));
    AppDriver.waitGone(PreferencesWindow.class);

    // A separate UserPreferences reads the file from disk, so the check covers what was written,
    // not what the running program holds in memory.
    UserPreferences written = new UserPreferences(new File(AppDriver.home, ".moneydance/config.dict"));
    written.readSettings();
    assertEquals("y", written.getSetting("show_full_account_path"));
    assertTrue(told[0]);
  }

  @Test
  public void eachLanguageAnswersEveryKeyOfTheEnglishDictionary() throws Exception {
    UserPreferences prefs = new UserPreferences(File.createTempFile("config", ".dict"));
    ResourceBundle english = prefs.getResources();
    // The loop below changes only the country; the language stays "FR".
    prefs.setSetting("locale.country", "fr");
    prefs.setSetting("locale.language", "FR");
    assertEquals("Fichier", prefs.getResources().getString("file"));
    for (String country : new String[] {"fr", "br", "uk", "it"}) {
      prefs.setSetting("locale.country", country);
      ResourceBundle translated = prefs.getResources();
      // A different bundle class shows a distinct dictionary was chosen instead of the English
      // one.
      assertNotEquals(english.getClass(), translated.getClass());
      for (Enumeration keys = english.getKeys(); keys.hasMoreElements();) {
        String key = (String) keys.nextElement();
        // "???" is what the English bundle returns for an unknown key, as UserPreferencesTest
        // shows, so any such answer marks an untranslated key. The failure message names the
        // country and the key.
        assertNotEquals(country + " " + key, "???", translated.getString(key));
      }
    }
    // For "de" the English "File" comes back.
    prefs.setSetting("locale.country", "de");
    assertEquals("File", prefs.getResources().getString("file"));
  }
}
