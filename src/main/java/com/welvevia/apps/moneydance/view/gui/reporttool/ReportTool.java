/*
 * Shows a report window in which a combo box picks one of three report kinds: transactions,
 * balances or income/expenses. Each kind has a settings panel, kept in a three-slot array indexed
 * by the combo's selected index. Changing the combo swaps which settings panel is shown. The
 * Update button or an account-info notification reads that panel's fields, builds a new report of
 * the matching kind and hands it to the shared ReportViewer, which also prints or saves it.
 * Settings are restored from user preferences during construction and written back by finishUp,
 * which also tells the parent AccountPanel that the window is done.
 */
package com.welvevia.apps.moneydance.view.gui.reporttool;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.controller.UserPreferences;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.view.gui.AccountInfoListener;
import com.welvevia.apps.moneydance.view.gui.AccountPanel;
import com.welvevia.apps.moneydance.view.gui.MoneydanceGUI;
import com.welvevia.awt.AwtUtil;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

/**
 * Acts as its own listener for the buttons, the report-type combo and account updates, and tells
 * them apart by comparing the event source.
 */
public class ReportTool extends JFrame implements ActionListener, AccountInfoListener, ItemListener{

   private MoneydanceGUI mdGUI;
   private RootAccount rootAccount;
   /**
    * Slot i must match combo item i (0 transactions, 1 balances, 2 income/expenses), because the
    * casts in restore, save and rebuild rely on that order.
    */
   private JPanel[] settingsPanels;
   /**
    * Holds the one settings panel now inside settingsPanel so that it can be removed before
    * another is added; it stays null until the first setSettingsType call.
    */
   private JPanel currentSettingsPanel = null;
   private JPanel settingsPanel;
   private JPanel buttonPanel;
   private JComboBox reportTypeChoice;
   private ReportViewer reportViewer;

   private JButton updateButton;
   private JButton doneButton;
   private JButton printButton;
   private JButton saveButton;

   private AccountPanel parentPanel;
   private char decimalChar;
   private char groupingChar;
   private UserPreferences prefs;

   private void restoreSettings(Account subtreeRoot)
   {
      // JComboBox.setSelectedIndex throws on an out-of-range index, so a bad stored value is
      // ignored and the current selection stays; a valid change fires itemStateChanged, which
      // already swaps the settings panel.
      try {
         int selectedTabIndex = prefs.getIntSetting("gui.report_type", 0);
         reportTypeChoice.setSelectedIndex(selectedTabIndex);
      }
      catch (Exception e){

      }
      // Only the transactions panel gets the subtree root; the other two panels restore from the
      // preferences alone.
      TransactionsSettingsPanel tmpTransactionPanel = (TransactionsSettingsPanel)settingsPanels[0];
      tmpTransactionPanel.restoreSettings(prefs, subtreeRoot);

      BalancesSettingsPanel tmpBalancesSettingsPanel = (BalancesSettingsPanel)settingsPanels[1];
      tmpBalancesSettingsPanel.restoreSettings(prefs);

      IncomeExpenseSettingsPanel tmpIncomeExpenseSettingsPanel = (IncomeExpenseSettingsPanel)settingsPanels[2];
      tmpIncomeExpenseSettingsPanel.restoreSettings(prefs);
   }

   private void saveSettings()
   {
      // Stored under the same key that restoreSettings reads, so the next window opens on the same
      // report type.
      prefs.setSetting("gui.report_type", reportTypeChoice.getSelectedIndex());

      TransactionsSettingsPanel tmpTransactionPanel = (TransactionsSettingsPanel)settingsPanels[0];
      tmpTransactionPanel.saveSettings(prefs);

      BalancesSettingsPanel tmpBalancesSettingsPanel = (BalancesSettingsPanel)settingsPanels[1];
      tmpBalancesSettingsPanel.saveSettings(prefs);

      IncomeExpenseSettingsPanel tmpIncomeExpenseSettingsPanel = (IncomeExpenseSettingsPanel)settingsPanels[2];
      tmpIncomeExpenseSettingsPanel.saveSettings(prefs);
   }

