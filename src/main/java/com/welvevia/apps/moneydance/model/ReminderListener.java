package com.welvevia.apps.moneydance.model;

/**
 * These are the listeners relevant to transaction reminder objects
 */
public interface ReminderListener {
	/**
	 * Callbacks for adding, removing or changing one reminder.
	 */
	void reminderRemoved (Reminder reminder);
	void reminderAdded (Reminder reminder);
	void reminderModified (Reminder reminder);
}
