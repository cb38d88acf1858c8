/*
 * Builds the application's top-level window: an AWT menu bar whose items all report to one action
 * handler, which forwards each choice to the shared GUI controller, plus a content area that holds
 * one account panel at a time. Switching accounts through setCurrentAccount notifies the outgoing
 * panel, toggles the account-dependent menu items, then installs and loads a new panel and
 * retitles the window. Window position and size are written to user preferences as "AxB" strings
 * by saveWorkspace, and the size is read back by restoreWorkspace at the end of construction. The
 * close button does nothing by itself; window-destroy events are handed to the controller's exit.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.controller.UserPreferences;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.awt.AwtUtil;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * The main frame containing all GUI components
 *
 * @seealso AccountPanel
 */

public class MainFrame extends JFrame implements ActionListener {
    /**
     * Base window title; setTitleString appends ": " and the open file's absolute path to it.
     */
    public static final String TITLE = "Moneydance 2.0b5";

    // our menu bar
    private MenuBar menuBar;
    /**
     * References are kept so that actionPerformed can match an event source by identity.
     */
    private Menu fileMenu, toolsMenu, helpMenu;
    /**
     * accountOpened and accountClosed toggle six of these items together.
     */
    private MenuItem fileNewMenuItem, fileOpenMenuItem, fileSaveMenuItem, fileSaveAsMenuItem,
        filePreferencesMenuItem, fileQuitMenuItem, toolsImportMenuItem, toolsExportMenuItem,
        toolsCurrencyMenuItem, toolsTranslateCurrencyMenuItem, toolsRemindersMenuItem,
        helpAboutMenuItem, helpHelpMenuItem;

    // need this to save the GUI state on exit
    private InterfacePanel currentPanel = null;

    /**
     * Receives every menu command and the window-destroy request; its resources lookup also
     * supplies every menu label in the constructor.
     */
    private MoneydanceGUI moneydanceGUI;

    /** call this before the object goes away */
    public void goingAway() {
        // Only notifies the panel; currentPanel is not cleared, so a second call notifies the same
        // panel again.
        if (currentPanel != null)
            currentPanel.goingAway();
    }

    /**
     * The outgoing panel hears goingAway before the menus change and goneAway after. A new
     * AccountPanel is built even when account is null, in which case the account menu items are
     * left disabled.
     */
    public void setCurrentAccount(RootAccount account, File file) {
        if (currentPanel != null)
            currentPanel.goingAway();
        if (account == null)
            accountClosed();
        else
            accountOpened();
        if (currentPanel != null)
            currentPanel.goneAway();

        // Clearing first keeps exactly one panel in the CENTER slot.
        getContentPane().removeAll();
        AccountPanel panel = new AccountPanel(moneydanceGUI, account);
        currentPanel = panel;
        // The panel restores its saved state before it is added to the content pane.
        currentPanel.loadWorkspace();
        getContentPane().add(panel, BorderLayout.CENTER);
        // Re-validating makes the layout pick up the newly added panel.
        getContentPane().validate();
        setTitleString(file);
    }

    public void setTitleString(File file) {
        if (file != null)
            setTitle(TITLE + ": " + file.getAbsolutePath());
        else
            setTitle(TITLE);
    }

    /**
     * Overrides the frame's event dispatch: only WINDOW_DESTROY is acted on, and no event is
     * passed on to the superclass.
     */
    public void processEvent(AWTEvent event) {
        if (event.getID() == Event.WINDOW_DESTROY) {
            moneydanceGUI.exit();
        }
    }

