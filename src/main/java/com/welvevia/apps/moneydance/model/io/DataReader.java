package com.welvevia.apps.moneydance.model.io;

import com.welvevia.apps.moneydance.controller.StatusMonitor;
import com.welvevia.apps.moneydance.model.RootAccount;

/**
 * Turns a positioned input stream into an account tree rooted at a RootAccount.
 */
public interface DataReader {

    /**
     * @return Read accounts from a file and return the root account.
     *
     * @param statusMonitor to update with progress
     */
    RootAccount readAccountsFromFile(StatusMonitor statusMonitor) throws Exception;

}
