/*
 * Orders Vectors of Transaction objects by one of several keys chosen by an int sortBy code. It
 * offers a quicksort for a whole vector, a backward scan for inserting into an already sorted one,
 * and a check of one element against its neighbours. Every path goes through the same chain of
 * if/else comparator calls, so a key orders elements the same way in all three. Most keys break
 * ties with the date entered and then the id. When Main.DEBUG is set, sorting is followed by
 * validateSort, which reports out-of-order neighbours on standard error.
 */
package com.welvevia.apps.moneydance.model;

import com.welvevia.apps.moneydance.controller.Main;

import java.util.Vector;

public abstract class AccountUtil {
    /**
     * Values for sortBy. STATUS matches no branch of its own: any code not handled explicitly,
     * including STATUS and unknown values, falls to the final else and uses compStatus.
     */
    public static final int DATE = 0;
    public static final int DATE_ENTERED = 1;
    public static final int DESCRIPTION = 2;
    public static final int AMOUNT = 3;
    public static final int STATUS = 4;
    public static final int ACCOUNT = 5;
    public static final int DATE_THEN_STATUS = 6;
    public static final int DATE_THEN_AMOUNT = 7;
    public static final int DATE_THEN_CHECKNUM = 8;
    public static final int CHECKNUM = 9;

    /**
     * The vector must already be sorted by the same sortBy. The scan runs from the end towards the
     * front and inserts t just after the last element that compares less than or equal to it, so t
     * lands after any equal elements. The return value is the new index of t. If no element
     * qualifies, including when the vector is empty, t goes to index 0.
     */
    public static int insertSortedTransaction(Vector transactions, Transaction t, int sortBy, int o, RootAccount rootAccount) {
        for (int i = transactions.size() - 1; i >= 0; i--) {
            Transaction tth = (Transaction)transactions.elementAt(i);
            if (sortBy == DATE) {
                if (compDateDateEntered(tth, t) <= 0) {
                    transactions.insertElementAt(t, i + 1);
                    return i + 1;
                }
            }
            else if (sortBy == DATE_ENTERED) {
                if (compDateEntered(tth, t) <= 0) {
                    transactions.insertElementAt(t, i + 1);
                    return i + 1;
                }
            }
            else if (sortBy == DESCRIPTION) {
                if (compDescriptionDateEntered(tth, t) <= 0) {
                    transactions.insertElementAt(t, i + 1);
                    return i + 1;
                }
            }
            else if (sortBy == ACCOUNT) {
                if (compAccountDateEntered(tth, t, rootAccount, o) <= 0) {
                    transactions.insertElementAt(t, i + 1);
                    return i + 1;
                }
            }
            else if (sortBy == AMOUNT) {
                if (compAmount(tth, t, o) <= 0) {
                    transactions.insertElementAt(t, i + 1);
                    return i + 1;
                }
            }
            else if (sortBy == DATE_THEN_AMOUNT) {
                if (compDateThenAmount(tth, t, o) <= 0) {
                    transactions.insertElementAt(t, i + 1);
                    return i + 1;
                }
            }
            else if (sortBy == DATE_THEN_STATUS) {
                if (compDateThenStatus(tth, t, o) <= 0) {
                    transactions.insertElementAt(t, i + 1);
                    return i + 1;
                }
            }
            else if (sortBy == DATE_THEN_CHECKNUM) {
                if (compDateCheckNum(tth, t) <= 0) {
                    transactions.insertElementAt(t, i + 1);
                    return i + 1;
                }
            }
            else if (sortBy == CHECKNUM) {
                if (compCheckNumId(tth, t) <= 0) {
                    transactions.insertElementAt(t, i + 1);
                    return i + 1;
                }
            }
            else {
                if (compStatus(tth, t, o) <= 0) {
                    transactions.insertElementAt(t, i + 1);
                    return i + 1;
                }
            }
        }
        transactions.insertElementAt(t, 0);
        // The debug check runs only on the path that inserts at the front.
        if (Main.DEBUG) AccountUtil.validateSort(transactions, sortBy, o, rootAccount);
        return 0;
    }

