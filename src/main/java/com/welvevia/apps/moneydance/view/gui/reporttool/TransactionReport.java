/*
 * Builds the rows of a transaction register report for one account over an inclusive date range,
 * for display through the Report base class. generateReport gathers every transaction the account
 * contains, sorts them, and turns each one in range into a RecordRow of formatted labels.
 * subtotalTransactions then walks those rows and inserts a subtotal row plus a blank row at each
 * group boundary. Modes 0 to 4 add a running-balance column and group by date; any other mode
 * drops that column and groups by the opposite account. The table getters read the rows and
 * headerNames left by the last generateReport call.
 */
package com.welvevia.apps.moneydance.view.gui.reporttool;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.AccountUtil;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.model.Transaction;
import com.welvevia.apps.moneydance.view.gui.MoneydanceGUI;
import com.welvevia.util.StringUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class TransactionReport extends Report {
  /**
   * Cached lazily by generateReport through classForName and shared by all instances; the
   * check-number test compares exact classes, so only transactions whose runtime class is
   * BankTransaction itself get a check number.
   */
  private static Class bankTransactionClass;

  private MoneydanceGUI mdGUI;
  private RootAccount rootAccount;
  private CurrencyTable currencyTable;

  /**
   * Points at headersWithBalance or headersWOutBalance; the constructor picks the former and
   * generateReport switches it per mode, so getColumnCount follows the last report built.
   */
  private String[] headerNames;
  private String[] headersWithBalance;
  private String[] headersWOutBalance;

  /**
   * RecordRow entries in display order, including inserted subtotal rows and blank rows; cleared
   * and refilled by each generateReport call.
   */
  private Vector rows;

  private char decimalChar;
  private char groupingChar;

  private long beginDate;
  private long endDate;

  private DateFormat dateFormat;

  private Account account;
  private int accountID;
  private CurrencyType currencyType;
  private int numDecimals;
  private String currencyPrefix;
  private String currencySuffix;

  /**
   * Relative widths per column; any index outside 0-5 falls through to the weight of column 6.
   */
  public int getColumnWeight(int column) {
    switch (column) {
      case 0:
        return 5;
      case 1:
        return 10;
      case 2:
        return 4;
      case 3:
        return 15;
      case 4:
        return 2;
      case 5:
        return 10;
      default:
      case 6:
        return 10;
    }
  }

  // return -1 for "no max width"
  public int getMaxColumnWidth(int column) {
    // Only column 4, the cleared-status character, is capped, at 10.
    switch (column) {
      case 4:
        return 10;
      default:
        return -1;
    }
  }

  public String getTitle1() {
    return mdGUI.getResources().getString("report_transactions") + ": " + account.getFullAccountName();
  }

  public String getTitle2() {
    // Both bounds must be positive for a date line; with either at 0 or below, the subtitle is
    // empty.
    if(beginDate > 0 && endDate > 0) {
      return dateFormat.format(new Date(beginDate)) + " - " + dateFormat.format(new Date(endDate));
    } else return "";
  }

  public String getColumnName(int columnIndex) {
    if(columnIndex < 0 || headerNames == null || columnIndex >= headerNames.length)
      return "";
    else
      return headerNames[columnIndex];
  }

  public String[] getColumnNames() {
    return headerNames;
  }

  public int getColumnCount() {
    return headerNames.length;
  }

  public RecordRow getRow(int rowIndex) {
    return (RecordRow) rows.elementAt(rowIndex);
  }

  public int getRowCount() {
    return rows.size();
  }

  /**
   * Replaces all rows; beginDate and endDate are inclusive millisecond bounds compared against
   * each transaction's date. Calling it again with another mode changes the column count and
   * header set.
   */
  public void generateReport(long beginDate, long endDate, int subtotalBy, Account account) {
    currencyType = currencyTable.getCurrencyType(account.getCurrencyType());
    this.account = account;
    accountID = account.getAccountNum();
    this.beginDate = beginDate;
    this.endDate = endDate;

    rows.removeAllElements();
    Vector list = new Vector();

    Enumeration allTransactionsEnum = rootAccount.getTransactionSet().getAllTransactions();
    while(allTransactionsEnum.hasMoreElements()) {
      Transaction t = (Transaction) allTransactionsEnum.nextElement();
      // containsTransaction narrows the whole transaction set to those touching this account;
      // dates are not checked yet because the running balance must include earlier transactions.
      if(!account.containsTransaction(t,false,true))
        continue;

      list.addElement(t);
    }

    // subtotal by none, day, week, month or year: show a running balance
    if(subtotalBy == 0
        || subtotalBy == 1
        || subtotalBy == 2
        || subtotalBy == 3
        || subtotalBy == 4)
    {
      // Sorting comes before accumulation because each row's balance is the start balance plus
      // every amount earlier in this order.
      AccountUtil.sortTransactions(list, 7, accountID, rootAccount);

      headerNames = headersWithBalance;
      long balance = account.getStartBalance();

      for(int i = 0;i < list.size();i++) {
        Transaction t = (Transaction) list.elementAt(i);
        long tDate = t.getDate();
        // The balance is updated before the date test, so out-of-range transactions still move it:
        // with a start balance of 100 and an earlier, hidden amount of -30, a first shown row of
        // +50 reports a balance of 120.
        balance += t.getAmount(accountID);
        if(tDate < beginDate || tDate > endDate)
          continue;

        RecordRow r = new com.welvevia.apps.moneydance.view.gui.reporttool.RecordRow(new String[7],new byte[7],new byte[7],new byte[7],null);
        r.reference = t;
        r.labels[0] = dateFormat.format(new Date(t.getDate()));

        // getAccountId gives the other side of the transaction; when no account matches, the
        // localized split label is shown in brackets.
        Account opposite = rootAccount.getAccountById(t.getAccountId(accountID));
        if(opposite == null)
          r.labels[1] = "[" + mdGUI.getResources().getString("split") + "]";
        else
          r.labels[1] = opposite.getFullAccountName();
        // The class is resolved once and then reused from the static field.
        if (t.getClass() == (bankTransactionClass != null ? bankTransactionClass
            : (bankTransactionClass = classForName("com.welvevia.apps.moneydance.model.BankTransaction"))))
        	r.labels[2] = ((BankTransaction)t).getCheckNumber();
        else
          r.labels[2] = "";
        r.labels[3] = t.getDescription();
        r.labels[4] = String.valueOf(t.getClearedStatus(accountID));
        long amount = t.getAmount(accountID);
        // Amounts stay as long values and are formatted with the currency's decimal places and the
        // separators chosen in the constructor.
        r.labels[5] = StringUtils.formatCurrency(amount,true,decimalChar,groupingChar,currencyType.getDecimalPlaces());
        r.labels[6] = StringUtils.formatCurrency(balance,true,decimalChar,groupingChar,currencyType.getDecimalPlaces());
        r.align[5] = 2;
        r.align[6] = 2;
        // Negative amounts and balances get color code 2 on their own cell; align code 2 is set on
        // both numeric columns alike.
        if(amount < 0)
          r.color[5] = 2;
        if(balance < 0)
          r.color[6] = 2;

        rows.addElement(r);
      }
    }
    else {
      headerNames = headersWOutBalance;
      // Without a balance column only the date filter applies, and this sort is what lets
      // subtotalTransactions treat consecutive rows with the same opposite account as one group.
      AccountUtil.sortTransactions(list, 5, accountID, rootAccount);

      for(int i = 0;i < list.size();i++) {
        Transaction t = (Transaction) list.elementAt(i);
        long tDate = t.getDate();

        if(tDate < beginDate || tDate > endDate)
          continue;

        RecordRow r = new com.welvevia.apps.moneydance.view.gui.reporttool.RecordRow(new String[6],new byte[6],new byte[6],new byte[6],null);
        r.reference = t;
        r.labels[0] = dateFormat.format(new Date(t.getDate()));
        Account opposite = rootAccount.getAccountById(t.getAccountId(accountID));
        if(opposite == null)
          r.labels[1] = "[" + mdGUI.getResources().getString("split") + "]";
        else
          r.labels[1] = opposite.getFullAccountName();
        if (t.getClass() == (bankTransactionClass != null ? bankTransactionClass
            : (bankTransactionClass = classForName("com.welvevia.apps.moneydance.model.BankTransaction"))))
          r.labels[2] = ((BankTransaction)t).getCheckNumber();
        else
          r.labels[2] = "";
        r.labels[3] = t.getDescription();
        r.labels[4] = String.valueOf(t.getClearedStatus(accountID));
        long amount = t.getAmount(accountID);
        r.labels[5] = StringUtils.formatCurrency(amount,true,decimalChar,groupingChar,currencyType.getDecimalPlaces());
        r.align[5] = 2;
        if(amount < 0)
          r.color[5] = 2;

        rows.addElement(r);
      }
    }

    // Subtotals go into column 5, the amount column, in both modes.
    subtotalTransactions(subtotalBy, 5, accountID);
  }

  /**
   * At this point rows holds only transaction rows; a subtotal row and a blank row are inserted
   * before the first row of each new group, then the last group's subtotal is appended. The
   * post-increments on i keep it pointing at the current transaction after the two inserts, so the
   * loop resumes at the next one.
   */
  private void subtotalTransactions(int subtotalBy, int column, int accountId) {
    // 0 = none, 1 = day, 2 = week, 3 = month, 4 = year; anything else is by account
    if(subtotalBy == 0
        || subtotalBy == 1
        || subtotalBy == 2
        || subtotalBy == 3
        || subtotalBy == 4)
    {
      // curTime starts at -1 so the first row never closes a group.
      long curTime = -1;
      RecordRow r = new RecordRow(new String[6],new byte[6],new byte[6],new byte[6],new byte[6]);
      r.total[5] = 1;
      long value = 0;

      Calendar cal = Calendar.getInstance();

      for(int i = 0;i < rows.size();i++) {
        Transaction t = (Transaction) getRow(i).reference;
        long tCurTime = 0;

        // Each date is reduced to a group key: month mode sets day 0, which the lenient Calendar
        // rolls to the last day of the previous month; year mode does the same with day 0 of the
        // year; week mode steps back to the first weekday; day mode keeps the date.
        cal.setTime(new Date(t.getDate()));
        if(subtotalBy == 3) {
          cal.set(Calendar.DAY_OF_MONTH,0);
        } else if(subtotalBy == 2) {
          while(cal.get(Calendar.DAY_OF_WEEK) != cal.getMinimum(Calendar.DAY_OF_WEEK)) {
            cal.add(Calendar.DAY_OF_WEEK,-1);
          }
        } else if(subtotalBy == 4) {
          cal.set(Calendar.DAY_OF_YEAR,0);
        }

        // Pinning the key to noon and treating only gaps over 12 hours as a new group absorbs
        // hour-long daylight-saving shifts; for example 3 March and 28 March both become the last
        // day of February at noon, while 2 April becomes 31 March at noon and starts a new group.
        cal.set(Calendar.HOUR_OF_DAY,12);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);
        tCurTime = cal.getTime().getTime();

        // Mode 0 computes keys but never emits subtotals.
        if(subtotalBy != 0 && Math.abs(tCurTime - curTime) > 3600000 * 12 && curTime > 0) {
          r.labels[column] = StringUtils.formatCurrency(value,true,decimalChar,groupingChar,currencyType.getDecimalPlaces());
          rows.insertElementAt(r, i++);
          rows.insertElementAt(RecordRow.BLANK_ROW, i++);
          r = new RecordRow(new String[6],new byte[6],new byte[6],new byte[6],new byte[6]);
          r.total[5] = 1;
          value = 0;
        }

        curTime = tCurTime;
        value += t.getAmount(accountId);
      }

      // Only a nonempty report in a grouping mode gets the trailing subtotal; curTime stays -1
      // when rows is empty.
      if(curTime > 0 && subtotalBy != 0) {
        r.labels[column] = StringUtils.formatCurrency(value,true,decimalChar,groupingChar,currencyType.getDecimalPlaces());
        rows.addElement(r);
        rows.addElement(RecordRow.BLANK_ROW);
      }
    } else {
      // Groups are runs of equal opposite-account id, so this relies on the sort done in
      // generateReport; a non-adjacent repeat of an account starts a second group.
      int prevAccountId = -1;
      RecordRow r = new RecordRow(new String[6],new byte[6],new byte[6],new byte[6],new byte[6]);
      r.total[5] = 1;
      long value = 0;

      for(int i = 0;i < rows.size();i++) {
        Transaction t = (Transaction) getRow(i).reference;
        if(i != 0 && t.getAccountId(accountId) != prevAccountId) {
          r.labels[column] = StringUtils.formatCurrency(value,true,decimalChar,groupingChar,currencyType.getDecimalPlaces());
          rows.insertElementAt(r,i++);
          rows.insertElementAt(RecordRow.BLANK_ROW, i++);
          value = 0;
          r = new RecordRow(new String[6],new byte[6],new byte[6],new byte[6],new byte[6]);
          r.total[5] = 1;
        }
        prevAccountId = t.getAccountId(accountId);
        value += t.getAmount(accountId);
      }
      // Runs even with no rows, which leaves a single zero subtotal and a blank row.
      r.labels[column] = StringUtils.formatCurrency(value,true,decimalChar,groupingChar,currencyType.getDecimalPlaces());
      rows.addElement(r);
      rows.addElement(RecordRow.BLANK_ROW);
    }
  }

  /**
   * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no try
   * block.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  public TransactionReport(MoneydanceGUI md, RootAccount ra) {
    mdGUI = md;
    rootAccount = ra;
    currencyTable = ra.getCurrencyTable();

    dateFormat = Main.getMainController().getPreferences().getShortDateFormatter();
    decimalChar = Main.getMainController().getPreferences().getDecimalChar();
    // The grouping separator is whichever of comma and period is not the decimal character: a
    // decimal ',' gives '.', anything else gives ','.
    groupingChar = ',';
    if(decimalChar == ',')
      groupingChar = '.';

    rows = new Vector();

    // Both header arrays are built once from localized resources, seven labels with the balance
    // column and six without, matching the label arrays generateReport fills.
    headersWithBalance = new String[] {
        mdGUI.getResources().getString("table_column_date"),
        mdGUI.getResources().getString("table_column_account"),
        mdGUI.getResources().getString("table_column_checknum"),
        mdGUI.getResources().getString("table_column_description"),
        mdGUI.getResources().getString("table_column_clearedchar"),
        mdGUI.getResources().getString("table_column_amount"),
        mdGUI.getResources().getString("table_column_balance")
    };

    headersWOutBalance = new String[] {
        mdGUI.getResources().getString("table_column_date"),
        mdGUI.getResources().getString("table_column_account"),
        mdGUI.getResources().getString("table_column_checknum"),
        mdGUI.getResources().getString("table_column_description"),
        mdGUI.getResources().getString("table_column_clearedchar"),
        mdGUI.getResources().getString("table_column_amount")
    };

    headerNames = headersWithBalance;
  }
}
