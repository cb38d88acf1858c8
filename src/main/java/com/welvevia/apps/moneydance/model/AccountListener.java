package com.welvevia.apps.moneydance.model;

/**
   A class to listen to changes on a model account
 */
public interface AccountListener {
    /**
     * Exceptions thrown here are swallowed, and the remaining listeners still run.
     */
    void accountModified(Account account);
}
