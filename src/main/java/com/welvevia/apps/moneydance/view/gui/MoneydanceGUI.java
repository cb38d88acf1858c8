/*
 * Swing front end that turns menu requests into dialogs and calls on the main controller. The
 * constructor loads preferences and registers itself as their listener, so the resource bundle is
 * refreshed on every change. It then applies the chosen look and feel, and only after that builds
 * the main frame that most methods use as dialog owner. Open, new and save actions run inside a
 * wait cursor. The currency and reminder windows report an error when no account is open, while
 * import first creates a default account. go() shows the frame and shutdown() hides and disposes
 * it.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.controller.PreferencesListener;
import com.welvevia.apps.moneydance.controller.UserPreferences;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.view.MoneydanceUI;
import com.welvevia.apps.moneydance.view.Resources;
import com.welvevia.apps.moneydance.view.gui.help.HelpFrame;
import com.welvevia.awt.NeedToUpgradeWindow;

import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class MoneydanceGUI 
  extends MoneydanceUI
  implements PreferencesListener
{
  public void preferencesUpdated() {
    updateResources();
  }
  /**
   * Pulls the current resource bundle from the preferences object; runs at construction and again
   * on every preferences change so labels and messages follow the new settings.
   */
  private void updateResources() {
    resources = (Resources)prefs.getResources();

  }
  /**
   * Source of every user-visible string here; it is replaced on each preferences change, so a
   * reference held elsewhere can go stale.
   */
  public Resources resources;
  private MainFrame mainFrame;
  private HelpFrame helpFrame;
  private UserPreferences prefs;
  /**
   * Starts false in the constructor; this class only stores it and hands it back through the
   * accessors below.
   */
  private boolean suspendRefreshes;
  public boolean getSuspendRefreshes() {
    return suspendRefreshes;
  }
  public void setSuspendRefresh(boolean suspend) {
    suspendRefreshes = suspend;
  }
  public JFrame getTopLevelFrame() {
    return (JFrame)mainFrame;
  }
  public Resources getResources() {
    return resources;
  }
  public void go() {
    mainFrame.setVisible(true);
    // The setting defaults to "y", and the comparison upper-cases it first, so "y" and "Y" both
    // restore the saved workspace and anything else skips it.
    if(prefs.getSetting("restore_desktop_on_startup","y").toUpperCase().equals("Y")) {
      mainFrame.restoreWorkspace();
    }
  }
  public void openFile() {
    setWaitCursor();
    File acctFile = askForAccountFileToLoad();
    // A null file means the dialog was cancelled, so the controller is not called, but the cursor
    // is still reset below.
    if(acctFile!=null) {
      Main.getMainController().openAccountFile(acctFile);
    }
    setDefaultCursor();
  }
  public void newFile() {
    setWaitCursor();
    CreateFileWindow window = new CreateFileWindow(mainFrame,this);
    window.setVisible(true);
    // The result is read right after setVisible returns; a cancelled window leaves the current
    // account untouched.
    if(!window.wasCancelled()) {
      Main.getMainController().setCurrentAccount(window.getNewAccount(),null);
    }
    setDefaultCursor();
  }
  public void setWaitCursor() {
    // Any exception from the cursor change is swallowed and printed only when Main.DEBUG is set,
    // so a cursor failure never aborts the action that called this.
    try {
      mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    } catch (Exception e) {
      if(Main.DEBUG) {
        e.printStackTrace(System.err);
      }
    }
  }
  public void setDefaultCursor() {
    try {
      mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    } catch (Exception e) {
      if(Main.DEBUG) {
        e.printStackTrace(System.err);
      }
    }
  }
  public void saveCurrentAccount() {
    setWaitCursor();
    Main.getMainController().saveCurrentAccount();
    setDefaultCursor();
  }
  public void saveCurrentAccountAs() {
    setWaitCursor();
    Main.getMainController().saveCurrentAccountAs();
    setDefaultCursor();
  }
  public void exit() {
    Main.getMainController().shutdown();
  }
  public void printChecks() {
    showInfoMessage("I can't print checks yet!!!!");
  }
  public void editPreferences() {
    PreferencesWindow prefsWindow = new PreferencesWindow(mainFrame,this);
    prefsWindow.setVisible(true);
  }
  public void showAbout() {
    AboutWindow aboutWindow = new AboutWindow(this);
    aboutWindow.setVisible(true);
  }
  /**
   * Synchronized with unshowHelp so the shared helpFrame is not created and disposed at once; the
   * first call builds the frame at index.html, later calls reuse it, jump back to index.html and
   * raise it.
   */
  public synchronized void showHelp() {
    setWaitCursor();
    if(helpFrame==null) {
      helpFrame = new HelpFrame(this,"index.html");
      helpFrame.setVisible(true);
    } else {
      helpFrame.showSection("index.html");
      helpFrame.setVisible(true);
      helpFrame.toFront();
    }
    setDefaultCursor();
  }
  public synchronized void unshowHelp() {
    if(helpFrame!=null) {
      try {
        helpFrame.setVisible(false);
        helpFrame.dispose();
      } catch (Exception e) {
        if(Main.DEBUG) {
          System.err.println("Got exception: "+e);
          e.printStackTrace(System.err);
        }
      }
      // Cleared even when disposal threw, so the next showHelp always builds a fresh frame.
      helpFrame = null;
    }
  }
  public void setCurrentAccount(RootAccount account, File fileOpenedFrom) {
    mainFrame.setCurrentAccount(account,fileOpenedFrom);
  }
  public void shutdown(boolean showWorkspaceChooser) {
    if(showWorkspaceChooser) {
      // The workspace is saved only when the flag is true; goingAway is then called while the
      // frame still exists, before it is hidden and disposed.
      mainFrame.saveWorkspace();
    }
    mainFrame.goingAway();
    mainFrame.setVisible(false);
    mainFrame.dispose();
  }
  public void editCurrencies() {
    RootAccount currentAccount = Main.getMainController().getCurrentAccount();
    if(currentAccount!=null) {
      EditCurrencyWindow editCurrencyWindow = 
        new EditCurrencyWindow(mainFrame,
                               currentAccount.getCurrencyTable(),
                               currentAccount,
                               this);
      editCurrencyWindow.setVisible(true);
    } else {
      showErrorMessage(resources.getString("no_file_opened_error"));
    }
  }
  public void showReminders() {
    RootAccount currentAccount = Main.getMainController().getCurrentAccount();
    if(currentAccount!=null) {
      EditRemindersWindow editRemindersWindow =
        new EditRemindersWindow(mainFrame,currentAccount,this);
      editRemindersWindow.setVisible(true);
    } else {
      showErrorMessage(resources.getString("no_file_opened_error"));
    }
  }
  public void translateCurrencies() {
    RootAccount currentAccount = Main.getMainController().getCurrentAccount();
    if(currentAccount!=null) {
      TranslateCurrencyWindow translateCurrencyWindow =
        new TranslateCurrencyWindow(mainFrame,
                                    currentAccount.getCurrencyTable(),
                                    this);
      translateCurrencyWindow.setVisible(true);
    } else {
      showErrorMessage(resources.getString("no_file_opened_error"));
    }
  }
  public void importFile() {
    RootAccount currentAccount = Main.getMainController().getCurrentAccount();
    // Unlike the other account-based actions, import works with no open file: a root account is
    // built from a default currency table whose base currency name comes from the resources, and
    // it is made current before the import window receives it.
    if(currentAccount==null) {
      CurrencyTable currencyTable = CurrencyTable.createDefaultTable(resources.getString("default_currency"));
      currentAccount = new RootAccount(currencyTable.getBaseType().getID(),currencyTable);
      Main.getMainController().setCurrentAccount(currentAccount,null);
    }     
    ImportWindow importWindow = new ImportWindow(mainFrame,currentAccount,this);
    importWindow.setVisible(true);
  }
  public void exportFile() {
    RootAccount currentAccount = Main.getMainController().getCurrentAccount();
    if(currentAccount==null) {
      // should show a message or something here
      return;
    }
    ExportWindow exportWindow = new ExportWindow(mainFrame,currentAccount,this);    
    exportWindow.setVisible(true);
  }

  // this one takes the button text as an argument
  public boolean askQuestion(String question, String buttonText)  {
    return QuestionDialog.askQuestion(question,buttonText,this);
  }
  // this one is an abbreviation of previous method
  public boolean askQuestion(String question) {
    return QuestionDialog.askQuestion(question,this);
  }

  /**
   * The single-argument forms parent the dialog on the main frame; the dialog title is read from
   * the resource bundle.
   */
  public void showErrorMessage(String errorMsg) {
    showErrorMessage(mainFrame,errorMsg);
  }
  public void showErrorMessage(Frame parentFrame, String errorMsg) {
    JOptionPane.showMessageDialog(parentFrame, errorMsg, 
                                  resources.getString("error"),
                                  JOptionPane.ERROR_MESSAGE);
  }
  public void showInfoMessage(String infoMsg) {
    showInfoMessage(mainFrame,infoMsg);
  }
  public void showInfoMessage(Frame parentFrame, String infoMsg) {
    JOptionPane.showMessageDialog(parentFrame, infoMsg,
                                  resources.getString("info"),
                                  JOptionPane.INFORMATION_MESSAGE);
  }
  /**
   * Builds a new calculator dialog on each call at a fixed position and size; focus is requested
   * only after the dialog is visible so keystrokes reach the calculator.
   */
  public void showCalculator() {
    JDialog calcWindow =
      new JDialog(mainFrame, resources.getString("tools_normal_calc"));
    Calculator calc = new Calculator();
    calcWindow.getContentPane().add(calc);
    calcWindow.setLocation(100,100);
    calcWindow.setSize(150,150);
    calcWindow.setVisible(true);
    calc.requestFocus();
  }
  public void showLoanCalculator() {
  }
  public File askForAccountFileToSave() {
    FileDialog fileDialog = 
      new FileDialog(mainFrame, resources.getString("choose_acct_file_title"),
                     FileDialog.SAVE);
    fileDialog.setVisible(true);
    String acctFileName = fileDialog.getFile();
    String acctFileDir = fileDialog.getDirectory();
    // FileDialog leaves both name and directory null when cancelled, so a missing one yields null.
    if(acctFileName!=null && acctFileDir!=null) {
      File acctFile = new File(acctFileDir, acctFileName);
      // The extension check is case-insensitive on the absolute path: "Book.MD" is kept, while
      // "Book" becomes "Book.md".
      if(!acctFile.getAbsolutePath().toUpperCase().
         endsWith("."+"md".toUpperCase())) {
        acctFile = new File(acctFileDir,
                            acctFileName+"."+"md");
      }
      if(mainFrame!=null) {
        // The frame title changes as soon as a name is chosen, before the caller saves anything.
        mainFrame.setTitleString(acctFile);
      }
      return acctFile;
    }
    return null;
  }
  /**
   * Same cancel handling as askForAccountFileToSave, but the chosen name is returned as is, with
   * no extension added and no title change.
   */
  public File askForAccountFileToLoad() {
    FileDialog fileDialog = 
      new FileDialog(mainFrame, resources.getString("choose_acct_file_title"),
                     FileDialog.LOAD);
    fileDialog.setVisible(true);
    String acctFileName = fileDialog.getFile();
    String acctFileDir = fileDialog.getDirectory();
    if(acctFileName!=null && acctFileDir!=null) {
      File acctFile = new File(acctFileDir, acctFileName);
      return acctFile;
    }
    return null;
  }
  public void showNeedToUpgradeAlert(String fileVersionString,String reqdVersionString,
                                     String options[]) {
    // Compares the file's version and the required version with Main.CURRENT_VERSION; the options
    // are passed straight to the window.
    new NeedToUpgradeWindow(mainFrame,fileVersionString,Main.CURRENT_VERSION,
                            reqdVersionString,options).setVisible(true);
  }
  public MoneydanceGUI() 
  {
    this.helpFrame = null;
    this.suspendRefreshes = false;
    // Preferences must be fetched before updateResources, which reads them, and before registering
    // this object for their change events.
    this.prefs = Main.getMainController().getPreferences();
    updateResources();
    prefs.addListener(this);
 
    // Unrecognised values leave Swing's current look and feel, and load failures are ignored;
    // setting it before MainFrame is built lets the frame's components pick it up.
    String laf = prefs.getSetting("look_and_feel","metal");
    try {
      if(laf.equals("metal")) {
        UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
      } else if (laf.equals("motif")) {
        UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
      } else if (laf.equals("windows")) {
        UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
      }
    } catch (Exception e) {
      // should log here.
    }
    mainFrame = new MainFrame(this);
    
  }
}
