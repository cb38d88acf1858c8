/*
 * Prints one check with a stub for a transaction into one slot of a page, and provides the
 * settings panel that positions each printed field. printCheckOnPage splits the printable area
 * into checksPerPage equal rows, gives the left stubSize percent of a row to the stub and the rest
 * to the check body, and places each field by scaling its X setting by region width / 200 and its
 * Y setting by region height / 100. refreshProperties and saveSettings read and write the same
 * per-check-type preference keys. The sliders, combo box and checkbox change these same fields, so
 * the next print uses the new layout.
 */
package com.welvevia.apps.moneydance.view.gui.checks;

import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.view.gui.MoneydanceGUI;
import com.welvevia.awt.AwtUtil;
import com.welvevia.util.StringUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;

/**
 *	A CheckRenderer to print checks with stubs
 */
public class StubCheckRenderer extends CheckRenderer {
  private int checksPerPage;
  private boolean printMemo = true;
  private int dateLocX;
  private int dateLocY;
  private int payeeLocX;
  private int payeeLocY;
  private int memoLocX;
  private int memoLocY;
  private int amountNumLocX;
  private int amountNumLocY;
  private int amountTextLocX;
  private int amountTextLocY;
  private int stubDateLocX;
  private int stubDateLocY;
  private int stubPayeeLocX;
  private int stubPayeeLocY;
  private int stubAmtLocX;
  private int stubAmtLocY;
  private int stubMemoLocX;
  private int stubMemoLocY;
  private int stubCatLocX;
  private int stubCatLocY;
  private int stubAcctLocX;
  private int stubAcctLocY;
  private int stubSize;
  private JSlider dateLocXSlider;
  private JSlider dateLocYSlider;
  private JSlider payeeLocXSlider;
  private JSlider payeeLocYSlider;
  private JSlider memoLocXSlider;
  private JSlider memoLocYSlider;
  private JSlider amountNumLocXSlider;
  private JSlider amountNumLocYSlider;
  private JSlider amountTextLocXSlider;
  private JSlider amountTextLocYSlider;
  private JSlider stubDateLocXSlider;
  private JSlider stubDateLocYSlider;
  private JSlider stubPayeeLocXSlider;
  private JSlider stubPayeeLocYSlider;
  private JSlider stubAmtLocXSlider;
  private JSlider stubAmtLocYSlider;
  private JSlider stubMemoLocXSlider;
  private JSlider stubMemoLocYSlider;
  private JSlider stubCatLocXSlider;
  private JSlider stubCatLocYSlider;
  private JSlider stubAcctLocXSlider;
  private JSlider stubAcctLocYSlider;
  private JSlider stubSizeSlider;
  private JComboBox numChecksChoice;

  /**
   * Gives the number of equal-height rows that printCheckOnPage divides the printable area into.
   */
  public int getMaxChecksPerPage(){
    return checksPerPage;
  }

  /**
   * Calls the superclass first so that the bottom margin default of 226 set here replaces any
   * value the superclass assigned. Every key below is read for the current checkType, so each
   * check type keeps its own layout.
   */
  protected void refreshProperties(){
    super.refreshProperties();
    bottomMargin = prefs.getCheckIntSetting(checkType, "print.bottom-margin", 226);
    dateLocX = prefs.getCheckIntSetting(checkType, "print.dateloc.x", 159);
    dateLocY = prefs.getCheckIntSetting(checkType, "print.dateloc.y", 33);
    payeeLocX = prefs.getCheckIntSetting(checkType, "print.payeeloc.x", 17);
    payeeLocY = prefs.getCheckIntSetting(checkType, "print.payeeloc.y", 39);

    memoLocX = prefs.getCheckIntSetting(checkType, "print.memoloc.x", 11);
    memoLocY = prefs.getCheckIntSetting(checkType, "print.memoloc.y", 87);

    amountNumLocX = prefs.getCheckIntSetting(checkType, "print.amountnumloc.x", 155);
    amountNumLocY = prefs.getCheckIntSetting(checkType, "print.amountnumloc.y", 40);

    amountTextLocX = prefs.getCheckIntSetting(checkType, "print.amounttextloc.x", 9);
    amountTextLocY = prefs.getCheckIntSetting(checkType, "print.amounttextloc.y", 46);

    printMemo = prefs.getCheckBoolSetting(checkType, "print.show_memo", true);

    // The combo box built in initConfigComponent offers 1 to 6 checks per page, and 3 is the
    // default.
    checksPerPage = prefs.getCheckIntSetting(checkType, "print.checks_per_page", 3);

    stubDateLocX = prefs.getCheckIntSetting(checkType, "print.stub_date_x", 24);
    stubDateLocY = prefs.getCheckIntSetting(checkType, "print.stub_date_y", 31);
    stubPayeeLocX = prefs.getCheckIntSetting(checkType, "print.stub_payee_x", 36);
    stubPayeeLocY = prefs.getCheckIntSetting(checkType, "print.stub_payee_y", 45);

    stubAmtLocX = prefs.getCheckIntSetting(checkType, "print.stub_amt_x", 60);
    stubAmtLocY = prefs.getCheckIntSetting(checkType, "print.stub_amt_y", 62);

    stubMemoLocX = prefs.getCheckIntSetting(checkType, "print.stub_memo_x", 24);
    stubMemoLocY = prefs.getCheckIntSetting(checkType, "print.stub_memo_y", 73);

    stubCatLocX = prefs.getCheckIntSetting(checkType, "print.stub_cat_x", 24);
    stubCatLocY = prefs.getCheckIntSetting(checkType, "print.stub_cat_y", 83);

    stubAcctLocX = prefs.getCheckIntSetting(checkType, "print.stub_acct_x", 24);
    stubAcctLocY = prefs.getCheckIntSetting(checkType, "print.stub_acct_y", 93);

    // Stub width as a percentage of the full check width: 30 gives the stub 30% and the body 70%.
    stubSize = prefs.getCheckIntSetting(checkType, "print.stub_size", 30);
  }

