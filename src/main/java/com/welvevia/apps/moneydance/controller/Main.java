package com.welvevia.apps.moneydance.controller;

import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.model.io.AccountUpgrader;
import com.welvevia.apps.moneydance.model.io.FileUtils;
import com.welvevia.apps.moneydance.model.io.QIFDataReader;
import com.welvevia.apps.moneydance.model.io.QIFDataWriter;
import com.welvevia.apps.moneydance.model.io.TabDelDataWriter;
import com.welvevia.apps.moneydance.view.MoneydanceUI;
import com.welvevia.apps.moneydance.view.gui.MoneydanceGUI;
import com.welvevia.awt.SplashWindow;
import com.welvevia.util.VersionVerifier;
import com.welvevia.util.VersionVerifierCallback;

import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JFrame;

/**
 * This is the main-controller class for the moneydance application.  It
 * contains the basic management of the application - it is what is created
 * when the user runs this program.  It keeps track of the account being
 * worked on and controls the loading and saving to various file formats.
 */
public class Main implements StatusMonitor, VersionVerifierCallback {

  /** the one and only instance of the main controller. */
  private static Main mainController = null;

  /** the file extension used to identify moneydance accounts. */
  public static final String FILE_EXTENSION = "md";

  /** the name of this application. */
  public static final String APPLICATION_NAME = "moneydance";

  /** the name of this application - with version information. */
  public static final String DESCRIPTIVE_NAME = "Moneydance 2.0b5";

  /**
   * the current version of this application.
   */
  public static final String CURRENT_VERSION = "2.0";

  /**
   * the current version of this application, as a number.
   */
  private static final double CURRENT_VERSION_NUM = 2.0;

  /**
   * utility flag that controls the display of much or little debugging
   * information to the console and user.
   */
  public static boolean DEBUG = false;

  /**
   * holds the filename of the file the user passed to the application on
   * the command line at startup.  If this is null, the primary UI will
   * use the users preferences regarding opening windows on startup.
   */
  private static String initialFile = null;

  /** the ui to use to interact w/ the user. */
  private MoneydanceUI ui;

  /**
   * the account we re currently working on.
   */
  private RootAccount currentAccount = null;

  /**
   * if we loaded the current account from a file, this is the File that it
   * points to.
   */
  private File currentAccountFile = null;

  /**
   * These are the properties for the localized resources we use at runtime.
   */
  private ResourceBundle myResources = null;

  /**
   * this contains the configuration information for the moneydance
   * application.
   */
  private UserPreferences preferences = null;

  /**
   * displays information to the user while the application loads.  When
   * this window is hidden, the shell app has finished loading.
   */
  private SplashWindow splashWindow;

  /**
   * the user can check the current version of this application.  If they
   * initiate this check from the menu, the check is not silent (we give the
   * user specific warnings if the check fails for any reason or the current
   * version is the most recent).  However, if we check for a newer version
   * when the program starts up, we silently give up on the check failures
   * and do not notify the user if they have the most recent version.
   */
  private boolean silentlyCheckVersion = true;

  /**
   * get the one and only main controller instance.
   *
   * @return  the one and only Main instance.
   */
  public static Main getMainController() {
    return mainController;
  }

  /**
   * Get the current user preferences.  These include default values for
   * many of the appearance and application features and helps out
   * preserving state across application runs.
   *
   * @return  the user preferences for this app.
   */
  public UserPreferences getPreferences() {
    return preferences;
  }

  /**
   * Get the resources to use for localized properties for this app.
   *
   * @return  the localized resources for this app.
   */
  public ResourceBundle getResources() {
    return myResources;
  }