    /**
     * The result is t2's amount minus t1's, so larger amounts sort first. For example, amounts 500
     * and 200 give -300, which puts the 500 transaction before the 200 one. Equal amounts fall
     * back to the date entered and then the id.
     */
    public static long compAmount(Transaction t1, Transaction t2, int o) {
        long l = t2.getAmount(o) - t1.getAmount(o);
        if (l == 0) return compDateEntered(t1, t2);
        return l;
    }

    public static long compDateThenAmount(Transaction t1, Transaction t2, int o) {
        int c = compDate(t1, t2);
        // Dates within the compDate tolerance count as the same, so amount decides the order
        // inside that window.
        if (c == 0) return (int)compAmount(t1, t2, o);
        return c;
    }

    public static int compDateThenStatus(Transaction t1, Transaction t2, int o) {
        int c = compDate(t1, t2);
        if (c == 0) return compStatus(t1, t2, o);
        return c;
    }

    /**
     * Orders by the numeric difference of the two cleared-status values for the given account id,
     * then by date entered.
     */
    public static int compStatus(Transaction t1, Transaction t2, int accountId) {
        int c = t1.getClearedStatus(accountId) - t2.getClearedStatus(accountId);
        if (c == 0) return compDateEntered(t1, t2);
        return c;
    }

    /**
     * Description is the primary key, compared with String.compareTo, which is case-sensitive and
     * ordered by character code.
     */
    public static int compDescriptionDateEntered(Transaction t1, Transaction t2) {
        int c = compDescription(t1, t2);
        if (c == 0) return compDateEntered(t1, t2);
        return c;
    }

    public static int compDescription(Transaction t1, Transaction t2) {
        String s1 = t1.getDescription();
        String s2 = t2.getDescription();
        // Both descriptions must be non-null, because compareTo is called on s1 and given s2.
        return s1.compareTo(s2);
    }

    public static int compDateCheckNum(Transaction t1, Transaction t2) {
        int c = compDate(t1, t2);
        if (c == 0) return compCheckNumId(t1, t2);
        return c;
    }

    public static int compDate(Transaction t1, Transaction t2) {
        // The result sign follows t1 relative to t2. With t1 at 0 and t2 at 40000000, c is
        // 40000000, above the limit, so the result is -1 and t1 sorts first. Two dates 10000000
        // apart give 0 and leave the order to the secondary key.
        long c = t2.getDate() - t1.getDate();
        // dates closer together than this tolerance compare as equal
        if (c > 33200000L) return -1;
        if (c < -33200000L) return 1;
        return 0;
    }

    public static int compDateDateEntered(Transaction t1, Transaction t2) {
        int c = compDate(t1, t2);
        if (c == 0) return compDateEntered(t1, t2);
        return c;
    }

    /**
     * Looks up t1's full account name and hands it to the overload below, passing o through to
     * getAccountId.
     */
    public static int compAccountDateEntered(Transaction t1, Transaction t2, RootAccount rootAccount, int o) {
        String s = getFullAccountName(rootAccount, t1.getAccountId(o));
        return compAccountDateEntered(s, t1, t2, rootAccount, o);
    }

    /**
     * Takes t1's account name precomputed as s, so a caller comparing one transaction against many
     * can look it up once. An account id that RootAccount cannot resolve yields "", which sorts
     * before every named account.
     */
    public static int compAccountDateEntered(String s, Transaction t1, Transaction t2, RootAccount rootAccount, int o) {
        int c = s.compareTo(getFullAccountName(rootAccount, t2.getAccountId(o)));
        if (c == 0) return compDateEntered(t1, t2);
        return c;
    }

    public static int compDateEntered(Transaction t1, Transaction t2) {
        long l1 = t1.getDateEntered();
        long l2 = t2.getDateEntered();
        if (l1 < l2) return -1;
        if (l1 > l2) return 1;
        // When the entry dates are equal, the id difference decides the order.
        return (int)(t1.getId() - t2.getId());
    }

