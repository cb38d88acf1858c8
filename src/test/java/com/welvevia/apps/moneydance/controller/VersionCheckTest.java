/*
 * Starts the whole application twice against a local HTTP server on port 80 that answers the
 * version request. startChecking writes a config pointing update_server_host at localhost with the
 * startup check switched on. The first reply offers version 2.5, and the upgrade window must show
 * its message, its feature line and both version numbers. The second reply offers 2.0, the same as
 * the config's current_version. The test waits until the server has answered twice and then
 * expects no upgrade window on screen.
 */
package com.welvevia.apps.moneydance.controller;

import static com.welvevia.apps.moneydance.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.welvevia.apps.moneydance.view.gui.MainFrame;
import com.welvevia.awt.NeedToUpgradeWindow;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.Test;

/** The version check at start asks port 80 of the update host; this test serves it itself. */
public class VersionCheckTest {
  /**
   * The handler reads reply at request time, so the test can change the answer between the two
   * starts. answered is atomic because the server's thread increments it while the test thread
   * polls it.
   */
  final String[] reply = new String[1];
  final AtomicInteger answered = new AtomicInteger();

  void startChecking() throws Exception {
    // The config is written into the directory newHome returns before Main.main runs, so the start
    // that follows finds these settings.
    File dataDir = newHome();
    dataDir.mkdirs();
    FileWriter config = new FileWriter(new File(dataDir, "config.dict"));
    config.write("{\n\"current_version\" = \"2.0\"\n\"check_version_at_startup\" = \"y\"\n"
        + "\"update_server_host\" = \"localhost\"\n}\n");
    config.close();
    Main.main(new String[0]);
    waitFor(MainFrame.class);
  }

  @Test
  public void aNewerVersionIsShownAtStartAndTheSameVersionIsNot() throws Exception {
    // A backlog of 0 asks HttpServer for the system default queue length.
    HttpServer server = HttpServer.create(new InetSocketAddress(80), 0);
    server.createContext("/products/versions/moneydance", exchange -> {
      byte[] body = reply[0].getBytes("UTF-8");
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
      // The count rises only after the body is written and the exchange closed, so answered counts
      // finished replies.
      answered.incrementAndGet();
    });
    server.start();
    try {
      reply[0] = "{ \"current_version\" = \"2.5\" \"message\" = \"Please upgrade\""
          + " \"version_description\" = \"2.5\" \"new_features\" = ( \"Faster reports\" ) }";
      startChecking();
      NeedToUpgradeWindow window = waitFor(NeedToUpgradeWindow.class);
      assertEquals("Please upgrade", onEdt(() -> find(window, JTextArea.class).getText()));
      assertTrue(onEdt(() -> find(window, JLabel.class, l -> l.getText().equals("--> Faster reports")) != null));
      assertTrue(onEdt(() -> find(window, JLabel.class, l -> l.getText().endsWith(" 2.5")) != null));
      // The window must name both the offered 2.5 and this build's own Main.CURRENT_VERSION.
      assertTrue(onEdt(() -> find(window, JLabel.class, l -> l.getText().endsWith(" " + Main.CURRENT_VERSION)) != null));

      reply[0] = "{ \"current_version\" = \"2.0\" \"message\" = \"\" \"version_description\" = \"2.0\""
          + " \"new_features\" = ( ) }";
      startChecking();
      // Polls up to ten seconds. Reaching 2 proves the second start really asked the server.
      for (int tries = 0; answered.get() < 2 && tries < 200; tries++) Thread.sleep(50);
      assertEquals(2, answered.get());
      // The pause and settle after the reply give a window time to appear, so finding none is
      // meaningful.
      Thread.sleep(1000);
      settle();
      assertTrue(onEdt(() -> {
        for (java.awt.Window w : java.awt.Window.getWindows()) {
          if (w instanceof NeedToUpgradeWindow && w.isShowing()) return false;
        }
        return true;
      }));
    } finally {
      // stop(0) frees port 80 at once, and being in finally, it runs even when an assertion fails.
      server.stop(0);
    }
  }
}
