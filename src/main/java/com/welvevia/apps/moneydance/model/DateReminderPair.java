/*
 * Groups a Date with a Reminder in two public fields that the constructor sets.
 */
package com.welvevia.apps.moneydance.model;

import java.util.Date;

public class DateReminderPair {
	public Date date;
	public Reminder reminder;
	public DateReminderPair (Date d, Reminder r) {date = d; reminder = r;}
}
