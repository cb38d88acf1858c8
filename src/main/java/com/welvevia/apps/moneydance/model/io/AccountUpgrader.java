/*
 * Builds a root account from data kept under the data root directory. It shows an upgrade window
 * seeded with a default currency table, reads the currency chosen there, and passes both to
 * OldDataReader.
 */
package com.welvevia.apps.moneydance.model.io;

import com.welvevia.apps.moneydance.controller.Common;
import com.welvevia.apps.moneydance.controller.StatusMonitor;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.view.gui.UpgradeInfoWindow;

public class AccountUpgrader {

    public RootAccount getAccountInfo(StatusMonitor statusMonitor) throws Exception {
        CurrencyTable homeCurrency = CurrencyTable.createDefaultTable(null);

        UpgradeInfoWindow infoWindow = new UpgradeInfoWindow(homeCurrency);
        infoWindow.setVisible(true);
        CurrencyType genericCurrency = infoWindow.getSelectedCurrencyType();

        OldDataReader upgrader = new OldDataReader(Common.getDataRootDirectory(), genericCurrency, homeCurrency);
        RootAccount root = upgrader.readAccountsFromFile(statusMonitor);

        // Clearing dirty flags marks the freshly read tree as unchanged, the same step FileUtils
        // takes after a normal read.
        root.resetDirtyFlags();
        return root;
    }
}