    /**
     * Sources are compared by reference against the stored items, so at most one branch runs and
     * an unmatched source is ignored. Quit and window-destroy both end in the controller's exit.
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == fileNewMenuItem)
            moneydanceGUI.newFile();
        else if (event.getSource() == fileOpenMenuItem)
            moneydanceGUI.openFile();
        else if (event.getSource() == fileSaveMenuItem)
            moneydanceGUI.saveCurrentAccount();
        else if (event.getSource() == fileSaveAsMenuItem)
            moneydanceGUI.saveCurrentAccountAs();
        else if (event.getSource() == filePreferencesMenuItem)
            moneydanceGUI.editPreferences();
        else if (event.getSource() == toolsImportMenuItem)
            moneydanceGUI.importFile();
        else if (event.getSource() == toolsExportMenuItem)
            moneydanceGUI.exportFile();
        else if (event.getSource() == toolsCurrencyMenuItem)
            moneydanceGUI.editCurrencies();
        else if (event.getSource() == toolsTranslateCurrencyMenuItem)
            moneydanceGUI.translateCurrencies();
        else if (event.getSource() == toolsRemindersMenuItem)
            moneydanceGUI.showReminders();
        else if (event.getSource() == fileQuitMenuItem)
            moneydanceGUI.exit();
        else if (event.getSource() == helpAboutMenuItem)
            moneydanceGUI.showAbout();
        else if (event.getSource() == helpHelpMenuItem)
            moneydanceGUI.showHelp();
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    public void saveWorkspace() {
        UserPreferences prefs = Main.getMainController().getPreferences();
        // getLocationOnScreen throws IllegalComponentStateException unless the frame is showing on
        // screen.
        Point location = getLocationOnScreen();
        // The leading "" makes the whole expression string concatenation, so the char 'x' is
        // appended as text rather than added to the int; a frame at (120, 45) is stored as
        // "120x45".
        prefs.setSetting("gui.screen_location", "" + location.x + 'x' + location.y);
        Dimension size = getSize();
        prefs.setSetting("gui.screen_size", "" + size.width + 'x' + size.height);
        // save the panel GUI state
        if (currentPanel != null)
            currentPanel.saveWorkspace();
    }

    public void accountOpened() {
        // Only account-dependent items are toggled here; import and the rest stay on.
        fileSaveAsMenuItem.setEnabled(true);
        fileSaveMenuItem.setEnabled(true);
        toolsRemindersMenuItem.setEnabled(true);
        toolsTranslateCurrencyMenuItem.setEnabled(true);
        toolsCurrencyMenuItem.setEnabled(true);
        toolsExportMenuItem.setEnabled(true);
    }
    /**
     * Mirrors accountOpened on the same six items; new, open, preferences, import, quit and the
     * help items are never disabled here.
     */
    public void accountClosed() {
        fileSaveAsMenuItem.setEnabled(false);
        fileSaveMenuItem.setEnabled(false);
        toolsRemindersMenuItem.setEnabled(false);
        toolsTranslateCurrencyMenuItem.setEnabled(false);
        toolsCurrencyMenuItem.setEnabled(false);
        toolsExportMenuItem.setEnabled(false);
    }

    /**
     * Package-private; the constructor calls it as its last step.
     */
    final void restoreWorkspace() {
        // The setting is upper-cased and compared with "Y", so "y" or "Y" enables restoring and an
        // unset value defaults to "y"; anything else gives a fixed 700x400 size and skips the
        // rest.
        if (!Main.getMainController().getPreferences().getSetting("restore_desktop_on_startup", "y").toUpperCase().equals("Y")) {
            setSize(700, 400);
            return;
        }
        UserPreferences prefs = Main.getMainController().getPreferences();
        String mainframe_loc = prefs.getSetting("gui.screen_location", "10x10");
        String mainframe_size = prefs.getSetting("gui.screen_size", "700x400");

        // the location is parsed but not applied to the frame
        int index = mainframe_loc.indexOf('x');
        // Requiring index > 0 means at least one character precedes the 'x'; a value like "x10",
        // or one with no 'x', skips parsing.
        if (index > 0) {
            try {
                int x = Integer.parseInt(mainframe_loc.substring(0, index));
                int y = Integer.parseInt(mainframe_loc.substring(index+1));
            } catch (Exception e) {
                System.err.println("Error trying to set window location: " + e);
            }
        }

        // For "800x600", index is 3, giving width 800 and height 600. An unset value falls back to
        // "700x400".
        index = mainframe_size.indexOf('x');
        if (index > 0) {
            try {
                int x = Integer.parseInt(mainframe_size.substring(0, index));
                int y = Integer.parseInt(mainframe_size.substring(index+1));
                setSize(new Dimension(x, y));
            } catch (Exception e) {
                System.err.println("Error trying to set window size: " + e);
            }
        }

        // During construction currentPanel is still null, so the panel is only reloaded when this
        // runs later.
        if (currentPanel != null)
            currentPanel.loadWorkspace();
    }

