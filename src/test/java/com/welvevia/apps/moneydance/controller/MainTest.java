/*
 * Runs the program twice: once with -v to check that it prints its descriptive name, then fully
 * through AppDriver to check the main window's menus.
 */
package com.welvevia.apps.moneydance.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welvevia.apps.moneydance.AppDriver;
import com.welvevia.apps.moneydance.view.gui.MainFrame;

import java.awt.MenuBar;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MainTest {

  @Test
  public void theProgramStartsToItsMainWindowWithItsMenus() throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream version = new ByteArrayOutputStream();
    // Captures standard output so the printed version text can be compared.
    System.setOut(new PrintStream(version));
    Main.main(new String[] {"-v"});
    System.setOut(out);
    assertEquals(Main.DESCRIPTIVE_NAME, version.toString().trim());

    MainFrame frame = AppDriver.start();
    MenuBar bar = frame.getMenuBar();
    assertEquals("File", bar.getMenu(0).getLabel());
    assertEquals("Tools", bar.getMenu(1).getLabel());
    assertEquals("Help", bar.getHelpMenu().getLabel());
    for (int m = 0; m < bar.getMenuCount(); m++) {
      for (int i = 0; i < bar.getMenu(m).getItemCount(); i++) {
        // "???" is what Resources returns for a key its dictionary lacks, so this catches menu
        // labels with no text.
        assertFalse(bar.getMenu(m).getItem(i).getLabel().contains("???"));
      }
    }
    assertTrue(frame.isShowing());
  }
}