  /**
   * Writes exactly the keys that refreshProperties reads, so a save followed by a refresh gives
   * back the same layout.
   */
  public void saveSettings(){
    super.saveSettings();
    prefs.setCheckSetting(checkType, "print.dateloc.x", dateLocX);
    prefs.setCheckSetting(checkType, "print.dateloc.y", dateLocY);

    prefs.setCheckSetting(checkType, "print.memoloc.x", memoLocX);
    prefs.setCheckSetting(checkType, "print.memoloc.y", memoLocY);

    prefs.setCheckSetting(checkType, "print.payeeloc.x", payeeLocX);
    prefs.setCheckSetting(checkType, "print.payeeloc.y", payeeLocY);

    prefs.setCheckSetting(checkType, "print.amountnumloc.x", amountNumLocX);
    prefs.setCheckSetting(checkType, "print.amountnumloc.y", amountNumLocY);

    prefs.setCheckSetting(checkType, "print.amounttextloc.x", amountTextLocX);
    prefs.setCheckSetting(checkType, "print.amounttextloc.y", amountTextLocY);

    prefs.setCheckSetting(checkType, "print.show_memo", printMemo);

    prefs.setCheckSetting(checkType, "print.checks_per_page", checksPerPage);

    prefs.setCheckSetting(checkType, "print.stub_date_x", stubDateLocX);
    prefs.setCheckSetting(checkType, "print.stub_date_y", stubDateLocY);

    prefs.setCheckSetting(checkType, "print.stub_payee_x", stubPayeeLocX);
    prefs.setCheckSetting(checkType, "print.stub_payee_y", stubPayeeLocY);

    prefs.setCheckSetting(checkType, "print.stub_amt_x", stubAmtLocX);
    prefs.setCheckSetting(checkType, "print.stub_amt_y", stubAmtLocY);

    prefs.setCheckSetting(checkType, "print.stub_memo_x", stubMemoLocX);
    prefs.setCheckSetting(checkType, "print.stub_memo_y", stubMemoLocY);

    prefs.setCheckSetting(checkType, "print.stub_cat_x", stubCatLocX);
    prefs.setCheckSetting(checkType, "print.stub_cat_y", stubCatLocY);

    prefs.setCheckSetting(checkType, "print.stub_acct_x", stubAcctLocX);
    prefs.setCheckSetting(checkType, "print.stub_acct_y", stubAcctLocY);

    prefs.setCheckSetting(checkType, "print.stub_size", stubSize);
  }

