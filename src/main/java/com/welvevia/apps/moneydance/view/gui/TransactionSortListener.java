/*
 * Callback interface for passing a newly chosen integer sort key to a listener.
 */
package com.welvevia.apps.moneydance.view.gui;

public interface TransactionSortListener
{
    void setSortKey(int sortKey);
}
