/*
 * Callback for a CheckRenderer to report that its settings changed.
 */
package com.welvevia.apps.moneydance.view.gui.checks;

public interface CheckListener { 
  void checkUpdated(CheckRenderer r);
}
