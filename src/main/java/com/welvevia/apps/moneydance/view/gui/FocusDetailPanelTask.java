/*
 * Runnable that raises the account panel's top-level frame, gives that frame focus, and then
 * passes focus on to the panel's detail panel.
 */
package com.welvevia.apps.moneydance.view.gui;

class FocusDetailPanelTask
        implements Runnable
{   
    FocusDetailPanelTask(AccountPanel parent) {
        super();
        this.accountPanel = parent;
        
        this.initialize(parent);
    }
    
    private final AccountPanel accountPanel;
    private final void initialize(AccountPanel parent) {
    }

    public void run() {
        accountPanel.getMoneydanceGUI().getTopLevelFrame().toFront();
        accountPanel.getMoneydanceGUI().getTopLevelFrame().requestFocus();
        // With no detail panel, focus stays on the frame.
        if (accountPanel.getDetailPanel() != null) {
            accountPanel.getDetailPanel().requestFocus();
        }   
    }   
}
