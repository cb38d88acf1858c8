/*
 * Draws one check into a horizontal slot of a printed page, placing the payee, date, amount in
 * words, amount in digits and an optional memo at stored positions. refreshProperties loads those
 * positions and the slot count from preferences kept per check type, and saveSettings writes them
 * back under the same keys. initConfigComponent builds sliders and controls seeded from the
 * fields, and their changes come back through valueUpdated into the fields that printCheckOnPage
 * reads. X positions are on a 0–200 scale of the page width and Y positions on a 0–100 scale of
 * one check's height.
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

public class StandardCheckRenderer extends CheckRenderer {
    /**
     * Number of equal slots the page height is split into; loaded with a default of 3, or chosen
     * as 1 to 6 in the combo box.
     */
    private int checksPerPage;
    private boolean printMemo = true;

    /**
     * Position pairs in layout units: X is two-hundredths of the page width, Y is hundredths of
     * the check height, so the date default of (165, 28) sits near the right edge, about a quarter
     * of the way down.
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

    private JComboBox numChecksChoice;

    public int getMaxChecksPerPage() {
        return checksPerPage;
    }

    /**
     * Each key is read for the current checkType, so every check type keeps its own layout; the
     * literal defaults apply when nothing is stored.
     */
    protected void refreshProperties() {
        super.refreshProperties();

        dateLocX = prefs.getCheckIntSetting(checkType, "print.dateloc.x", 165);
        dateLocY = prefs.getCheckIntSetting(checkType, "print.dateloc.y", 28);
        payeeLocX = prefs.getCheckIntSetting(checkType, "print.payeeloc.x", 25);
        payeeLocY = prefs.getCheckIntSetting(checkType, "print.payeeloc.y", 42);
        memoLocX = prefs.getCheckIntSetting(checkType, "print.memoloc.x", 25);
        memoLocY = prefs.getCheckIntSetting(checkType, "print.memoloc.y", 83);
        amountNumLocX = prefs.getCheckIntSetting(checkType, "print.amountnumloc.x", 165);
        amountNumLocY = prefs.getCheckIntSetting(checkType, "print.amountnumloc.y", 42);
        amountTextLocX = prefs.getCheckIntSetting(checkType, "print.amounttextloc.x", 10);
        amountTextLocY = prefs.getCheckIntSetting(checkType, "print.amounttextloc.y", 51);

        printMemo = prefs.getCheckBoolSetting(checkType, "print.show_memo", true);
        checksPerPage = prefs.getCheckIntSetting(checkType, "print.checks_per_page", 3);
    }

    /**
     * Writes exactly the keys refreshProperties reads, so saved values come back unchanged on the
     * next load.
     */
    public void saveSettings() {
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
    }

    public void printCheckOnPage(Graphics g, FontMetrics metrics, BankTransaction trans, Account acct, Rectangle pageArea, int checkOnPageIndex, boolean drawBackground, boolean highlight) {
        // Integer division drops any remainder: a 721-pixel page with 3 checks gives 240-pixel
        // slots and leaves one pixel unused at the bottom.
        int checkHeight = (pageArea.height / checksPerPage);
        int checkWidth = pageArea.width;

        int x = pageArea.x;
        // Slot index picks the vertical offset, e.g. index 2 with 240-pixel slots starts 480
        // pixels below the page top.
        int y = pageArea.y + (checkHeight * checkOnPageIndex);

        // Limits drawing to this slot, so text placed past its edges never spills into a
        // neighbouring check.
        g.setClip(pageArea.x, y, checkWidth, checkHeight);

        if (highlight) {
            g.setColor(Color.cyan);
            g.fillRect(x, y, checkWidth, checkHeight);
        }

        if (drawBackground) {
            g.setColor(Color.lightGray);
            // Vertical grid lines every 10 X units: a 600-pixel width gives a 30-pixel step;
            // Math.max keeps the step at least 1 for widths under 20, and i > 0 skips the left
            // edge, which drawRect covers.
            for (int i = 0; i < checkWidth; i += Math.max(1, 10 * checkWidth / 200)) {
                if (i > 0) {
                    g.drawLine(x + i, y, x + i, (y + checkHeight));
                }
            }
            // Horizontal lines every 10 Y units, e.g. every 24 pixels for a 240-pixel slot.
            for (int i = 0; i < checkHeight; i += Math.max(1, 10 * checkHeight / 100)) {
                if (i > 0) {
                    g.drawLine(x, (y + i), (x + checkWidth), (y + i));
                }
            }
            g.setColor(Color.black);
            g.drawRect(x, y, checkWidth, checkHeight);
        }

        g.setColor(Color.black);

        // String.valueOf prints a null description as the text "null". Payee X of 25 on a
        // 600-pixel page lands 75 pixels in.
        g.drawString(String.valueOf(trans.getDescription()),
                x + (int) (pageArea.width * payeeLocX / 200.0),
                y + (int) (checkHeight * payeeLocY / 100.0));

        g.drawString(prefs.getShortDateFormatter().format(new Date(trans.getDate())),
                x + (int) (pageArea.width * dateLocX / 200.0),
                y + (int) (checkHeight * dateLocY / 100.0));

        // The absolute value makes withdrawals and deposits print the same positive amount; the
        // trailing asterisks fill the space after the words.
        g.drawString(mdGUI.getResources().convertNumberToText(Math.abs(trans.getAmount()), decimalPlaces) + "**********",
                x + (int) (pageArea.width * amountTextLocX / 200.0),
                y + (int) (checkHeight * amountTextLocY / 100.0));

        // The leading asterisks sit against the digits; the separators and decimal places come
        // from the base class fields.
        g.drawString("**" + StringUtils.formatCurrency(Math.abs(trans.getAmount()), false, dec, com, decimalPlaces),
                x + (int) (pageArea.width * amountNumLocX / 200.0),
                y + (int) (checkHeight * amountNumLocY / 100.0));

        if (printMemo) {
            String memo = trans.getMemo().trim();

            // memoLocY is the baseline of the last memo line; earlier lines are stacked above it,
            // not below.
            int yLoc = y + (int) (checkHeight * memoLocY / 100.0);
            int xLoc = x + (int) (pageArea.width * memoLocX / 200.0);
            // One line height is the font's maximum ascent plus maximum descent.
            int ySpacing = metrics.getMaxAscent() + metrics.getMaxDescent();

            // draw the memo lines from the last one upwards
            do {
                String thisLine;
                // Splits at whichever of '\n' or '\r' comes later, so "a\r\nb" splits at the '\n'
                // (index 2): thisLine becomes "b" and memo becomes "a".
                int p = memo.lastIndexOf('\n');
                int p2 = memo.lastIndexOf('\r');

                if (p < 0 && p2 < 0) {
                    thisLine = memo;
                    memo = "";
                } else {
                    int splitPoint;

                    if (p >= 0 && p2 >= 0) {
                        splitPoint = Math.max(p, p2);
                    } else if (p >= 0) {
                        splitPoint = p;
                    } else {
                        splitPoint = p2;
                    }

                    // The substring still begins with the separator; trim removes it, and trimming
                    // the remainder also drops blank lines between entries.
                    thisLine = memo.substring(splitPoint).trim();
                    memo = memo.substring(0, splitPoint).trim();
                }

                // Because the loop tests after drawing, an empty memo still draws one empty string
                // and ends.
                g.drawString(thisLine, xLoc, yLoc);

                yLoc -= ySpacing;
            }
            while (memo.length() > 0);
        }
    }

    /**
     * Sliders run 0–200 in steps of 10 for both axes and start at the current field values, so the
     * fields should already be loaded.
     */
    public void initConfigComponent() {
        super.initConfigComponent();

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

        numChecksChoice = new JComboBox();
        for (int i = 1; i <= 6; i++) {
            numChecksChoice.addItem(String.valueOf(i));
        }
        numChecksChoice.setSelectedItem(String.valueOf(checksPerPage));
        numChecksChoice.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        // A value that fails to parse is ignored, leaving checksPerPage and the
                        // preview unchanged.
                        try {
                            checksPerPage = Integer.parseInt(String.valueOf(numChecksChoice.getSelectedItem()));
                            valueUpdated();
                        } catch (Exception e) {
                        }
                    }
                });

        // currentY is the base class's grid row counter; the label and combo share one row, and
        // the counter advances only after the combo.
        configComponent.add(new JLabel(mdGUI.getResources().getString("printadj_num_checks") + " ", SwingConstants.RIGHT),
                AwtUtil.getConstraints(1, currentY, 0.0f, 0.0f, 1, 1, true, true));

        configComponent.add(numChecksChoice,
                AwtUtil.getConstraints(2, currentY++, 1.0f, 0.0f, 1, 1, true, true, GridBagConstraints.WEST));


        JCheckBox memoCheckBox = new JCheckBox(mdGUI.getResources().getString("printadj_showmemo"), printMemo);

        // Spans two columns on its own row, then advances the row counter for anything added
        // later.
        configComponent.add(memoCheckBox,
                AwtUtil.getConstraints(2, currentY++, 1.0f, 0.0f, 2, 1, true, true));

        memoCheckBox.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        printMemo = ((JCheckBox) evt.getSource()).isSelected();
                        valueUpdated();
                    }
                });
    }

    /**
     * Matches the changed component by identity to the slider that edits each field; any other
     * component goes to the base class.
     */
    protected void valueUpdated(JComponent component, int newValue) {
        if (component == dateLocXSlider) {
            dateLocX = newValue;
        } else if (component == dateLocYSlider) {
            dateLocY = newValue;
        } else if (component == payeeLocXSlider) {
            payeeLocX = newValue;
        } else if (component == payeeLocYSlider) {
            payeeLocY = newValue;
        } else if (component == memoLocXSlider) {
            memoLocX = newValue;
        } else if (component == memoLocYSlider) {
            memoLocY = newValue;
        } else if (component == amountNumLocXSlider) {
            amountNumLocX = newValue;
        } else if (component == amountNumLocYSlider) {
            amountNumLocY = newValue;
        } else if (component == amountTextLocXSlider) {
            amountTextLocX = newValue;
        } else if (component == amountTextLocYSlider) {
            amountTextLocY = newValue;
        } else {
            super.valueUpdated(component, newValue);
        }
    }

    /**
     * Adds no setup of its own beyond the base constructor.
     */
    public StandardCheckRenderer(MoneydanceGUI inMdGUI, CurrencyType inDefCurrency, int inCheckType) {
        super(inMdGUI, inDefCurrency, inCheckType);
    }
}