  /**
   * Main application run.
   *
   * @param args  the command line arguments, none are required to start
   *              the application, but we offer the ability to pass a file
   *              to open when we start.
   * <p>-d<br>
   *    turn on debugging output</p>
   * <p>-v|-V|--version<br>
   *    print the version information and exits</p>
   */
  public static void main(String[] args) {
    // determine flags from the command args
    for(int i=0; i<args.length; i++) {
      // Blank arguments are skipped; the first argument without a dash becomes the file to open
      // and any later ones are only reported.
      String arg = args[i].trim();
      if(arg.length() > 0) {
        if(arg.startsWith("-")) {
          if(arg.equals("-d")) {
            DEBUG = true;
          } else if(arg.equals("-v")    ||
                    arg.equals("-V")    ||
                    arg.equals("--version")) {
            System.out.println(DESCRIPTIVE_NAME);
            // Returning here means no controller or window is created when only the version is
            // requested.
            return;
          }
        } else {
          // this is a arg that has no '-' indicator
          if(initialFile==null) {
            initialFile = arg;
          } else {
            System.err.println("ignoring argument: " + arg);
          }
        }
      }
    }

    // start up the application
    try {
      // create the controller and get it ready
      mainController = new Main();

      // setup the view for this application
      mainController.initialize(args);

      // start up the application.
      mainController.startApplication();

      // check for a newer version.
      mainController.checkVersion(true);
    } catch (Exception e) {
      // Any failure during initialize or startApplication ends up here; because the splash window
      // may still be showing, the message goes only to the console.
      System.err.println("Unable to start moneydance: " + e);
      e.printStackTrace(System.err);
    }
  }

  /**
   * Prepare this application to be started.  Show the splash window, load
   * the user preferences and localized resources, and upgrade the data of
   * an older install if needed.
   *
   * @param args  the command line arguments passed to the application.
   * @exception Exception is thrown for many error conditions.
   */
  public void initialize(String[] args) throws Exception {
    // This must run before new UserPreferences(), whose default constructor builds its file path
    // from Common.dataRootDir.
    boolean firstTime = Common.initializeGlobals();

    // Create a splash window and display it.
    splashWindow = new SplashWindow(
        new JFrame(),
        "com/welvevia/apps/moneydance/images/splash.gif",
        -1
    );
    splashWindow.setVisible(true);

    // do something that takes awhile (so the user can see the splash).
    try {
      Thread.sleep(1000);
    } catch (Exception e) {
    }

    // create a place to hold the program settings
    splashWindow.setStatusText("Loading Moneydance...");
    preferences = new UserPreferences();
    try {
      // A missing or unreadable preferences file is not fatal: the empty table from the
      // constructor stays in place and every getSetting falls back to its default.
      if (preferences.doesExist()) {
        // preferences exist - load their values
        preferences.readSettings();
      } else {
        splashWindow.setStatusText("No preferences file found, using defaults...");
      }
    } catch (Exception e) {
      splashWindow.setStatusText("Error reading preferences: " + e);
    }

    // use the stored preferences to localize the UI
    myResources = preferences.getResources();

    // start preparing the users data.
    splashWindow.setStatusText(myResources.getString("loading..."));

    // check for upgrade from old version
    if (preferences.getSetting("current_version") == null && !firstTime) {
      // I only check for current version == null, because that implies no
      // preferences.  Let's add a little extra internal check here.  If
      // totally new install, then current version will be null.
    splashWindow.setStatusText(myResources.getString("upgrading_data..."));
    // The upgrade runs only when the data directory already existed but no current_version setting
    // was found, which separates an older install from a brand-new one.
    currentAccount = new AccountUpgrader().getAccountInfo(this);
    Thread.currentThread();
    Thread.sleep(5000);
    }
    // This is stored even when the upgrade was skipped, so the upgrade path runs at most once,
    // provided shutdown later writes the settings.
    preferences.setSetting("current_version", CURRENT_VERSION);
  }

  /**
   * Check if their is a newer version of this application available for
   * download.
   *
   * @param  silent if true, don't warn the user if current version check
   *         fails.  Otherwise, show warnings if check fails.
   */
  public void checkVersion(boolean silent) {
    // The flag is kept for the callbacks, which run after this method returns and decide from it
    // whether to stay quiet.
    silentlyCheckVersion = silent;

    // The setting defaults to "n", so the version check only happens after the user turns it on.
    if(preferences.getSetting("check_version_at_startup", "n").equals("y")) {
      // they've enabled version checking.
      VersionVerifier vv =
          new VersionVerifier(
              preferences.getSetting("update_server_host", "updates.example"),
              APPLICATION_NAME, this, CURRENT_VERSION_NUM
          );
    }
  }

  /**
   * the user has an older version, tell them to upgrade.
   */
  public void userHasOldVersion(
    String currentVersion, String fileName, String[] info
  ) {
    // ui is assigned in startApplication, so this callback relies on startApplication having
    // already run.
    ui.showNeedToUpgradeAlert(currentVersion, fileName, info);
  }