    /**
     * Order matters: the menu items must exist before accountClosed toggles them and before
     * listeners are attached, and the workspace is restored only after the menu bar is set.
     */
    public MainFrame(MoneydanceGUI moneydanceGUI) {
        super(TITLE);

        // moneydance icon
        try {
            // A failure to load the icon is only logged, so the frame is still built without one.
            setIconImage(AwtUtil.loadImage("/com/welvevia/apps/moneydance/images/dollar.gif"));
        } catch (Exception e) {
            System.err.println("exception: " + e);
            e.printStackTrace(System.err);
        }

        this.moneydanceGUI = moneydanceGUI;
        // set the layout manager to whatever is appropriate (for now border layout)
        getContentPane().setLayout(new BorderLayout());
        // Keeps the close button from hiding or disposing the frame on its own; shutdown goes
        // through processEvent and the controller's exit.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // construct our menu bar
        menuBar = new MenuBar();
        // file menu
        menuBar.add(fileMenu = new Menu(moneydanceGUI.resources.getString("file")));
        fileMenu.add(fileNewMenuItem = new MenuItem(moneydanceGUI.resources.getString("new...")));
        // A MenuShortcut fires the item via the platform's menu modifier key plus the letter.
        fileMenu.add(fileOpenMenuItem = new MenuItem(moneydanceGUI.resources.getString("open..."), new MenuShortcut('O')));
        fileMenu.add(fileSaveMenuItem = new MenuItem(moneydanceGUI.resources.getString("save"), new MenuShortcut('S')));
        fileMenu.add(fileSaveAsMenuItem = new MenuItem(moneydanceGUI.resources.getString("save_as...")));
        fileMenu.add(filePreferencesMenuItem = new MenuItem(moneydanceGUI.resources.getString("preferences..."), new MenuShortcut('P')));
        fileMenu.add(fileQuitMenuItem = new MenuItem(moneydanceGUI.resources.getString("quit"), new MenuShortcut('Q')));
        // tools menu
        menuBar.add(toolsMenu = new Menu(moneydanceGUI.resources.getString("tools")));
        toolsMenu.add(toolsImportMenuItem = new MenuItem(moneydanceGUI.resources.getString("import_data...")));
        toolsMenu.add(toolsExportMenuItem = new MenuItem(moneydanceGUI.resources.getString("export_data...")));
        toolsMenu.add(toolsCurrencyMenuItem = new MenuItem(moneydanceGUI.resources.getString("edit_currencies...")));
        toolsMenu.add(toolsTranslateCurrencyMenuItem = new MenuItem(moneydanceGUI.resources.getString("translate_currencies...")));
        toolsMenu.add(toolsRemindersMenuItem = new MenuItem(moneydanceGUI.resources.getString("reminders...")));
        // help menu
        menuBar.setHelpMenu(helpMenu = new Menu(moneydanceGUI.resources.getString("help")));
        helpMenu.add(helpAboutMenuItem = new MenuItem(moneydanceGUI.resources.getString("about_moneydance")));
        helpMenu.add(helpHelpMenuItem = new MenuItem(moneydanceGUI.resources.getString("help_contents")));
        // add the menu bar to the frame
        setMenuBar(menuBar);
        // event handling
        enableEvents(201L);
        // we start out with the following menu items enabled and disabled
        accountClosed();
        // add the listeners
        fileNewMenuItem.addActionListener(this);
        fileOpenMenuItem.addActionListener(this);
        fileSaveMenuItem.addActionListener(this);
        fileSaveAsMenuItem.addActionListener(this);
        filePreferencesMenuItem.addActionListener(this);
        fileQuitMenuItem.addActionListener(this);
        toolsImportMenuItem.addActionListener(this);
        toolsExportMenuItem.addActionListener(this);
        toolsCurrencyMenuItem.addActionListener(this);
        toolsTranslateCurrencyMenuItem.addActionListener(this);
        toolsRemindersMenuItem.addActionListener(this);
        helpAboutMenuItem.addActionListener(this);
        helpHelpMenuItem.addActionListener(this);
        // export starts out disabled
        toolsExportMenuItem.setEnabled(false);
        // Applies the saved or default size; no panel exists yet, so only the frame's size is
        // affected.
        restoreWorkspace();
    }
}
