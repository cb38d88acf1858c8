package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.controller.UserPreferences;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.awt.AwtUtil;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
	A JFrame to hold a COATreePanel
*/
public class COAWindow extends JFrame {
	protected COATreePanel coaPanel;
	private UserPreferences prefs;
	
	/** Cleared once the window has gone away */
	private boolean activeFlag = true;

	/** To be called to have the COA window record its information in the user preferences */
	public void saveCOAFrameInfo() {
		// Only a shown window's geometry is saved, so an off-screen or already hidden window
		// leaves the stored values as they were.
		if (isVisible()) {
			Dimension size = getSize();
			Point pos = getLocation();
			// Paranoid, I guess...
			if (pos.x >= 0 && pos.y >= 0 && size.width > 10 && size.height > 10) {
				prefs.setSetting("gui.coa_window_w", size.width);
				prefs.setSetting("gui.coa_window_h", size.height);
				prefs.setSetting("gui.coa_window_x", pos.x);
				prefs.setSetting("gui.coa_window_y", pos.y);
				prefs.setSetting("gui.coa_show_all_accounts", coaPanel.getShowAllAccounts() ? "y" : "n");
			}
		}
	}

	/** To be called to restore information about the "restored state" of a COA window,
	including the panel's state */
	public void restoreCOAFrameInfo() {
		// Any stored value other than "y" means only register-less accounts are hidden.
		boolean newState = prefs.getSetting("gui.coa_show_all_accounts", "y").equals("y") ? true : false;
		coaPanel.setShowAllAccounts(newState);
		int width = prefs.getIntSetting("gui.coa_window_w", 400);
		int height = prefs.getIntSetting("gui.coa_window_h", 500);
		int x = prefs.getIntSetting("gui.coa_window_x", 10);
		int y = prefs.getIntSetting("gui.coa_window_y", 10);

		// Stored geometry is ignored only if both x and y are negative or either side is 10 pixels
		// or less; the show-all setting is applied regardless.
		if (x < 0 && y < 0 || width <= 10 || height <= 10) return;
		setLocation(x, y);
		setSize(width, height);
	}

	public boolean isActive() {
		return activeFlag;
	}

	/**
		Call this to get the COA panel to go away in a clean manner.
	*/
	public void goAway() {
		// Settings are saved before hiding, because saveCOAFrameInfo records nothing once the
		// window is not visible.
		activeFlag = false;
		saveCOAFrameInfo();
		setVisible(false);
		coaPanel.removeAllListeners();
		// Listeners are removed before the panel detaches from its models, so no selection events
		// reach callers during teardown.
		coaPanel.goneAway();
		dispose();
	}
	
	/**
	 * Only WINDOW_CLOSING is handled and no other event is passed to the superclass, so other
	 * events get no default processing.
	 */
	public void processEvent(AWTEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			goAway();
		}
	}
	
	public COAWindow(MoneydanceGUI gui, RootAccount rootAccount) {
		super(gui.getResources().getString("coa"));
		try {
			setIconImage(AwtUtil.loadImage("/com/welvevia/apps/moneydance/images/dollar.gif"));
		}
		catch (Exception e) { System.err.println("exception: " + e);
				e.printStackTrace(System.err);
		}
		
		coaPanel = new COATreePanel(gui, rootAccount);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(coaPanel, BorderLayout.CENTER);
		// Closing is left to goAway, reached through processEvent, so state is saved and listeners
		// removed first.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		prefs = Main.getMainController().getPreferences();
	}
	
}