  /**
   * nothing to do, we have the most recent version.
   */
  public void userHasCurrentVersion() {
    // only tell them if they explicitly checked (as opposed to checking
    // at startup)
    if(!silentlyCheckVersion) {
      ui.showInfoMessage(myResources.getString("have_most_recent_version"));
    }
  }

  /**
   * unable to get the file from the server OR to get the user to download.
   */
  public void errorCheckingVersion(String message) {
    if(!silentlyCheckVersion) {
      ui.showErrorMessage(
          myResources.getString("error_checking_version") + ": " + message
      );
    }
  }

  /**
   * Start the application.  Data could have been read from the file given
   * by the user on the command line OR from the file they were last working
   * on when the app was shut down.
   */
  public void startApplication() {
    // get the main ui started.
    ui = (MoneydanceUI)new MoneydanceGUI();

    // if we aren't already working on data, let's try some sample or
    // initial data.
    if (
        currentAccount == null
        && currentAccountFile == null
        && initialFile != null
    ) {
      // perhaps the user specified a file on the command line
      try {
        // A file named on the command line takes priority over the one restored from the last
        // session, and neither is tried if the upgrade already produced an account.
        currentAccountFile = new File(initialFile);
        currentAccount =
            FileUtils.readAccountsFromFile(currentAccountFile, this);
      } catch(Exception e) {
        // A file that fails to load is dropped without any message, and startup continues with no
        // account.
        currentAccountFile = null;
        currentAccount = null;
      }
    } else if (
        currentAccount == null
        && currentAccountFile == null
        && preferences.getSetting("restore_desktop_on_startup", "y")
            .equals("y")
    ) {
      // check the preferences for the file they had as their last desktop
      // save location.
      String lastOpenFile = preferences.getSetting("current_account_file");
      if(lastOpenFile != null) {
        try {
          currentAccountFile =new File(lastOpenFile);
          currentAccount =
              FileUtils.readAccountsFromFile(currentAccountFile, this);
        } catch(Exception e) {
          currentAccountFile = null;
          currentAccount = null;
        }
      }
    }

    // do we have an account to add to the user interface?
    if (currentAccount != null) {
      // The account file may be null here if the account came from the upgrade rather than from a
      // file.
      ui.setCurrentAccount(
          currentAccount, currentAccountFile
      );
    }

    // disable the splash window.
    splashWindow.setVisible(false);
    splashWindow.dispose();
    // Clearing the reference makes the later setStatus and setPercentComplete calls do nothing
    // once startup is over.
    splashWindow = null;

    // let the ui go...
    ui.go();
  }

  /**
   * Save the file we're working on back to its save location.  The file's
   * location was determined from the user when they first tried to save
   * it.
   */
  public void saveCurrentAccount() {
    File fileToSave = currentAccountFile;
    if (fileToSave == null) {
      // The user is asked for a location only when the account has never been saved; if they
      // cancel (null), nothing is written.
      fileToSave = ui.askForAccountFileToSave();
    }

    // ok, we've got a file that's good to save.
    if (fileToSave != null) {
      // go ahead a save the current account into this file
      try {
        FileUtils.writeAccountsToFile(currentAccount, fileToSave, this);
      } catch (Exception e) {
        if (DEBUG)
          e.printStackTrace(System.err);
        ui.showErrorMessage(myResources.getString("error_saving_file")
                            + ": " + e);
        // On failure, currentAccountFile stays as it was, so a later save still aims at the last
        // good location.
        return;
      }

      // if we made it to here, then the account is saved, cache the value
      // of the last file saved.
      currentAccountFile = fileToSave;
    }
  }

  /**
   * Set the account that we are currently working with and push it to the
   * primary UI.
   */
  public void setCurrentAccount(
    RootAccount acct, File accountFile
  ) {
    currentAccount = acct;
    currentAccountFile = accountFile;
    // push the account to the primary UI.
    if(ui!=null) {
      ui.setCurrentAccount(currentAccount, currentAccountFile);
    }
  }

  /**
   * Get the account that we are currently working with.
   */
  public RootAccount getCurrentAccount() {
    return currentAccount;
  }

