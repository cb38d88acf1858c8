/*
 * Contract for a view that exposes its Account and accepts goingAway/goneAway calls.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.model.Account;

public interface AccountDetailInterface
{
	public Account getAccount();
	public void goingAway();
	public void goneAway();
}
