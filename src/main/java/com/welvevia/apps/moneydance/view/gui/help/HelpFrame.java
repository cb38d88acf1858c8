package com.welvevia.apps.moneydance.view.gui.help;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.view.gui.MoneydanceGUI;
import com.welvevia.awt.AwtUtil;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/** This is the window and frame for the context sensitive help viewer */
public class HelpFrame extends JFrame {
  /**
   * Section names are joined directly onto the help_dir resource and loaded from the class path.
   */
  public static final String CONTENTS_SECTION = "index.html";
  public static final String INDEX_SECTION = "ind.html";
  public static final String STATUS_SECTION = 
    "http://vendor.example/products/status/moneydance.html";
  public static final String INTRO_SECTION = "begin.html";
  public static final String SHORTCUTS_SECTION = "shortcuts.html";
  public static final String TITLE = "Moneydance 2.0b5";
  public static final String FOOTER_PAGE = "footer.html";

  private MoneydanceGUI moneydanceGUI;
  private HelpPane helpPane;

  /** Displays the given section of the help
   * @param section the name or URL of a section to display
   */
  public void showSection(String section) {
    // The same path as a clicked link, so a remote URL or a local page name both work here.
    helpPane.linkActivated(section);
  }

  /** This listens for keystrokes and window events. */
  public void processEvent(AWTEvent event) {
 
    if (event.getID() == WindowEvent.WINDOW_CLOSING) {
      moneydanceGUI.unshowHelp();
    }
  }

  /** Constructs the help frame for the GUI
   * @param moneydanceGUI the reference to the parent GUI container
   * @param section the name of the initial section to display
   */
  public HelpFrame(MoneydanceGUI moneydanceGUI, String section) {
    super(moneydanceGUI.resources.getString("help_win_title"));

    try{ 
      // A missing or unreadable icon does not stop the frame; the error is printed only in DEBUG
      // mode.
      setIconImage(AwtUtil.loadImage("/com/welvevia/apps/moneydance/images/dollar.gif"));
    }
    catch (Exception e) {
      if (Main.DEBUG) {
        System.err.println("exception: " + e);
        e.printStackTrace(System.err);
      }
    }

    this.moneydanceGUI = moneydanceGUI;
    getContentPane().setLayout(new BorderLayout());
    // The frame never hides itself; processEvent asks the GUI to unshowHelp on WINDOW_CLOSING.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    
    this.helpPane = new HelpPane(moneydanceGUI.resources.getString("help_dir"),
                                 section);
    this.getContentPane().add(helpPane);
    // event mask 201 covers component, key, window and action events
    this.enableEvents(201L);
    setSize(500, 500);
  }
}