  /**
   * Save the file we're working on back to its save location.  The user
   * needs to give us this location.
   */
  public void saveCurrentAccountAs() {
    // ask them for a filename to save the account into
    File fileToSave = ui.askForAccountFileToSave();

    // check if they cancelled
    if (fileToSave == null) {
      // they canceled the save
      return;
    }

    // go ahead and save.
    try {
      FileUtils.writeAccountsToFile(currentAccount, fileToSave, this);
    } catch (Exception e) {
      if (DEBUG)
        e.printStackTrace(System.err);
      ui.showErrorMessage(myResources.getString("error_saving_file")
                          + ": " + e);
      return;
    }

    // This is reached only after a successful write, so later plain saves go to the new location.
    currentAccountFile = fileToSave;
  }

  /**
   * Open an account file from the users hard drive.  Create a RootAccount
   * using the information in that file and load into the UI.
   */
  public void openAccountFile(File accountFile) {
    try {
      currentAccount = FileUtils.readAccountsFromFile(accountFile, this);
      currentAccountFile = accountFile;
      // This assigns the same fields again and also passes the account to the UI; if the read
      // throws, the previous account and file are kept.
      setCurrentAccount(currentAccount, currentAccountFile);
    } catch (Exception e) {
      if (DEBUG) {
        e.printStackTrace(System.err);
      }
      ui.showErrorMessage(
          myResources.getString("error_opening_file") + ": " + e
      );
    }
  }

  /**
   * Turn off the application.  Let the ui shut down (telling it whether to
   * keep the workspace), save the workspace and the preferences, then exit.
   */
  public void shutdown() {
    // Any value other than exactly "yes" turns this off, and it defaults to "yes" when the setting
    // is missing.
    boolean remember =
        preferences.getSetting("save_workspace_on_exit", "yes").equals("yes")
        ? true
        : false;

    // first, hide the ui, in case they pressed the quit button
    if(ui != null) {
      ui.shutdown(remember);
    }

    // save the workspace
    saveWorkSpace();

    // no need to shutdown the ui or other frames, we're just ending the java
    try {
      preferences.writeSettings();
    } catch (Exception e) {
      if(DEBUG) {
        System.err.println("Error saving settings: " + e);
      }
    }

    // The process exits even when the settings could not be written; that error is printed only in
    // debug mode.
    System.exit(0);
  }

  /**
   * Store the location of the current account file in the preferences.
   */
  public void saveWorkSpace() {
    if (currentAccountFile != null) {
      preferences.setSetting(
          "current_account_file", currentAccountFile.getAbsolutePath()
      );
    }
  }

  /**
   * Let the user know how far along we are.
   */
  public void setPercentComplete(float percent) {
    if (splashWindow != null) {
      // The fraction is converted to whole percent: for example, 0.457 becomes 45.
      splashWindow.setProgressValue((int) (percent * 100));
    }
  }

  public void setStatus(String status) {
    if (splashWindow != null) {
      splashWindow.setStatusText(status);
    }
  }

  public void importQIFIntoAccount(
    RootAccount account,
    File accountFile,
    byte format,
    CurrencyType currency,
    Account acct,
    boolean matchTxns,
    boolean accountsOnly
  ) throws Exception {
    new QIFDataReader(account, accountFile, currency, acct, matchTxns, accountsOnly, format).readTransactions(this);
  }

  public void importQIFIntoNewAccount(
    RootAccount account,
    File accountFile,
    byte format,
    CurrencyType currency,
    boolean accountsOnly
  ) throws Exception {
    new QIFDataReader(account, accountFile, currency, accountsOnly, format).readTransactions(this);
  }

  public void exportAllAccountsIntoTD(
    RootAccount account,
    File accountFile
  ) throws Exception {
    new TabDelDataWriter(account, accountFile).writeAllAccounts();
  }

  public void exportAllAccountsIntoQIF(
    RootAccount account,
    File accountFile,
    CurrencyType currency
  ) throws Exception {
    System.err.println("can't export just yet... sorry.");
    QIFDataWriter writer = new QIFDataWriter(account, accountFile, currency);
    writer.writeAllAccounts();
  }

  public void exportAccountIntoQIF(
      RootAccount account,
      File accountFile,
      Account acct,
      CurrencyType currency
    ) throws Exception {
      QIFDataWriter writer = new QIFDataWriter(account, accountFile, currency);
      writer.writeAccount(acct);
      System.err.println("can't export just yet... sorry.");
    }

}
