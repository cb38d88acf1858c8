package com.welvevia.apps.moneydance.view.gui.checks;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.controller.UserPreferences;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.view.gui.MoneydanceGUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.util.Date;
import java.util.Properties;

import javax.swing.JComponent;

/**
 * Draws check previews into a cached on-screen image and sends check pages to an AWT PrintJob,
 * tracking which slot on the page comes next.
 */
public class CheckPrinter 
  extends JComponent 
{
  private MoneydanceGUI mdGUI;
  /**
   * Used in pagination
   */
  private int checksLeftOnPage;
  /**
   * Position of the next check on the current page; returns to 0 whenever a page is finished.
   */
  private int checkSlot;
  /**
   * Scale factor applied to the renderer's fonts, derived from the page 
   * resolution.
   */
  private double fontSizeMultiplier = 1.0;
  protected UserPreferences prefs;
  private CurrencyType currType;
  private PrintJob pj = null;
  private Graphics pageGraphics = null;
  private Image bufImg = null;

  private CheckRenderer renderer;
  private Account account = null;

  public void setAccount(Account n) {
    account = n;
  }


  /**
   * @param r The check renderer to use to print checks 
   */
  public void setCheckType(CheckRenderer r) {
    // A null renderer is allowed here; callers such as showSettingsPanel pass null when no
    // profile is selected, and the preview is then cleared.
    renderer = r;

    if(renderer != null)
      renderer.setFontSizeMultiplier(fontSizeMultiplier);
    render();
  }


  /**
   * Drops the cached image and renders it again at the new size.
   */
  public void setBounds(int x, int y, int w, int h) {
    super.setBounds(x, y, w, h);

    // The old image has the wrong size; render() builds a new one that matches the new bounds.
    bufImg = null;

    render();
  }


  /**
   * Overridden to support caching the rendered image
   */
  public void paintComponent(Graphics g) {
    if(bufImg == null && renderer != null)
      render();

    if(bufImg != null) 
      g.drawImage(bufImg, 0, 0, null);
  }


  /**
   * Render the check example on a page dimensioned like the screen.
   */
  public void render() {
    Dimension screenSize = getSize();

    // setup the buffered image
    if(bufImg == null) {
      // Before layout the size is zero, and createImage cannot build an image then, so nothing is
      // drawn yet.
      if(screenSize == null || 
         screenSize.width <= 0 || 
         screenSize.height <= 0) 
      {
        return;
      }

      // This returns null while the component is not displayable; paintComponent tries again
      // later.
      bufImg = createImage(screenSize.width, screenSize.height);
      if(bufImg == null) {
        // the image could not be created yet
        return;
      }
    }

    Graphics g = bufImg.getGraphics();

    // fill with white background first
    g.setColor(Color.white);
    g.fillRect(0, 0, screenSize.width, screenSize.height);


    if(renderer == null) 
      return;

    // pick the number of checks to print on this run
    int checksThisRun = renderer.getMaxChecksPerPage();

    // use a test transaction for now
    BankTransaction transaction = 
      new BankTransaction(-1L, 
                          -1, 
                          -1, 
                          1.0, 
                          mdGUI.getResources().getString("txn_payee"), 
                          1234567L, 
                          new Date().getTime(), 
                          0L, 
                          0L, 
                          ' ', 
                          ' ', 
                          "", 
                          null, 
                          mdGUI.getResources().getString("txn_memo"));

    // Every slot on the page is filled with the same sample transaction, so the preview shows the
    // whole page layout.
    for(int i = 0; i < checksThisRun; i++) {
      renderer.printCheck(g, 
                          transaction, 
                          account, 
                          screenSize, 
                          i, 
                          true, true);
    }
  }


  /**
   * Print a test page
   */
  public final synchronized void printTestPage() {
    if(renderer == null)
      return;
	
    // pick the number of checks to print on this run
    int checksThisRun = renderer.getMaxChecksPerPage();

    // False means the user cancelled the print dialog or no job was available; nothing is printed
    // and end() is not called.
    if(!initialize(checksThisRun)) {
      return;
    }

    // use a test transaction for now
    BankTransaction transaction = 
      new BankTransaction(-1L, 
                          -1, 
                          -1, 
                          1.0, 
                          mdGUI.getResources().getString("txn_payee"), 
                          1234567L, 
                          new Date().getTime(), 
                          0L, 
                          0L, 
                          ' ', 
                          ' ', 
                          "", 
                          null, 
                          mdGUI.getResources().getString("txn_memo"));

    for(int i = 0; i < checksThisRun; i++) {
      printCheck(transaction, true);
    }

    end();
  }
    

 /**
  * @param checksThisRun The number of checks to print on the page.
  * @return True if successful, false if cancelled or failed.
  */
  public final boolean initialize(int checksThisRun) {
    // dispose of any old pageGraphics object 
    if (pageGraphics != null) {
      pageGraphics.dispose();
    }
    
    pageGraphics = null;

    // get the Toolkit from the parent
    Toolkit tk = mdGUI.getTopLevelFrame().getToolkit();
    if (tk == null) {
      if (Main.DEBUG)
        System.err.println("Cannot get toolkit!");
      
      return false;
    }
    
    // get the PrintJob
    pj = 
      tk.getPrintJob(mdGUI.getTopLevelFrame(), 
                     mdGUI.getResources().getString("printchk_print_hdr"), 
                     new Properties());
    
    // check for Cancel or no job
    if (pj == null) {
      if (Main.DEBUG)
        System.err.println("PrintJob canceled or unavailable");
      
      return false;
    }

    
    // AWT page coordinates use 72 units per inch. Example: 300 dpi / 72 gives about 4.17, and
    // fonts are scaled by that factor.
    double dpiMultiplier = 
      pj.getPageResolution() / (double)72.0;

    tk.getScreenResolution();
    pj.getPageDimension();

    fontSizeMultiplier = dpiMultiplier; 

    if(renderer != null)
      renderer.setFontSizeMultiplier(fontSizeMultiplier);

    // Each new job starts at the top slot of an empty page.
    checkSlot = 0;
    checksLeftOnPage = checksThisRun;

    return true;
  }





 /**
  * @param trans The BankTransaction to be printed.
  * @param debug_mode Passed on to the renderer's printCheck.
  */
  public final void printCheck(BankTransaction trans, boolean debug_mode) {
    if(renderer == null)
      return;
    
    if (pageGraphics == null) {
      // Each new page is opened lazily on the first check drawn to it.
      pageGraphics = pj.getGraphics();
    }

    renderer.printCheck(pageGraphics, 
                        trans, 
                        account, 
                        pj.getPageDimension(), 
                        checkSlot, 
                        debug_mode, 
                        false);

    checksLeftOnPage--;
    checkSlot++;
    // Disposing the page graphics ends that page, and the slot counters start over for the next
    // page.
    if (checksLeftOnPage <= 0) 
    {
      pageGraphics.dispose();
      pageGraphics = null;
      checksLeftOnPage = renderer.getMaxChecksPerPage();
      checkSlot = 0;
    }
      
  }
  


  public void end() {
    if(Main.DEBUG) System.err.println("ending printjob");
    if (pageGraphics != null) {
      if(Main.DEBUG) System.err.println("disposing of graphics: " + pageGraphics);
      pageGraphics.dispose();
    }

    // Requires that initialize() succeeded; otherwise pj may be null.
    pj.end();
  }
  

  public CheckPrinter(MoneydanceGUI mdGUI, CurrencyType ctyp) {
    super();
    this.mdGUI = mdGUI;
    this.currType = ctyp;

    setBackground(Color.red);
    // Gives the preview a usable size even before a renderer is chosen.
    setPreferredSize(new Dimension(200, 300));
    setMinimumSize(new Dimension(200, 300));
  }


}
