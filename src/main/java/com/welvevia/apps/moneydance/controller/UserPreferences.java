package com.welvevia.apps.moneydance.controller;

import com.welvevia.util.StreamTable;
import com.welvevia.util.StreamVector;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * The user preferences for this application, stored in a settings file.
 */
public class UserPreferences {

  /**
   * A persistent hashtable of the user-defined settings for this
   * application.
   */
  private StreamTable prefTable;

  /**
   * The file the settings are read from and written to.
   */
  private File preferencesFile;

  /**
   * The PreferencesListeners told of changes.
   */
  private Vector listeners = new Vector();

  /**
   * Initialize these to some reasonable default values.
   */
  private DateFormat shortDateFormatter;

  /**
   * Initialize these to some reasonable default values.
   */
  private DateFormat longDateFormatter;

  /**
   * Initialize these to some reasonable default values.
   */
  private NumberFormat currencyFormat;

  /**
   * Does the preferences file exist
   */
  public boolean doesExist() {
    return preferencesFile.exists();
  }


  /**
   * Get the character to use as decimal-point (either comma or period).
   */
  public char getDecimalChar() {
    // Only the first character of the setting is used, and an empty value falls back to '.'.
    String str = getSetting("decimal_character", ".");
    if (str.length() > 0)
      return str.charAt(0);
    return '.';
  }

  /**
   * Get the way the date should be formatted.
   */
  public DateFormat getShortDateFormatter() {
    // A new formatter is built on every call from the date_format setting, so the field set in the
    // constructor is never returned here.
    return new SimpleDateFormat(getSetting("date_format", "MM/dd/yyyy"));
  }

  /**
   * Get the way the date should be formatted.
   */
  public DateFormat getLongDateFormatter() {
    return longDateFormatter;
  }

  /**
   * Get the way the currency should be formatted.
   */
  public NumberFormat getCurrencyFormatter() {
    return currencyFormat;
  }

  /**
   * Get the locales we have resources for.
   */
  public Vector getAvailableLocales() {
    Vector rc = new Vector();
    rc.addElement(Locale.US);
    rc.addElement(Locale.GERMANY);
    return rc;
  }

  /**
   * Get the locale from the user settings.
   */
  public Locale getLocale() {
    // The first argument to Locale is the language, so the "locale.country" value ends up as the
    // language and "locale.language" as the country.
    return new Locale(
        getSetting("locale.country", "us"),
        getSetting("locale.language", "EN")
    );
  }

  /**
   * Get the resources to use.
   */
  public ResourceBundle getResources() {
    ResourceBundle rc =
        ResourceBundle.getBundle(
            "com.welvevia.apps.moneydance.view.Resources",
            getLocale()
        );
    return rc;
  }

  /**
   * Read the user setting from a file.
   */
  public void readSettings() throws Exception {
    prefTable = new StreamTable();
    // The table is replaced before reading, so settings put in earlier are discarded.
    prefTable.readFromFile(preferencesFile);
  }

  /**
   * Write the user setting to a file.
   */
  public void writeSettings() throws Exception {
    // The whole table, including settings never read from the file, is written back in full.
    prefTable.writeToFile(preferencesFile);
  }

  /**
   * Get a setting from the table.
   */
  public String getSetting(String settingName, String defaultValue) {
    Object value = prefTable.get(settingName);
    if (value != null) {
      // Values stored as StreamTable or StreamVector are not Strings, so reading them through this
      // method returns the default instead.
      if (value instanceof String) {
        return (String) value;
      }
    }
    return defaultValue;
  }

  /**
   * Get a setting from the table.  No default value, so this could be null
   */
  public String getSetting(String settingName) {
    return getSetting(settingName, null);
  }

  /**
   * Set a setting from the table.
   */
  public void setSetting(String settingName, String value) {
    prefTable.put(settingName, value);
  }

  /**
   * Set a setting from the table.
   */
  public void setSetting(String settingName, StreamTable value) {
    prefTable.put(settingName, value);
  }

  /**
   * Set a setting from the table.
   */
  public void setSetting(String settingName, StreamVector value) {
    prefTable.put(settingName, value);
  }

  /**
   * Get an integer setting; the default when it is absent or no number.
   */
  public int getIntSetting(String settingName, int defaultValue) {
    return parseInt(getSetting(settingName, ""), defaultValue);
  }

