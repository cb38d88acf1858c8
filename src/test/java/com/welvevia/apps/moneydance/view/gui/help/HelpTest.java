/*
 * Opens the help contents and reads the index page's HTML, then follows a link and checks the new
 * page's text and footer link. Finally it opens and disposes the About window.
 */
package com.welvevia.apps.moneydance.view.gui.help;

import static com.welvevia.apps.moneydance.AppDriver.*;
import static org.junit.Assert.assertTrue;

import com.welvevia.apps.moneydance.view.gui.AboutWindow;

import org.junit.Test;

public class HelpTest {

  @Test
  public void helpContentsShowsTheIndexAndFollowsItsLinks() throws Exception {
    start();
    menu(text("help_contents"));
    HelpFrame frame = waitFor(HelpFrame.class);
    // The HelpPane is the first component of the help frame's content pane, and its HTML is read
    // on the event thread.
    HelpPane pane = (HelpPane) frame.getContentPane().getComponent(0);
    String page = onEdt(() -> pane.htmlArea.getText());
    assertTrue(page.contains("Getting started"));
    assertTrue(page.contains("Keyboard shortcuts"));

    onEdt(() -> { pane.linkActivated("begin.html"); return null; });
    page = onEdt(() -> pane.htmlArea.getText());
    assertTrue(page.contains("Reconciling"));
    // each page carries the footer's links back to the contents
    assertTrue(page.contains("ind.html"));

    menu(text("about_moneydance"));
    AboutWindow about = waitFor(AboutWindow.class);
    onEdt(() -> { about.dispose(); return null; });
  }
}
