/*
 * Builds a scrollable home summary for a root account: per-account balances from transactions
 * dated up to late today, exchange rates against the base currency, overdue reminders and those
 * due in the next 14 days, a month calendar, and a date/time line. The constructor creates the
 * nested panels and calls preferencesUpdated once to apply colours and formats and fill every
 * section. It then registers for account, transaction, currency, reminder and preference events so
 * the matching section is rebuilt on change. A background thread refreshes the date/time every 40
 * seconds until goneAway clears `active` and unregisters the listeners. Clickable labels carry a
 * link object that linkActivated dispatches on by type.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.controller.PreferencesListener;
import com.welvevia.apps.moneydance.controller.UserPreferences;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.AccountListener;
import com.welvevia.apps.moneydance.model.BasicReminder;
import com.welvevia.apps.moneydance.model.CurrencyListener;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.model.DateReminderPair;
import com.welvevia.apps.moneydance.model.Reminder;
import com.welvevia.apps.moneydance.model.ReminderListener;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.model.Transaction;
import com.welvevia.apps.moneydance.model.TransactionListener;
import com.welvevia.apps.moneydance.model.TransactionReminder;
import com.welvevia.awt.AwtUtil;
import com.welvevia.awt.JLinkLabel;
import com.welvevia.awt.JLinkListener;
import com.welvevia.awt.JUnderlineLabel;
import com.welvevia.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class RootAccountDetailPanel extends JPanel implements AccountDetailInterface, AccountListener, JLinkListener,
    CurrencyListener, ReminderListener, PreferencesListener, TransactionListener
{
    private RootAccount  rootAccount;
    private CurrencyTable  currencyTable;
    private MoneydanceGUI  moneydanceGUI;
    private int  currentRow = 0;
    private Hashtable  totalAmounts = null;
    private int  lastAccountType = -1;
    private UserPreferences  prefs;
    /**
     * Set from preferences in preferencesUpdated; groupChar is then always derived as the other of
     * '.' and ',' so the two separators never match.
     */
    private char  decimalChar = '.';
    private char  groupChar = ',';
    private AccountHeaderPanel  headerPanel;
    private DateFormat  dateFormat;
    private DateFormat  timeFormat;
    private JPanel  mainPanel;
    private JPanel  leftPanel;
    private JPanel  rightPanel;
    private JPanel  accountsPanel;
    private JPanel  currencyPanel;
    private JPanel  graphPanel;
    private JPanel  tickerPanel;
    private JPanel  reminderPanel;
    private JPanel  infoPanel;
    private JLabel  dateLabel;
    private JLabel  timeLabel;
    /**
     * Read by the refresh thread before each pass; goneAway sets it false, ending the loop after
     * its current sleep.
     */
    boolean  active = true;
    /**
     * Toggled by the "1/x" link; when true each exchange rate is shown as its reciprocal.
     */
    private boolean  invertCurrencies = true;
    private MonthView  monthView;
    /**
     * Link id of the "1/x" label; linkActivated tests it first with equals, before the generic
     * String branch.
     */
    private String  INVERT_CURRENCIES = "IC";

    /**
     * Reloads separators, formatters and background colour, then rebuilds each section. The
     * constructor calls it before listeners are registered, so every panel field must already
     * exist by then.
     */
    public void preferencesUpdated() {
      decimalChar = prefs.getDecimalChar();
      // Example: a decimal ',' gives group '.', while '.' or any other decimal char gives ','.
      groupChar = (decimalChar == ',') ? '.' : ',';
      dateFormat = Main.getMainController().getPreferences().getShortDateFormatter();
      timeFormat = Main.getMainController().getPreferences().getTimeFormatter();

      // A missing "gui.homepage_bg" setting falls back to 0xffffff, white.
      Color  homePageColor = new Color(prefs.getIntSetting("gui.homepage_bg", 0xffffff));
      accountsPanel.setBackground(homePageColor);
      currencyPanel.setBackground(homePageColor);
      reminderPanel.setBackground(homePageColor);
      infoPanel.setBackground(homePageColor);
      mainPanel.setBackground(homePageColor);
      leftPanel.setBackground(homePageColor);
      rightPanel.setBackground(homePageColor);

      // Separators and formatters are updated above first, because every builder below reads
      // decimalChar, groupChar or the formatters.
      buildAccountData();
      buildInfo();
      buildTopIncomeData();
      buildTopExpenseData();
      buildReminderData();
      buildCurrencyData();
    }

    /**
     * Walks every transaction once, summing amounts per account id into a fresh table, then lays
     * out the account rows and a grand total. Synchronized because transaction events and
     * preference updates can both call it.
     */
    private synchronized void buildAccountData() {
      Hashtable  accountData = new Hashtable();
      accountsPanel.removeAll();

      // The cutoff is today at 23:58, keeping the current seconds and milliseconds; transactions
      // dated later are left out, so future-dated entries don't affect shown balances.
      Calendar  cal = Calendar.getInstance();
      cal.set(Calendar.MINUTE, 58);
      cal.set(Calendar.HOUR_OF_DAY, 23);
      long  todayDate = cal.getTime().getTime();

      Enumeration  e = rootAccount.getTransactionSet().getAllTransactions();
      while (e.hasMoreElements()) {
        Transaction  t = (Transaction)e.nextElement();
        if (t.getDate() > todayDate)
          continue;

        int  srcAccount = t.getSourceAccountId();
        int  destAccount = t.getDestAccountId();

        // Only ids above zero are counted, so a side with id 0 or below adds nothing.
        if (srcAccount > 0) {
          Integer  id = new Integer(srcAccount);
          AccountData  accountDataItem = (AccountData)accountData.get(id);
          // The first time an account appears it is seeded with its start balance, so the result
          // is start plus the account's amounts. Example: start 1000, amounts -250 and +100,
          // balance 850.
          if (accountDataItem == null) {
            accountDataItem = new AccountData();
            accountData.put(id, accountDataItem);
            accountDataItem.balance = rootAccount.getAccountById(srcAccount).getStartBalance();
          }
          // getAmount is passed the account id, so each side of the transfer adds the amount as
          // seen from that account.
          accountDataItem.balance += t.getAmount(srcAccount);
        }

        if (destAccount > 0) {
          Integer  id = new Integer(destAccount);
          AccountData  accountDataItem = (AccountData)accountData.get(id);
          if (accountDataItem == null) {
            accountDataItem = new AccountData();
            accountData.put(id, accountDataItem);
            accountDataItem.balance = rootAccount.getAccountById(destAccount).getStartBalance();
          }
          accountDataItem.balance += t.getAmount(destAccount);
        }
      }

      JLabel  titleLabel = new JLabel(moneydanceGUI.getResources().getString("home_balances"), SwingConstants.CENTER);

      Font f = getFont();
      titleLabel.setFont(new Font(f.getName(), f.BOLD, f.getSize() + 2));
      titleLabel.setForeground(Color.black);
      titleLabel.setBackground(Color.lightGray);

      titleLabel.setOpaque(true);

      // The title spans both columns at row 0, so account rows begin at row 1.
      accountsPanel.add(titleLabel, AwtUtil.getConstraints(0, 0, 1.0f, 0.0f, 2, 1, true, true));

      int  rowCount = 1;
      // addSubAccounts returns how many row indexes it used, which moves rowCount past the account
      // list to the total.
      rowCount += addSubAccounts(rootAccount, accountData, rowCount);

      CurrencyType  baseCurrencyType = currencyTable.getBaseType();
      // Starting from the root gives one total across the whole tree, converted into the base
      // currency.
      long  totalBalance = getSubAccountBalances(rootAccount.getAccountNum(), baseCurrencyType, accountData);

      JLabel  balanceTitleLabel = new JLabel(moneydanceGUI.getResources().getString("total"), SwingConstants.LEFT);
      // Prefix, amount and suffix are joined with spaces and trimmed, so an empty prefix or suffix
      // leaves no stray space at the ends.
      JLabel  balancesLabel = new JLabel((baseCurrencyType.getPrefix() + ' ' +
                            StringUtils.formatCurrency(totalBalance, true, decimalChar, groupChar,
                            baseCurrencyType.getDecimalPlaces()) + ' ' + baseCurrencyType.getSuffix()).trim(), SwingConstants.RIGHT);
      if (totalBalance < 0)
        balancesLabel.setForeground(Color.red);

      // The post-increment puts a blank spacer at one row and the total label and amount on the
      // next.
      accountsPanel.add(new JLabel(" "), AwtUtil.getConstraints(0, rowCount++, 1.0f, 0.0f, 1, 1, true, false));
      accountsPanel.add(balanceTitleLabel, AwtUtil.getConstraints(0, rowCount, 1.0f, 0.0f, 1, 1, true, false));
      accountsPanel.add(balancesLabel, AwtUtil.getConstraints(1, rowCount, 0.0f, 0.0f, 1, 1, true, false));

      validate();
    }

    /**
     * Returns the balance of an account plus all its descendants, converted into baseCurrencyType,
     * recursing depth-first. An account with no transaction before the cutoff falls back to its
     * start balance; an account that is neither register nor root returns 0 and its subtree is not
     * visited.
     */
    private long getSubAccountBalances(int accountID, CurrencyType baseCurrencyType, Hashtable accountData) {
      AccountData  accountDataItem = (AccountData)accountData.get(new Integer(accountID));
      Account  account = rootAccount.getAccountById(accountID);
      // only register accounts and the root account (type 0) contribute to balances
      if (account.isRegisterAccount() || (account.getAccountType() == Account.ACCOUNT_TYPE_ROOT)) {
        long  balance = 0;
        if (accountDataItem != null) {
          CurrencyType  currencyType = currencyTable.getCurrencyType(account.getCurrencyType());
          // Each account's own balance is converted from its own currency before adding, so
          // mixed-currency children sum correctly in the target currency.
          balance = currencyTable.convertValue(accountDataItem.balance, currencyType, baseCurrencyType);
        } else {
          CurrencyType  currencyType = currencyTable.getCurrencyType(account.getCurrencyType());
          balance = currencyTable.convertValue(account.getStartBalance(), currencyType, baseCurrencyType);
        }

        for (int i = 0; i < account.getSubAccountCount(); i++)
          balance += getSubAccountBalances(account.getSubAccount(i).getAccountNum(), baseCurrencyType, accountData);

        return balance;
      } else {
        return 0;
      }
    }

    /**
     * Adds a name and amount row for each register sub-account, depth-first, with children placed
     * directly under their parent, and returns how far the row index advanced. Example: starting
     * at row 1, a register child with two register children lands at row 1, the grandchildren at 2
     * and 3, the recursion returns 2, the counter reaches 3, and the next sibling goes to row 4.
     */
    private int addSubAccounts(Account account, Hashtable accountData, int rowCount) {
      int  accountCount = 0;

      Enumeration  e = account.getSubAccounts();
      while (e.hasMoreElements()) {
        Account  subAccount = (Account)e.nextElement();
        if (subAccount.isRegisterAccount()) {
          CurrencyType  currencyType = currencyTable.getCurrencyType(subAccount.getCurrencyType());
          // The subtree is converted into the sub-account's own currency, so each row is formatted
          // with that currency's prefix and decimals, unlike the base-currency total.
          long  subAccountBalance = getSubAccountBalances(subAccount.getAccountNum(), currencyType, accountData);

          // The Account itself is the link id, so clicking either the name or the amount reaches
          // the Account branch of linkActivated.
          JLinkLabel  label = new JLinkLabel(subAccount.toString(), subAccount, SwingConstants.LEFT);
          label.addLinkListener(this);

          JLinkLabel  amount = new JLinkLabel((currencyType.getPrefix() + ' ' +
                              StringUtils.formatCurrency(subAccountBalance, true, decimalChar, groupChar,
                              currencyType.getDecimalPlaces()) + ' ' + currencyType.getSuffix()).trim(), subAccount, SwingConstants.RIGHT);
          amount.addLinkListener(this);
          if (subAccountBalance < 0)
            amount.setForeground(Color.red);

          accountsPanel.add(label, AwtUtil.getConstraints(0, rowCount + accountCount, 1.0f, 0.0f, 1, 1, true, false));
          accountsPanel.add(amount, AwtUtil.getConstraints(1, rowCount + accountCount, 0.0f, 0.0f, 1, 1, true, false));

          accountCount += addSubAccounts(subAccount, accountData, rowCount + accountCount + 1);
        }
        // The counter rises for every enumerated sub-account, register or not, on top of the rows
        // returned by the recursion.
        accountCount++;
      }
      return accountCount;
    }

    /**
     * Rebuilds the exchange-rate table: a title row with the "1/x" toggle, then one row per
     * currency in the model giving id, name and rate against the base type.
     */
    private synchronized void buildCurrencyData() {
      currencyPanel.removeAll();
      JPanel  titlePanel = new JPanel(new GridBagLayout());

      JLabel  title = new JLabel(moneydanceGUI.getResources().getString("home_exchrates"), SwingConstants.CENTER);
      JLabel  spacer = new JLabel("   ");

      JLinkLabel  invertCurrenciesLabel = new JLinkLabel("1/x", INVERT_CURRENCIES, SwingConstants.RIGHT);
      Font  f = getFont();
      titlePanel.setFont(new Font(f.getName(), f.BOLD, f.getSize() + 2));
      titlePanel.setForeground(Color.black);
      titlePanel.setBackground(Color.lightGray);

      titlePanel.setOpaque(true);
      invertCurrenciesLabel.addLinkListener(this);

      titlePanel.add(spacer, AwtUtil.getConstraints(0, 0, 0.0f, 0.0f, 1, 1, true, true));
      titlePanel.add(title, AwtUtil.getConstraints(1, 0, 1.0f, 0.0f, 1, 1, true, true));
      titlePanel.add(invertCurrenciesLabel, AwtUtil.getConstraints(2, 0, 0.0f, 0.0f, 1, 1, true, true));

      // The title panel spans all three columns of row 0, so currency rows start at row 1.
      currencyPanel.add(titlePanel, AwtUtil.getConstraints(0, 0, 1.0f, 0.0f, 3, 1, true, true));

      CurrencyModel  currencyModel = new CurrencyModel(currencyTable);
      currencyTable.getBaseType();

      for (int i = 0; i < currencyModel.getSize(); i++) {
        CurrencyType  currencyType = (CurrencyType)currencyModel.getElementAt(i);
        JUnderlineLabel  currencyPrefix = new JUnderlineLabel(currencyType.getID() + ' ', SwingConstants.LEFT);
        JUnderlineLabel  currencySuffix = new JUnderlineLabel(currencyType.getName(), SwingConstants.LEFT);
        double  relativeRate = currencyType.getXRelativeRate(currencyTable.getBaseType());
        // When inverted, a zero rate is first replaced by 0.0000001 so the division can't fail,
        // showing 10,000,000; otherwise, for example, 0.5 becomes 2.
        if (invertCurrencies) {
          if (relativeRate == 0)
            relativeRate = 0.0000001;
          relativeRate = 1 / relativeRate;
        }
        String  currencyExchangeRate = StringUtils.formatRate(relativeRate, decimalChar);

        JUnderlineLabel  rateLabel = new JUnderlineLabel(currencyExchangeRate, SwingConstants.RIGHT);
        currencyPanel.add(currencyPrefix, AwtUtil.getConstraints(0, i + 1, 0.0f, 0.0f, 1, 1, true, true));
        currencyPanel.add(currencySuffix, AwtUtil.getConstraints(1, i + 1, 1.0f, 0.0f, 1, 1, true, true));
        currencyPanel.add(rateLabel, AwtUtil.getConstraints(2, i + 1, 0.0f, 0.0f, 1, 1, true, true));
      }
      // The model is only needed while rows are built; goneAway is called on it once the loop
      // ends.
      currencyModel.goneAway();

      validate();
    }

    /**
     * Rebuilds the reminders section: a clickable title, overdue items, a spacer, then items due
     * on each of the next 14 days starting today. linkItems marks only the first row shown for
     * each reminder as its first occurrence; because overdue rows come first, a reminder both
     * overdue and upcoming gets the flag only on its overdue row.
     */
    private synchronized void buildReminderData() {
      reminderPanel.removeAll();
      int  rowCount = 0;
      Hashtable  linkItems = new Hashtable();

      JPanel  titlePanel = new JPanel(new GridBagLayout());
      titlePanel.setBackground(Color.lightGray);
      titlePanel.setOpaque(true);
      JLinkLabel  title = new JLinkLabel(moneydanceGUI.getResources().getString("scheduled_items"), "edit_reminders", SwingConstants.CENTER);
      Font  f = getFont();
      title.setFont(new Font(f.getName(), f.BOLD, f.getSize() + 2));
      title.setForeground(Color.black);
      title.addLinkListener(this);
      titlePanel.add(title, AwtUtil.getConstraints(0, 0, 1.0f, 0.0f, 1, 1, false, false));

      reminderPanel.add(titlePanel, AwtUtil.getConstraints(0, rowCount++, 1.0f, 0.0f, 2, 1, true, false));

      JLabel  overdueLabel = new JLabel(moneydanceGUI.getResources().getString("overdue_items"), SwingConstants.CENTER);
      overdueLabel.setForeground(Color.black);
      overdueLabel.setBackground(Color.lightGray);
      overdueLabel.setOpaque(true);

      reminderPanel.add(overdueLabel, AwtUtil.getConstraints(0, rowCount++, 1.0f, 0.0f, 2, 1, true, false));

      // Overdue items are taken relative to today at 12:00.
      Calendar  cal = Calendar.getInstance();
      cal.set(Calendar.HOUR_OF_DAY, 12);
      cal.set(Calendar.MINUTE, 0);
      Vector  reminders = rootAccount.getReminderSet().getOverdueItems(cal);
      for (int i = 0; i < reminders.size(); i++) {
        DateReminderPair  pair = (DateReminderPair)reminders.elementAt(i);
        ReminderLinkItem  linkItem;
        if (!linkItems.containsKey(pair.reminder)) {
          linkItem = new ReminderLinkItem(pair.date, pair.reminder, true);
          linkItems.put(pair.reminder, linkItem);
        } else {
          linkItem = new ReminderLinkItem(pair.date, pair.reminder, false);
        }
        JLinkLabel  date = new JLinkLabel(dateFormat.format(pair.date), linkItem, SwingConstants.LEFT);
        JLinkLabel  content = new JLinkLabel("   " + pair.reminder.toString(), linkItem, SwingConstants.LEFT);
        reminderPanel.add(date, AwtUtil.getConstraints(0, rowCount, 0.0f, 0.0f, 1, 1, true, false));
        reminderPanel.add(content, AwtUtil.getConstraints(1, rowCount++, 0.0f, 0.0f, 1, 1, true, false));
        date.addLinkListener(this);
        content.addLinkListener(this);
      }
      // A grey placeholder replaces the empty overdue list.
      if (reminders.size() <= 0) {
        JLabel  noReminderLabel = new JLabel(moneydanceGUI.getResources().getString("r_no_overdue"), SwingConstants.CENTER);
        noReminderLabel.setForeground(Color.gray);
        reminderPanel.add(noReminderLabel, AwtUtil.getConstraints(0, rowCount++, 1.0f, 0.0f, 2, 1, true, false));
      }

      // This spacer takes vertical weight 1.0, absorbing spare height between the overdue and
      // upcoming groups.
      reminderPanel.add(new JLabel(" "), AwtUtil.getConstraints(0, rowCount++, 0.0f, 1.0f, 1, 1, true, true));

      JLabel  upcomingLabel = new JLabel(moneydanceGUI.getResources().getString("upcoming_items"), SwingConstants.CENTER);
      upcomingLabel.setForeground(Color.black);
      upcomingLabel.setBackground(Color.lightGray);
      upcomingLabel.setOpaque(true);
      reminderPanel.add(upcomingLabel, AwtUtil.getConstraints(0, rowCount++, 1.0f, 0.0f, 2, 1, true, false));

      Calendar  upcomingCal = Calendar.getInstance();
      upcomingCal.set(Calendar.HOUR_OF_DAY, 12);
      upcomingCal.set(Calendar.MINUTE, 0);
      int  upcomingCount = 0;
      // Fourteen passes, one per day from today at noon; adding to DAY_OF_MONTH rolls over into
      // the next month or year.
      for (int i = 0; i < 14; i++) {
        reminders = rootAccount.getReminderSet().getRemindersOnDay(upcomingCal);
        for (int j = 0; j < reminders.size(); j++) {
          Reminder  reminder = (Reminder)reminders.elementAt(j);
          ReminderLinkItem  linkItem;
          if (!linkItems.containsKey(reminder)) {
            // getTime returns a new Date on each call, so each link item keeps its own day even
            // though upcomingCal is changed afterward.
            linkItem = new ReminderLinkItem(upcomingCal.getTime(), reminder, true);
            linkItems.put(reminder, linkItem);
          } else {
            linkItem = new ReminderLinkItem(upcomingCal.getTime(), reminder, false);
          }
          JLinkLabel  date = new JLinkLabel(dateFormat.format(upcomingCal.getTime()), linkItem, SwingConstants.LEFT);
          JLinkLabel  content = new JLinkLabel("   " + reminder.toString(), linkItem, SwingConstants.LEFT);
          reminderPanel.add(date, AwtUtil.getConstraints(0, rowCount, 0.0f, 0.0f, 1, 1, true, false));
          reminderPanel.add(content, AwtUtil.getConstraints(1, rowCount++, 1.0f, 0.0f, 1, 1, true, false));
          date.addLinkListener(this);
          content.addLinkListener(this);
          upcomingCount++;
        }
        upcomingCal.add(Calendar.DAY_OF_MONTH, 1);
      }
      // upcomingCount totals rows across all 14 days, so the placeholder shows only when none of
      // the days has a reminder.
      if (upcomingCount <= 0) {
        JLabel  nonUpcomingLabel = new JLabel(moneydanceGUI.getResources().getString("r_no_upcoming"), SwingConstants.CENTER);
        nonUpcomingLabel.setForeground(Color.gray);
        reminderPanel.add(nonUpcomingLabel, AwtUtil.getConstraints(0, rowCount++, 1.0f, 0.0f, 2, 1, true, false));
      }

      validate();
    }

    /**
     * Formats one Date for both labels so date and time show the same instant. Called from
     * preferencesUpdated and from the refresh thread, hence synchronized.
     */
    synchronized void buildInfo() {
      Date  now = new Date();
      dateLabel.setText(dateFormat.format(now));
      timeLabel.setText(timeFormat.format(now));
      infoPanel.validate();
    }

    private synchronized void buildTopExpenseData() {
    }

    private synchronized void buildTopIncomeData() {
    }

    /**
     * Routes clicks by link object: the "1/x" string, an Account, a ReminderLinkItem, or the
     * "edit_reminders" string.
     */
    public void linkActivated(Object linkID) {
      if (linkID.equals(INVERT_CURRENCIES)) {
        invertCurrencies = !invertCurrencies;
        // Only the currency section is rebuilt, using the toggled flag.
        buildCurrencyData();
      } else if (linkID instanceof Account) {
        // Clicking an account row selects that account through the header panel.
        headerPanel.setSelectedAccount((Account)linkID);
      } else if (linkID instanceof ReminderLinkItem) {
        ReminderLinkItem  linkItem = (ReminderLinkItem)linkID;
        // The reminder's concrete type picks the notification window, which is given the row's
        // date and first-occurrence flag; a reminder of any other type opens nothing.
        if (linkItem.reminder instanceof TransactionReminder)
          new TxnReminderNotificationWindow(moneydanceGUI, rootAccount, (TransactionReminder)linkItem.reminder, linkItem.date, linkItem.isFirstOccurrance).setVisible(true);
        else if (linkItem.reminder instanceof BasicReminder)
          new BasicReminderNotificationWindow(moneydanceGUI, rootAccount, (BasicReminder)linkItem.reminder, linkItem.date, linkItem.isFirstOccurrance).setVisible(true);
      } else if (linkID instanceof String) {
        if ("edit_reminders".equals((String)linkID)) {
          moneydanceGUI.showReminders();
        }
      }
    }

    /**
     * A currency-table change rebuilds only the rates section.
     */
    public void currencyTableModified(CurrencyTable table) {
      buildCurrencyData();
    }

    /**
     * Each reminder event rebuilds the whole reminders section.
     */
    public void reminderRemoved(Reminder reminder) {
      buildReminderData();
    }

    public void reminderAdded(Reminder reminder) {
      buildReminderData();
    }

    public void reminderModified(Reminder reminder) {
      buildReminderData();
    }

    /**
     * Ignored while refreshes are suspended or for accounts that are neither register nor root;
     * otherwise the rebuild is deferred to the Swing event thread with invokeLater.
     */
    public void accountModified(final Account account) {
      if (!moneydanceGUI.getSuspendRefreshes() && (account.isRegisterAccount() || (account.getAccountType() == Account.ACCOUNT_TYPE_ROOT))) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            buildAccountData();
          }
        });
      }
    }

    public Account  getAccount() {
      return rootAccount;
    }

    /**
     * Transaction events rebuild the balances at once on the calling thread unless refreshes are
     * suspended.
     */
    public void transactionRemoved(Transaction transaction) {
      if (!moneydanceGUI.getSuspendRefreshes()) {
        buildAccountData();
      }
    }

    public void transactionAdded(Transaction transaction) {
      if (!moneydanceGUI.getSuspendRefreshes()) {
        buildAccountData();
      }
    }

    public void transactionModified(Transaction transaction) {
      if (!moneydanceGUI.getSuspendRefreshes()) {
        buildAccountData();
      }
    }

    public void goingAway() {
    }

    /**
     * Undoes the constructor: stops the refresh loop and removes each of the five listener
     * registrations (account, currency, transaction, reminder, preferences).
     */
    public void goneAway() {
      active = false;
      rootAccount.removeAccountListener(this);
      currencyTable.removeCurrencyListener(this);
      rootAccount.getTransactionSet().removeTransactionListener(this);
      rootAccount.getReminderSet().removeReminderListener(this);
      prefs.removeListener(this);
    }

    /**
     * Order matters here: fields and prefs are set, all sub-panels are created, preferencesUpdated
     * fills them, the layout is assembled, and only then are listeners added and the refresh
     * thread started.
     */
    public RootAccountDetailPanel(MoneydanceGUI moneydanceGUI, RootAccount rootAccount, AccountHeaderPanel headerPanel) {
      this.moneydanceGUI = moneydanceGUI;
      this.rootAccount = rootAccount;
      this.currencyTable = rootAccount.getCurrencyTable();
      this.headerPanel = headerPanel;
      // prefs must be set before preferencesUpdated runs, since that method reads separators and
      // colour from it.
      prefs = Main.getMainController().getPreferences();

      setDoubleBuffered(false);

      accountsPanel = new JPanel(new GridBagLayout());
      currencyPanel = new JPanel(new GridBagLayout());
      reminderPanel = new JPanel(new GridBagLayout());
      infoPanel = new JPanel(new GridBagLayout());

      dateLabel = new JLabel(" ", SwingConstants.LEFT);
      timeLabel = new JLabel(" ", SwingConstants.RIGHT);

      monthView = new MonthView(new Date(), rootAccount.getReminderSet());

      dateFormat = Main.getMainController().getPreferences().getShortDateFormatter();
      timeFormat = Main.getMainController().getPreferences().getTimeFormatter();

      setLayout(new BorderLayout());

      mainPanel = new JPanel(new GridBagLayout());

      leftPanel = new JPanel(new GridBagLayout());
      rightPanel = new JPanel(new GridBagLayout());

      // Runs after every panel and label exists, because it sets their backgrounds and fills their
      // contents.
      preferencesUpdated();

      // Left column holds date/time over balances, right column holds reminders over the month
      // view, and the rates panel spans both columns on the row below.
      mainPanel.add(leftPanel, AwtUtil.getConstraints(0, 1, 1.0f, 1.0f, 1, 1, true, true));
      mainPanel.add(rightPanel, AwtUtil.getConstraints(1, 1, 1.0f, 1.0f, 1, 1, true, true));
      leftPanel.add(infoPanel, AwtUtil.getConstraints(0, 0, 1.0f, 0.0f, 1, 1, true, false, 11, 10));
      leftPanel.add(accountsPanel, AwtUtil.getConstraints(0, 1, 1.0f, 1.0f, 1, 1, true, false, 11, 10));
      rightPanel.add(reminderPanel, AwtUtil.getConstraints(0, 0, 1.0f, 0.0f, 1, 1, true, false, 11, 10));
      rightPanel.add(monthView, AwtUtil.getConstraints(0, 1, 1.0f, 1.0f, 1, 1, true, true, 10, 10));

      mainPanel.add(currencyPanel, AwtUtil.getConstraints(0, 2, 1.0f, 1.0f, 2, 1, true, false, 11, 10));

      infoPanel.add(dateLabel, AwtUtil.getConstraints(0, 0, 1.0f, 0.0f, 1, 1, true, true, 11));
      infoPanel.add(timeLabel, AwtUtil.getConstraints(1, 0, 1.0f, 0.0f, 1, 1, true, true, 11));

      JScrollPane  scrollPane = new JScrollPane(mainPanel);
      // Scrolling by 25 pixels per unit.
      scrollPane.getVerticalScrollBar().setUnitIncrement(25);
      scrollPane.getHorizontalScrollBar().setUnitIncrement(25);

      add(scrollPane, BorderLayout.CENTER);

      // Listeners are added only after the first build, so events can't trigger a rebuild on
      // half-built panels.
      rootAccount.addAccountListener(this);
      rootAccount.getTransactionSet().addTransactionListener(this);
      currencyTable.addCurrencyListener(this);
      rootAccount.getReminderSet().addReminderListener(this);

      // refreshes the date/time display until the panel goes away
      (new Thread() {
        // Redraws the date/time until goneAway clears `active`; the panel can stay live for up to
        // one more 40-second sleep.
        public void run() {
          while (active) {
            // Exceptions from buildInfo or the sleep are swallowed so a single failure doesn't end
            // the loop.
            try { buildInfo(); } catch (Exception e) {}
            // 40000 ms is 40 seconds, so the shown time can lag the clock by up to that.
            try { Thread.currentThread().sleep(40000); } catch (Exception e) {}
          }
        }
      }).start();

      prefs.addListener(this);
    }

    /**
     * Mutable holder for a running balance, letting buildAccountData update a table entry in place
     * without putting it again.
     */
    class AccountData {
      long  balance = 0;
    }

    /**
     * Link object for one reminder row, carrying the occurrence date shown and whether this is the
     * first row listed for that reminder, both passed to the notification window.
     */
    class ReminderLinkItem {
      Date  date;
      boolean  isFirstOccurrance;
      Reminder  reminder;

      public ReminderLinkItem(Date date, Reminder reminder, boolean isFirstOccurrance) {
        this.date = date;
        this.reminder = reminder;
        this.isFirstOccurrance = isFirstOccurrance;
      }
    }
}
