package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.model.Account;

/**
 * Told when the user selects an account or asks for an action on one.
 */
public interface AccountSelectionListener {
  /**
   * Plain selection; the other methods ask for an action on the given account.
   */
  public void accountSelected(Account account);
  public void editAccount(Account account);
  public void createAccount(Account account);
  public void deleteAccount(Account account);
  public void graphAccount(Account account);
  public void reportOnAccount(Account account);
}