   public void accountInfoUpdated(Object obj)
   {
      rebuildReport();
   }

   /**
    * Settings are saved before the parent is notified, and the transactions panel is told last
    * that the window has gone away.
    */
   private void finishUp()
   {
      saveSettings();
      parentPanel.reporterIsDone(this);
      TransactionsSettingsPanel tmpTransactionPanel = (TransactionsSettingsPanel)settingsPanels[0];
      tmpTransactionPanel.goneAway();
   }

   /**
    * Removing the previous panel first keeps a single settings panel in the cell, even when this
    * runs twice for one combo change; validate then redoes the layout.
    */
   private void setSettingsType()
   {
      int settingsType = reportTypeChoice.getSelectedIndex();
      if (currentSettingsPanel != null)
      {
         settingsPanel.remove(currentSettingsPanel);
      }
      currentSettingsPanel = settingsPanels[settingsType];
      settingsPanel.add(currentSettingsPanel);
      validate();
   }


   /**
    * Builds a new report object on each call and replaces the viewer's report; an index outside 0
    * to 2, such as -1 for no selection, leaves the viewer unchanged.
    */
   private void rebuildReport()
   {
      int reportType = reportTypeChoice.getSelectedIndex();
      if( reportType  == 0 )
      {
         TransactionsSettingsPanel tmpTransactionPanel = (TransactionsSettingsPanel)settingsPanels[ 0 ];
         // The end time is moved to 23:55 on the chosen day, keeping the date field's seconds and
         // milliseconds; for example, an end date of 10 March gives 10 March 23:55 local time.
         Calendar endCal = new GregorianCalendar();
         endCal.setTime( tmpTransactionPanel.endDateField.getDate() );
         endCal.set( Calendar.HOUR_OF_DAY, 23 );
         endCal.set( Calendar.MINUTE, 55 );
         long endDate = endCal.getTime().getTime();

         // The start is set to 01:00 on the chosen day, so the range runs from 01:00 on the first
         // day to 23:55 on the last.
         Calendar startCal = new GregorianCalendar();
         startCal.setTime( tmpTransactionPanel.startDateField.getDate() );
         startCal.set( Calendar.HOUR_OF_DAY, 1 );
         startCal.set( Calendar.MINUTE, 0 );
         long startDate = startCal.getTime().getTime();
         // The raw combo index is passed as the subtotal mode, so the item order in that combo
         // must match what TransactionReport expects.
         int subtotalBy = tmpTransactionPanel.subtotalByChoice.getSelectedIndex();

         String reportTitle = String.valueOf( reportTypeChoice.getSelectedItem() );

         Account acct = (Account)tmpTransactionPanel.accountChoice.getSelectedItem();

         TransactionReport transReport = new TransactionReport( mdGUI, this.rootAccount );
         transReport.generateReport( startDate, endDate, subtotalBy, acct );
         reportViewer.setReport( transReport );
      }
      else if( reportType == 1 )
      {
         BalancesSettingsPanel tmpBalancesSettingsPanel = (BalancesSettingsPanel)settingsPanels[1];
         CurrencyType currType = (CurrencyType)tmpBalancesSettingsPanel.currencyChoice.getSelectedItem();

         Calendar endCal = new GregorianCalendar();
         endCal.setTime( tmpBalancesSettingsPanel.endDateField.getDate() );
         // Balances are taken as of 15:55 on the chosen end day.
         endCal.set( Calendar.HOUR_OF_DAY, 15 );
         endCal.set( Calendar.MINUTE, 55 );
         long endDate = endCal.getTime().getTime();
         boolean showAllAccts = tmpBalancesSettingsPanel.showAllAcountsCheckBox.isSelected();

         AccountBalanceReport report = new AccountBalanceReport( mdGUI, this.rootAccount );
         report.generateReport( endDate, currType, showAllAccts );
         reportViewer.setReport( report );
      }
      else if( reportType  == 2 )
      {
         IncomeExpenseSettingsPanel tmpIncomeExpenseSettingsPanel = (IncomeExpenseSettingsPanel)settingsPanels[2];
         Calendar endCal = new GregorianCalendar();
         endCal.setTime( tmpIncomeExpenseSettingsPanel.endDateField.getDate() );
         endCal.set( Calendar.HOUR_OF_DAY, 23 );
         endCal.set( Calendar.MINUTE, 55 );
         long endDate = endCal.getTime().getTime();

         Calendar startCal = new GregorianCalendar();
         startCal.setTime( tmpIncomeExpenseSettingsPanel.startDateField.getDate() );
         startCal.set( Calendar.HOUR_OF_DAY, 1 );
         startCal.set( Calendar.MINUTE, 0 );
         long startDate = startCal.getTime().getTime();

         IncomeExpenseReport incomeExpenseReport = new IncomeExpenseReport( mdGUI, this.rootAccount );
         incomeExpenseReport.generateReport( startDate, endDate );
         reportViewer.setReport( incomeExpenseReport );
      }
   }


