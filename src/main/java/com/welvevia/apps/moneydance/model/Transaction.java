/*
 * Base record for money moving between a source and a destination account, with an amount, an
 * exchange rate, two dates and a cleared-status character for each side. The amount is stored as
 * the destination sees it. The source side sees it multiplied by rate and negated, and the
 * per-account getters and setters pick a view by comparing the given id with the stored account
 * ids. Each setter raises dirty only when the value actually changes, and resetDirty clears it.
 */
package com.welvevia.apps.moneydance.model;

import java.util.Date;

public abstract class Transaction {

	public static final int BANK_TRANSACTION_TYPE = 0;
	public static final int SPLIT_TRANSACTION_TYPE = 1;

	protected long id;
	protected int sourceAccountId;
	protected int destAccountId;
	protected String description;
	protected long amount;
	protected long date;
    protected long dateEntered;

	protected char destClearedStatus;
	protected char sourceClearedStatus;
	protected double rate;

	/**
	 * Setters only ever set this to true; resetDirty and the constructor are what leave it false.
	 */
	protected boolean dirty;

	//running balances recorded by getAmount(int, long)
	protected long destBalance = 0;
	protected long srcBalance = 0;

	public void resetDirty() {
		dirty = false;
	}

	public void setDirty() {
		dirty = true;
	}

	public boolean isDirty() {
		return dirty;
	}

	public long getDateEntered() {
		return dateEntered;
	}

	public long getId() {
		return id;
	}

	public synchronized void setId(long id) {
		if (this.id != id) dirty = true;
		this.id = id;
	}

	public boolean isInAccountRegister(int acctId) {
		return (sourceAccountId == acctId)
				|| (destAccountId == acctId);
	}

	public boolean affectsAccount(int acctId) {
		return isInAccountRegister(acctId);
	}

	public int getSourceAccountId() {
		return sourceAccountId;
	}

	public synchronized void setSourceAccountId(int id) {
		if (sourceAccountId!=id) dirty = true;
		sourceAccountId = id;
	}

	public int getDestAccountId() {
		return destAccountId;
	}

	public synchronized void setDestAccountId(int id) {
		if (destAccountId!=id) dirty = true;
		destAccountId = id;
	}

	/**
	 * Returns the account on the other side from skipAcctId; an id that matches neither side
	 * yields the destination.
	 */
	public int getAccountId(int skipAcctId) {
		if (destAccountId == skipAcctId) {
			return sourceAccountId;
		}
		else {
			return destAccountId;
		}
	}

	public String getDescription() {
		return description;
	}

	public synchronized void setDescription(String desc) {
		// The current description must be non-null, since equals is called on it.
		if (description.equals(desc) == false) dirty = true;
		this.description = desc;
	}

	public double getRate() {
		return rate;
	}

	/* returns rate for dest to source of the account specified */
	public double getRate(int acctId) {
		// Example: rate 2 gives 2 for the destination and 0.5 for any other id; a rate of 0 gives
		// infinity for ids other than the destination.
		if (acctId == destAccountId) {
			return rate;
		}
		else {
			return 1/rate;
		}
	}

	public synchronized void setRate(double rate) {
		if (this.rate != rate) dirty = true;
		this.rate=rate;
	}

	public long getAmount() {
		return amount;
	}

	public synchronized void setAmount(long amount) {
		if (this.amount != amount) dirty = true;
		this.amount = amount;
	}

	public long getAmount(int acctId) {
		// Source view example: amount 1000 at rate 1.5 rounds -1500.0 to -1500; any id other than
		// the source gets the raw amount.
		if  (acctId == sourceAccountId) {
			return Math.round(amount * rate * -1);
		}
		else {
			return amount;
		}
	}