    /**
     * Only objects whose class is exactly BankTransaction contribute a check number. Subclasses
     * and other transaction types compare as "". Check numbers are compared as strings, so "10"
     * sorts before "9". Equal numbers fall back to date and then date entered.
     */
    public static int compCheckNumId(Transaction t1, Transaction t2) {
        String s1 = "", s2 = "";
        if (t1.getClass() == BankTransaction.class) {
            BankTransaction bankt1 = (BankTransaction)t1;
            s1 = bankt1.getCheckNumber();
        }
        if (t2.getClass() == BankTransaction.class) {
            BankTransaction bankt2 = (BankTransaction)t2;
            s2 = bankt2.getCheckNumber();
        }
        int c = s1.compareTo(s2);
        if (c == 0) return compDateDateEntered(t1, t2);
        return c;
    }

    public static int compId(Transaction t1, Transaction t2) {
        long l1 = t1.getId();
        long l2 = t2.getId();
        if (l1 < l2) return -1;
        if (l1 > l2) return 1;
        return 0;
    }

    /**
     * Reports whether t at index i sits correctly between its neighbours. The previous element
     * must not compare greater than t. For the next element, the call compares next against t and
     * must not be negative. At i == 0 the first check is skipped, and at the last index the second
     * one is.
     */
    public static boolean isTransactionSorted(int i, Transaction t, Vector transactions, int o, int sortBy, RootAccount rootAccount) {
        if (i > 0) {
            Transaction tth = (Transaction)transactions.elementAt(i - 1);
            if (sortBy == DATE) {
                if (compDateDateEntered(tth, t) > 0) return false;
            }
            else if (sortBy == DATE_ENTERED) {
                if (compDateEntered(tth, t) > 0) return false;
            }
            else if (sortBy == DESCRIPTION) {
                if (compDescriptionDateEntered(tth, t) > 0) return false;
            }
            else if (sortBy == ACCOUNT) {
                if (compAccountDateEntered(tth, t, rootAccount, o) > 0) return false;
            }
            else if (sortBy == DATE_THEN_AMOUNT) {
                if (compDateThenAmount(tth, t, o) > 0) return false;
            }
            else if (sortBy == DATE_THEN_STATUS) {
                if (compDateThenStatus(tth, t, o) > 0) return false;
            }
            else if (sortBy == AMOUNT) {
                if (compAmount(tth, t, o) > 0) return false;
            }
            else if (sortBy == DATE_THEN_CHECKNUM) {
                if (compDateCheckNum(tth, t) > 0) return false;
            }
            else if (sortBy == CHECKNUM) {
                if (compCheckNumId(tth, t) > 0) return false;
            }
            else {
                if (compStatus(tth, t, o) > 0) return false;
            }
        }
        if (i < transactions.size() - 1) {
            Transaction tth = (Transaction)transactions.elementAt(i + 1);
            if (sortBy == DATE) {
                if (compDateDateEntered(tth, t) < 0) return false;
            }
            else if (sortBy == DATE_ENTERED) {
                if (compDateEntered(tth, t) < 0) return false;
            }
            else if (sortBy == DESCRIPTION) {
                if (compDescriptionDateEntered(tth, t) < 0) return false;
            }
            else if (sortBy == ACCOUNT) {
                if (compAccountDateEntered(tth, t, rootAccount, o) < 0) return false;
            }
            else if (sortBy == DATE_THEN_AMOUNT) {
                if (compDateThenAmount(tth, t, o) < 0) return false;
            }
            else if (sortBy == DATE_THEN_STATUS) {
                if (compDateThenStatus(tth, t, o) < 0) return false;
            }
            else if (sortBy == AMOUNT) {
                if (compAmount(tth, t, o) < 0) return false;
            }
            else if (sortBy == DATE_THEN_CHECKNUM) {
                if (compDateCheckNum(tth, t) < 0) return false;
            }
            else if (sortBy == CHECKNUM) {
                if (compCheckNumId(tth, t) < 0) return false;
            }
            else {
                if (compStatus(tth, t, o) < 0) return false;
            }
        }

        return true;
    }

