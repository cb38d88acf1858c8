/*
 * Draws bank checks in two ways: as an on-screen preview of three stacked checks filled with
 * sample values, and as real output through an AWT PrintJob using each transaction's payee, date,
 * amounts and memo. Both paths place fields using positions from user preferences and share the
 * same scaling: margins are thousandths of the page size, X positions are 1/200 of the check width
 * and Y positions are 1/100 of the check height. Printing needs a fixed order of calls: initialize
 * to open the job, printCheck once per transaction, then end. A page holds three checks, and two
 * counters track which slot the next check uses.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Common;
import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.controller.UserPreferences;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.util.StringUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Properties;

import javax.swing.JComponent;

public class CheckPrinter extends JComponent {
    private static final int ADJ_BOTTOM = 0;
    private static final int ADJ_TOP = 1;
    private static final int ADJ_LEFT = 2;
    private static final int ADJ_RIGHT = 3;
    private static final int ADJ_PAYEE_X = 4;
    private static final int ADJ_PAYEE_Y = 5;
    private static final int ADJ_DATE_X = 6;
    private static final int ADJ_DATE_Y = 7;
    private static final int ADJ_MEMO_X = 8;
    private static final int ADJ_MEMO_Y = 9;
    private static final int ADJ_AMTNUM_X = 10;
    private static final int ADJ_AMTNUM_Y = 11;
    private static final int ADJ_AMTTXT_X = 12;
    private static final int ADJ_AMTTXT_Y = 13;

    /**
     * Offscreen image that paintComponent copies to the screen; it is set back to null on resize
     * so render allocates one of the new size.
     */
    private Image bufImg = null;
    private Dimension size = null;
    private MoneydanceGUI mdGUI;
    private UserPreferences prefs;

    /**
     * Free slots left on the current page; when it reaches zero, printCheck starts a new page.
     */
    private int checksLeftOnPage;
    /**
     * Zero-based slot of the next check on the page (0 top, 2 bottom), which sets its vertical
     * offset.
     */
    private int currentCheckOnPage = 0;
    private PrintJob pj = null;
    private Graphics pageGraphics = null;
    /**
     * Decimal separator from preferences; the constructor sets the grouping character to whichever
     * of '.' and ',' it is not.
     */
    private char dec;
    private char groupChar;

    private int decimalPlaces;

    private boolean drawGrid = false;

    /**
     * Margins in thousandths of the page dimension, e.g. a bottom margin of 50 on a 300 px high
     * area is 15 px.
     */
    private int topMargin;
    private int bottomMargin;
    private int leftMargin;
    private int rightMargin;

    /**
     * Field anchors: X values are in units of 1/200 of the check width and Y values in units of
     * 1/100 of the check height, and each anchor is the text baseline start.
     */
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

    private int adjustingCoordinate = -1;

    private Properties printProperties = null;
    private File mdRoot = null;

    public void setDrawGrid(boolean drawG) {
        drawGrid = drawG;
    }

    /**
     * Dropping the buffer forces render to create one that matches the new bounds before
     * redrawing.
     */
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        bufImg = null;
        render();
    }

    public void setAdjustingCoord(int adjCoord) {
        adjustingCoordinate = adjCoord;
        render();
        repaint();
    }

    /**
     * Only copies the buffer, so nothing appears until render has succeeded at least once.
     */
    public void paintComponent(Graphics g) {
        if (bufImg != null)
            g.drawImage(bufImg, 0, 0, null);
    }

    public void render() {
        // Created lazily; render draws nothing while the size is not positive or createImage
        // returns null, as it does before the component is displayable.
        if (bufImg == null) {
            size = getSize();
            if ((size == null) || (size.width <= 0) || (size.height <= 0))
                return;

            bufImg = createImage(size.width, size.height);
            if (bufImg == null)
                return;
        }

        // Preferences are reloaded on every render so the preview reflects the latest saved
        // positions.
        setCoordinates();

        // Example: height 300 with top 0 and bottom 50 gives topM 0 and bottomM 15.
        int topM = topMargin * size.height / 1000;
        int bottomM = bottomMargin * size.height / 1000;
        int leftM = leftMargin * size.width / 1000;
        int rightM = rightMargin * size.width / 1000;

        Graphics bufG = bufImg.getGraphics();
        try {
            bufG.setFont(new Font("SansSerif", Font.PLAIN, 6));
        } catch (Exception e) {
            //ignore...
        }
        bufG.setColor(Color.white);
        bufG.fillRect(0, 0, size.width, size.height);

        bufG.setColor(Color.gray);
        bufG.drawLine(0, topM, size.width, topM);
        bufG.drawLine(0, size.height - bottomM, size.width, size.height - bottomM);
        bufG.drawLine(leftM, 0, leftM, size.height);
        bufG.drawLine(size.width - rightM, 0, size.width - rightM, size.height);

        int realHeight = size.height - topM - bottomM;
        int realWidth = size.width - leftM - rightM;
        // If the margins leave no room, only the gray margin lines are shown.
        if ((realHeight <= 0) || (realWidth <= 0))
            return;

        // The usable area is split into three equal check slots, e.g. 285 px high gives 95 px per
        // check.
        int chkHeight = realHeight / 3;
        int chkWidth = realWidth;

        // Example: chkWidth 200 and dateLocX 165 give 165*200/200 = 165 px; chkHeight 95 and
        // dateLocY 28 give 26.6, truncated to 26 px.
        int _dateLocX = (int) ((chkWidth * dateLocX) / 200.0);
        int _dateLocY = (int) ((chkHeight * dateLocY) / 100.0);
        int _payeeLocX = (int) ((chkWidth * payeeLocX) / 200.0);
        int _payeeLocY = (int) ((chkHeight * payeeLocY) / 100.0);
        int _memoLocX = (int) ((chkWidth * memoLocX) / 200.0);
        int _memoLocY = (int) ((chkHeight * memoLocY) / 100.0);
        int _amountNumLocX = (int) ((chkWidth * amountNumLocX) / 200.0);
        int _amountNumLocY = (int) ((chkHeight * amountNumLocY) / 100.0);
        int _amountTextLocX = (int) ((chkWidth * amountTextLocX) / 200.0);
        int _amountTextLocY = (int) ((chkHeight * amountTextLocY) / 100.0);

        for (int l = 0; l < 3; l++) {
            int chkY = topM + (chkHeight * l);

            // Clipping to the slot keeps labels near an edge from spilling into the neighbouring
            // check.
            bufG.setClip(leftM, chkY, chkWidth, chkHeight);

            bufG.setColor(Color.cyan);
            bufG.fillRect(leftM, chkY, realWidth, chkHeight);
            bufG.setColor(Color.black);
            bufG.drawRect(leftM, chkY, realWidth, chkHeight);

            // Each field gets an L-shaped marker, a 25 px line along the baseline and a 5 px tick
            // upward, showing exactly where its text starts.
            bufG.drawLine(leftM + _payeeLocX, chkY + _payeeLocY, leftM + _payeeLocX + 25, chkY + _payeeLocY);
            bufG.drawLine(leftM + _payeeLocX, chkY + _payeeLocY, leftM + _payeeLocX, chkY + _payeeLocY - 5);
            bufG.drawString(mdGUI.getResources().getString("txn_payee"),
                            leftM + _payeeLocX,
                            chkY + _payeeLocY);

            bufG.drawLine(leftM + _dateLocX, chkY + _dateLocY, leftM + _dateLocX + 25, chkY + _dateLocY);
            bufG.drawLine(leftM + _dateLocX, chkY + _dateLocY, leftM + _dateLocX, chkY + _dateLocY - 5);
            bufG.drawString(prefs.getShortDateFormatter().format(new Date()),
                            leftM + _dateLocX,
                            chkY + _dateLocY);


            bufG.drawLine(leftM + _amountTextLocX, chkY + _amountTextLocY, leftM + _amountTextLocX + 25, chkY + _amountTextLocY);
            bufG.drawLine(leftM + _amountTextLocX, chkY + _amountTextLocY, leftM + _amountTextLocX, chkY + _amountTextLocY - 5);
            // A fixed sample amount of 1234 in the currency's smallest unit is used for both
            // amount fields in the preview.
            bufG.drawString(mdGUI.getResources().convertNumberToText(1234L,
                    decimalPlaces),
                            leftM + _amountTextLocX,
                            chkY + _amountTextLocY);


            bufG.drawLine(leftM + _amountNumLocX, chkY + _amountNumLocY, leftM + _amountNumLocX + 25, chkY + _amountNumLocY);
            bufG.drawLine(leftM + _amountNumLocX, chkY + _amountNumLocY, leftM + _amountNumLocX, chkY + _amountNumLocY - 5);
            bufG.drawString("**" +
                            StringUtils.formatCurrency(1234L,
                                                       false,
                                                       dec,
                                                       groupChar,
                                                       decimalPlaces),
                            leftM + _amountNumLocX,
                            chkY + _amountNumLocY);


            bufG.drawLine(leftM + _memoLocX, chkY + _memoLocY, leftM + _memoLocX + 25, chkY + _memoLocY);
            bufG.drawLine(leftM + _memoLocX, chkY + _memoLocY, leftM + _memoLocX, chkY + _memoLocY - 5);
            bufG.drawString(mdGUI.getResources().getString("txn_memo"),
                            leftM + _memoLocX,
                            chkY + _memoLocY);

        }
    }


    /**
     * Called by the constructor and by each render but not by printCheck, so printing uses the
     * values from the most recent call; the defaults apply when a setting is absent.
     */
    public void setCoordinates() {
        topMargin = prefs.getIntSetting("print.top-margin", 0);
        bottomMargin = prefs.getIntSetting("print.bottom-margin", 50);
        leftMargin = prefs.getIntSetting("print.left-margin", 0);
        rightMargin = prefs.getIntSetting("print.right-margin", 0);

        dateLocX = prefs.getIntSetting("print.dateloc.x", 165);
        dateLocY = prefs.getIntSetting("print.dateloc.y", 28);
        payeeLocX = prefs.getIntSetting("print.payeeloc.x", 25);
        payeeLocY = prefs.getIntSetting("print.payeeloc.y", 42);
        memoLocX = prefs.getIntSetting("print.memoloc.x", 25);
        memoLocY = prefs.getIntSetting("print.memoloc.y", 83);
        amountNumLocX = prefs.getIntSetting("print.amountnumloc.x", 165);
        amountNumLocY = prefs.getIntSetting("print.amountnumloc.y", 42);
        amountTextLocX = prefs.getIntSetting("print.amounttextloc.x", 10);
        amountTextLocY = prefs.getIntSetting("print.amounttextloc.y", 51);
    }


    /**
     * Opens the system print dialog through the frame's Toolkit and returns false when there is no
     * toolkit or no job, which includes the user cancelling; the argument is how many slots are
     * still free on the first sheet, so printing can start partway down a partly used sheet.
     */
    public boolean initialize(int checksLeftOnPage_) {
        if (pageGraphics != null)
            pageGraphics.dispose();
        pageGraphics = null;
        currentCheckOnPage = 0;

        Toolkit tk = mdGUI.getTopLevelFrame().getToolkit();
        if (tk == null) {
            if (Main.DEBUG)
                System.err.println("Cannot get toolkit!");

            return false;
        }

        pj = tk.getPrintJob(mdGUI.getTopLevelFrame(),
                            mdGUI.getResources().getString("printchk_print_hdr"),
                            printProperties);
        if (pj == null) {
            if (Main.DEBUG)
                System.err.println("java.awt.PrintJob canceled or unavailable");
            return false;
        }
        checksLeftOnPage = checksLeftOnPage_;
        // Example: one check left gives slot 3 - 1 = 2, the bottom check.
        currentCheckOnPage = 3 - checksLeftOnPage_;
        return true;
    }


    /**
     * Requires a successful initialize, since it uses the print job opened there.
     */
    public void printCheck(BankTransaction tbh_) {
        // The first page's Graphics is fetched lazily on the first check.
        if (pageGraphics == null)
            pageGraphics = pj.getGraphics();

        // Fetching a new Graphics from the PrintJob begins a new page, and disposing the old one
        // first finishes the previous page.
        if (checksLeftOnPage <= 0) {
            if (pageGraphics != null)
                pageGraphics.dispose();
            pageGraphics = pj.getGraphics();
            checksLeftOnPage = 3;
            currentCheckOnPage = 0;
        }

        try {
            // The font comes from preferences; if building or setting it fails, the Graphics keeps
            // its current font.
            int size = prefs.getIntSetting("print.default_font_size", 11);
            String name = prefs.getSetting("print.default_font_name", "Serif");
            pageGraphics.setFont(new Font(name, Font.PLAIN, size));
        } catch (Exception e) {
            if (Main.DEBUG)
                System.err.println("Warning:  unable to set font for printer");
        }


        Font f = pageGraphics.getFont();
        FontMetrics fm = pageGraphics.getFontMetrics();
        Dimension mySize = pj.getPageDimension();

        // The same per-mille margins as the preview, but scaled to the printer's page dimension.
        int topM = (topMargin * mySize.height) / 1000;
        int bottomM = (bottomMargin * mySize.height) / 1000;
        int leftM = (leftMargin * mySize.width) / 1000;
        int rightM = (rightMargin * mySize.width) / 1000;

        Dimension realSize = new Dimension(mySize.width - (leftM + rightM),
                                           mySize.height - (topM + bottomM));

        int chkHeight = realSize.height / 3;
        int chkWidth = realSize.width;
        int chkX = leftM;
        // Example: with chkHeight 250 and slot 1, the check starts 250 px below the top margin.
        int chkY = topM + (currentCheckOnPage * chkHeight);

        // Grid lines every 10 X units (10/200 of the width) and every 10 Y units (10/100 of the
        // height) match the position units, so preferences can be read off the printout; e.g. a
        // width of 540 gives a step of 27.
        if (drawGrid) {
            pageGraphics.setColor(Color.lightGray);
            for (int i = 0; i < chkWidth; i += (10 * chkWidth / 200)) {
                if (i > 0)
                    pageGraphics.drawLine(chkX + i,
                                          chkY,
                                          chkX + i,
                                          chkY + chkHeight);
            }
            for (int i = 0; i < chkHeight; i += (10 * chkHeight / 100)) {
                if (i > 0)
                    pageGraphics.drawLine(chkX,
                                          chkY + i,
                                          chkX + chkWidth,
                                          chkY + i);
            }
            pageGraphics.setColor(Color.black);
            pageGraphics.drawRect(chkX,
                                  chkY,
                                  chkWidth,
                                  chkHeight);
        }


        pageGraphics.setColor(Color.black);
        pageGraphics.drawString(String.valueOf(tbh_.getDescription()),
                                chkX + (int) ((realSize.width * payeeLocX) / 200.0),
                                chkY + (int) ((chkHeight * payeeLocY) / 100.0));

        pageGraphics.drawString(prefs.getShortDateFormatter().format(new Date(tbh_.getDate())),
                                chkX + (int) ((realSize.width * dateLocX) / 200.0),
                                chkY + (int) ((chkHeight * dateLocY) / 100.0));

        // Math.abs prints a negative withdrawal amount as positive, and the trailing asterisks
        // fill space after the amount in words.
        pageGraphics.drawString(mdGUI.getResources().convertNumberToText(Math.abs(tbh_.getAmount()),
                decimalPlaces) + "**********",
                                chkX + (int) ((realSize.width * amountTextLocX) / 200.0),
                                chkY + (int) ((chkHeight * amountTextLocY) / 100.0));

        pageGraphics.drawString("**" +
                                StringUtils.formatCurrency(Math.abs(tbh_.getAmount()),
                                                           false,
                                                           dec,
                                                           groupChar,
                                                           decimalPlaces),
                                chkX + (int) ((realSize.width * amountNumLocX) / 200.0),
                                chkY + (int) ((chkHeight * amountNumLocY) / 100.0));

        // memoLocY is the baseline of the memo's last line; earlier lines are stacked upward by
        // one line height each.
        String memo = tbh_.getMemo().trim();

        int mY = chkY + (int) ((chkHeight * memoLocY) / 100.0);
        int mX = chkX + (int) ((realSize.width * memoLocX) / 200.0);
        int lineSpacing = fm.getMaxAscent() + fm.getMaxDescent();

        // the memo is drawn from its last line upwards
        do {
            // The line break nearest the end, LF or CR, splits off the last line; for "a\r\nb" the
            // LF at index 2 wins, giving line "b", and trim removes the leftover CR from "a\r".
            int ln = memo.lastIndexOf((char) 10);
            int cr = memo.lastIndexOf((char) 13);
            String line;
            if (ln < 0 && cr < 0) {
                line = memo;
                memo = "";
            } else {
                int md;
                if (ln >= 0 && cr >= 0) {
                    md = Math.max(ln, cr);
                } else if (ln >= 0) {
                    md = ln;
                } else {
                    md = cr;
                }
                line = memo.substring(md).trim();
                memo = memo.substring(0, md).trim();
            }

            // Because this is a do-while, an empty memo still draws one empty string before the
            // loop ends.
            pageGraphics.drawString(line, mX, mY);

            mY -= lineSpacing;
        } while (memo.length() > 0);

        // Advances to the next slot; once checksLeftOnPage reaches zero, the next printCheck
        // starts a new page.
        currentCheckOnPage++;
        checksLeftOnPage--;
    }

    /**
     * Disposing the last page's Graphics sends that page before the job is ended; the print
     * properties, which the print dialog may have filled, are then written as chkprnt.prp in the
     * data directory.
     */
    public void end() {
        if (Main.DEBUG)
            System.err.println("ending printjob");
        if (pageGraphics != null) {
            if (Main.DEBUG)
                System.err.println("disposing of graphics: " + pageGraphics);
            pageGraphics.dispose();
        }
        pj.end();
        if (printProperties != null) {
            try {
                if (mdRoot != null) {
                    PrintWriter pw =
                            new PrintWriter(new FileWriter(new File(mdRoot,
                                                                    "chkprnt.prp")));
                    printProperties.list(pw);
                    pw.close();
                }
            } catch (Exception e) {
                if (Main.DEBUG)
                    e.printStackTrace(System.err);
            }
            // After this, later print jobs pass null properties to getPrintJob and end no longer
            // writes the file.
            printProperties = null;
        }
    }


    /**
     * The currency's decimal places set how every amount is formatted, and the separators come
     * from preferences.
     */
    public CheckPrinter(MoneydanceGUI mdgui_,
                        CurrencyType type_) {
        super();
        mdGUI = mdgui_;
        mdRoot = Common.getDataRootDirectory();
        decimalPlaces = type_.getDecimalPlaces();
        prefs = Main.getMainController().getPreferences();
        dec = prefs.getDecimalChar();
        if (dec == '.')
            groupChar = ',';
        else
            groupChar = '.';
        setCoordinates();
        setPreferredSize(new Dimension(200, 300));
        setMinimumSize(new Dimension(200, 300));
        printProperties = new Properties();
    }
}
