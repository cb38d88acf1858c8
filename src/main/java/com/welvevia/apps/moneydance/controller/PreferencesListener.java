package com.welvevia.apps.moneydance.controller;

/**
 * Told when the user preferences have changed.
 */
public interface PreferencesListener {
  /**
   * Takes no arguments, so a listener rereads whatever settings it depends on.
   */
  public void preferencesUpdated();
}
