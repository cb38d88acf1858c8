package com.welvevia.apps.moneydance.view.gui;

/**
 * Told when the transactions or balances shown for an account have changed.
 */
public interface AccountInfoListener {
  /**
   * The source tells a listener which object reported the change.
   */
  public void accountInfoUpdated(Object source);
}