  /**
   * checkNumber is the zero-based row on the page. For example, with area.height 720 and 3 checks
   * per page, each check is 240 high and checkNumber 2 starts at area.y + 480. The stub is drawn
   * first, and then checkX moves right so that the body is drawn with the same method of placing
   * fields.
   */
  public void printCheckOnPage(Graphics g, FontMetrics fm, BankTransaction tran,
    Account a, Rectangle area, int checkNumber, boolean gridOn, boolean drawBackground){
    // calculate check height from the number of checks per page
    int checkHeight = area.height / checksPerPage; 
    // The stub and the body share this full width side by side.
    int checkWidth = area.width;

    // check for invalid values in the slider
    if (0==stubSize) 
      stubSize = 1;

    // The guard above writes 1 into the field itself, so a later saveSettings stores 1. Example:
    // stubSize 30 with a width of 600 gives a stub 180 wide and a body 420 wide.
    int stubWidth = (int)Math.round(stubSize/100.0*checkWidth);
    int checkBodyWidth = checkWidth - stubWidth;

    int checkX = area.x;
    // Stacks the checks top to bottom by their row index.
    int checkY = area.y + checkHeight * checkNumber;

    // clip to the whole check and paint the stub and body backgrounds
    g.setClip(area.x, checkY, checkWidth, checkHeight);
    // The clip set just above is the whole check, so the two fills cannot spill into the
    // neighbouring rows.
    if (drawBackground) {
      g.setColor(Color.white);
      g.fillRect(checkX, checkY, stubWidth, checkHeight);
      g.setColor(Color.cyan);
      g.fillRect(checkX + stubWidth, checkY, checkBodyWidth, checkHeight);
    }	
    
    // print stub
    g.setClip(checkX, checkY, stubWidth, checkHeight);

    // draw grid
    if (gridOn) {
      // draw vertical lines
      g.setColor(Color.lightGray);
      // A step of stubWidth / 20 makes about 20 columns, each 10 units of the 0–200 X scale. A
      // stub 180 wide gives a step of 9. Math.max keeps the step at 1 or more for very narrow
      // stubs, because a step of 0 would never end the loop.
      int stepWidth = Math.max(1, 10*stubWidth/200);
      for (int i=0; i < stubWidth; i += stepWidth) {
        // Skips i = 0 because drawRect below draws the left and top border.
        if (i > 0) g.drawLine(checkX + i, checkY, checkX + i, checkY + checkHeight);
      }
      // draw horizontal lines
      int stepHeight = Math.max(1, 10*checkHeight/100);
      for (int i=0; i < checkHeight; i += stepHeight){
        if (i > 0) g.drawLine(checkX, checkY + i, checkX + stubWidth, checkY + i);
      }
      g.setColor(Color.black);
      g.drawRect(checkX, checkY, stubWidth, checkHeight);
    }
    
    // Resets the colour even when no grid was drawn, because the background fill may have left the
    // colour set to cyan.
    g.setColor(Color.black);

    // String.valueOf prints "null" for a null description. The Y coordinate is the text baseline.
    // Example: stubPayeeLocX 36 on a stub 180 wide gives 32, and stubPayeeLocY 45 on a check 240
    // high gives 108.
    g.drawString(String.valueOf(tran.getDescription()),
      checkX + (int)(stubWidth * this.stubPayeeLocX / 200.0D), 
      checkY + (int)(checkHeight * this.stubPayeeLocY / 100.0D));

    // The date is formatted with the short date format from prefs.
    g.drawString(prefs.getShortDateFormatter().format(new Date(tran.getDate())), 
      checkX + (int)(stubWidth * this.stubDateLocX / 200.0D), 
      checkY + (int)(checkHeight * this.stubDateLocY / 100.0D));

    // Math.abs prints the amount without a sign whichever way it flows. The separators and decimal
    // places are the renderer's inherited fields.
    g.drawString("**" + StringUtils.formatCurrency(Math.abs(tran.getAmount()), false, dec, com, decimalPlaces), 
      checkX + (int)(stubWidth * this.stubAmtLocX / 200.0D), 
      checkY + (int)(checkHeight * this.stubAmtLocY / 100.0D));

    // The memo Y marks the baseline of the last memo line, and earlier lines stack upward from it.
    if (this.printMemo){
      String memo = tran.getMemo().trim();
      int memoY = checkY + (int)(checkHeight * this.stubMemoLocY / 100.0D);
      int memoX = checkX + (int)(stubWidth * this.stubMemoLocX / 200.0D);
      // One line of text takes the font's maximum ascent plus its maximum descent.
      int lineHeight = fm.getMaxAscent() + fm.getMaxDescent();

      do {
        // print memo fields on multiple lines, drawing from the last line upwards

        int lfIndex, crIndex, k;
        // Searches for both break characters so that memos with LF, CR or CRLF breaks all split
        // into lines.
        lfIndex = memo.lastIndexOf('\n');
        crIndex = memo.lastIndexOf('\r');
        String s;
        if ((lfIndex < 0) && (crIndex < 0)){
        //	no break found. just paint out the rest of the string.  We're done.
          s = memo;
          memo = "";
        } else {
        // find the last break we can find
          if ((lfIndex >= 0) && (crIndex >= 0)){
            // The larger index splits a CRLF pair at its '\n', and the trim removes the '\r' that
            // is left over. Example: "a\nb\r\nc" gives k = 4, so "c" is drawn first, then "b",
            // then "a", each one line higher.
            k = Math.max(lfIndex, crIndex);
          } else {
            if (lfIndex >= 0) {
              k = lfIndex;
            } else {
              k = crIndex;
            }
          }

          s = memo.substring(k).trim();
          // Trimming the remainder merges repeated breaks, so blank lines inside a memo take no
          // space. An empty memo still runs the loop once and draws an empty string.
          memo = memo.substring(0, k).trim();
        }

        g.drawString(s, memoX, memoY);

        memoY -= lineHeight;

      } while (memo.length() > 0);

    }

    // With no account, a localized placeholder from the resources is printed. With an account, the
    // id that the transaction returns for a's account number is looked up from a's root account.
    // If that lookup finds nothing, the category is left blank.
    String category = "";
    if (a==null)
      category = mdGUI.getResources().getString("category");
    else {
      int acctID = tran.getAccountId(a.getAccountNum());
      Account acct = a.getRootAccount().getAccountById(acctID);
      if (acct != null)
        category = acct.getFullAccountName();
    }
    g.drawString(category, 
      checkX + (int)(stubWidth * this.stubCatLocX / 200.0D), 
      checkY + (int)(checkHeight * this.stubCatLocY / 100.0D));

    // With no account, a localized placeholder is printed; otherwise the full name of a is used.
    String account = "";
    if (a==null)
      account = mdGUI.getResources().getString("account");
    else
      account = a.getFullAccountName();
    g.drawString(account, 
      checkX + (int)(stubWidth * this.stubAcctLocX / 200.0D), 
      checkY + (int)(checkHeight * this.stubAcctLocY / 100.0D));

    // From here on checkX is the left edge of the body. All body fields are scaled by
    // checkBodyWidth, not by the full check width.
    checkX += stubWidth;

    // set clip to the check body
    g.setClip(checkX, checkY, checkBodyWidth, checkHeight);

    // draw grid
    if (gridOn) {
      // draw vertical lines
      g.setColor(Color.lightGray);
      // This is the same 20-column, 10-row grid as on the stub, scaled to the body width.
      int stepWidth = Math.max(1, 10*checkBodyWidth/200);
      for (int i=0; i < checkBodyWidth; i += stepWidth) {
        if (i > 0) g.drawLine(checkX + i, checkY, checkX + i, checkY + checkHeight);
      }
      // draw horizontal lines
      int stepHeight = Math.max(1, 10*checkHeight/100);
      for (int i=0; i < checkHeight; i += stepHeight){
        if (i > 0) g.drawLine(checkX, checkY + i, checkX + checkBodyWidth, checkY + i);
      }
      g.setColor(Color.black);
      g.drawRect(checkX, checkY, checkBodyWidth, checkHeight);
    }
    
    g.setColor(Color.black);

    // The body fields are placed from x and y, the top-left corner of the body.
    int y = checkY;
    int x = checkX;

    g.drawString(String.valueOf(tran.getDescription()),
      x + (int)(checkBodyWidth * this.payeeLocX / 200.0D), 
      y + (int)(checkHeight * this.payeeLocY / 100.0D));

    g.drawString(prefs.getShortDateFormatter().format(new Date(tran.getDate())), 
      x + (int)(checkBodyWidth * this.dateLocX / 200.0D), 
      y + (int)(checkHeight * this.dateLocY / 100.0D));

    // Prints the amount in words, followed by a row of asterisks.
    g.drawString(mdGUI.getResources().convertNumberToText(Math.abs(tran.getAmount()), decimalPlaces) + "**********", 
      x + (int)(checkBodyWidth * this.amountTextLocX / 200.0D), 
      y + (int)(checkHeight * this.amountTextLocY / 100.0D));

    // Prints the same number as the stub, preceded by "**".
    g.drawString("**" + StringUtils.formatCurrency(Math.abs(tran.getAmount()), false, dec, com, decimalPlaces), 
      x + (int)(checkBodyWidth * this.amountNumLocX / 200.0D), 
      y + (int)(checkHeight * this.amountNumLocY / 100.0D));

    // Uses the same bottom-up line splitting as the stub memo, but positions it with the body's
    // memo settings and width.
    if (this.printMemo){
      String memo = tran.getMemo().trim();
      int memoY = y + (int)(checkHeight * this.memoLocY / 100.0D);
      int memoX = x + (int)(checkBodyWidth * this.memoLocX / 200.0D);
      int lineHeight = fm.getMaxAscent() + fm.getMaxDescent();

      do {
        // print memo fields on multiple lines, taking into account cr's and lf's on windows vs. unix.

        int lfIndex, crIndex, k;
        lfIndex = memo.lastIndexOf('\n');
        crIndex = memo.lastIndexOf('\r');

        String s;
        if ((lfIndex < 0) && (crIndex < 0)){
        //	no break found. just paint out the rest of the string.  We're done.
          s = memo;
          memo = "";
        } else {
        // find the last break we can find
          if ((lfIndex >= 0) && (crIndex >= 0)){
            k = Math.max(lfIndex, crIndex);
          } else {
            if (lfIndex >= 0) {
              k = lfIndex;
            } else {
              k = crIndex;
            }
          }

          s = memo.substring(k).trim();
          memo = memo.substring(0, k).trim();
        }

        g.drawString(s, memoX, memoY);

        memoY -= lineHeight;

      } while (memo.length() > 0);

    }

  }