    /**
     * Returns "" for an id RootAccount does not resolve, so such transactions group together at
     * the front of an ACCOUNT sort.
     */
    private static String getFullAccountName(RootAccount rootAccount, int accountId) {
        Account a = rootAccount.getAccountById(accountId);
        if (a != null) return a.getFullAccountName();
        return "";
    }

    private static final Transaction getTxnAt(Vector v, int position) {
        return (Transaction)v.elementAt(position);
    }

    /**
     *  Sorts the vector of transactions in ascending order.
     *          Uses the quicksort algorithm.
     */
    public static void sortTransactions(Vector transactions, int sortBy, int o, RootAccount rootAccount) {
        // Sorts in place over the whole index range 0..size-1. An empty or one-element vector
        // gives p >= r and is left unchanged.
        quicksortAscending(transactions, sortBy, o, 0, transactions.size()-1, rootAccount);
        if (Main.DEBUG) AccountUtil.validateSort(transactions, sortBy, o, rootAccount);
    }

    /**
     * Walks adjacent pairs with the same comparator chosen by sortBy and counts every pair whose
     * first element compares greater than the second. An empty vector returns after printing only
     * "validating...".
     */
    private static void validateSort(Vector transactions, int sortBy, int o, RootAccount rootAccount) {
        System.err.print("validating...");
        int error = 0;
        if (transactions.size() <= 0) return;
        Transaction t1 = getTxnAt(transactions, 0);
        for (int i = 1; i < transactions.size(); i++) {
            Transaction t2 = getTxnAt(transactions, i);
            boolean ok = true;
            if (sortBy == DATE) {
                ok = compDateDateEntered(t1, t2) <= 0;
            }
            else if (sortBy == DATE_ENTERED) {
                ok = compDateEntered(t1, t2) <= 0;
            }
            else if (sortBy == DESCRIPTION) {
                ok = compDescriptionDateEntered(t1, t2) <= 0;
            }
            else if (sortBy == ACCOUNT) {
                ok = compAccountDateEntered(t1, t2, rootAccount, o) <= 0;
            }
            else if (sortBy == DATE_THEN_STATUS) {
                ok = compDateThenStatus(t1, t2, o) <= 0;
            }
            else if (sortBy == DATE_THEN_AMOUNT) {
                ok = compDateThenAmount(t1, t2, o) <= 0;
            }
            else if (sortBy == AMOUNT) {
                ok = compAmount(t1, t2, o) <= 0;
            }
            else if (sortBy == DATE_THEN_CHECKNUM) {
                ok = compDateCheckNum(t1, t2) <= 0;
            }
            else if (sortBy == CHECKNUM) {
                ok = compCheckNumId(t1, t2) <= 0;
            }
            else {
                ok = compStatus(t1, t2, o) <= 0;
            }
            if (!ok) {
                System.err.println("OUT OF ORDER: " + t1 + "         and: " + t2);
                error++;
            }
            t1 = t2;
        }
        System.err.println(" " + error + " errors");
    }

    /**
     * Recurses into the ranges on either side of the index q returned by partitionAscending: p..q
     * and q+1..r, or p..q-1 and q+1..r when the scans met on the pivot, which is then in place.
     * Every range of two or more elements is sorted.
     */
    private static void quicksortAscending(Vector v, int sortBy, int o, int p, int r, RootAccount rootAccount) {
        if (p < r) {
            // Takes the middle element, the same index partitionAscending uses as its pivot. It is
            // held as an object reference so that == after partitioning shows whether that very
            // object ended at q.
            Object pivot = v.elementAt((r - p)/2 + p);
            int q = partitionAscending(v, sortBy, o, p, r, rootAccount);
            quicksortAscending(v, sortBy, o, p, v.elementAt(q) == pivot ? q - 1 : q, rootAccount);
            quicksortAscending(v, sortBy, o, q + 1, r, rootAccount);
        }
    }

