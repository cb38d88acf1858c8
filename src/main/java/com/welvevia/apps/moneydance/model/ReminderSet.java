/*
 * Keeps reminders in a Vector, gives new ones ids, and tells registered ReminderListener objects
 * about additions, changes and removals. Adding a non-null reminder, removing one or reporting a
 * change raises a single set-wide dirty flag, which resetDirtyFlags clears. Every query scans all
 * stored reminders. getEventsInDay and getRemindersOnDay test occursOnDate, and the latter also
 * drops occurrences already acknowledged. getOverdueItems turns each reminder's past-due dates
 * into DateReminderPair entries sorted by date and then by description.
 */
package com.welvevia.apps.moneydance.model;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class ReminderSet {

	/**
	 * Set-level flag only; a change inside a stored reminder is not seen here unless
	 * reminderModified is called.
	 */
	private boolean dirty = false;

	public void setDirty() {
		dirty = true;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void resetDirtyFlags() {
		dirty = false;
	}

	private Vector listeners;
	private Vector reminders;

	public synchronized void addReminder(Reminder reminder) {
		if (reminder == null) return;

		// A negative id marks a reminder with no id yet; it goes to addNewReminder, which assigns
		// one and calls back here to store it.
		if (reminder.getId() < 0) {
			addNewReminder(reminder);
		}
		else {
			reminders.addElement(reminder);
			notifyReminderAdded(reminder);
		}
		dirty = true;
	}

	public synchronized void addNewReminder(Reminder reminder) {
		// The scan starts from 1, so the first id given out in an empty set is 2; with stored ids
		// 3 and 7 the new id is 8.
		long maxId = 1;
		Enumeration enumeration = reminders.elements();
		while (enumeration.hasMoreElements()) {
			long id = ((Reminder)enumeration.nextElement()).getId();
			if (id > maxId) maxId = id;
		}
		reminder.setId(maxId+1);
		// Re-enters addReminder, which now takes the storing branch as long as getId returns the
		// id just set.
		addReminder(reminder);
	}

	public synchronized void removeReminder(Reminder reminder) {
		dirty = true;
		reminders.removeElement(reminder);
		notifyReminderRemoved(reminder);
	}

	public void reminderModified(Reminder reminder) {
		dirty = true;
		// A reminder still lacking an id is treated as new and added, which fires reminderAdded
		// instead of reminderModified.
		if (reminder.getId() < 0) {
			addNewReminder(reminder);
		}
		else {
			notifyReminderModified(reminder);
		}
	}

	private void notifyReminderAdded(Reminder reminder) {
		Enumeration enumeration = listeners.elements();
		while (enumeration.hasMoreElements()) {
			// Each listener is called inside its own try, so a listener that throws does not stop
			// the rest from being told.
			try {
				((ReminderListener)enumeration.nextElement()).reminderAdded(reminder);
			}
			catch (Throwable t) {
				//we don't care...
			}
		}
	}

	private void notifyReminderModified(Reminder reminder) {
		Enumeration enumeration = listeners.elements();
		while (enumeration.hasMoreElements()) {
			try {
				((ReminderListener)enumeration.nextElement()).reminderModified(reminder);
			}
			catch (Throwable t) {
				//we don't care...
			}
		}
	}

	private void notifyReminderRemoved(Reminder reminder) {
		Enumeration enumeration = listeners.elements();
		while (enumeration.hasMoreElements()) {
			try {
				((ReminderListener)enumeration.nextElement()).reminderRemoved(reminder);
			}
			catch (Throwable t) {
				//we don't care...
			}
		}
	}

	/**
	 * Keeps reminders that occur on calDay's day and whose hasBeenAcknowledged check for calDay's
	 * time is false.
	 */
	public Vector getRemindersOnDay(Calendar calDay) {
		Vector reminders = new Vector();
		Enumeration enumeration = getAllReminders();
		while (enumeration.hasMoreElements()) {
			Reminder reminder = (Reminder)enumeration.nextElement();
			if (reminder.occursOnDate(calDay) &&
					reminder.hasBeenAcknowledged(calDay.getTime()) == false) {
				reminders.addElement(reminder);
			}
		}
		return reminders;

	}

	/**
	 * A reminder with three past-due dates yields three pairs, so one reminder can appear several
	 * times in the sorted result.
	 */
	public Vector getOverdueItems(Calendar cal) {
		Vector dateReminders = new Vector();
		Enumeration enumeration = getAllReminders();
		while (enumeration.hasMoreElements()) {
			Reminder reminder = (Reminder)enumeration.nextElement();
			Enumeration dates = reminder.getPastDueDates(cal).elements();
			while (dates.hasMoreElements()) {
				Date date = (Date)dates.nextElement();
				dateReminders.addElement(new DateReminderPair(date, reminder));
			}
		}
		ReminderSet.sortDateReminders(dateReminders);
		return dateReminders;
	}

	public void addReminderListener(ReminderListener listener) {
		listeners.addElement(listener);
	}

	public void removeReminderListener(ReminderListener listener) {
		listeners.removeElement(listener);
	}

	public Enumeration getAllReminders() {
		return reminders.elements();
	}

	public long getReminderCount() {
		return reminders.size();
	}

	public static void sortDateReminders(Vector a) {
		// An empty Vector gives hi of -1 and a single element gives hi of 0, so neither enters the
		// recursion.
		ReminderSet.quicksortDateReminders(a, 0, a.size()-1);
	}

	private static void quicksortDateReminders(Vector a, int lo, int hi) {

		// After partitioning, indices below p hold entries no later than the pivot and indices
		// from p on hold entries no earlier, so each half is sorted on its own.
		if (lo<hi) {
			int p= ReminderSet.partitionDateReminders(a, lo, hi);
			quicksortDateReminders(a, lo, p-1);
			quicksortDateReminders(a, p, hi);
		}
	}

	/* orders by date, then by reminder description */
	private static int partitionDateReminders(Vector a, int lo, int hi) {
		int i=lo;
		int j=hi;
		// The middle element is the pivot; every comparison is strict, so an entry equal to the
		// pivot stops both scans.
		DateReminderPair pivot = (DateReminderPair)a.elementAt((lo+hi)/2);
		do {
			while (((DateReminderPair)a.elementAt(i)).date.getTime() < pivot.date.getTime()
				|| ((((DateReminderPair)a.elementAt(i)).date.getTime() == pivot.date.getTime())
				&& ((DateReminderPair)a.elementAt(i)).reminder.getDescription().compareTo(pivot.reminder.getDescription()) < 0)) {
				i++;
			}

			while (((DateReminderPair)a.elementAt(j)).date.getTime() > pivot.date.getTime()
					|| ((((DateReminderPair)a.elementAt(j)).date.getTime() == pivot.date.getTime())
					&& ((DateReminderPair)a.elementAt(j)).reminder.getDescription().compareTo(pivot.reminder.getDescription()) > 0)) {
				j--;
			}

			// Swap the out-of-place pair and step past it; when i meets j on an entry equal to the
			// pivot, the entry is swapped with itself.
			if (i<=j) {
				DateReminderPair temp;
				temp=(DateReminderPair)a.elementAt(i);
				a.setElementAt(a.elementAt(j),i);
				a.setElementAt(temp,j);
				i++;
				j--;
			}
		} while (i<=j);

		// i ends above j, so lo..i-1 and i..hi are the two parts handed to the recursion.
		return i;
	}

	public ReminderSet() {
		reminders = new Vector();
		listeners = new Vector();
	}

	/**
	 * Unlike getRemindersOnDay, this keeps occurrences that have been acknowledged.
	 */
	public Vector getEventsInDay(Calendar cal) {
		Vector events = new Vector();
		Enumeration enumeration = getAllReminders();
		while (enumeration.hasMoreElements()) {
			Reminder reminder = (Reminder)enumeration.nextElement();
			if (reminder.occursOnDate(cal)) {
				events.addElement(reminder);
			}
		}
		return events;
	}
}
