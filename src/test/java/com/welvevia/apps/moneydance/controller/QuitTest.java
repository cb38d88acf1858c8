/*
 * Drives the quit command through the GUI, answers "no" to the save question, and then reads the
 * config file back to check that the version, screen size and selected account were stored. An
 * anonymous security manager turns the program's System.exit into a SecurityException and sets a
 * flag. The test waits on that flag before it restores the manager and reads the file.
 */
package com.welvevia.apps.moneydance.controller;

import static org.junit.Assert.assertEquals;

import com.welvevia.apps.moneydance.AppDriver;
import com.welvevia.apps.moneydance.view.gui.QuestionDialog;

import java.io.File;
import java.security.Permission;

import org.junit.Test;

public class QuitTest {

  @Test
  public void quitAsksToSaveAndStoresTheWorkspace() throws Exception {
    AppDriver.start();
    AppDriver.newBook(1);
    // The program ends with System.exit, which the test keeps from ending the test run.
    final boolean[] exited = new boolean[1];
    // The empty checkPermission lets every other permission check pass. Only checkExit records the
    // attempt and throws, so the exit is refused and the JVM keeps running.
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(Permission perm) {}
      public void checkExit(int status) {
        exited[0] = true;
        throw new SecurityException("exit " + status);
      }
    });
    File config = new File(AppDriver.home, ".moneydance/config.dict");
    try {
      AppDriver.menu(AppDriver.text("quit"));
      QuestionDialog question = AppDriver.waitFor(QuestionDialog.class);
      AppDriver.press(question, AppDriver.text("no"));
      // Polls up to 200 times at 50 ms, about ten seconds, for the exit attempt that marks the end
      // of quitting.
      for (int tries = 0; tries < 200 && !exited[0]; tries++) Thread.sleep(50);
    } finally {
      // Restoring null in finally means later tests can exit normally even when a step above
      // throws.
      System.setSecurityManager(null);
    }
    UserPreferences written = new UserPreferences(config);
    written.readSettings();
    assertEquals(Main.CURRENT_VERSION, written.getSetting("current_version"));
    assertEquals(true, written.getSetting("gui.screen_size") != null);
    assertEquals(true, written.getSetting("gui.selected_account") != null);
  }
}
