/*
 * Checks that AccountUtil.sortTransactions orders a Vector of transactions by date and by check
 * number. For sizes 2 through 8 it also checks that interleaved inputs come out in date order, so
 * short ranges, pairs included, are covered.
 */
package com.welvevia.apps.moneydance.model;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class AccountUtilTest {

  /**
   * The id and the date both come from day, with one day as 86400000 ms per unit, so ids read in
   * sorted order equal the dates.
   */
  static BankTransaction txn(int day, String checkNum) {
    return new BankTransaction(day, 1, 2, "t" + day, 0, day * 86400000L, day, 0, ' ', ' ', checkNum, null, "");
  }

  /**
   * Joins the ids in list order, e.g. "123" for ids 1, 2, 3.
   */
  static String order(Vector v) {
    String s = "";
    for (Object t : v) s += ((Transaction) t).getId();
    return s;
  }

  @Test
  public void everyRangeIsSortedIncludingRangesOfTwo() {
    RootAccount root = new RootAccount("USD", CurrencyTable.createDefaultTable("USD"));
    Vector v = new Vector();
    v.add(txn(2, "7"));
    v.add(txn(3, "5"));
    v.add(txn(1, "6"));
    AccountUtil.sortTransactions(v, AccountUtil.DATE, 2, root);
    assertEquals("123", order(v));
    AccountUtil.sortTransactions(v, AccountUtil.CHECKNUM, 2, root);
    // Check numbers 5, 6 and 7 belong to ids 3, 1 and 2, which gives "312".
    assertEquals("312", order(v));
    for (int n = 2; n < 9; n++) {
      Vector w = new Vector();
      // Even positions take n - i/2 and odd positions (i+1)/2. For n = 4 that is days 4, 1, 3, 2,
      // so after sorting id i must sit at position i-1.
      for (int i = 0; i < n; i++) w.add(txn(i % 2 == 0 ? n - i / 2 : (i + 1) / 2, ""));
      AccountUtil.sortTransactions(w, AccountUtil.DATE, 2, root);
      for (int i = 1; i < n; i++) assertEquals(i, ((Transaction) w.get(i - 1)).getId());
    }
  }
}
