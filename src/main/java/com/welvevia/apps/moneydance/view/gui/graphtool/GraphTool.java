/*
 * Shows a window that charts one account's money over a chosen date range: top expense categories,
 * top income categories, income against expenses, or the daily balance. rebuildGraph reads the
 * graph type index and calls one of four builders. Each builder scans every transaction in the
 * root account's set, keeps the ones the selected account contains, and groups them by category,
 * by sign or by day. txn2DataSet and balance2DataSet then turn each group into DataSets, which
 * rebuildGraph loads into the line or bar graph, the pie graph and the key, giving each group one
 * shared color. Settings are read from the preferences by restoreStickySettings in the constructor
 * and written back by saveSettings in dispose. Saving and printing both draw a header and the
 * graphs off screen through renderGraphs.
 */
package com.welvevia.apps.moneydance.view.gui.graphtool;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.controller.UserPreferences;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.AccountUtil;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.model.Transaction;
import com.welvevia.apps.moneydance.view.gui.AccountInfoListener;
import com.welvevia.apps.moneydance.view.gui.AccountPanel;
import com.welvevia.apps.moneydance.view.gui.AccountPopup;
import com.welvevia.apps.moneydance.view.gui.MoneydanceGUI;
import com.welvevia.awt.AwtUtil;
import com.welvevia.awt.GIFEncoder;
import com.welvevia.awt.JDateField;
import com.welvevia.awt.graph.BarGraphPanel;
import com.welvevia.awt.graph.ColorEnumerator;
import com.welvevia.awt.graph.DataSet;
import com.welvevia.awt.graph.GraphPanel;
import com.welvevia.awt.graph.KeyItem;
import com.welvevia.awt.graph.KeyPanel;
import com.welvevia.awt.graph.LineGraphPanel;
import com.welvevia.awt.graph.PieGraphPanel;
import com.welvevia.util.Misc;
import com.welvevia.util.StringUtils;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.PrintJob;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

/**
 * The frame is its own listener: button clicks arrive in actionPerformed, graph type changes in
 * itemStateChanged, and account data changes in accountInfoUpdated.
 */
public class GraphTool extends JFrame implements ActionListener, AccountInfoListener, ItemListener
{
    private MoneydanceGUI moneydanceGUI;

    private RootAccount rootAccount;

    /**
     * One settings panel per graph type index. Slots 0 and 1 are cast to TopAccountsSettingsPanel
     * and TopIncomesSettingsPanel in several places, so their classes must stay in those slots.
     */
    private JPanel[] settingsPanels;

    /**
     * Holds the settings panel currently added to settingsPanel, so setSettingsType can remove it
     * before adding the next one.
     */
    private JPanel currentSettingsPanel = null;

    private JPanel settingsPanel;
    /**
     * The container that rebuildGraph clears and lays out again: the top panel (pie and key) above
     * the bottom panel (line or bar graph), or only the bottom panel for the balance graph.
     */
    private JPanel graphPanel;
    private JPanel bottomGraphPanel;
    private JPanel topGraphPanel;

    private AccountPopup accountChoice;
    private JComboBox graphTypeChoice;
    private JComboBox groupByChoice;

    private JButton doneButton;
    private JButton saveButton;
    private JButton printButton;
    private JButton updateButton;

    /**
     * Told through grapherIsDone when the user presses Done or closes the window.
     */
    private AccountPanel parentPanel;

    /**
     * Index 0 selects the line graph and index 1 the bar graph; rebuildGraph and renderGraphs both
     * depend on that order.
     */
    private JComboBox lineOrPieChoice;

    private JDateField startDateField;
    private JDateField endDateField;

    private JCheckBox use3dGraphs;
    private JCheckBox detailedKeyCheckbox;

    private LineGraphPanel lineGraph;
    private BarGraphPanel barGraph;
    private PieGraphPanel pieGraph;
    private KeyPanel key;

    /**
     * Decimal separator taken from the preferences; commaChar is set to whichever of '.' and ','
     * this one is not.
     */
    private char dec;
    private char commaChar;

    private GridBagConstraints graphConstraints;
    private UserPreferences prefs;

    /**
     * Pixel height of one header line in saved and printed output; the header is two lines, so
     * hdrHeight is 50.
     */
    private int lineHeight = 25;
    private int hdrHeight = lineHeight * 2;

    /**
     * One group in txn2DataSet: the start of a day, week, month or year in milliseconds, plus the
     * signed sum of that group's amounts.
     */
    class DateValuePair
    {
        long date;
        long value;

        DateValuePair(long dt, long val)
        {
            date = dt;
            value = val;
        }
    }

    /**
     * The closing balance on one day with a transaction, collected by rebuildAccountBalanceGraph
     * and read by balance2DataSet.
     */
    class DateBalance
    {
        long date;
        long balance;

        DateBalance(long dt, long bal)
        {
            date = dt;
            balance = bal;
        }
    }

    /**
   * Restores the settings from the end of the last session.
   */
    private void restoreStickySettings(Account initialAccount)
    {
        // -1 marks a date that is missing. The stored dates are used only when both are positive;
        // otherwise the defaults below apply.
        long startDateMillis = -1;
        long endDateMillis = -1;
        // If the preferences throw while reading, the dates stay at -1 and the default range is
        // used.
        try
        {
            startDateMillis = prefs.getLongSetting("gui.graph_start_date", -1);
            endDateMillis = prefs.getLongSetting("gui.graph_end_date", -1);
        }
        catch (Exception e)
        {

        }
        if (startDateMillis > 0 && endDateMillis > 0)
        {

            startDateField.setDate(new Date(startDateMillis));
            endDateField.setDate(new Date(endDateMillis));
        }
        else
        {
            // Default range: the end date is now, and the start date is January 1 of this year at
            // the same time of day, because only the month and day fields are changed.
            Calendar cal = Calendar.getInstance();
            endDateField.setDate(cal.getTime());
            // default to the start of the current year
            cal.set(Calendar.MONTH, 0);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            startDateField.setDate(cal.getTime());
        }

        // setup the account choice
        if( initialAccount.getAccountType() == Account.ACCOUNT_TYPE_ROOT )
        {
            accountChoice.setSelectedIndex(0);
            String str = prefs.getSetting("gui.graph_selected_acct");
            if( str != null )
            {
                int account_num = Integer.parseInt(str);
                Account a = rootAccount.getAccountById(account_num);
                // An id whose account no longer exists leaves the first entry selected.
                if( a != null )
                    accountChoice.setSelectedItem(a);
            }
        }
        else
        {
            accountChoice.setSelectedItem(initialAccount);
        }

        // Each setting is restored in its own try block, so one bad value cannot stop the others.
        // A stored 1 means checked; anything else, including the default 0, means unchecked.
        try
        {
            detailedKeyCheckbox.setSelected((prefs.getIntSetting("gui.graph_detailed_key", 0) == 1 ));
        }
        catch (Exception e)
        {

        }

        try
        {
            use3dGraphs.setSelected((prefs.getIntSetting("gui.graph_dimension", 0) ==  1));
        }
        catch (Exception e)
        {

        }

        try
        {
            // An index out of range makes setSelectedIndex throw, and the old selection stays. The
            // item listener is registered before this method runs, so a change here already calls
            // setSettingsType through itemStateChanged.
            graphTypeChoice.setSelectedIndex(prefs.getIntSetting("gui.graph_type", 0));
        }
        catch(Exception e)
        {

        }

        try
        {
            lineOrPieChoice.setSelectedIndex(prefs.getIntSetting("gui.graph_style", 0));
        }
        catch(Exception e)
        {

        }

        try
        {
            groupByChoice.setSelectedIndex(prefs.getIntSetting("gui.graph_group", 0));
        }
        catch(Exception e)
        {

        }

        // restore the topN settings
        ((TopAccountsSettingsPanel)settingsPanels[0]).restoreSettings(prefs);
        ((TopIncomesSettingsPanel)settingsPanels[1]).restoreSettings(prefs);
    }

