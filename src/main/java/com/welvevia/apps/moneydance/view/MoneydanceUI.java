/*
 * Abstract view that a controller drives without knowing the toolkit behind it: a subclass starts
 * the interface, shows the account just opened with its file, asks where to save, reports messages
 * and version alerts, and shuts down.
 */
package com.welvevia.apps.moneydance.view;

import com.welvevia.apps.moneydance.model.RootAccount;

import java.io.File;

/**
 * The user interface the main controller drives.
 */
public abstract class MoneydanceUI {
  public abstract void go();
  public abstract void setCurrentAccount(RootAccount account, File fileOpenedFrom);
  public abstract File askForAccountFileToSave();
  public abstract void showErrorMessage(String errorMsg);
  public abstract void showInfoMessage(String infoMsg);
  public abstract void showNeedToUpgradeAlert(String fileVersionString, String reqdVersionString,
                                              String options[]);
  public abstract void shutdown(boolean showWorkspaceChooser);
}
