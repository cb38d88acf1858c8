package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.model.RootAccount;

/**
 * A panel that lives in a window and takes part in its close sequence and workspace save and load.
 */
public interface InterfacePanel {

	
	/**
	 * Resources to release as we stop using the window.
	 */
    void goingAway();

	
	/**
	 * Cleanup that is done once the window is already closed.
	 */
    void goneAway();

	
	/**
	 * Save panel settings to Workspace.
	 */
    void saveWorkspace();

	
	/**
	 * Load panel settings from Workspace.
	 */
    void loadWorkspace();
	
	public RootAccount getRootAccount();
}
