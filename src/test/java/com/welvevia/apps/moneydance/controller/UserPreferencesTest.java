/*
 * Checks three things about UserPreferences. Typed settings and per-profile check settings written
 * to a dictionary file read back unchanged. Missing or non-numeric values fall back to the
 * caller's default. The English resource dictionary answers "???" for keys it does not know.
 */
package com.welvevia.apps.moneydance.controller;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ResourceBundle;

import org.junit.Test;

public class UserPreferencesTest {

  @Test
  public void typedAndCheckProfileSettingsAreWrittenAndReadBack() throws Exception {
    File file = File.createTempFile("config", ".dict");
    UserPreferences prefs = new UserPreferences(file);
    prefs.setSetting("gui.report_type", 2);
    prefs.setSetting("gui.graph_start_date", 1234567890123L);
    // The value holds a double quote, a backslash and a newline, so the round trip exercises
    // escaping in the written file.
    prefs.setSetting("message", "a \"quoted\" back\\slash\nand a new line");
    prefs.setCheckSetting(3, "print.check_type", "voucher");
    prefs.setCheckSetting(3, "print.top-margin", 25);
    prefs.setCheckSetting(3, "print.show_memo", false);
    prefs.writeSettings();

    UserPreferences read = new UserPreferences(file);
    read.readSettings();
    assertEquals(2, read.getIntSetting("gui.report_type", 0));
    assertEquals(1234567890123L, read.getLongSetting("gui.graph_start_date", -1));
    assertEquals("a \"quoted\" back\\slash\nand a new line", read.getSetting("message"));
    // A fresh file reports 3 profiles (see the next test), so writing to index 3 adds one and the
    // count becomes 4.
    assertEquals(4, read.getCheckProfileCount());
    assertEquals("voucher", read.getCheckSetting(3, "print.check_type", "standard"));
    assertEquals(25, read.getCheckIntSetting(3, "print.top-margin", 0));
    assertEquals(false, read.getCheckBoolSetting(3, "print.show_memo", true));
    // Profile 2 is never set here, yet it reads back "checks_with_stubs" rather than the passed
    // default. The profiles already present survive the write and read.
    assertEquals("checks_with_stubs", read.getCheckSetting(2, "print.check_type", "standard"));
  }

  @Test
  public void absentOrMalformedNumbersGiveTheDefault() throws Exception {
    UserPreferences prefs = new UserPreferences(File.createTempFile("config", ".dict"));
    // "wide" does not parse as a number, so getIntSetting returns the default 7. "height" was
    // never set, so getLongSetting returns 9L.
    prefs.setSetting("width", "wide");
    assertEquals(7, prefs.getIntSetting("width", 7));
    assertEquals(9L, prefs.getLongSetting("height", 9L));
    assertEquals(3, prefs.getCheckProfileCount());
  }

  @Test
  public void theEnglishDictionaryAnswersKnownAndUnknownKeys() {
    // The named file does not exist and readSettings is never called, so the bundle is chosen with
    // no stored locale.
    ResourceBundle resources = new UserPreferences(new File("no-such-config.dict")).getResources();
    assertEquals("File", resources.getString("file"));
    assertEquals("???", resources.getString("no_such_key"));
  }
}