    /**
   *  Saves the settings for the next session.
   */
    private void saveSettings()
    {
        // Booleans are written as "1" or "0", matching the "== 1" test in restoreStickySettings.
        prefs.setSetting("gui.graph_dimension", use3dGraphs.isSelected() ?
                                                "1" : "0");
        prefs.setSetting("gui.graph_detailed_key", detailedKeyCheckbox.isSelected() ?
                                                   "1" : "0");

        // 1) graph type
        prefs.setSetting("gui.graph_type", graphTypeChoice.getSelectedIndex());

        // 2) start date / end date
        prefs.setSetting("gui.graph_start_date", startDateField.getDate().getTime());
        // Dates are stored as millisecond counts and read back with getLongSetting.
        prefs.setSetting("gui.graph_end_date", "" + endDateField.getDate().getTime());

        // 3) type
        prefs.setSetting("gui.graph_type", graphTypeChoice.getSelectedIndex());

        // 4) line / bar
        prefs.setSetting("gui.graph_style", lineOrPieChoice.getSelectedIndex());

        // 5) grouping - daily, weekly, monthly, yearly
        prefs.setSetting("gui.graph_group", groupByChoice.getSelectedIndex());

        // 6) account
        try
        {
            // With no account selected, getSelectedAccount gives null. The exception is swallowed,
            // and the previously stored account id is kept.
            prefs.setSetting("gui.graph_selected_acct", "" + accountChoice.getSelectedAccount().getAccountNum());
        }
        catch (Exception e)
        {

        }

        ((TopAccountsSettingsPanel)settingsPanels[0]).saveSettings(prefs);
        ((TopIncomesSettingsPanel)settingsPanels[1]).saveSettings(prefs);
    }

    //------------------------ AccountInfoListener methods ---------------
    public void accountInfoUpdated(Object obj)
    {
        // Any change to account data redraws the graph from the current settings.
        rebuildGraph();
    }

    private void finishUp()
    {
        // Called both from the Done button and from a window closing event.
        parentPanel.grapherIsDone(this);
    }

    /**
     * Swaps the settings panel for the selected graph type into settingsPanel. The panel's grid
     * position was already set with gb.setConstraints in the constructor, so a plain add places it
     * correctly.
     */
    private void setSettingsType()
    {
        int type = graphTypeChoice.getSelectedIndex();
        if( currentSettingsPanel != null)
        {
            settingsPanel.remove(currentSettingsPanel);

        }
        // Type 3 is the account balance graph. Its builder ignores grouping and renderGraphs draws
        // it as one line graph, so the style is forced to line and both choices are disabled until
        // another type is picked.
        if( type == 3 )
        {
            lineOrPieChoice.setSelectedIndex(0);
            lineOrPieChoice.setEnabled(false);
            groupByChoice.setEnabled(false);
        }
        else
        {
            lineOrPieChoice.setEnabled(true);
            groupByChoice.setEnabled(true);
        }
        currentSettingsPanel = settingsPanels[type];
        settingsPanel.add(currentSettingsPanel);
        // validate lays out the window again so the newly added panel appears.
        validate();
    }