   public void itemStateChanged(ItemEvent event)
   {
      // Events from any other source are ignored; Swing fires both a deselect and a select item
      // event for one change, and setSettingsType copes with the repeat.
      if (event == null || event.getSource() != reportTypeChoice) return;
      setSettingsType();
   }

   public void actionPerformed(ActionEvent event)
   {
      if (event.getSource() == doneButton)
      {
         finishUp();
      }
      else if (event.getSource() == updateButton)
      {
         rebuildReport();
      }
      else if (event.getSource() == printButton)
      {
         reportViewer.printReport();
      }
      else if (event.getSource() == saveButton)
      {
         reportViewer.saveReport();
      }
   }

   /**
    * finishUp runs before the superclass handles the event, so normal window-closing processing
    * and listeners still see it.
    */
   public void processEvent(AWTEvent event)
   {
      if (event.getID() == WindowEvent.WINDOW_CLOSING)
      {
         finishUp();
      }
      super.processEvent(event);
   }

   public ReportTool(MoneydanceGUI mdGUI_,Account subtreeRoot, AccountPanel parentPanel_)
   {
      super(mdGUI_.getResources().getString("report_win_title") + ": " +
            subtreeRoot.getAccountName() );
      mdGUI = mdGUI_;
      rootAccount = subtreeRoot.getRootAccount();
      parentPanel = parentPanel_;
      // The preferences must be fetched here, before restoreSettings runs at the end of the
      // constructor.
      prefs = Main.getMainController().getPreferences();

      try
      {
         // A failed icon load is logged to stderr and the window is still built without the icon.
         Image icon = AwtUtil.loadImage("/com/welvevia/apps/moneydance/images/dollar.gif");
         setIconImage(icon);
      }
      catch (Exception e)
      {
         System.err.println("exception: " + e);
         e.printStackTrace(System.err);
      }

      decimalChar = prefs.getDecimalChar();
      // The grouping separator is the opposite of the decimal one: a decimal ',' gives '.', and
      // any other decimal char gives ','.
      groupingChar = decimalChar == ',' ? '.' : ',';
      GridBagLayout gridBag = new GridBagLayout();
      reportTypeChoice = new JComboBox();
      reportTypeChoice.addItem(mdGUI.getResources().getString("report_transactions"));
      reportTypeChoice.addItem(mdGUI.getResources().getString("report_balances"));
      reportTypeChoice.addItem(mdGUI.getResources().getString("report_income_expenses"));

      // These are created in the same order as the combo items above, which keeps the index
      // mapping.
      settingsPanels = new JPanel[3];
      settingsPanels[0] = new TransactionsSettingsPanel(mdGUI, rootAccount,
            subtreeRoot);
      settingsPanels[1] = new BalancesSettingsPanel(mdGUI, rootAccount,
            subtreeRoot);
      settingsPanels[2] = new IncomeExpenseSettingsPanel(mdGUI);

      doneButton = new JButton(mdGUI.getResources().getString("report_done"));
      printButton = new JButton(mdGUI.getResources().getString("report_print"));
      saveButton = new JButton(mdGUI.getResources().getString("report_save"));
      updateButton = new JButton(mdGUI.getResources().getString("report_update"));
      settingsPanel = new JPanel(gridBag);
      settingsPanel.setBorder(new EtchedBorder());
      // One GridBagLayout instance serves settingsPanel, reportPanel, mainPanel and buttonPanel,
      // so constraints stored on it are found by whichever container holds the component.
      Container reportPanel = new JPanel(gridBag);
      Container mainPanel = new JPanel(gridBag);
      reportViewer = new ReportViewer(mdGUI, this);
      buttonPanel = new JPanel(gridBag);
      Container contentPane = getContentPane();
      contentPane.add(mainPanel);
      mainPanel.add(reportPanel, AwtUtil.getConstraints(0, 0, 1, 0, 3, 1, true, true));
      mainPanel.add(new JLabel(" "), AwtUtil.getConstraints(0, 1, 0, 0, 1, 1, true, true));
      mainPanel.add(settingsPanel, AwtUtil.getConstraints(1, 1, 1, 0, 1, 1, true, true));
      mainPanel.add(new JLabel(" "), AwtUtil.getConstraints(2, 1, 0, 0, 1, 1, true, true));
      mainPanel.add(reportViewer, AwtUtil.getConstraints(0, 2, 1, 1, 3, 1, true, true));
      mainPanel.add(buttonPanel, AwtUtil.getConstraints(0, 3, 1, 0, 3, 1, true, false));
      buttonPanel.add(saveButton, AwtUtil.getConstraints(0, 0, 0, 0,  1, 1, true, true));
      buttonPanel.add(printButton, AwtUtil.getConstraints(1, 0, 0, 0,  1, 1, true, true));
      // The empty label sits between Print and Done as a spacer.
      buttonPanel.add(new JLabel(""), AwtUtil.getConstraints(2, 0, 1, 0,  1, 1, true, true));
      buttonPanel.add(doneButton, AwtUtil.getConstraints(3, 0, 0, 0,  1, 1, true, true));

      reportPanel.add(new JLabel(mdGUI.getResources().getString("report_type") + ": ",SwingConstants.RIGHT),
         AwtUtil.getConstraints(0, 0, 1, 0, 1, 1, true, false));
      reportPanel.add(reportTypeChoice, AwtUtil.getConstraints(1, 0, 1, 0,  1, 1, true, false,
            GridBagConstraints.WEST));

      // The loop never changes row, so all three panels get the same cell, and row is bumped only
      // afterwards to place the update button below them.
      int row=0;
      for (int i=0; i < settingsPanels.length; i++)
      {
         // Storing constraints on the layout now lets setSettingsType add a panel with no
         // constraints and still have it placed in this cell.
         gridBag.setConstraints(settingsPanels[i],
            AwtUtil.getConstraints(0, row, 1, 0, 4, 1, true, true));
      }
      row++;

      settingsPanel.add(updateButton, AwtUtil.getConstraints(0, row, 1, 0, 4, 1, true, true));
      saveButton.addActionListener(this);
      printButton.addActionListener(this);
      doneButton.addActionListener(this);

      updateButton.addActionListener(this);
      reportTypeChoice.addItemListener(this);

      setSize(650, 600);

      // The order matters: restore selects the report type and fills the panels, setSettingsType
      // then shows the matching panel, and rebuildReport reads its fields to draw the first
      // report.
      restoreSettings(subtreeRoot);
      setSettingsType();
      rebuildReport();

   }


}
