package com.welvevia.apps.moneydance.view.gui.help;

import com.welvevia.apps.moneydance.controller.Main;

import java.awt.Cursor;
import java.io.InputStream;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/** The main panel of the help window that displays the actual help contents */
class HelpPane extends JScrollPane implements HyperlinkListener {
  JEditorPane htmlArea;
  /**
   * Starts empty so pages still show when the footer is missing or unreadable.
   */
  String helpDir, footerText = "";

  /** Implements HyperlinkListener.hyperlinkUpdate and follows links */
  public void hyperlinkUpdate(HyperlinkEvent e) {
    // Hover events (ENTERED and EXITED) are ignored; only a click follows a link.
    if (e.getEventType() !=  HyperlinkEvent.EventType.ACTIVATED) {
      return;
    }
    linkActivated(e.getDescription());
  }

  /** Sets the currently displayed page to the given page
   * @param page the name of the page to view
   * @returns true if the operation was successful and false otherwise 
   */
  protected boolean setPage(String page) {
    try {
      // Plain concatenation, so helpDir must end with a separator, e.g. "help/" + "begin.html"
      // gives "help/begin.html".
      InputStream inStream = ClassLoader.getSystemResourceAsStream(helpDir + page);
      if (inStream == null) {
        System.err.println("page \"" + page + "\" does not exist!");
        return false;
      }
      StringBuffer text = new StringBuffer();
      while(true) {
        // Each byte becomes one char (0 to 255 maps to U+0000 to U+00FF), so pages are read as
        // single-byte text.
        int inChar = inStream.read();
        if (inChar < 0) {
          break;
        }
        text.append((char)inChar);
      }
      text.append(footerText);
      this.htmlArea.setText(text.toString());
      try { inStream.close(); } catch (Exception e) {}
    }
    catch (Exception e) {
      // On failure the previously shown page stays in place and false is returned.
      if (Main.DEBUG) {
        System.err.println("got exception: " + e);
        e.printStackTrace(System.err);
        this.getToolkit().beep();
      }
      return false;
    }
    return true;
  }


  /** When called, this method attempts to follow the given URL in the
   *    displayed page.  If the URL starts with http:// it is loaded
   *    directly into the page, otherwise it is read from the help directory.
   * @param page the URL to follow
   */
  protected void linkActivated(String page) {
    Cursor cursor = this.htmlArea.getCursor();
    Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    this.htmlArea.setCursor(waitCursor);

    if (page != null && page.toUpperCase().startsWith("HTTP://")) {
      try {
        this.htmlArea.setPage(page);
      }
      catch (Exception e){
        if (Main.DEBUG) {
          System.err.println("error setting page: \"" + page + "\": " + e);
          e.printStackTrace(System.err);
        }
        // A remote page that fails to load falls back to the local contents page.
        setPage(HelpFrame.CONTENTS_SECTION);
      }
    }
    else if (page != null) {
      setPage(page);
    }
    else if (Main.DEBUG) {
      System.err.println("error: invalid link: " + page);
    }
    // The cursor is restored on every branch, because both page loaders catch their own
    // exceptions.
    this.htmlArea.setCursor(cursor);
  }

  /** The main panel of the help window that displays the actual help contents 
   * @param helpDir the local directory containing the help HTML pages
   * @param startPage the name of the initial page to display
   */
  public HelpPane(String helpDir, String startPage) {
    this.helpDir = helpDir;
    this.htmlArea = new JEditorPane("text/html", "");

    // JEditorPane fires hyperlink events only while it is not editable, so links depend on this.
    this.htmlArea.setEditable(false);
    this.htmlArea.addHyperlinkListener(this);
    this.getViewport().add(htmlArea);

    //-------------------
    // Read in the footer
    try {
      InputStream inStream = ClassLoader.getSystemResourceAsStream(helpDir +
                                                                   HelpFrame.FOOTER_PAGE);
      // A missing footer is always reported, even outside DEBUG mode, and leaves footerText empty.
      if (inStream == null) {
        System.err.println("page \"" + HelpFrame.FOOTER_PAGE + "\" does not exist!");        
      }
      else {
        StringBuffer text = new StringBuffer();
        while(true) {
          int inChar = inStream.read();
          if (inChar < 0) {
            break;
          }
          text.append((char)inChar);
        }
        this.footerText = text.toString();        
        try { inStream.close(); } catch (Exception e) {}
      }
    }
    catch (Exception e) {
      if (Main.DEBUG) {
        System.err.println("Error reading footer: " + e);
        e.printStackTrace(System.err);
      }
    }
    // This runs after the footer is read, so the first page already carries it.
    setPage(startPage);
  }
}
