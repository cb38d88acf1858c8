/*
 * One line of a BankTransaction split. It keeps its own source account, amount and cleared status,
 * but takes its date and taxable date from the parent BankTransaction. The parent's destination
 * account serves as its other side in getAccountId and affectsAccount, and marking a split dirty
 * also marks its parent. Date lookups and affectsAccount read parent without a check, so it must
 * be non-null.
 */
package com.welvevia.apps.moneydance.model;

public class SplitTransaction extends Transaction {


	private BankTransaction parent;

	public void setDirty() {
		if (parent != null) parent.setDirty();
		super.setDirty();
	}

	public long getTaxableDate() {
		return parent.getTaxableDate();
	}

	public long getDate() {
		return parent.getDate();
	}

	public BankTransaction getParent() {
		return parent;
	}

	public void setParent(BankTransaction parent) {
		// setDirty runs before the field changes, so the parent being replaced is the one flagged,
		// not the new one.
		if (this.parent != parent) setDirty();
		this.parent = parent;
	}

	public void takeValuesFrom(SplitTransaction a) {
		super.takeValuesFrom(a);
		setParent(a.getParent());
	}

	public  int getAccountId(int skipAcctId) {
		// Seen from its own account, the split's other side is the parent's destination; seen from
		// any other id, it reports its own account.
		if (skipAcctId == sourceAccountId) {
			return parent.getDestAccountId();
		}
		else {
			return sourceAccountId;
		}
	}

	public boolean isInAccountRegister(int acctId) {
		return (sourceAccountId == acctId);
	}

	public boolean affectsAccount(int acctId) {
		return (sourceAccountId == acctId)
				|| (parent.getDestAccountId() == acctId);
	}


	public SplitTransaction(long id, int sourceAccountId, String description,
			long amount, long date, char sourceClearedStatus,
			BankTransaction parent) {
		this(id, sourceAccountId, 1, description, amount, date, sourceClearedStatus, parent);
	}

	public SplitTransaction(long id, int sourceAccountId, double rate,
			String description, long amount, long date, char sourceClearedStatus,
			BankTransaction parent) {
		// Date entered and destination cleared status are copied from parent here, so parent must
		// be non-null at construction.
		super(id, sourceAccountId, -1 /*no destAcct*/, rate, description, amount, date,
				parent.getDateEntered(), parent.getDestClearedStatus(), sourceClearedStatus);
		this.parent = parent;
	}

	/**
	 * Keeps the same id and parent reference, and starts clean because the constructor leaves
	 * dirty false.
	 */
	public SplitTransaction duplicate() {
		return new SplitTransaction(this.id, this.sourceAccountId, this.rate,
				this.description, this.amount, this.date, this.sourceClearedStatus,
				this.parent);
	}
}