    /**
     * Hoare-style partition around the middle element x: elements comparing less than x are
     * gathered at the low end and elements comparing greater at the high end, and the split index
     * is returned. The j >= p and i <= r guards keep both scans inside p..r.
     */
    private static int partitionAscending(Vector v, int sortBy, int o, int p, int r, RootAccount rootAccount) {
        Transaction x = getTxnAt(v, (r - p)/2 + p);
        int i = p, j = r;
        while (true) {
            // Moves j down past elements that compare greater than the pivot.
            if (sortBy == DATE) {
                while (j >= p && compDateDateEntered(getTxnAt(v, j), x) > 0) j--;
            }
            else if (sortBy == DATE_ENTERED) {
                while (j >= p && compDateEntered(getTxnAt(v, j), x) > 0) j--;
            }
            else if (sortBy == DESCRIPTION) {
                while (j >= p && compDescriptionDateEntered(getTxnAt(v, j), x) > 0) j--;
            }
            else if (sortBy == ACCOUNT) {
                while (j >= p && compAccountDateEntered(getTxnAt(v, j), x, rootAccount, o) > 0) j--;
            }
            else if (sortBy == AMOUNT) {
                while (j >= p && compAmount(getTxnAt(v, j), x, o) > 0) j--;
            }
            else if (sortBy == DATE_THEN_AMOUNT) {
                while (j >= p && compDateThenAmount(getTxnAt(v, j), x, o) > 0) j--;
            }
            else if (sortBy == DATE_THEN_STATUS) {
                while (j >= p && compDateThenStatus(getTxnAt(v, j), x, o) > 0) j--;
            }
            else if (sortBy == DATE_THEN_CHECKNUM) {
                while (j >= p && compDateCheckNum(getTxnAt(v, j), x) > 0) j--;
            }
            else if (sortBy == CHECKNUM) {
                while (j >= p && compCheckNumId(getTxnAt(v, j), x) > 0) j--;
            }
            else {
                while (j >= p && compStatus(getTxnAt(v, j), x, o) > 0) j--;
            }

            // Moves i up past elements that compare less than the pivot.
            if (sortBy == DATE) {
                while (i <= r && compDateDateEntered(getTxnAt(v, i), x) < 0) i++;
            }
            else if (sortBy == DATE_ENTERED) {
                while (i <= r && compDateEntered(getTxnAt(v, i), x) < 0) i++;
            }
            else if (sortBy == DESCRIPTION) {
                while (i <= r && compDescriptionDateEntered(getTxnAt(v, i), x) < 0) i++;
            }
            else if (sortBy == ACCOUNT) {
                while (i <= r && compAccountDateEntered(getTxnAt(v, i), x, rootAccount, o) < 0) i++;
            }
            else if (sortBy == AMOUNT) {
                while (i <= r && compAmount(getTxnAt(v, i), x, o) < 0) i++;
            }
            else if (sortBy == DATE_THEN_AMOUNT) {
                while (i <= r && compDateThenAmount(getTxnAt(v, i), x, o) < 0) i++;
            }
            else if (sortBy == DATE_THEN_STATUS) {
                while (i <= r && compDateThenStatus(getTxnAt(v, i), x, o) < 0) i++;
            }
            else if (sortBy == DATE_THEN_CHECKNUM) {
                while (i <= r && compDateCheckNum(getTxnAt(v, i), x) < 0) i++;
            }
            else if (sortBy == CHECKNUM) {
                while (i <= r && compCheckNumId(getTxnAt(v, i), x) < 0) i++;
            }
            else {
                while (i <= r && compStatus(getTxnAt(v, i), x, o) < 0) i++;
            }

            // Once the scans meet or cross, j is the split point. For keys [3,1,2], the pivot is 1
            // at index 1. The first pass stops with j at 1 and i at 0 and swaps, giving [1,3,2].
            // The second pass stops with both at 0 and returns 0.
            if (i >= j) return j;

            // Swaps the out-of-place pair at i and j so both scans can continue past them on the
            // next pass.
            Object z = v.elementAt(i);
            v.setElementAt(v.elementAt(j), i);
            v.setElementAt(z, j);
        }
    }
}
