/*
 * A Reminder that carries a BankTransaction and counts changes to that transaction as its own:
 * isDirty reports either being dirty, and resetDirty clears both.
 */
package com.welvevia.apps.moneydance.model;

public class TransactionReminder extends Reminder {

	/**
	 * Must be non-null; isDirty and resetDirty call it without a check.
	 */
	private BankTransaction transaction;

	public int getReminderType() {
		return 0;
	}

	public BankTransaction getTransaction() {
		return transaction;
	}

	public boolean isDirty() {
		return super.isDirty() || transaction.isDirty();
	}

	public void resetDirty() {
		super.resetDirty();
		transaction.resetDirty();
	}

	public TransactionReminder(long id, String description, long startDate, long endDate, long lastDate,
			int[] periods, int periodType, int monthDays[], int monthDayIndex, boolean autoEnter,
			BankTransaction transaction) {

		super(id, description, startDate, endDate, lastDate, periods, periodType, monthDays, monthDayIndex, autoEnter);
		this.transaction = transaction;
	}
}
