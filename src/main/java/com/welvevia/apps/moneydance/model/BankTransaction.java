/*
 * A Transaction subtype that adds a check number, memo, taxable date and an array of split
 * transactions. Each setter and split edit sets the inherited dirty flag only when something
 * actually changes. The splits array is null when there are no splits, never empty: it is grown
 * and shrunk by copying on each add and remove, and each added split is pointed back at this
 * transaction as its parent.
 */
package com.welvevia.apps.moneydance.model;

public class BankTransaction extends Transaction {
    protected String checkNumber;
    protected String memo;
    protected long taxableDate;
    /**
     * Holds null, not an empty array, when there are no splits; getSplitCount, getSplitById and
     * removeSplit all check for null first.
     */
    protected SplitTransaction[] splits;

    public String getCheckNumber() {
        return checkNumber;
    }

    public void setCheckNumber(String checkNumber) {
        // Only a real change marks the transaction dirty. The current check number may be
        // null.
        if (this.checkNumber == null ? checkNumber != null : !this.checkNumber.equals(checkNumber)) dirty = true;
        this.checkNumber = checkNumber;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        // Same null-aware change test as for the check number: a null-to-null or equal update
        // leaves the flag alone.
        if (this.memo == null ? memo != null : !this.memo.equals(memo)) dirty = true;
        this.memo = memo;
    }

    public long getTaxableDate() {
        return taxableDate;
    }

    public synchronized void setTaxableDate(long taxableDate) {
        if (this.taxableDate != taxableDate) dirty = true;
        this.taxableDate = taxableDate;
    }

    public int getSplitCount() {
        return splits == null ? 0 : splits.length;
    }

    /**
     * Linear search that returns the first split with a matching id, or null when no split matches
     * or there are none.
     */
    public synchronized SplitTransaction getSplitById(long splitID) {
        if (splits == null) return null;
        for (int i = 0; i < splits.length; i++) {
            if (splits[i].getId() == splitID) {
                return splits[i];
            }
        }
        return null;
    }

    /**
     * The position must lie in 0..getSplitCount()-1, since the array is read without checks.
     */
    public synchronized SplitTransaction getSplit(int position) {
        return splits[position];
    }

    /**
     * Each call allocates a new array one slot longer and copies the old splits into it, so adding
     * n splits copies O(n²) references in total.
     */
    public synchronized void addSplit(SplitTransaction split) {
        split.setParent(this);
        if (splits == null) {
            splits = new SplitTransaction[1];
            splits[0] = split;
        }
        else {
            SplitTransaction[] newSplits = new SplitTransaction[splits.length + 1];
            System.arraycopy(splits, 0, newSplits, 0, splits.length);
            newSplits[splits.length] = split;
            splits = newSplits;
        }
        dirty = true;
    }

    /**
     * True only when the check number both starts with "{" and ends with "}". For example, "{}"
     * qualifies but "{12" does not. A null check number gives false.
     */
    public boolean needsToBePrinted() {
        if (checkNumber == null) return false;
        return checkNumber.startsWith("{") && checkNumber.endsWith("}");
    }

    public synchronized void removeSplit(int split) {
        // Any index at or beyond the split count is ignored.
        if (splits == null || splits.length <= split) return;
        splits[split].setParent(null);
        // Removing the last remaining split sets the array back to null rather than leaving an
        // empty one.
        if (splits.length == 1) {
            splits = null;
            dirty = true;
            return;
        }
        SplitTransaction[] newSplits = new SplitTransaction[splits.length - 1];
        int k = 0;
        for (int i = 0; i < splits.length; i++) {
            if (i != split) {
                newSplits[k++] = splits[i];
            }
        }
        splits = newSplits;
        dirty = true;
    }

    /**
     * After copying the base values, it drops this transaction's splits and re-adds each split of
     * t. Because addSplit calls setParent(this), those same split objects now name this
     * transaction as their parent.
     */
    public void takeValuesFrom(Transaction t) {
        super.takeValuesFrom(t);
        splits = null;
        if (t instanceof BankTransaction) {
            BankTransaction bt = (BankTransaction)t;
            for (int i = 0; i < bt.getSplitCount(); i++) {
                addSplit(bt.getSplit(i));
            }
        }
    }

    public BankTransaction(long id, int sourceAccountId, int destAccountId, double exchangeRate, String description,
                           long amount, long date, long dateEntered,
                           long taxableDate, char destClearedStatus, char sourceClearedStatus, String checkNumber, SplitTransaction[] splits, String memo) {
        super(id, sourceAccountId, destAccountId, exchangeRate, description, amount, date, dateEntered, destClearedStatus, sourceClearedStatus);
        this.checkNumber = checkNumber;
        this.memo = memo;
        this.taxableDate = taxableDate;
        // The array is stored as passed, and setParent is not called on the splits it contains.
        this.splits = splits;
    }

    public BankTransaction(long id, int sourceAccountId, int destAccountId, String description,
                           long amount, long date, long dateEntered,
                           long taxableDate, char destClearedStatus, char sourceClearedStatus, String checkNumber, SplitTransaction[] splits, String memo) {
        // Uses a fixed exchange rate of 1.0.
        this(id, sourceAccountId, destAccountId, 1.0, description, amount, date, dateEntered, taxableDate, destClearedStatus, sourceClearedStatus, checkNumber, splits, memo);
    }
}