	/**
	 * Also records the running balance for that side; balance 500, amount 1000, rate 1 on the
	 * source id gives srcBalance -500.
	 */
	public long getAmount(int acctId, long balance) {
		if (acctId == sourceAccountId) {
			srcBalance = balance + Math.round(amount * rate * -1);
			return Math.round(amount * rate * -1);
		}
		else {
			destBalance = balance + amount;
			return amount;
		}
	}

	/**
	 * Returns whatever getAmount(int, long) last stored for that side, 0 until it has been called.
	 */
	public long getBalance(int acctId) {
		if (acctId == sourceAccountId) {
			return srcBalance;
		} else {
			return destBalance;
		}
	}

	/* sets the amount as seen from the given account, converting when it is not the dest account */
	public synchronized void setAmount(long amount, int acctId) {
		if (acctId == destAccountId) {
			setAmount(amount);
		}
		else {
			// Inverse of the source view: -1500 at rate 1.5 gives round(-1000.0) negated, so the
			// stored amount is 1000.
			setAmount(Math.round((amount / rate)) * -1);
		}
	}

	public long getDate() {
		return date;
	}

	public synchronized void setDate(long date) {
		if (this.date != date) dirty = true;
		this.date=date;
	}

	public char getDestClearedStatus() {
		return destClearedStatus;
	}

	public char getSourceClearedStatus() {
		return sourceClearedStatus;
	}

	/**
	 * Any id other than the destination, even one on neither side, reads the source status.
	 */
	public char getClearedStatus(int acctId) {
		if (acctId == destAccountId) {
			return destClearedStatus;
		}
		else {
			return sourceClearedStatus;
		}
	}

	public synchronized void setClearedStatus(char flag, int acctId) {
		if (acctId == destAccountId) {
			setDestClearedStatus(flag);
		}
		else {
			setSourceClearedStatus(flag);
		}
	}

	public synchronized void setDestClearedStatus(char flag) {
		if (flag != destClearedStatus) dirty = true;
		this.destClearedStatus=flag;
	}

	public synchronized void setSourceClearedStatus(char flag) {
		if (flag != sourceClearedStatus) dirty = true;
		this.sourceClearedStatus=flag;
	}


	/*******************************************************************
	These methods are for the printable data settings
	********************************************************************/
	public boolean needsToBePrinted() {
		return false;
	}

	/*******************************************************************
	Copiers
	********************************************************************/
	public void takeValuesFrom(Transaction a) {
		// Copies everything but id and dateEntered; since setters only ever raise dirty, copying
		// identical values leaves dirty as it was.
		setSourceAccountId(a.getSourceAccountId());
		setDestAccountId(a.getDestAccountId());
		setRate(a.getRate());
		setDescription(a.getDescription());
		setAmount(a.getAmount());
		setDate(a.getDate());
		setDestClearedStatus(a.getDestClearedStatus());
		setSourceClearedStatus(a.getSourceClearedStatus());
	}

	public String toString() {
		return ("" + id + ' ' + description + ' ' + amount + ' ' + (new Date(date)));
	}

	public Transaction(long id, int sourceAccountId, int destAccountId,
			String description, long amount, long date, long dateEntered,
			char destClearedStatus, char sourceClearedStatus) {
		// Rate defaults to 1.0, so both sides see the same size of amount with opposite signs.
		this(id, sourceAccountId, destAccountId, 1.0, description, amount, date,
				dateEntered, destClearedStatus, sourceClearedStatus);
	}

	public Transaction(long id, int sourceAccountId, int destAccountId,
			double rate, String description, long amount, long date, 
			long dateEntered, char destClearedStatus, char sourceClearedStatus) {
		this.id = id;
		this.sourceAccountId = sourceAccountId;
		this.destAccountId = destAccountId;
		this.description = description;
		this.amount = amount;
		this.date = date;
        this.dateEntered = dateEntered;
		this.destClearedStatus = destClearedStatus;
		this.sourceClearedStatus = sourceClearedStatus;
		this.rate = rate;
		// A freshly built transaction starts clean.
		dirty = false;
	}
}