    /**
     * Asks for a file name, draws header and graphs into an off-screen image the size of
     * graphPanel plus the header, and writes that image with GIFEncoder.
     */
    private void saveGraph()
    {
        FileDialog filedlg = new FileDialog(this, moneydanceGUI.getResources().getString("choose_graph_file_title"), FileDialog.SAVE);
        filedlg.setVisible(true);
        String outFile = filedlg.getFile();
        String dirname = filedlg.getDirectory();
        // Both values are null when the dialog is cancelled, so nothing is written.
        if (outFile == null || dirname == null)
        {
            return;
        }
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try
        {
            File fd = new File(dirname + outFile);

            Dimension d1 = graphPanel.getSize();
            // The image is hdrHeight taller than the visible graphs; for example, a 650 by 400
            // graphPanel gives a 650 by 450 image.
            Image image = createImage(d1.width, d1.height + hdrHeight);

            renderGraphs(image.getGraphics(), d1.width, d1.height + hdrHeight);
            GIFEncoder gm = new GIFEncoder(image);
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(fd));
            try
            {
                gm.Write(out);
            }
            finally
            {
                // The stream is closed even if encoding fails; the exception still reaches the
                // catch below.
                out.close();
            }
        }
        catch (Exception e)
        {
            moneydanceGUI.showErrorMessage(moneydanceGUI.getResources().getString("save_graph_err") + e);
        }
        // The cursor is reset through a later event whether or not the save worked.
        SwingUtilities.invokeLater(new Runnable()
           {
           public void run()
             {
             GraphTool.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
             }
           });
    }

    /**
   * This method will print the graph and the legend to the provided
   * printer.
   */
    private void printGraph()
    {
        // getPrintJob returns null when the user cancels the print dialog.
        PrintJob job = getToolkit().getPrintJob(this, moneydanceGUI.getResources().getString("print_graph_title"), null);
        if (job == null)
        {
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try
        {
            Graphics pg = job.getGraphics();
            if (pg != null)
            {
                // insets
                Dimension d1 = job.getPageDimension();
                // Leaves a 20-pixel margin on every side; for example, a 600 by 800 page gives a
                // 560 by 760 drawing area at offset 20,20.
                Graphics inner = pg.create(20, 20, d1.width - 40, d1.height - 40);
                renderGraphs(inner, d1.width - 40, d1.height - 40);
                inner.dispose();
                pg.dispose();
            }
            // Ends the job even when no page graphics were returned.
            job.end();
        }
        catch (Exception e)
        {
            moneydanceGUI.showErrorMessage(moneydanceGUI.getResources().getString("save_graph_err") + e);
        }
        SwingUtilities.invokeLater(new Runnable()
           {
           public void run()
             {
             GraphTool.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
             }
           });
    }

    /**
     * Draws a two-line header followed by the graphs into any Graphics of the given size. Both
     * saveGraph and printGraph call it, so the two outputs share one layout.
     */
    private void renderGraphs(Graphics pg, int width, int height)
    {
        try
        {
            int type = graphTypeChoice.getSelectedIndex();

            // draw the header
            pg.setColor(Color.white);
            pg.fillRect(0, 0, width, hdrHeight);

            pg.setColor(Color.black);
            FontMetrics fm = pg.getFontMetrics();

            // left margin and text baseline of the first header line
            int theta = 5;
            // Centres text vertically in the first 25-pixel line. For example, with ascent 12 and
            // descent 3: 12 + (3 + 12) / 2 - 3 = 16.
            int y = lineHeight / 2 + (fm.getMaxDescent() + fm.getMaxAscent()) / 2 - fm.getMaxDescent();

            // paint the chart type
            String text = "" + graphTypeChoice.getSelectedItem();
            pg.drawString(text, theta, y);
            // theta is the running x position; each drawn item moves it right by its width plus a
            // 5-pixel gap.
            theta += fm.stringWidth(text) + 5;

            //  draw the color<->account box
            pg.setColor(Color.gray);
            // A gray dot 11 pixels across (lineHeight - 14), inset 7 pixels, separates the chart
            // name from the account name.
            pg.fillOval(theta + 7, 7, lineHeight - 14, lineHeight - 14);
            theta += lineHeight + 5;

            // the account name
            pg.setColor(Color.black);
            Account account = accountChoice.getSelectedAccount();
            String accountName = account == null ? null : account.getFullAccountName();
            pg.drawString(accountName, theta, y);

            theta += fm.stringWidth(accountName) + 5;

            // now on the next line, draw the date range
            theta = 5;
            // The second header line's baseline is one lineHeight lower than the first.
            y += lineHeight;
            String daterange = startDateField.getText().trim() + "  -  " + endDateField.getText().trim();
            pg.drawString(daterange, theta, y);
            theta += fm.stringWidth(daterange) + 5;

            // The grouping label appears only for types that use grouping; the balance graph (type
            // 3) does not.
            if( type != 3 )
            {
                // grouping - daily, weekly, monthly, yearly
                pg.setColor(Color.gray);
                pg.fillOval(theta + 7, lineHeight + 7, lineHeight - 14, lineHeight - 14);
                theta += lineHeight + 5;

                pg.setColor(Color.black);
                String grouping = "" + groupByChoice.getSelectedItem();
                pg.drawString(grouping, theta, y);
                theta += fm.stringWidth(grouping) + 5;
            }

            // Area left for graphs below the header; for example, a total height of 450 gives 400.
            int graphheight = height - hdrHeight;

            if( type != 3 )
            {
                // pie chart top left, key top right, line graph below
                pieGraph.drawGraph( pg.create(0, hdrHeight,  graphheight/2, graphheight/2), graphheight/2, graphheight/2, true);

                key.drawKey(pg.create(graphheight/2, hdrHeight,  width-graphheight/2, graphheight/2),
                            width-graphheight/2, graphheight/2);
                // the line or the bar graph, as the style choice shows it
                GraphPanel graph = lineOrPieChoice.getSelectedIndex() == 0 ? (GraphPanel) lineGraph : barGraph;
                graph.drawGraph(pg.create(0, graphheight/2+hdrHeight,  width, graphheight/2), width, graphheight/2, true);
            }
            else
            {
                Dimension size2 = lineGraph.getSize();
                // The balance graph takes the whole area below the header.
                lineGraph.drawGraph(pg.create(0, hdrHeight,  width, graphheight), width, graphheight, true);
            }
        }
        catch (Exception e)
        {
            // Errors are reported with the save error text, even when printing.
            moneydanceGUI.showErrorMessage(moneydanceGUI.getResources().getString("save_graph_err") + e);
        }
    }

    /**
     * Rebuilds the data and the panels from the current settings. Steps run in this order: build
     * data, lay out graphPanel again, clear the old data sets, add the new ones with shared
     * colors, choose line or bar, then render.
     */
    private void rebuildGraph()
    {
        // find out what type of graph we want
        int type = graphTypeChoice.getSelectedIndex();

        // now select the correct set of data.
        DataSetGroup[] data = null;

        // Graph type index 0 to 3 follows the order of the items added to graphTypeChoice in the
        // constructor.
        if (type == 0)
        {
            data = rebuildTopExpenseGraph();
        }
        else if (type == 1)
        {
            data = rebuildTopIncomeGraph();
        }
        else if (type == 2)
        {
            data = rebuildIncomeExpenseGraph();
        }
        else if (type == 3)
        {
            data = rebuildAccountBalanceGraph();
        }

        // graphPanel is hidden while its children are replaced and shown again after revalidate.
        graphPanel.setVisible(false);
        graphPanel.removeAll();
        if(type != 3 )
        {
            // Two equal rows (pie and key above, line or bar below) for every type except the
            // balance graph, which fills the whole panel.
            graphPanel.setLayout(new GridLayout(2, 1));
            graphPanel.add(topGraphPanel);
            graphPanel.add(bottomGraphPanel);
        }
        else
        {
            graphPanel.setLayout(new BorderLayout());
            graphPanel.add(bottomGraphPanel, "Center");
        }

        // All three graphs and the key are cleared, even though only one of line or bar gets data,
        // so the unused one holds no old data sets.
        barGraph.removeAllDataSets();
        lineGraph.removeAllDataSets();
        pieGraph.removeAllDataSets();
        key.removeAllKeyItems();

        // figure out which graph to draw the data on
        int groupIndex = groupByChoice.getSelectedIndex();
        int lineOrPieIndex = lineOrPieChoice.getSelectedIndex();

        // the first choice is the line graph, the second the bar graph
        boolean isLineGraph = (lineOrPieIndex == 0);

        if (data != null)
        {
            ColorEnumerator enum1 = new ColorEnumerator();
            Color color = null;

            // calculate the total of the sum for the pie charts
            long totalOfAllPieCharts = 0;
            // Sums every pie value across all groups first, so that each group's share can be
            // given as a percentage of the whole.
            for (int i = 0; i < data.length; i++)
            {
                if (data[i].pieDataSet == null)
                    continue;
                DataSet pie = data[i].pieDataSet;
                for (int j = 0; j < pie.yvalues.length; j++)
                    totalOfAllPieCharts += pie.yvalues[j].longValue();
            }

            for (int i = 0; i < data.length; i++)
            {
                // do the line graph
                color = enum1.nextColor();
                // 3D is assumed when the checkbox does not exist.
                boolean is3D = use3dGraphs == null ? true : use3dGraphs.isSelected();
                if (isLineGraph)
                {
                    lineGraph.setThreeD(is3D);
                    lineGraph.addDataSetGraph(data[i].lineDataSet, color);
                }
                else
                {
                    barGraph.setThreeD(is3D);
                    barGraph.addDataSetGraph(data[i].lineDataSet, color);
                }

                // do the pie chart
                if (data[i].pieDataSet != null)
                {
                    pieGraph.setThreeD(is3D);
                    pieGraph.addDataSetGraph(data[i].pieDataSet, color);
                }

                // fixup the pieDataSet description
                if (data[i].pieDataSet != null)
                {
                    DataSet pie = data[i].pieDataSet;

                    if (pie != null)
                    {
                        String[] d = data[i].pieDataSet.getDescription();
                        // calculate the current sum
                        long sum = 0;
                        for (int j = 0; j < pie.yvalues.length; j++)
                            sum += pie.yvalues[j].longValue();

                        // The pie description gets two entries added: the group's share of the
                        // total pie and its formatted sum. For example, pie sums of 300 and 100
                        // give 75% and 25%.
                        String[] desc = new String[d.length + 2];

                        for (int j = 0; j < d.length; j++)
                            desc[j] = d[j];
                        desc[desc.length - 2] = StringUtils.formatPercentage((float)sum / (float)totalOfAllPieCharts, dec) + " % ";
                        desc[desc.length - 1] = DataSet.formatValue(new Long(sum), pie.getYType());

                        pie.setDescription(desc);
                    }
                }

                String s = "";
                // The plain key shows only the first description entry, the group name. The
                // detailed key joins every line and pie description entry, one per line.
                if (!detailedKeyCheckbox.isSelected())
                {
                    s = data[i].lineDataSet.getDescription()[0];
                }
                else
                {
                    StringBuffer sb = new StringBuffer();
                    String[] description = data[i].lineDataSet.getDescription();
                    for (int j = 0; description != null && j < description.length; j++)
                    {
                        sb.append('\n');
                        sb.append(description[j]);
                    }
                    if (data[i].pieDataSet != null)
                    {
                        description = data[i].pieDataSet.getDescription();
                        for (int j = 0; description != null && j < description.length; j++)
                        {
                            sb.append('\n');
                            sb.append(description[j]);
                        }
                    }
                    // trim removes the newline placed before the first entry.
                    s = sb.toString().trim();
                }

                key.addKeyItem(new KeyItem(s, data[i].lineDataSet, color));
            }
        }

        // do some additional line graph setup
        bottomGraphPanel.removeAll();
        // The bottom panel gets either the line graph or the bar graph; the other is not shown.
        if (isLineGraph)
        {
            bottomGraphPanel.add(lineGraph);
        }
        else
        {
            // bar chart
            if (groupIndex == 0)
            { // daily
                barGraph.setInterval(-1);
            }
            else if (groupIndex == 1)
            { // weekly
                barGraph.setInterval(-2);
            }
            else if (groupIndex == 2)
            { // monthly
                barGraph.setInterval(-3);
            }
            else
            { // yearly
                barGraph.setInterval(-4);
            }
            bottomGraphPanel.add(barGraph);
        }

        // revalidate the graphPanel for positioning
        graphPanel.revalidate();
        graphPanel.setVisible(true);

        // now calc the graph
        if (isLineGraph)
        {
            lineGraph.renderGraph();
        }
        else
        {
            barGraph.renderGraph();
        }
        pieGraph.renderGraph();
        key.renderKey();
        validate();
    }

    /**
     * Turns one group's transactions into two DataSets: one point per day, week, month or year for
     * the line or bar graph, and a single total for the pie. The sign of each amount is flipped
     * when isExpense is set. It also sets the static DataSet formatting values, so these affect
     * every DataSet formatted afterwards.
     */
    private DataSetGroup txn2DataSet(Vector txnsUnsorted, Account account, Account otherAccount, boolean isExpense)
    {
        int accountNum = account.getAccountNum();
        CurrencyType ct = account.getRootAccount().getCurrencyTable().getCurrencyType(account.getCurrencyType());
        DataSet.setCurrencyNumDecimalPlaces(ct.getDecimalPlaces());
        DataSet.setDecimalChar(dec);
        DataSet.setCommaChar(commaChar);
        // The label is the other account's full name, or the income or expenses text when there is
        // no other account, as for the income-against-expenses graph.
        String selectedCatName = (otherAccount != null ? otherAccount.getFullAccountName() : !isExpense ? moneydanceGUI.getResources().getString("graph_income") : moneydanceGUI.getResources().getString("graph_expenses"));
        // one value holding the total of all transactions, used for the pie chart
        DataSet singleSet = new DataSet(selectedCatName, 1, 1, 2);
        singleSet.yvalues[0] = new Long(0);

        int groupIndex = groupByChoice.getSelectedIndex();

        DateValuePair previousPair = null;

        // the summed date/value pairs, one per group
        Vector txns = new Vector();

        // first, lets sort the transactions
        AccountUtil.sortTransactions(txnsUnsorted, 7, accountNum, rootAccount);

        Calendar calendar = Calendar.getInstance();

        for (int i = 0; i < txnsUnsorted.size(); i++)
        {
            boolean startNewDate = false;

            Transaction txn = (Transaction)txnsUnsorted.elementAt(i);
            long date = txn.getDate();

            calendar.setTime(new Date(txn.getDate()));

            // truncate to 02:00 of the transaction's day
            calendar.set(Calendar.DST_OFFSET, calendar.getMinimum(Calendar.DST_OFFSET));
            // Every transaction time is moved to 02:00 on its own day before grouping.
            calendar.set(Calendar.HOUR_OF_DAY, calendar.getMinimum(Calendar.HOUR_OF_DAY) + 2);
            calendar.set(Calendar.MINUTE, calendar.getMinimum(Calendar.MINUTE));
            calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND));
            calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND));

            if (groupIndex == 0)
            { // daily
            }
            else if (groupIndex == 1)
            { // weekly
                // Weekly: steps back one day at a time to the calendar's first day of the week.
                while (calendar.get(Calendar.DAY_OF_WEEK) != calendar.getMinimum(Calendar.DAY_OF_WEEK))
                {
                    calendar.add(Calendar.DAY_OF_WEEK, -1);
                }
            }
            else if (groupIndex == 2)
            { // monthly
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getMinimum(Calendar.DAY_OF_MONTH));
            }
            else if (groupIndex == 3)
            { // yearly
                calendar.set(Calendar.DAY_OF_YEAR, calendar.getMinimum(Calendar.DAY_OF_YEAR));
            }

            // Sets the hour to 02:00 again after the day was moved back, so every date in a group
            // maps to the same time.
            calendar.set(Calendar.HOUR_OF_DAY, calendar.getMinimum(Calendar.HOUR_OF_DAY) + 2);

            long cal2InMillis = calendar.getTime().getTime();
            // A transaction joins the previous group when the two group starts are within one hour
            // of each other. For example, with monthly grouping, March 3 and March 20 both map to
            // March 1 02:00 and are summed together.
            if (!startNewDate && previousPair != null && (cal2InMillis - previousPair.date >= -1 * 1000 * 60 * 60 && cal2InMillis - previousPair.date <= 1000 * 60 * 60))
            { // they are in the same group, within an hour of each other
                previousPair.value += txn.getAmount(accountNum) * ((isExpense ? -1 : 1));
            }
            else
            {
                if (previousPair != null)
                {
                    // A group is stored only when the next group starts, so the last group is
                    // added after the loop.
                    txns.addElement(previousPair);
                }

                // this is a new vector spot
                previousPair = new DateValuePair(calendar.getTime().getTime(), txn.getAmount(accountNum) * ((isExpense ? -1 : 1)));
            }
        }

        if (previousPair != null)
        {
            txns.addElement(previousPair);
        }

        // now we have the date, money pairs, so lets make a dataset
        DataSet dataPerDate = new DataSet(selectedCatName, txns.size(), 1, 2);

        long maxValue = 0;
        long minValue = 0;
        long sum = 0;
        long[] values = new long[txns.size()];

        // Min and max start from the first group, so an all-negative series still reports its true
        // maximum.
        for (int k = 0; k < txns.size(); k++)
        { // set the data for the date/money pairs
            DateValuePair pair1 = (DateValuePair)txns.elementAt(k);
            if (k == 0)
            {
                maxValue = pair1.value;
                minValue = pair1.value;
            }
            else
            {
                if (pair1.value > maxValue)
                    maxValue = pair1.value;
                if (pair1.value < minValue)
                    minValue = pair1.value;
            }
            values[k] = pair1.value;
            sum += pair1.value;

            dataPerDate.xvalues[k] = new Long(pair1.date);
            dataPerDate.yvalues[k] = new Long(pair1.value);

            singleSet.xvalues[0] = new Long(0);
            // The pie total grows by every group's sum; its x value is always 0.
            singleSet.yvalues[0] = new Long(singleSet.yvalues[0].longValue() + pair1.value);
        }

        // we need to sort the values so we can compute the median
        Misc.sort(values);

        // With at least one group, the line description lists name, max, min, rounded average and
        // median. The median is values[n / 2] after sorting; for example, 10, 20, 30, 40 gives 30.
        // With no transactions there is only the name.
        if (values.length > 0)
        { // we did some stats
            int fracDigits = ct.getDecimalPlaces();

            singleSet.setDescription(new String[]
                                     {selectedCatName, });
            dataPerDate.setDescription(new String[]
                                       {selectedCatName, moneydanceGUI.getResources().getString("graph_max") + StringUtils.formatCurrency(maxValue,
                                       true, dec, commaChar, fracDigits), moneydanceGUI.getResources().getString("graph_min") + StringUtils.formatCurrency(minValue, true, dec, commaChar, fracDigits), moneydanceGUI.getResources().getString("graph_avg") + StringUtils.formatCurrency(Math.round((double)
                                       sum / (double)values.length), true, dec, commaChar, fracDigits), moneydanceGUI.getResources().getString("graph_med") + StringUtils
                                       .formatCurrency(values[values.length / 2], true, dec, commaChar, fracDigits), });

        }
        else
        { // just add the title
            singleSet.setDescription(new String[]
                                     {selectedCatName});
            dataPerDate.setDescription(new String[]
                                       {selectedCatName});

        }
        return new DataSetGroup(dataPerDate, singleSet);
    }

    /**
     * Builds one DataSet from daily closing balances, with the same statistics as txn2DataSet.
     * There is no pie set, so rebuildGraph adds no pie slice and no pie description for it.
     */
    private DataSetGroup balance2DataSet(Vector balances, Account account, boolean invert)
    {
        CurrencyType ct = account.getRootAccount().getCurrencyTable().getCurrencyType(account.getCurrencyType());
        DataSet.setCurrencyNumDecimalPlaces(ct.getDecimalPlaces());
        DataSet.setDecimalChar(dec);
        DataSet.setCommaChar(commaChar);
        String selectedCatName = account.getFullAccountName();

        DataSet singleSet = new DataSet(selectedCatName, balances.size(), 1, 2);

        long maxValue = 0;
        long minValue = 0;
        long sum = 0;
        long[] values = new long[balances.size()];

        for (int k = 0; k < balances.size(); k++)
        { // set the data for the date/money pairs
            DateBalance pair1 = (DateBalance)balances.elementAt(k);

            // With invert set, each balance is negated before it is plotted and measured.
            long b = (invert ? pair1.balance * -1 : pair1.balance);
            if (k == 0)
            {
                maxValue = b;
                minValue = b;
            }
            else
            {
                if (b > maxValue)
                    maxValue = b;
                if (b < minValue)
                    minValue = b;
            }
            values[k] = b;
            sum += b;

            singleSet.xvalues[k] = new Long(pair1.date);
            singleSet.yvalues[k] = new Long(b);
        }

        // we need to sort the values so we can compute the median
        Misc.sort(values);

        // The median is the middle element after sorting, as in txn2DataSet.
        if (values.length > 0)
        { // we did some stats
            int fracDigits = ct.getDecimalPlaces();
            singleSet.setDescription(new String[]
                                     {selectedCatName, moneydanceGUI.getResources().getString("graph_max") + StringUtils.formatCurrency(maxValue, true, dec, commaChar, fracDigits), moneydanceGUI.getResources().getString("graph_min") + StringUtils.formatCurrency(minValue,
                                     true, dec, commaChar, fracDigits), moneydanceGUI.getResources().getString("graph_avg") + StringUtils.formatCurrency(Math.round((
                                     double)
                                     sum / (double)values.length), true, dec, commaChar, fracDigits), moneydanceGUI.getResources().getString("graph_med") + StringUtils.formatCurrency(
                                     values[values.length / 2], true, dec, commaChar,
                                     fracDigits), });

        }
        else
        { // just add the title
            singleSet.setDescription(new String[]
                                     {selectedCatName});
        }
        return new DataSetGroup(singleSet, null);
    }

    /**
     * Sums the selected account's transactions in the date range by the other account (split by
     * split for split bank transactions). It then keeps up to topN accounts with the most negative
     * totals and builds one DataSetGroup per kept account.
     */
    private DataSetGroup[] rebuildTopExpenseGraph()
    {
        Vector v = new Vector();

        Account account = accountChoice.getSelectedAccount();
        if (account == null)
        {
            return null;
        }
        int accountNum = account.getAccountNum();
        // topN comes from the first settings panel's combo, whose items must be Integers.
        int topN = ((Integer)((TopAccountsSettingsPanel)settingsPanels[0]).topNumChoice.getSelectedItem()).intValue();

        long start = this.startDateField.getDate().getTime();
        long end = this.endDateField.getDate().getTime();

        // totals and transactions per account
        Hashtable dataForSpecifiedAccount = new Hashtable();

        Enumeration txns = rootAccount.getTransactionSet().getAllTransactions();
        while (txns.hasMoreElements())
        {
            Transaction txn = (Transaction)txns.nextElement();

            // ignore transactions for other accounts
            if (!account.containsTransaction(txn, false, true))
                continue;

            long date = txn.getDate();
            // Both ends of the date range are included.
            if (date < start || date > end)
            {
                continue;
            }

            // transactions of type BankTransaction should be broken out
            // by splits and categorized by split entries
            if (txn.getClass() == BankTransaction.class && ((BankTransaction)txn).getSplitCount() > 0)
            {
                BankTransaction btxn = (BankTransaction)txn;

                for (int i = 0; i < btxn.getSplitCount(); i++)
                {
                    Transaction txn1 = btxn.getSplit(i);

                    Integer key1 = new Integer(txn1.getSourceAccountId());
                    AccountData values1 = (AccountData)dataForSpecifiedAccount.get(key1);
                    if (values1 == null)
                    {
                        values1 = new AccountData();
                        values1.accountID = txn1.getSourceAccountId();
                        values1.total = txn1.getAmount();
                        values1.transactions.addElement(txn1);
                        dataForSpecifiedAccount.put(key1, values1);
                    }
                    else
                    {
                        values1.total += txn1.getAmount();
                        values1.transactions.addElement(txn1);
                    }
                }
            }
            else
            { // not split, so just do a single addition
                Integer key1 = new Integer(txn.getAccountId(accountNum));
                AccountData values1 = (AccountData)dataForSpecifiedAccount.get(key1);
                if (values1 == null)
                {
                    values1 = new AccountData();
                    values1.accountID = txn.getAccountId(accountNum);
                    values1.total = txn.getAmount(accountNum);
                    values1.transactions.addElement(txn);
                    dataForSpecifiedAccount.put(key1, values1);

                }
                else
                {
                    values1.total += txn.getAmount(accountNum);
                    values1.transactions.addElement(txn);
                }
            }
        }

        // let's hang on to the top-n accounts
        Vector asel = new Vector();
        // Each pass scans every remaining total and removes the smallest one. For example, totals
        // -500, -200 and +50 with topN 5 keep -500, then -200, then stop, because +50 is not
        // negative.
        for (int index = 0; index < topN && dataForSpecifiedAccount.size() > 0; index++)
        {

            Enumeration enums = dataForSpecifiedAccount.elements();
            long largestAmount = 0;
            AccountData largestAmountAcct = null;
            boolean first = true;

            // loop over all elements and find the account with the
            // largest expense total
            while (enums.hasMoreElements())
            {
                AccountData values1 = (AccountData)enums.nextElement();
                if (first)
                {
                    largestAmount = values1.total;
                    largestAmountAcct = values1;
                    first = false;
                }
                else
                {
                    if (values1.total < largestAmount)
                    { // found a bigger one
                        largestAmount = values1.total;
                        largestAmountAcct = values1;
                    }
                }
            }

            // A total of zero or more ends the selection, so only net expense accounts are shown.
            if (largestAmount < 0)
            { // add this one

                asel.addElement(largestAmountAcct);
                dataForSpecifiedAccount.remove(new Integer(largestAmountAcct.accountID));

            }
            else
            {
                break;
            }
        }

        // this is for the top-n array
        DataSetGroup[] datasets = new DataSetGroup[asel.size()];

        for (int i = 0; i < asel.size(); i++)
        {
            AccountData vec = (AccountData)asel.elementAt(i);
            // create a data set for this category, for all of these transactions
            Account a = rootAccount.getAccountById(vec.accountID);
            // Each chart uses the selected account for amounts and currency and the chosen account
            // for its label; isExpense flips the sign so expenses are plotted as positive values.
            datasets[i] = txn2DataSet(vec.transactions, account, a, true);
        }
        return datasets;
    }

    /**
     * Same scan as rebuildTopExpenseGraph, but it keeps the largest positive totals and builds the
     * data sets without flipping the sign.
     */
    private DataSetGroup[] rebuildTopIncomeGraph()
    {
        Vector v = new Vector();

        Account account = accountChoice.getSelectedAccount();
        if (account == null)
        {
            return null;
        }
        int accountNum = account.getAccountNum();

        // topN comes from the second settings panel's combo.
        int topN = ((Integer)((TopIncomesSettingsPanel)settingsPanels[1]).topNumChoice.getSelectedItem()).intValue();
        long start = this.startDateField.getDate().getTime();
        long end = this.endDateField.getDate().getTime();

        // totals and transactions per account
        Hashtable dataForSpecifiedAccount = new Hashtable();

        Enumeration txns = rootAccount.getTransactionSet().getAllTransactions();
        while (txns.hasMoreElements())
        {
            Transaction txn = (Transaction)txns.nextElement();

            // ignore transactions for other accounts
            if (!account.containsTransaction(txn, false, true))
                continue;

            long date = txn.getDate();
            if (date < start || date > end)
            {
                continue;
            }

            // transactions of type BankTransaction should be broken out
            // by splits and categorized by split entries
            if (txn.getClass() == BankTransaction.class && ((BankTransaction)txn).getSplitCount() > 0)
            {
                BankTransaction btxn = (BankTransaction)txn;

                for (int i = 0; i < btxn.getSplitCount(); i++)
                {
                    Transaction txn1 = btxn.getSplit(i);

                    Integer key1 = new Integer(txn1.getSourceAccountId());
                    AccountData values1 = (AccountData)dataForSpecifiedAccount.get(key1);
                    if (values1 == null)
                    {
                        values1 = new AccountData();
                        values1.accountID = txn1.getSourceAccountId();
                        values1.total = txn1.getAmount();
                        values1.transactions.addElement(txn1);
                        dataForSpecifiedAccount.put(key1, values1);
                    }
                    else
                    {
                        values1.total += txn1.getAmount();
                        values1.transactions.addElement(txn1);
                    }
                }
            }
            else
            { // not split, so just do a single addition
                Integer key1 = new Integer(txn.getAccountId(accountNum));
                AccountData values1 = (AccountData)dataForSpecifiedAccount.get(key1);
                if (values1 == null)
                {
                    values1 = new AccountData();
                    values1.accountID = txn.getAccountId(accountNum);
                    values1.total = txn.getAmount(accountNum);
                    values1.transactions.addElement(txn);
                    dataForSpecifiedAccount.put(key1, values1);

                }
                else
                {
                    values1.total += txn.getAmount(accountNum);
                    values1.transactions.addElement(txn);
                }
            }
        }

        // let's hang on to the top-n accounts
        Vector asel = new Vector();
        for (int index = 0; index < topN && dataForSpecifiedAccount.size() > 0; index++)
        {

            Enumeration enums = dataForSpecifiedAccount.elements();
            long largestAmount = 0;
            AccountData largestAmountAcct = null;
            boolean first = true;

            // loop over all elements and find the account with the
            // largest income total
            while (enums.hasMoreElements())
            {
                AccountData values1 = (AccountData)enums.nextElement();
                if (first)
                {
                    largestAmount = values1.total;
                    largestAmountAcct = values1;
                    first = false;
                }
                else
                {
                    // Strictly greater than, so on a tie the first total met in the hashtable's
                    // order is kept.
                    if (values1.total > largestAmount)
                    { // found a bigger one
                        largestAmount = values1.total;
                        largestAmountAcct = values1;
                    }
                }
            }

            // Stops at the first total of zero or less, so only accounts with net income are
            // shown.
            if (largestAmount > 0)
            { // add this one

                asel.addElement(largestAmountAcct);
                dataForSpecifiedAccount.remove(new Integer(largestAmountAcct.accountID));

            }
            else
            {
                break;
            }
        }

        // this is for the top-n array
        DataSetGroup[] datasets = new DataSetGroup[asel.size()];

        for (int i = 0; i < asel.size(); i++)
        {
            AccountData vec = (AccountData)asel.elementAt(i);
            // create a data set for this category, for all of these transactions
            Account a = rootAccount.getAccountById(vec.accountID);
            datasets[i] = txn2DataSet(vec.transactions, account, a, false);
        }
        return datasets;
    }

    /**
     * Splits the selected account's transactions in the date range by the sign of each amount: key
     * -1 for positive amounts (income) and key -2 for zero or negative amounts (expenses). It
     * returns one DataSetGroup for each, income first.
     */
    private DataSetGroup[] rebuildIncomeExpenseGraph()
    {
        Account account = accountChoice.getSelectedAccount();
        if (account == null)
        {
            return null;
        }
        int accountNum = account.getAccountNum();

        long start = this.startDateField.getDate().getTime();
        long end = this.endDateField.getDate().getTime();

        // totals and transactions keyed by -1 (income) and -2 (expenses)
        Hashtable dataForSpecifiedAccount = new Hashtable();

        Enumeration txns = rootAccount.getTransactionSet().getAllTransactions();
        while (txns.hasMoreElements())
        {
            Transaction txn = (Transaction)txns.nextElement();

            // ignore transactions for other accounts
            if (!account.containsTransaction(txn, false, true))
                continue;

            long date = txn.getDate();
            if (date < start || date > end)
            {
                continue;
            }

            // transactions of type BankTransaction should be broken out
            // by splits and categorized by split entries
            if (txn.getClass() == BankTransaction.class && ((BankTransaction)txn).getSplitCount() > 0)
            {
                BankTransaction btxn = (BankTransaction)txn;

                for (int i = 0; i < btxn.getSplitCount(); i++)
                {
                    Transaction txn1 = btxn.getSplit(i);

                    // A split with an amount of exactly zero counts as an expense.
                    Integer key1 = new Integer(txn1.getAmount() > 0 ? -1 : -2);
                    AccountData values1 = (AccountData)dataForSpecifiedAccount.get(key1);
                    if (values1 == null)
                    {
                        values1 = new AccountData();
                        values1.accountID = key1.intValue();
                        values1.total = txn1.getAmount();
                        values1.transactions.addElement(txn1);
                        dataForSpecifiedAccount.put(key1, values1);
                    }
                    else
                    {
                        values1.total += txn1.getAmount();
                        values1.transactions.addElement(txn1);
                    }
                }
            }
            else
            { // not split, so just do a single addition
                Integer key1 = new Integer(txn.getAmount(accountNum) > 0 ? -1 : -2);
                AccountData values1 = (AccountData)dataForSpecifiedAccount.get(key1);
                if (values1 == null)
                {
                    values1 = new AccountData();
                    values1.accountID = key1.intValue();
                    values1.total = txn.getAmount(accountNum);
                    values1.transactions.addElement(txn);
                    dataForSpecifiedAccount.put(key1, values1);

                }
                else
                {
                    values1.total += txn.getAmount(accountNum);
                    values1.transactions.addElement(txn);
                }
            }
        }

        DataSetGroup[] ret = new DataSetGroup[2];

        // A side with no transactions gets an empty AccountData, so both groups always exist;
        // txn2DataSet then gives a description that is only the name.
        AccountData values1 = (AccountData)dataForSpecifiedAccount.get(new Integer(-1));
        if (values1 == null)
        {
            values1 = new AccountData();
            values1.accountID = -1;
            values1.total = 0;
        }
        ret[0] = txn2DataSet(values1.transactions, account, null, false);
        System.err.println("calculated data: " + ret[0].lineDataSet);

        values1 = (AccountData)dataForSpecifiedAccount.get(new Integer(-2));
        if (values1 == null)
        {
            values1 = new AccountData();
            values1.accountID = -2;
            values1.total = 0;
        }
        // Only the expense side has its sign flipped.
        ret[1] = txn2DataSet(values1.transactions, account, null, true);
        System.err.println("calculated data: " + ret[1].lineDataSet);
        return ret;
    }

    /**
     * Plots the selected account's closing balance on each day in the range that has a
     * transaction. All the account's transactions are collected, not only those in range, because
     * the running balance must include every transaction before the start date.
     */
    private DataSetGroup[] rebuildAccountBalanceGraph()
    {
        Account account = accountChoice.getSelectedAccount();
        if (account == null)
        {
            return null;
        }
        int accountNum = account.getAccountNum();
        long start = this.startDateField.getDate().getTime();
        long end = this.endDateField.getDate().getTime();

        Vector allTransactionVector = new Vector();
        Enumeration txns = rootAccount.getTransactionSet().getAllTransactions();
        while (txns.hasMoreElements())
        {
            Transaction txn = (Transaction)txns.nextElement();

            // ignore transactions for other accounts
            if (!account.containsTransaction(txn, false, true))
                continue;

            allTransactionVector.addElement(txn);
        }
        // sort the transactions into date order
        AccountUtil.sortTransactions(allTransactionVector, 7, accountNum, rootAccount);

        // The running balance starts from the account's start balance and is updated for every
        // transaction, before the date filter is applied.
        long balance = account.getStartBalance();
        long nextBalance = 0;
        GregorianCalendar oldcal = new GregorianCalendar();
        GregorianCalendar newcal = new GregorianCalendar();
        Date date = new Date();
        boolean first = true;

        // oldcal starts at the epoch, so the first transaction in range counts as a new day.
        oldcal.setTime(new Date(0));

        Vector balances = new Vector();
        for (int i = 0; i < allTransactionVector.size(); i++)
        {
            Transaction txn = (Transaction)allTransactionVector.elementAt(i);

            balance += txn.getAmount(accountNum);

            // we have the list of transactions in order
            long txnDate = txn.getDate();
            if (txnDate < start || txnDate > end)
                continue;
            date.setTime(txnDate);
            newcal.setTime(date);
            // On a new day, the previous day's last balance is stored, dated at that day's last
            // transaction time. For example, with a start balance of 100 and transactions of +20
            // and -5 on one day and +10 on the next, the points are 115 and 125.
            if (newcal.get(Calendar.DAY_OF_MONTH) != oldcal.get(Calendar.DAY_OF_MONTH) || newcal.get(Calendar.MONTH) != oldcal.get(Calendar.MONTH) || newcal.get(Calendar.YEAR) != oldcal.get(Calendar.YEAR))
            { // a new day: record the closing balance of the previous one
                // Nothing is recorded yet before the first transaction in range.
                if (first)
                {
                }
                else
                {
                    balances.addElement(new DateBalance(oldcal.getTime().getTime(), nextBalance));
                }
            }
            oldcal.setTime(date);

            nextBalance = balance;
            first = false;
        }
        // The last day is stored after the loop; with no transaction in range, the list stays
        // empty.
        if (!first)
            balances.addElement(new DateBalance(oldcal.getTime().getTime(), nextBalance));
        // Income account balances are inverted before plotting.
        return new DataSetGroup[]
            {balance2DataSet(balances, account, account.getAccountType() == Account.ACCOUNT_TYPE_INCOME)};
    }


    /**
     * Only the graph type combo is registered, and a change there only swaps the settings panel;
     * the graph is redrawn when Update is pressed.
     */
    public void itemStateChanged(ItemEvent e)
    {
        if (e != null)
        {
            if (e.getSource() == this.graphTypeChoice)
            {
                setSettingsType();
            }
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == doneButton)
        {
            finishUp();
        }
        else if (e.getSource() == saveButton)
        {
            // Save and print run in a later event, after the current button event has finished.
            SwingUtilities.invokeLater(new Runnable()
               {
               public void run()
                 {
                 saveGraph();
                 }
               });

        }
        else if (e.getSource() == printButton)
        {
            SwingUtilities.invokeLater(new Runnable()
               {
               public void run()
                 {
                 printGraph();
                 }
               });
        }
        else if (e.getSource() == updateButton)
        {
            // Update redraws from the current settings.
            rebuildGraph();
        }
    }

    public void processEvent(AWTEvent event)
    {
        // Closing the window is treated like Done; the event is still passed on to the normal
        // frame handling.
        if (event.getID() == WindowEvent.WINDOW_CLOSING)
        {
            finishUp();
        }
        super.processEvent(event);
    }

    /**
     * Settings are saved before the frame is disposed, while the controls still hold their values.
     * The account popup is then told it is gone.
     */
    public void dispose()
    {
        // save settings
        saveSettings();

        super.dispose();
        accountChoice.goneAway();
    }

    /**
     * Builds the controls and layout, registers the listeners, restores the saved settings, and
     * schedules the first graph build for a later event.
     */
    public GraphTool(MoneydanceGUI moneydanceGUI, Account account, AccountPanel parentPanel)
    {
        super(moneydanceGUI.getResources().getString("graph_win_title") + ": " + account.getAccountName());

        this.moneydanceGUI = moneydanceGUI;
        this.rootAccount = account.getRootAccount();
        this.parentPanel = parentPanel;
        this.prefs = com.welvevia.apps.moneydance.controller.Main.getMainController().getPreferences();

        try
        {
            // A missing icon is logged and does not stop the window from opening.
            setIconImage(AwtUtil.loadImage("/com/welvevia/apps/moneydance/images/dollar.gif"));
        }
        catch (Exception e)
        {
            System.err.println("exception: " + e);
            e.printStackTrace(System.err);
        }
        dec = prefs.getDecimalChar();
        // A decimal ',' gives a '.' group separator; any other decimal character gives ','.
        commaChar = (dec == ',' ? '.' : ',');

        GridBagLayout gb = new GridBagLayout();

        accountChoice = new AccountPopup(moneydanceGUI, rootAccount);

        accountChoice.setShowAccountsOfType(0, false);

        // The order of these items fixes graph type indices 0 to 3, which rebuildGraph,
        // renderGraphs and setSettingsType depend on.
        graphTypeChoice = new JComboBox();
        graphTypeChoice.addItem(moneydanceGUI.getResources().getString("graph_top_expenses"));
        graphTypeChoice.addItem(moneydanceGUI.getResources().getString("graph_top_incomes"));
        graphTypeChoice.addItem(moneydanceGUI.getResources().getString("graph_income_expenses"));
        graphTypeChoice.addItem(moneydanceGUI.getResources().getString("graph_account_balance"));

        // The order of these items fixes group indices 0 to 3, used in txn2DataSet and for the bar
        // interval.
        groupByChoice = new JComboBox();
        groupByChoice.addItem(moneydanceGUI.getResources().getString("graph_groupby_day"));
        groupByChoice.addItem(moneydanceGUI.getResources().getString("graph_groupby_week"));
        groupByChoice.addItem(moneydanceGUI.getResources().getString("graph_groupby_month"));
        groupByChoice.addItem(moneydanceGUI.getResources().getString("graph_groupby_year"));

        // Five slots, but with four graph types only indices 0 to 3 are ever selected.
        settingsPanels = new JPanel[5];

        settingsPanels[0] = new TopAccountsSettingsPanel(moneydanceGUI);
        settingsPanels[1] = new TopIncomesSettingsPanel(moneydanceGUI);
        settingsPanels[2] = new JPanel();
        settingsPanels[3] = new JPanel();
        settingsPanels[4] = new JPanel();

        use3dGraphs = new JCheckBox(moneydanceGUI.getResources().getString("graph_dimension_3") + " ");
        detailedKeyCheckbox = new JCheckBox(moneydanceGUI.getResources().getString("graph_detailed_key") + " ");

        startDateField = new JDateField(Main.getMainController().getPreferences().getShortDateFormatter());
        endDateField = new JDateField(Main.getMainController().getPreferences().getShortDateFormatter());

        barGraph = new BarGraphPanel();
        lineGraph = new LineGraphPanel();
        pieGraph = new PieGraphPanel();
        key = new KeyPanel();
        // The date format is a static DataSet value, so it applies to every DataSet.
        DataSet.dateFormat = prefs.getShortDateFormatter();

        doneButton = new JButton(moneydanceGUI.getResources().getString("graph_done"));
        saveButton = new JButton(moneydanceGUI.getResources().getString("graph_save"));
        printButton = new JButton(moneydanceGUI.getResources().getString("graph_print"));
        updateButton = new JButton(moneydanceGUI.getResources().getString("graph_update"));
        lineOrPieChoice =
            new JComboBox(new String[]
                          {moneydanceGUI.getResources().getString("graph_line"),
                          moneydanceGUI.getResources().getString("graph_bar")});

        // The same GridBagLayout instance lays out settingsPanel and toppanel; it keeps
        // constraints per component.
        settingsPanel = new JPanel(gb);
        settingsPanel.setBorder(new EtchedBorder());

        JPanel toppanel = new JPanel(gb);
        JPanel middlePanel = new JPanel(new BorderLayout());
        JPanel buttonPanel = new JPanel(new GridBagLayout());

        graphPanel = new JPanel(new GridBagLayout());
        graphPanel.setBackground(Color.white);

        bottomGraphPanel = new JPanel(new GridLayout(1, 1));
        topGraphPanel = new JPanel(new GridBagLayout());

        getContentPane().add(middlePanel);

        //------------------------------- Top Panel ----------
        middlePanel.add(toppanel, BorderLayout.NORTH);

        //------------------------- Middle Pane ------------
        middlePanel.add(graphPanel, BorderLayout.CENTER);
        middlePanel.add(buttonPanel, BorderLayout.SOUTH);

        buttonPanel.add(saveButton,
                        AwtUtil.getConstraints(0, 0, 0, 0, 1, 1, false, false));
        buttonPanel.add(printButton,
                        AwtUtil.getConstraints(1, 0, 0, 0, 1, 1, false, false));
        buttonPanel.add(new JLabel(" "),
                        AwtUtil.getConstraints(2, 0, 1, 0, 1, 1, false, false));
        buttonPanel.add(doneButton,
                        AwtUtil.getConstraints(3, 0, 0, 0, 1, 1, false, false));

        toppanel.add(new JLabel(moneydanceGUI.getResources().getString("graph_type") + ": ",
                                JLabel.RIGHT),
                     AwtUtil.getConstraints(
                         0, 0, 0, 0, 1, 1, true, false));

        toppanel.add(graphTypeChoice,
                     AwtUtil.getConstraints(
                         1, 0, 1, 0, 1, 1, false, false));

        toppanel.add(new JLabel(moneydanceGUI.getResources().getString("graph_account") + ": ",
                                JLabel.RIGHT),
                     AwtUtil.getConstraints(
                         2, 0, 0, 0, 1, 1, true, false));

        toppanel.add(accountChoice,
                     AwtUtil.getConstraints(
                         3, 0, 1, 0, 1, 1, false, false));

        toppanel.add(settingsPanel,
                     AwtUtil.getConstraints(
                         0, 1, 1f, 0, 4, 1, true, false));

        bottomGraphPanel.add(lineGraph);

        use3dGraphs.setHorizontalTextPosition(JCheckBox.CENTER);
        use3dGraphs.setVerticalTextPosition(JCheckBox.BOTTOM);
        detailedKeyCheckbox.setHorizontalTextPosition(JCheckBox.CENTER);
        detailedKeyCheckbox.setVerticalTextPosition(JCheckBox.BOTTOM);

        int nextColumn = 0;
        int nextRow = 0;

        Container panel2 = new JPanel(new GridBagLayout());
        // Grid positions traced: the checkboxes at column 0 over three rows; the start label and
        // field at (1,0) and (2,0); the end label and field at (1,1) and (2,1); the style and
        // grouping choices at (3,0) and (3,1).
        settingsPanel.add(panel2, AwtUtil.getConstraints(nextColumn++, nextRow, 0, 0, 1, 3, true, false));
        panel2.add(use3dGraphs, AwtUtil.getConstraints(0, 0, 1f, 1f, 1, 1, false, true, 10));
        panel2.add(detailedKeyCheckbox, AwtUtil.getConstraints(0, 1, 1f, 1f, 1, 1, false, true, 10));

        settingsPanel.add(new JLabel(moneydanceGUI.getResources().getString("graph_begindate") + ": ",
                                     JLabel.RIGHT),
                          AwtUtil.getConstraints(nextColumn++, nextRow, 0, 0, 1, 1, true, true));
        // nextColumn-- brings the column back to 1 for the end date label on the next row.
        settingsPanel.add(startDateField, AwtUtil.getConstraints(nextColumn--, nextRow++, 1f, 0, 1, 1, true, false));
        settingsPanel.add(new JLabel(moneydanceGUI.getResources().getString("graph_enddate") + ": ", JLabel.RIGHT), AwtUtil.getConstraints(
            nextColumn++, nextRow, 0, 0, 1, 1, true, true));
        settingsPanel.add(endDateField, AwtUtil.getConstraints(nextColumn++, nextRow++, 1f, 0, 1, 1, true, false));

        nextRow = 0;

        settingsPanel.add(lineOrPieChoice,
                          AwtUtil.getConstraints(
                              nextColumn, nextRow++, 1, 0, 1, 1, true, true));
        settingsPanel.add(groupByChoice,
                          AwtUtil.getConstraints(
                              nextColumn, nextRow++, 1f, 0, 1, 1, true, false));

        nextRow = 2;
        // position the setting panels
        for (int i = 0; i < settingsPanels.length; i++)
        {
            // Constraints are set now for every settings panel, although none is added here;
            // setSettingsType later adds one without constraints at row 2, columns 1 to 3.
            gb.setConstraints(settingsPanels[i],
                              AwtUtil.getConstraints(1, nextRow, 1f, 0f, 3, 1, false, true));
        }
        nextRow++;

        settingsPanel.add(updateButton,
                          AwtUtil.getConstraints(
                              0, nextRow, 1f, 0, 4, 1, true, true));

        topGraphPanel.add(pieGraph,
                          AwtUtil.getConstraints(0,
                                                 0,
                                                 0f,
                                                 1f, 1, 1, true, true));
        topGraphPanel.add(key,
                          AwtUtil.getConstraints(1,
                                                 0,
                                                 2f,
                                                 1f, 1, 1, true, true));
        graphPanel.add(topGraphPanel, AwtUtil.getConstraints(0,
            0,
            1f,
            1f, 1, 1, true, true));
        graphPanel.add(bottomGraphPanel, AwtUtil.getConstraints(0,
            1,
            1f,
            1f, 1, 1, true, true));

        //------------------------------- Controls ------------
        saveButton.addActionListener(this);
        printButton.addActionListener(this);
        doneButton.addActionListener(this);
        updateButton.addActionListener(this);
        // The item listener is registered before the settings are restored, so restoring the graph
        // type already swaps the settings panel.
        graphTypeChoice.addItemListener(this);

        // prefs
        restoreStickySettings(account);

        setSize(650, 600);

        // Called again so the settings panel matches the restored type, even when the type index
        // did not change.
        setSettingsType();
        // The first graph build runs in a later event, after construction has finished.
        SwingUtilities.invokeLater(new Runnable()
           {
           public void run()
             {
             // create graph
             rebuildGraph();
             }
           });

    }
}