  private static int parseInt(String value, int defaultValue) {
    try {
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /**
   * Get a long setting; the default when it is absent or no number.
   */
  public long getLongSetting(String settingName, long defaultValue) {
    try {
      return Long.parseLong(getSetting(settingName, "").trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public void setSetting(String settingName, int value) {
    setSetting(settingName, String.valueOf(value));
  }

  public void setSetting(String settingName, long value) {
    setSetting(settingName, String.valueOf(value));
  }

  /**
   * Get the way the time of day should be formatted.
   */
  public DateFormat getTimeFormatter() {
    return new SimpleDateFormat(getSetting("time_format", "h:mm a"));
  }

  public void addListener(PreferencesListener listener) {
    listeners.addElement(listener);
  }

  public void removeListener(PreferencesListener listener) {
    listeners.removeElement(listener);
  }

  /**
   * Tell every listener that the settings have changed.
   */
  public void firePreferencesUpdated() {
    Vector copy = (Vector) listeners.clone();
    for (int i = 0; i < copy.size(); i++) {
      ((PreferencesListener) copy.elementAt(i)).preferencesUpdated();
    }
  }

  /**
   * The check types the check renderers draw.
   */
  private static final String[] CHECK_TYPES = { "standard", "voucher", "checks_with_stubs" };

  /**
   * The check printing profiles, each a table of its own settings, kept in
   * the settings under "check_profiles".  At first there is one for each
   * check type, named from the dictionary.
   */
  private StreamVector getCheckProfiles() {
    Object profiles = prefTable.get("check_profiles");
    if (profiles instanceof StreamVector && ((StreamVector) profiles).size() > 0) {
      return (StreamVector) profiles;
    }
    StreamVector newProfiles = new StreamVector();
    for (int i = 0; i < CHECK_TYPES.length; i++) {
      StreamTable profile = new StreamTable();
      profile.put("print.check_type", CHECK_TYPES[i]);
      profile.put("print.config_name", getResources().getString("check_type_" + CHECK_TYPES[i]));
      newProfiles.addElement(profile);
    }
    setSetting("check_profiles", newProfiles);
    return newProfiles;
  }

  public int getCheckProfileCount() {
    return getCheckProfiles().size();
  }

  public String getCheckSetting(int profile, String settingName, String defaultValue) {
    StreamVector profiles = getCheckProfiles();
    if (profile < 0 || profile >= profiles.size()) {
      return defaultValue;
    }
    Object value = ((StreamTable) profiles.elementAt(profile)).get(settingName);
    return value instanceof String ? (String) value : defaultValue;
  }

  public int getCheckIntSetting(int profile, String settingName, int defaultValue) {
    return parseInt(getCheckSetting(profile, settingName, ""), defaultValue);
  }

  public boolean getCheckBoolSetting(int profile, String settingName, boolean defaultValue) {
    return getCheckSetting(profile, settingName, defaultValue ? "y" : "n").equals("y");
  }

  public void setCheckSetting(int profile, String settingName, String value) {
    StreamVector profiles = getCheckProfiles();
    while (profiles.size() <= profile) {
      profiles.addElement(new StreamTable());
    }
    ((StreamTable) profiles.elementAt(profile)).put(settingName, value);
  }

  public void setCheckSetting(int profile, String settingName, int value) {
    setCheckSetting(profile, settingName, String.valueOf(value));
  }

  public void setCheckSetting(int profile, String settingName, boolean value) {
    setCheckSetting(profile, settingName, value ? "y" : "n");
  }

  /**
   * Use the default settings file in the data directory.
   */
  public UserPreferences() {
    this(new File(Common.dataRootDir, "config.dict"));
  }

  /**
   * Use the settings file at the given path.
   */
  public UserPreferences(String preferencesFilePath) {
    // Delegates to the File constructor, so the assignment below sets the same path a second time.
    this(new File(preferencesFilePath));
     preferencesFile = new File(preferencesFilePath);
  }

  /**
   * Use the given settings file.
   */
  public UserPreferences(File preferencesFile) {
    // initialize some of the more complicated default values
    this.preferencesFile = preferencesFile;
    shortDateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);
    longDateFormatter = DateFormat.getDateInstance(DateFormat.LONG);
    currencyFormat = NumberFormat.getCurrencyInstance();

    // start with an empty settings table.
    prefTable = new StreamTable();
  }

}
