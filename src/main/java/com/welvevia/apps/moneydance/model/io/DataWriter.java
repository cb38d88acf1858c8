package com.welvevia.apps.moneydance.model.io;

import com.welvevia.apps.moneydance.controller.StatusMonitor;
import com.welvevia.apps.moneydance.model.RootAccount;

/**
 * Saves a whole account tree, starting from its root, to persistent storage.
 */
public interface DataWriter {

    /**
     * Write accounts to a file, save the file to disk.
     *
     * @param root The top level account in the data model,
     * @param statusMonitor to update with progress
     */
    void writeAccountsToFile(RootAccount root, StatusMonitor statusMonitor) throws Exception;
}
