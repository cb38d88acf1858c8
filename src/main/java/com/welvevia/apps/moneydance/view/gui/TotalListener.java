package com.welvevia.apps.moneydance.view.gui;

/**
 * Notified whenever a running total changes.
 */
public interface TotalListener {
  /** Called when the total has been updated. */
  public void totalUpdated();
}