  /**
   * Sliders for positions run from 0 to 200 for both X and Y. Y is scaled by height / 100, so a Y
   * value above 100 places text below the check's row, where the clip hides it.
   */
  public void initConfigComponent(){
    super.initConfigComponent();
    // int min, int max, int majorTicks, String label, int location
    dateLocXSlider = addSlider(0, 200, 10, "printadj_datelocX", dateLocX);
    dateLocYSlider = addSlider(0, 200, 10, "printadj_datelocY", dateLocY);
    payeeLocXSlider = addSlider(0, 200, 10, "printadj_payeelocX", payeeLocX);
    payeeLocYSlider = addSlider(0, 200, 10, "printadj_payeelocY", payeeLocY);
    memoLocXSlider = addSlider(0, 200, 10, "printadj_memolocX", memoLocX);
    memoLocYSlider = addSlider(0, 200, 10, "printadj_memolocY", memoLocY);
    amountNumLocXSlider = addSlider(0, 200, 10, "printadj_amtnumlocX", amountNumLocX);
    amountNumLocYSlider = addSlider(0, 200, 10, "printadj_amtnumlocY", amountNumLocY);
    amountTextLocXSlider = addSlider(0, 200, 10, "printadj_amttextlocX", amountTextLocX);
    amountTextLocYSlider = addSlider(0, 200, 10, "printadj_amttextlocY", amountTextLocY);
    stubDateLocXSlider = addSlider(0, 200, 10, "printadj_stub_date_x", stubDateLocX);
    stubDateLocYSlider = addSlider(0, 200, 10, "printadj_stub_date_y", stubDateLocY);
    stubPayeeLocXSlider = addSlider(0, 200, 10, "printadj_stub_payee_x", stubPayeeLocX);
    stubPayeeLocYSlider = addSlider(0, 200, 10, "printadj_stub_payee_y", stubPayeeLocY);
    stubAmtLocXSlider = addSlider(0, 200, 10, "printadj_stub_amt_x", stubAmtLocX);
    stubAmtLocYSlider = addSlider(0, 200, 10, "printadj_stub_amt_y", stubAmtLocY);
    stubMemoLocXSlider = addSlider(0, 200, 10, "printadj_stub_memo_x", stubMemoLocX);
    stubMemoLocYSlider = addSlider(0, 200, 10, "printadj_stub_memo_y", stubMemoLocY);
    stubCatLocXSlider = addSlider(0, 200, 10, "printadj_stub_cat_x", stubCatLocX);
    stubCatLocYSlider = addSlider(0, 200, 10, "printadj_stub_cat_y", stubCatLocY);
    stubAcctLocXSlider = addSlider(0, 200, 10, "printadj_stub_acct_x", stubAcctLocX);
    stubAcctLocYSlider = addSlider(0, 200, 10, "printadj_stub_acct_y", stubAcctLocY);
    // The size slider can reach 0, and printCheckOnPage treats 0 as 1.
    stubSizeSlider = addSlider(0, 100, 10, "printadj_stub_size", stubSize);

    // The items are the strings "1" to "6". The stored count is matched as a string, so a stored
    // count outside 1–6 matches no item.
    numChecksChoice = new JComboBox();
    for (int i=1; i <= 6; i++)
      numChecksChoice.addItem(String.valueOf(i));
    numChecksChoice.setSelectedItem(String.valueOf(checksPerPage));
    numChecksChoice.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent evt){
        try {
          // If the parse fails, the exception is swallowed and checksPerPage keeps its previous
          // value.
          checksPerPage = Integer.parseInt(String.valueOf(numChecksChoice.getSelectedItem()));
          valueUpdated();
        }
        catch (Exception e) {}
      }
    });
    // The label sits in column 1 and the combo box in column 2 of the same row. currentY advances
    // only after the combo box, which moves the next control to a new row.
    configComponent.add(new JLabel(mdGUI.getResources().getString("printadj_num_checks") + " ", SwingConstants.RIGHT),
                    AwtUtil.getConstraints(1,currentY,0f,0f,1,1,true,true));
    configComponent.add(numChecksChoice,
                    AwtUtil.getConstraints(2,currentY++,1f,0f,1,1,true,true,GridBagConstraints.WEST));

    // The checkbox starts out reflecting the loaded printMemo value and spans two columns on its
    // own row.
    JCheckBox showMemo = new JCheckBox(mdGUI.getResources().getString("printadj_showmemo"), printMemo);
    configComponent.add(showMemo,
                    AwtUtil.getConstraints(2,currentY++,1f,0f,2,1,true,true));
    showMemo.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent evt){
        // The checkbox is read from the event source, so the listener needs no field for it.
        printMemo = ((JCheckBox)evt.getSource()).isSelected();
        valueUpdated();
      }
    });
      
  }

  /**
   * Finds the slider by object identity and stores its new value in the matching position field.
   * Any component that is not one of these sliders is passed to the superclass, which keeps the
   * base renderer's own controls working.
   */
  protected void valueUpdated(JComponent comp, int newVal){

    if (comp == dateLocXSlider){
      dateLocX = newVal;
    } else if (comp == dateLocYSlider){
      dateLocY = newVal;
    } else if (comp == payeeLocXSlider){
      payeeLocX = newVal;
    } else if (comp == payeeLocYSlider){
      payeeLocY = newVal;
    } else if (comp == memoLocXSlider){
      memoLocX = newVal;
    } else if (comp == memoLocYSlider){
      memoLocY = newVal;
    } else if (comp == amountNumLocXSlider){
      amountNumLocX = newVal;
    } else if (comp == amountNumLocYSlider){
      amountNumLocY = newVal;
    } else if (comp == amountTextLocXSlider){
      amountTextLocX = newVal;
    } else if (comp == amountTextLocYSlider){
      amountTextLocY = newVal;
    } else if (comp == stubDateLocXSlider){
      stubDateLocX = newVal;
    } else if (comp == stubDateLocYSlider){
      stubDateLocY = newVal;
    } else if (comp == stubPayeeLocXSlider){
      stubPayeeLocX = newVal;
    } else if (comp == stubPayeeLocYSlider){
      stubPayeeLocY = newVal;
    } else if (comp == stubAmtLocXSlider){
      stubAmtLocX = newVal;
    } else if (comp == stubAmtLocYSlider){
      stubAmtLocY = newVal;
    } else if (comp == stubMemoLocXSlider){
      stubMemoLocX = newVal;
    } else if (comp == stubMemoLocYSlider){
      stubMemoLocY = newVal;
    } else if (comp == stubCatLocXSlider){
      stubCatLocX = newVal;
    } else if (comp == stubCatLocYSlider){
      stubCatLocY = newVal;
    } else if (comp == stubAcctLocXSlider){
      stubAcctLocX = newVal;
    } else if (comp == stubAcctLocYSlider){
      stubAcctLocY = newVal;
    } else if (comp == stubSizeSlider){
      // Only this slider can set stubSize to 0, and printCheckOnPage raises 0 to 1 when it prints.
      stubSize = newVal;
    } else {
      super.valueUpdated(comp, newVal);
    }
  }

  /**
   * All setup is passed through the superclass constructor unchanged.
   */
  public StubCheckRenderer(MoneydanceGUI mdGUI, CurrencyType defaultType, int checkType){
    super(mdGUI, defaultType, checkType);
  }
}
