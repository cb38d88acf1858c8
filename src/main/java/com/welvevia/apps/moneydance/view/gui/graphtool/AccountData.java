package com.welvevia.apps.moneydance.view.gui.graphtool;

import java.util.Vector;

/**
 * The total of one account's transactions in a graph's range, with the transactions themselves.
 */
class AccountData {
    int accountID;
    /**
     * Nothing in this class keeps total equal to the sum of transactions.
     */
    long total;
    Vector transactions = new Vector();
}
